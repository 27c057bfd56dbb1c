/*
 * Builds the main window and links the object manager to the tool windows. The constructor
 * registers with the object manager, builds the tool windows and menus, then restores saved window
 * places. The menu listener maps a clicked item back to its index in parallel arrays. Tree
 * selection drives the summary pane and the Save and View Clusters enablement, and
 * objectManagerMessage selects each reported object so it shows at once. Cluster views report
 * centroid choices through stateChanged(CListenerParams), which opens a heat map of that cluster;
 * exit stores window places before cleanup and System.exit.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.SafeWindowAdapter;
import com.torranex.pinkogram.ColorRelationship;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The main window: the object manager's tree with the selected object's summary, and the menus that
 * open files and every tool window.
 */
public class UIMainFrame extends JFrame
	implements IObjectManagerListener, IAlgListener, TreeSelectionListener {

	CActions.Open fOpenAction = new CActions.Open(this);
	CActions.SaveAction fSaveAction = new CActions.SaveAction();
	/**
	 * The tree shares the object manager's model, so objects added there appear in the tree
	 * directly.
	 */
	JTree fTree = new JTree(CGlobals.getObjectManager().getTreeModel());
	JScrollPane fSummaryPane = new JScrollPane();
	JFrame fFilterFrame = new JFrame("Filter Dataset");
	/**
	 * Reused for every cluster view selected in the tree; its content pane is replaced each time.
	 */
	JFrame fClusterViewFrame = new JFrame("Cluster View");
	JMenu fViewClusters = new JMenu("View Clusters");

	/** Tools menu windows, in menu order */
	Window[] fTools;
	/**
	 * Parallel to fTools and fToolItems: index i names, opens and is the menu item of tool i, so
	 * all three must keep the same length and order.
	 */
	String[] fToolNames = {"Filter...", "Class Finder...", "Marker Selection/Neighbors...",
		"Supervised Preprocessing...", "Build Predictor...", "Apply Predictor...",
		"Prediction Results...", "Evaluate Predictor...", "Validate Classes..."};
	JMenuItem[] fToolItems = new JMenuItem[fToolNames.length];
	/** View Clusters items, indexed by UICentroidPanel's drawing method */
	JMenuItem[] fClusterItems = {new JMenuItem("Mean"), new JMenuItem("Som"), new JMenuItem("Both")};
	JMenuItem fPrefsItem = new JMenuItem("Preferences...");
	JMenuItem fExitItem = new JMenuItem("Exit");
	JMenuItem fLogItem = new JMenuItem("Log");
	JMenuItem fWarningsItem = new JMenuItem("Warnings");
	JMenuItem fAboutItem = new JMenuItem("About...");

	/** Windows whose places are kept under the matching fLocKeys entry */
	Window[] fLocWindows;
	/**
	 * Parallel to fLocWindows, nine entries each; the last window slot starts null and is filled
	 * by each cluster summary heat map.
	 */
	String[] fLocKeys = {CGlobals.kMainLocKey, CGlobals.kFilterLocKey, CGlobals.kFindLocKey,
		CGlobals.kBuildLocKey, CGlobals.kApplyLocKey, CGlobals.kKnnLocKey,
		CGlobals.kPredictionResultsLocKey, CGlobals.kClusterViewLoc, CGlobals.kClusterSummaryLocKey};

	public UIMainFrame() {
		super(CGlobals.kAppName);
		CGlobals.getObjectManager().setUIMainFrame(this);
		CGlobals.getObjectManager().addListener(this);
		new CPrefsManager(this);

		// Built before any file loads: their Run buttons enable only when an object list fills.
		fFilterFrame.getContentPane().add(new UIFilterPanel(fFilterFrame));
		fFilterFrame.pack();
		UIClassFinderFrame find = new UIClassFinderFrame();
		UIKnnFrame knn = new UIKnnFrame();
		UIBuildPredictorFrame build = new UIBuildPredictorFrame();
		UIApplyPredictorFrame apply = new UIApplyPredictorFrame();
		// Order must match fToolNames, since the menu listener opens fTools[i] for fToolItems[i].
		fTools = new Window[] {fFilterFrame, find, knn, new UISupervisedPreprocessingFrame(), build,
			apply, UIGlobals.fUIPredictionResultsFrame, new UIValidatePredictorFrame(),
			new UIValidateClassesFrame()};
		fLocWindows = new Window[] {this, fFilterFrame, find, build, apply, knn,
			UIGlobals.fUIPredictionResultsFrame, fClusterViewFrame, null};

		// The hidden root's children are the per-type nodes; root handles keep them expandable
		// with the root gone.
		fTree.setRootVisible(false);
		fTree.setShowsRootHandles(true);
		fTree.addTreeSelectionListener(this);
		fSummaryPane.setPreferredSize(new Dimension(500, 450));
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fTree), fSummaryPane));

		// One listener serves every menu item that is not an Action. It finds the source by
		// identity in the tool and cluster arrays, then checks the single items. For View Clusters
		// item i, viewClusters(i) gets i as the drawing method: Mean 0, Som 1, Both 2.
		ActionListener al = new AbstractActionListener() {
			protected void doAction(ActionEvent e) {
				Object o = e.getSource();
				for (int i = 0; i < fTools.length; i++)
					if (o == fToolItems[i]) fTools[i].setVisible(true);
				for (int i = 0; i < fClusterItems.length; i++)
					if (o == fClusterItems[i]) viewClusters(i);
				if (o == fPrefsItem) CPrefsManager.showDialog();
				else if (o == fExitItem) exit();
				else if (o == fLogItem) UIGlobals.fUILogFrame.showFrame();
				else if (o == fWarningsItem) UIGlobals.warning_display.showFrame();
				else if (o == fAboutItem) new UIAboutDialog().setVisible(true);
			}
		};
		JMenu file = new JMenu("File");
		file.add(new JMenuItem(fOpenAction));
		file.add(new JMenuItem(fSaveAction));
		file.addSeparator();
		file.add(fPrefsItem);
		file.addSeparator();
		file.add(fExitItem);
		JMenu tools = new JMenu("Tools");
		for (int i = 0; i < fToolNames.length; i++)
			tools.add(fToolItems[i] = new JMenuItem(fToolNames[i])).addActionListener(al);
		for (int i = 0; i < fClusterItems.length; i++)
			fViewClusters.add(fClusterItems[i]).addActionListener(al);
		tools.add(fViewClusters);
		JMenu window = new JMenu("Window");
		window.add(fLogItem);
		window.add(fWarningsItem);
		JMenu help = new JMenu("Help");
		help.add(fAboutItem);
		JMenuItem[] items = {fPrefsItem, fExitItem, fLogItem, fWarningsItem, fAboutItem};
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(al);
		JMenuBar mb = new JMenuBar();
		mb.add(file);
		mb.add(tools);
		mb.add(window);
		mb.add(help);
		setJMenuBar(mb);
		// Both stay off until valueChanged enables them for a selection.
		fSaveAction.setEnabled(false);
		fViewClusters.setEnabled(false);

		// Closing runs exit() instead, so window places are stored and cleanup runs before the JVM
		// stops.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new SafeWindowAdapter() {
			protected void doWindowClosing(WindowEvent e) {
				exit();
			}
		});
		pack();
		// Every window in fLocWindows exists by now except the null cluster summary slot, which
		// restoreLocation skips.
		restoreLocations();
	}

	public CActions.Open getOpenAction() {
		return fOpenAction;
	}

	/** The object selected in the tree, null when none is */
	Object getSelectedObject() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)fTree.getLastSelectedPathComponent();
		// objects sit below the hidden root's type nodes
		return node != null && node.getLevel() == 2 ? node.getUserObject() : null;
	}

	/** Writes the dataset as .gct, .res or Stanford text, as chosen in a save dialog, in a background job. */
	public void exportDataset(CDataset aDataset) {
		ExampleFileFilter stanFilter = new ExampleFileFilter("txt", "Stanford Format");
		JFileChooser fc = new JFileChooser(CMJAUtil.getLastDatasetDir());
		// Without the accept-all filter the chosen filter is always one of the three, so ext
		// always matches a writer.
		fc.setAcceptAllFileFilterUsed(false);
		fc.addChoosableFileFilter(CGlobals.fGctFilter);
		fc.addChoosableFileFilter(CGlobals.fWicgrFilter);
		fc.addChoosableFileFilter(stanFilter);
		fc.setFileFilter(CGlobals.fGctFilter);
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// The extension follows the chosen filter, not the typed name. For example, Stanford
		// Format with "out" gives out.txt, and with "out.gct" gives out.gct.txt.
		String ext = fc.getFileFilter() == CGlobals.fWicgrFilter ? ".res" : fc.getFileFilter() == stanFilter ? ".txt" : ".gct";
		File f = fc.getSelectedFile();
		if (!f.getName().endsWith(ext))
			f = new File(f.getPath() + ext);
		CMJAUtil.setLastDatasetDir(f.getParent());
		IRunnableAlg w;
		if (ext.equals(".res"))
			w = new CWicgrWriter(aDataset, f);
		else if (ext.equals(".txt"))
			w = new CStanWriter(aDataset, f);
		else
			w = new CGctWriter(aDataset, f);
		CThreads.addJob(w, true);
	}

	/** Draws the selected SOM's centroids in a job; the object manager files the view, which then shows. */
	void viewClusters(int aMethod) {
		// The cast relies on valueChanged enabling View Clusters only while a CSomAlg is selected.
		UICentroidPanel cv = new UICentroidPanel((CSomAlg)getSelectedObject(), aMethod);
		// Both listeners are added before the job is queued, so none of its events are missed.
		cv.addAlgListener(CGlobals.getObjectManager());
		cv.addAlgListener(this);
		CThreads.addJob(cv);
	}

	/** Shows the selected object: its summary, or its own window. */
	public void valueChanged(TreeSelectionEvent e) {
		Object o = getSelectedObject();
		// Any selected object can be saved; only a SOM can be viewed as clusters.
		fSaveAction.setEnabled(o != null);
		fViewClusters.setEnabled(o instanceof CSomAlg);
		JComponent summary = null;
		// The first matching type wins, so an object that is both an ISummaryPanel and an
		// IGeneList shows its summary panel. Prediction results and cluster views open their own
		// windows and leave summary null.
		if (o instanceof CPredictionResults) {
			UIGlobals.fUIPredictionResultsFrame.prChoices.setSelectedItem(o);
			UIGlobals.fUIPredictionResultsFrame.showFrame();
		} else if (o instanceof UICentroidPanel) {
			fClusterViewFrame.setTitle(o.toString());
			fClusterViewFrame.setContentPane(new JScrollPane((UICentroidPanel)o));
			fClusterViewFrame.pack();
			fClusterViewFrame.setVisible(true);
		} else if (o instanceof ISummaryPanel) {
			summary = ((ISummaryPanel)o).createSummaryPanel();
		} else if (o instanceof IGeneList) {
			summary = ((IGeneList)o).getTable();
		} else if (o instanceof IPredictorAlg) {
			IPredictorAlg pa = (IPredictorAlg)o;
			String[] strs = {"Name:", pa.getName(), "Type:", pa.getType(),
				"Number of Features:", Integer.toString(pa.getNumFeatures())};
			summary = new JPanel(new GridBagLayout());
			// strs holds label/value pairs: i % 2 picks the column and i / 2 the row. For example,
			// "Type:" at i=2 goes to (0,1) and its value at i=3 to (1,1).
			for (int i = 0; i < strs.length; i++)
				summary.add(CMJAUI.createLabel(strs[i]), new GBCWrapper(i % 2, i / 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		}
		// A null view, as for no selection or for objects with their own window, empties the pane.
		fSummaryPane.setViewportView(summary);
	}

	/** A newly added object is selected, which shows it. */
	public void objectManagerMessage(int aId, Object aSource) {
		// aId indexes the root's type nodes directly, so list ids must equal the order of the type
		// nodes under the root.
		DefaultMutableTreeNode type = (DefaultMutableTreeNode)((DefaultMutableTreeNode)fTree.getModel().getRoot()).getChildAt(aId);
		// Matching is by identity, from the last child backward; if no node holds aSource, the
		// selection is left as it was.
		for (int i = type.getChildCount() - 1; i >= 0; i--) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)type.getChildAt(i);
			if (node.getUserObject() == aSource) {
				TreePath p = new TreePath(node.getPath());
				fTree.scrollPathToVisible(p);
				fTree.setSelectionPath(p);
				return;
			}
		}
	}

	/**
	 * These listener callbacks do nothing here; only objectManagerMessage and the CListenerParams
	 * stateChanged act.
	 */
	public void objectManagerListEmpty(int listId) {}
	public void objectManagerListFirstAdded(int listId, Object added) {}
	public void stateChanged(ChangeEvent e) {}

	public void algBegin(CListenerParams p) {}
	public void algIterated(CListenerParams p) {}
	public void algAborted(CListenerParams p) {}
	public void algEnd(CListenerParams p) {}

	/** A centroid was selected in a cluster view: shows its cluster's member rows as a heat map. */
	public void stateChanged(CListenerParams p) {
		// The cast relies on viewClusters registering this frame only on UICentroidPanel jobs.
		UICentroidPanel cv = (UICentroidPanel)p.getObject();
		CSomAlg som = cv.getSomParams();
		int k = cv.getSelectedCluster();
		// rows is sized for the case where every data row is in cluster k; n counts the matches
		// and copyOf trims. For example, clusters 0,2,0 with k=0 give rows {0,2}.
		int[] rows = new int[som.getNumData()];
		int n = 0;
		for (int i = 0; i < rows.length; i++)
			if (som.getCluster(i) == k) rows[n++] = i;
		// An empty cluster gets a message instead of an empty heat map.
		if (n == 0) {
			CMJAUI.showInfo(this, "Cluster c" + k + " has no members");
			return;
		}
		CDataset d = som.getDataset();
		// the last cluster summary window keeps the cluster summary place
		fLocWindows[fLocWindows.length - 1] = UIGlobals.showDataset(
			CDataset.buildDatasetWithRows(d, Arrays.copyOf(rows, n), d.getName() + "_c" + k), ColorRelationship.RELATIVE);
		// Each new summary window is moved to the stored cluster summary place; storeLocations
		// later saves wherever the last one ends up.
		restoreLocation(fLocWindows.length - 1);
	}

	boolean saveWindowPositions() {
		// A missing property counts as "true"; any value other than "true" (case ignored) turns
		// off both restoring and storing.
		return Boolean.valueOf(CGlobals.getProperty(CGlobals.kSaveWindowPosKey, "true")).booleanValue();
	}

	/** Places each window at its stored "x,y" */
	void restoreLocations() {
		for (int i = 0; i < fLocWindows.length; i++)
			restoreLocation(i);
	}

	void restoreLocation(int i) {
		String s = CGlobals.getProperty(fLocKeys[i]);
		// A slot is skipped when it has no stored value, its window is null, or saving is turned
		// off.
		if (s != null && fLocWindows[i] != null && saveWindowPositions()) {
			StringTokenizer st = new StringTokenizer(s, ",");
			// Expects "x,y" as written by storeLocations; for example, "120,45" places the window
			// at x=120, y=45.
			fLocWindows[i].setLocation(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		}
	}

	void storeLocations() {
		if (!saveWindowPositions())
			return;
		for (int i = 0; i < fLocWindows.length; i++) {
			// The cluster summary slot stays null until a cluster heat map has opened.
			if (fLocWindows[i] == null) continue;
			Point p = fLocWindows[i].getLocation();
			CGlobals.setProperty(fLocKeys[i], p.x + "," + p.y);
		}
	}

	/** Stores the window places, saves the preferences, stops the jobs and exits. */
	void exit() {
		// Places are written to the properties before cleanup runs.
		storeLocations();
		try {
			GeneCluster.cleanup();
		} catch (IOException ex) {
			// An I/O failure is shown, but the exit still goes ahead.
			CMJAUI.showError(this, ex);
		}
		System.exit(0);
	}
}
