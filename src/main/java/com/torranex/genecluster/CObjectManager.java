/*
 * Keeps a registry of the program's data and result objects. Each object is sorted by the type
 * index from getIndex into its own branch of a tree and into every combo box built for that type.
 * add and remove keep these views in step: the tree model, the registered combo boxes and, once it
 * is created, a shared list model of datasets. Object names go into a static set that
 * getUniqueName checks. Combo changes happen on the calling thread, while tree insertion and add
 * notices are queued on the Swing event thread. Finished algorithms reach add through algEnd.
 */
package com.torranex.genecluster;

import com.torranex.util.RunLater;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class CObjectManager implements IAlgListener
{		

	/**
	 * Type indexes 0 to 13. Each one is the position of its type's branch under fRoot and of its
	 * name, placeholder and combo list in the arrays below. It is also the event code sent to
	 * listeners when an object of that type is added.
	 */
	final public static int kDataset = 0;
	final public static int kClassAssignments = 1;
	final public static int kPredictorAlg = 2;
	final public static int kPredictorResults = 3;
	final public static int kSomAlg = 4;
	final public static int kFeatureSummary = 5;	
	final public static int kFilterScheme = 6;
	final public static int kFeatureSet = 7;
	final public static int kClusterViews = 8;
	final public static int kHistogramViews = 9;
	final public static int kGeneList = 10;
	final public static int kScatterAlg = 11;
	final public static int kPermStats = 12;
	final public static int kPredictorValAlg = 13;
	/**
	 * Event codes lie above the type range so notifyListeners can tell them apart from add events.
	 */
	final public static int kObjectDeleted = 128;
	final public static int EMPTY_LIST = 129;

	final public static int FIRST_ADDED = 256;

	final static String kRandomAssignmentsStr = "Random Assignments";
	/**
	 * Holds the names (toString) of added objects and is shared by all managers. remove drops a
	 * name again, and getUniqueName checks against it.
	 */
	static Set fNameHash = 
	  Collections.synchronizedSet(new HashSet());
	final static String[] fObjectTypeNames = {"Datasets", "Class Vectors", "Predictors", "Prediction Results", "SOM Clusters", "Feature Summaries", "Filter Schemes", "Feature Sets", "Cluster Views", "Histogram Views", "Gene Lists", "Scatter Stats", "Perm Stats", "Trn/Tst Splits"};
	/**
	 * One placeholder per type, in the same order as fObjectTypeNames, shown in a combo box that
	 * has no objects. Warning does not override equals, so add recognises a placeholder only when
	 * it is this very instance.
	 */
	final static Warning[] fDefaultStrs = {
		new Warning("(no datasets)"), 
		new Warning("(no classes)"), 
		new Warning("(no models)"), 
		new Warning("(no results)"), 
		new Warning("(no soms)"), 
		new Warning("(no fsum)"), 
		new Warning("(no fscheme)"),
		new Warning("(no fset)"),
		new Warning("(no views)"),
		new Warning("(no views)"),
		new Warning("(no lists)"),
		new Warning("(no stats)"),
		new Warning("(no stats)"),
		new Warning("(no splits)")
	};

 	List fListeners = Collections.synchronizedList(CMJAUtil.createList());
	/**
	 * For each type, the combo boxes made by createChoices, so that add and remove can update
	 * every one of them.
	 */
	List fAllChoiceList = Collections.synchronizedList(CMJAUtil.createList(fObjectTypeNames.length));
	DefaultMutableTreeNode fRoot = new DefaultMutableTreeNode("rootObject");	
	DefaultTreeModel fTreeModel;

	public CObjectManager() {
		// Builds the branches in fObjectTypeNames order, so fRoot.getChildAt(type) and
		// fAllChoiceList.get(type) both find the entry for that type.
		fTreeModel = new DefaultTreeModel(fRoot);
		for( int i = 0; i < fObjectTypeNames.length; i++) {
			fRoot.add(new DefaultMutableTreeNode(fObjectTypeNames[i], true));
			fAllChoiceList.add(Collections.synchronizedList(CMJAUtil.createList(8)));
		}
		CMJAUtil.debugPrintln("constructing CObjectManager");
	}

	public TreeModel getTreeModel()
	{
		return fTreeModel;
	}

	UIMainFrame fUIMainFrame = null;
	public void setUIMainFrame( UIMainFrame mf)
	{
		fUIMainFrame = mf;
	}

	public UIMainFrame getUIMainFrame()
	{
		return fUIMainFrame;
	}
	
	public static int getIndex( Object o)
	{
		// The tests run in order and the first match wins, so an object that fits several types
		// gets the earliest index. A String equal to kRandomAssignmentsStr maps to
		// kClassAssignments. For an object of no known type, Assert.asssert is called with false
		// and theInd stays -1.
		int theInd = -1;

		if (o instanceof CDataset)
			theInd = kDataset;
		else if (o instanceof CClassAssignments)
			theInd = kClassAssignments;
		else if (o instanceof IPredictorAlg)
			theInd = kPredictorAlg;
		else if (o instanceof CPredictionResults)
			theInd = kPredictorResults;
		else if (o instanceof CSomAlg)
			theInd = kSomAlg;
		else if (o instanceof CFeatureSummary)
			theInd = kFeatureSummary;
		else if (o instanceof CFeatureSet)
			theInd = kFeatureSet;
		else if (o instanceof UICentroidPanel || o instanceof UIMdsPanel)
			theInd = kClusterViews;
		else if (o instanceof CHistogram)
			theInd = kHistogramViews;
		else if (o instanceof IGeneList)
			theInd = kGeneList;
		else if (o instanceof CScatterAlg)
			theInd = kScatterAlg;
		else if (o instanceof CClassAssignmentsLoopAlg)
			theInd = kPermStats;
		else if (o instanceof IPredictorValAlg)
			theInd = kPredictorValAlg;
		else if( o instanceof String)
		{
		    String s = (String) o;
		    if(s.equals(kRandomAssignmentsStr))
			theInd = kClassAssignments;
		    else
		    {
			for( int i = 0; i < fDefaultStrs.length; i++)
			{
			    if( s.equals( fDefaultStrs[i]))
			    {
				theInd = i;
				break;
			    }
			}
		    }
		} else {
			Assert.asssert(false, "ObjectManager::getIndex() - do not know the object type of:\n\t" + o);
		}
		return theInd;
	}

	public static String[] getObjectTypeNames() 
	{
	    return fObjectTypeNames;
	}

	public static String getObjectTypeName(int type)
	{
	    return fObjectTypeNames[ type];
	}

	public boolean hasNoObjects( int type)
	{
	    // type must be one of the indexes 0 to 13; getChildAt throws
	    // ArrayIndexOutOfBoundsException for anything else.
	    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( type);
	    return treeNode.getChildCount() == 0;
	}

	/**
	 * j is the position within the type's branch, in insertion order. A j out of range throws
	 * ArrayIndexOutOfBoundsException from getChildAt.
	 */
	public Object getObject(int type, int j) {
	    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( type);
	    DefaultMutableTreeNode sub_node = (DefaultMutableTreeNode) treeNode.getChildAt(j);
	    return sub_node.getUserObject();
	}
	

	public Warning getDefaultName( int i) 
	{
		return fDefaultStrs[i];
	}
	
	public final CClassAssignments[] getAllClassAssignments() 
	{
	    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( kClassAssignments);
	    Enumeration eChildren = treeNode.children();
	    List cls_list = CMJAUtil.createList( treeNode.getChildCount());
	    while( eChildren.hasMoreElements())
	    {
		cls_list.add( ((DefaultMutableTreeNode)eChildren.nextElement()).getUserObject());
	    }
	    // Copies into a typed array so callers get CClassAssignments[]. An empty branch gives a
	    // zero-length array.
	    CClassAssignments[] cls = new CClassAssignments[ cls_list.size()];
	    cls_list.toArray( cls);
	    return cls;
	}

	public final CDataset[] getAllDatasets() 
	{
	    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( kDataset);
	    Enumeration eChildren = treeNode.children();
	    List ds_list = CMJAUtil.createList( treeNode.getChildCount());
	    while( eChildren.hasMoreElements())
	    {
		ds_list.add( ((DefaultMutableTreeNode)eChildren.nextElement()).getUserObject());
	    }
	    CDataset[] ds = new CDataset[ ds_list.size()];
	    ds_list.toArray( ds);
	    return ds;
	}

	public JComboBox createChoices( int aObjInd)
	{
		List lObjects = getListOfObjects( aObjInd),
			 lChoices = (List)fAllChoiceList.get(aObjInd);		

		JComboBox cbObjects = null;

		// A combo for an empty type starts with only its placeholder, which add later swaps out.
		if(lObjects.size() != 0 ) {
			cbObjects = CMJAUI.createComboBox(null);
				for(Iterator ii = lObjects.iterator(); ii.hasNext(); )					
					cbObjects.addItem(ii.next());
		} else {
			Warning tmpStrs[] = new Warning[1];		
			tmpStrs[0] = fDefaultStrs[aObjInd];

			cbObjects = CMJAUI.createComboBox((Object[])tmpStrs);
		}
		// Registering the box is what lets later add and remove calls keep its items current.
		lChoices.add(cbObjects);
		
		return cbObjects;
	}
	
	//note: this only picks up the direct children of the type node
	private List getListOfObjects(int type)
	{
	    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( type);
	    Enumeration eChildren = treeNode.children();
	    List lObjects = CMJAUtil.createList( treeNode.getChildCount());
	    while( eChildren.hasMoreElements())
	    {
		lObjects.add( ((DefaultMutableTreeNode)eChildren.nextElement()).getUserObject());
	    }
	    return lObjects;
	}

	CClassAssignments getClassAssignments( JComboBox cb, int numRandomAssignments)
	{
		int kNumClasses = 2;
		Object o = cb.getSelectedItem();
		CClassAssignments ca = null;
		
		// The random choice builds a new two-class assignment over numRandomAssignments items and
		// names it like random_0. It is added as default, so every registered class combo selects
		// it. Returns null when the placeholder, or anything that is not a CClassAssignments, is
		// selected.
		if (o instanceof String && ((String)o).equals(kRandomAssignmentsStr))
		{
				ca = new CClassAssignments(kNumClasses);
				ca.setClassIDs(CMath.randomClasses(numRandomAssignments, kNumClasses));
				ca.setName(getUniqueName("random"));
				add(ca, true);				
		} else if (o instanceof CClassAssignments) {			
			ca = (CClassAssignments) o;
		}		

		return ca;

	}

	CDataset getDataset(JComboBox cb)
	{
		Object o = cb.getSelectedItem();
		// Returns null when the placeholder Warning is selected.
		if (o instanceof CDataset)
		   return (CDataset)o;
		return null;
	}

	/**
	 * Static and built on first use. It copies the datasets present at the first call, and after
	 * that add and remove keep it in step.
	 */
	static private DefaultListModel ds_listmodel;

	public ListModel getDatasetListModel() 
	{
	    if( ds_listmodel == null)
	    {
		ds_listmodel = new DefaultListModel();
		List datasets = getListOfObjects( kDataset);
		int limit = datasets.size();
		for( int i = 0; i < limit; i++)
		{
		    ds_listmodel.addElement( datasets.get( i));
		}
	    }
	    return ds_listmodel;
	}

	public static String getUniqueName(String aName) 
	{
		// Appends _0, _1 and so on until the name is not in fNameHash. For example, "random" with
		// random_0 and random_1 taken gives random_2. The name is not recorded until the object is
		// added.
		int ind = 0;
		aName += "_";
		String newName = aName + Integer.toString(ind);
		while(fNameHash.contains(newName)) 
			newName = aName + Integer.toString(++ind);
				
		return newName;
	}

	OMIterator begin() 
	{
		return new OMIterator(this);
	}
	
	public void algBegin( CListenerParams o) {			
	}

	public void algIterated( CListenerParams o) {			
	}	

	public void algAborted( CListenerParams aParams) {			
	}

	public void algEnd(final CListenerParams p) 
	{
		// The add is queued on the event thread, but the iterator remove below runs at once on the
		// calling thread, so it happens before the object is registered.
		SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				add(p.getObject(), true);						
			}
		});
		
		p.getIterator().remove();										
	}

	public void stateChanged( CListenerParams p) {			
	}

	public void add(Object o) 
	{	
		add(o, false);
	}

	public void remove(Object o) 
	{
		// Tree matching is by identity. add inserts the tree node later on the event thread, so
		// the node is only found once that queued step has run.
		CMJAUtil.debugPrintln("CObjectManager::removing object " + o.toString());
		int objInd = getIndex(o);

		// remove from tree
	    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( objInd);
		Enumeration jj = treeNode.children();
		while( jj.hasMoreElements()) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)jj.nextElement();
			if( childNode.getUserObject() == o) {
				treeNode.remove( childNode);
				fTreeModel.nodeStructureChanged( treeNode);
				break;
			}
		}

		// remove/fix all comboboxes
		boolean empty_list = false;
		List lComboBoxes = (List) fAllChoiceList.get( objInd);
		for(Iterator ii = lComboBoxes.iterator(); ii.hasNext(); )
		{
			JComboBox cbObjects = (JComboBox) ii.next();
			cbObjects.removeItem(o);
			// A combo left empty gets its placeholder back and causes EMPTY_LIST to be sent after
			// kObjectDeleted.
			if(cbObjects.getItemCount() == 0)
			{
			       empty_list = true;
				cbObjects.addItem(fDefaultStrs[ objInd]);						
			}
		}
		
		if( ds_listmodel != null && objInd == kDataset)
		{
		    System.out.println("listmodel=" + ds_listmodel);
		    ds_listmodel.removeElement( o);
		}

		// Frees the name so getUniqueName can hand it out again.
		fNameHash.remove(o.toString());

		notifyListeners(kObjectDeleted, o);
		if(empty_list) 
		{
		       notifyListeners(EMPTY_LIST, o);
		}
	}

	public void add(Object aObject, boolean aMakeDefault) 
	{		
		CMJAUtil.debugPrintln("CObjectManager::add adding object " + aObject.toString() + " makeDefault: " + aMakeDefault);
		final Object o = aObject;
		final boolean makeDefault = aMakeDefault;		
		final int objInd = getIndex(aObject);
		final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(aObject, false);

		// The name is recorded at once, so getUniqueName sees it right away even though the tree
		// node appears later.
		fNameHash.add(o.toString());
		boolean first = false;

		List lComboBoxes = (List)fAllChoiceList.get(objInd);
		Iterator ii = lComboBoxes.iterator();
		while( ii.hasNext())
		{
				JComboBox cbObjects = (JComboBox)ii.next();
				//if this is the first in this ComboBox list
				int numItems = cbObjects.getItemCount();
				// A combo holding only its placeholder loses it, and numItems resets to 0 so a
				// default selection picks the new item at index 0. Otherwise, for example with two
				// items, the new one lands at index 2 and that index is selected. first is set
				// only here, so FIRST_ADDED is sent only when a registered combo held just its
				// placeholder.
				if( numItems == 1 && cbObjects.getItemAt(0).equals(fDefaultStrs[objInd])) 
				{
					cbObjects.removeItemAt(0);
					first = true;
					numItems = 0;		
				}			
			
				cbObjects.addItem(o);
				if(aMakeDefault) {
					cbObjects.setSelectedIndex(numItems);
				}			
		}

		if( ds_listmodel != null && objInd == kDataset)
		{
		    ds_listmodel.addElement( aObject);
		}

		final boolean is_first = first;
		
		// Tree insertion and listener notices run later on the event thread. Listeners get the
		// type index as the event code, then FIRST_ADDED if a placeholder was replaced.
		SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
			        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) fRoot.getChildAt( objInd);
				DefaultTreeModel treeModel = fTreeModel;
				treeNode.add( newNode);
				treeModel.nodeStructureChanged( treeNode);
				notifyListeners(objInd, o);
				if( is_first)
				    notifyListeners( FIRST_ADDED, o);
			}
		});		
	}

	public void threadStarted(Object o) {}
	public void threadFinished(Object o) {}

	/**
	 * FIRST_ADDED and EMPTY_LIST become their own callbacks, carrying the type index worked out
	 * again from o. Any other code, either a type index or kObjectDeleted, goes to
	 * objectManagerMessage unchanged.
	 */
	void notifyListeners(int whichEvent, Object o) {
		ListIterator i = fListeners.listIterator();
		if( whichEvent == FIRST_ADDED) 
		{
			int which_type = getIndex( o);
			while( i.hasNext()) {
			    IObjectManagerListener l = (IObjectManagerListener) i.next();
			    l.objectManagerListFirstAdded( which_type, o);
			}
			return;
		} 
		if( whichEvent == EMPTY_LIST) 
		{
			int which_type = getIndex( o);
			while( i.hasNext()) {
			    IObjectManagerListener l = (IObjectManagerListener) i.next();
			    l.objectManagerListEmpty( which_type);
			}
			return;
		}
		while( i.hasNext()) {
			IObjectManagerListener l = (IObjectManagerListener)i.next();
			l.objectManagerMessage(whichEvent, o);
		}
	}

	public void addListener(IObjectManagerListener l) 
	{
		// A listener that is already present is not added twice.
		if(!fListeners.contains(l))
			fListeners.add(l);
	}

	public void removeListener(IObjectManagerListener l)
	{
		fListeners.remove(l);
	}


	/**
	 * A placeholder whose toString is its text. It is neither a String nor a managed type, so the
	 * instanceof checks in getDataset and getClassAssignments reject it.
	 */
	static class Warning 
	{
		private String name;
		Warning(String name) 
		{
			this.name = name;
		}

		public final String toString() 
		{
			return this.name;
		}
	}

	class OMIterator implements Serializable
	{
		CObjectManager fOm;
		OMIterator(CObjectManager aOm)
		{
			fOm = aOm;
		}

		Object next()
		{
			return null;
		}

		boolean hasNext()
		{
			return false;
		}

		void remove()
		{
		}
	}
}
