/*
 * Builds the marker-selection and neighborhood-analysis window: a compute panel holding a dataset
 * combo and two metric tabs, a view panel with plot and save buttons, and a table panel that shows
 * the table model of the selected gene list. The discrete tab turns the dataset, a class vector, a
 * class estimate and a t-test or signal-to-noise choice into a neighbor job. Through its nested
 * permutation panel, the same tab also builds a permutation job. The continuous tab builds a
 * distance job around one gene picked in its search panel. Each job is built from the current
 * field values, gets listeners attached and is handed to CThreads. All panels are static nested
 * classes that reach one another through the frame reference, so the frame's field order and the
 * moment each reference is read both matter.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractItemListener;
import com.torranex.graphics.LegendTable;
import com.torranex.graphics.LegendTableModel;
import com.torranex.pinkogram.ColorRelationship;
import com.torranex.pinkogram.TableOrientation;
import com.torranex.util.Startable;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Window whose three child panels are created by field initializers, which run before the
 * constructor body, so the constructor only titles the frame, lays out the panels and centers the
 * window.
 */
public class UIKnnFrame extends JFrame
{
    
    /**
     * Tab titles for the two metric panels; ComputePanel uses them when it adds the tabs.
     */
    private static final String S2N_LABEL = "Discrete Metrics";
    private static final String GENEDIST_LABEL = "Continuous Metrics";
    
    /**
     * Must stay declared before pCompute: field initializers run in textual order, and
     * ComputePanel's constructor adds frame.tpAlgs to itself and fills it with tabs, so moving
     * this line below pCompute would hand that constructor null.
     */
    private JTabbedPane tpAlgs = new JTabbedPane();
    /**
     * Each panel receives this frame while the frame is still being built; the nested panels only
     * store the reference and read pCompute, pView or pKnnTable later, inside their job and action
     * methods.
     */
    ComputePanel        pCompute = new ComputePanel(this);
    ViewPanel           pView = new ViewPanel(this);
    KnnTablePanel       pKnnTable = new KnnTablePanel(this);

    public UIKnnFrame()
    {
        super();
        CMJAUtil.debugPrintln("constructing UIKnnFrame");
        
        Container cp = getContentPane();

        setTitle("Marker Selection/Neighborhood Analysis");
        setResizable(true);

        // setup the layout
        cp.setLayout( new GridBagLayout() );
        cp.add( pCompute,  new GBCWrapper( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        cp.add( pView,  new GBCWrapper( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        cp.add( pKnnTable, new GBCWrapper( 1, 0, 1, 3, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0) );

        
        // pack sizes the frame to its children's preferred sizes first, so getBounds on the next
        // line gives the real window size when it is centered.
        pack();
        setLocation( CMJAUI.getCenter( getBounds() ) );
    }

    /**
     * Only toggles visibility; the frame and its panels are built once in the constructor and kept
     * across show and hide cycles.
     */
    public void showFrame()
    {
        setVisible(true);
    }

    public void hideFrame()
    {
        setVisible(false);
    }
    
    


    // =========================================================================
    // =========================================================================


    
    static class PermPanel extends JPanel implements Startable
    {
        /**
         * Permutation-testing controls nested inside the discrete-metrics tab: a p-value field, a
         * permutation count, a run panel, and a label that reports the minimum computed by the
         * last createJob.
         */
        private final JLabel lSig;
        private final JTextField tfSig;
        
        private final JLabel lNumPerms;
        private final JTextField tfNumPerms;

        /**
         * Minimum available permutation count from the last CSNRPermutationAlg built in createJob;
         * it stays 0.0 until then, which is below the threshold of 100 in startProcess.
         */
        private double min_perms = 0.0;
        private final String min_text="Min number permuted classes available: ";
        private final JLabel min_permLabel = CMJAUI.createLabel(min_text);
        
        final UIRunPanel runPanel;
        
        private final UIKnnFrame frame;
        
        
        PermPanel(UIKnnFrame frame)
        {
            this.frame = frame;
            lSig = CMJAUI.createLabel("P-value");
            tfSig = CMJAUI.createInputText(".50");

            lNumPerms = CMJAUI.createLabel("Num Perms");
            tfNumPerms = CMJAUI.createInputText("100");
        
            // Passes this panel as the run panel's Startable; the second argument is left null.
            runPanel = new UIRunPanel(this, null);
            
            
            
            setLayout( new GridBagLayout() );
            Dimension d;
            // Both text fields share one 60-pixel width at the field's natural height; setting the
            // minimum as well keeps GridBagLayout from collapsing them when space is tight.
            d = new Dimension(60, tfSig.getPreferredSize().height);
            tfSig.setPreferredSize(d);
            tfSig.setMinimumSize(d);
            tfNumPerms.setPreferredSize(d);
            tfNumPerms.setMinimumSize(d);

            runPanel.setGeneralLabel("Permutations:");
            // Parses the initial field text, so the label starts as 100; getNumPerms throws
            // NumberFormatException if the text is not an integer.
            runPanel.setSpecificLabel(Integer.toString(getNumPerms()));
            
            //
            // Build the panel
            //
            int n = 0;
            add( lSig, new GBCWrapper( 0, n, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( tfSig, new GBCWrapper( 1, n, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( lNumPerms, new GBCWrapper( 2, n, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( tfNumPerms, new GBCWrapper( 3, n, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            n++;
            add( min_permLabel, new GBCWrapper(0, n, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,3,0,0), 0, 0) );
            n++;
            add( runPanel, new GBCWrapper( 0, n, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 3, 5, 3 ), 0, 0 ) );


            //
            // Set a border around this panel.
            //
            Border eb = BorderFactory.createEtchedBorder(this.getBackground().brighter(), this.getBackground().darker());
            setBorder( new TitledBorder(eb, "Permutation Testing",  TitledBorder.CENTER, TitledBorder.TOP, CMJAUI.displayFont, Color.black));


            // Created with this panel and a one-element array holding 10; the instance is not
            // stored here.
            new UIKnnFrameClosure(this, new int[]{10});
            
            //
            // Can't do anything until we have further information.
            //
            runPanel.doDisable();
            
        }
        
        /**
         * Parses tfNumPerms on every call, so edits take effect at the next job. Non-integer text
         * throws NumberFormatException, and no range check is made, so zero or negative counts
         * pass through.
         */
        int getNumPerms()
        {
            return Integer.valueOf(tfNumPerms.getText()).intValue();
        }
        
        /**
         * Parses the p-value field as a float; the default ".50" yields 0.5. Non-numeric text
         * throws NumberFormatException, and values outside 0 to 1 are not rejected.
         */
        float getSigLevel()
        {
            return Float.valueOf(tfSig.getText()).floatValue();
        }


        /**
         * createJob runs first because it refreshes min_perms, so the check below uses the dataset
         * and class assignments selected right now. For example, a minimum of 20 triggers the
         * confirmation, while 120 queues the job directly.
         */
        public void startProcess()
        {
            IRunnableAlg theAlg = createJob();
            if ( min_perms < 100 ) {
                int opt = JOptionPane.showConfirmDialog(frame, "Not enough classes for stable calculation results!\n" +
									  "(Minimum number of permuted classes = " + min_perms + ")\n" + 
									  "Continue anyways?"
									  );
                // The dialog offers Yes, No and Cancel. No (1) and Cancel (2) are greater than
                // OK_OPTION (0, the same value as YES_OPTION), so they return before the job
                // reaches the run panel or the queue.
                if ( opt > JOptionPane.OK_OPTION ) // cancel or no
		    return;
            }
            // The run panel is given the job before CThreads.addJob, so it already references the
            // algorithm when the job is queued.
            runPanel.setAlg(theAlg);
            CThreads.addJob( theAlg );
            
        }
        
        /**
         * Builds the permutation job only when the table panel currently shows a gene list.
         * Otherwise it logs a warning, leaves min_perms and its label unchanged and returns null.
         */
        public IRunnableAlg createJob()
        {
            CSNRPermutationAlg theAlg = null;

            //
            // Find out what the system wants to do.
            //
            IGeneList glAlg = frame.pKnnTable.getGeneList();

            if ( glAlg != null ) {
                // A fresh feature selector is built from the compute panel's current dataset,
                // class assignments, class estimate and t-test choice, so the permutation test
                // uses the same settings as the neighbor job of the discrete tab.
                theAlg = new CSNRPermutationAlg( frame.pCompute.createFsAlg(), getNumPerms(), getSigLevel() );
                // The feature count comes from the discrete tab's neighbor field; getNumNeighbors
                // may shrink that field to the dataset's column count as a side effect.
                theAlg.setNumFeatures(frame.pCompute.pSnrDist.getNumNeighbors());
                // The gene list's table model is registered as a listener, so it must implement
                // IAlgListener or this cast throws ClassCastException.
                theAlg.addAlgListener( (IAlgListener)glAlg.getTable().getModel());
		// minimum number of classes to permute
		min_perms = theAlg.getMinAvailablePermutations();
		min_permLabel.setText(min_text + min_perms);
            } else {
                CMJAUtil.logWarning( this.getClass() + ".createJob(): Couldn't get a GeneList");
            }
            
            return theAlg;
        }
        
    } // class PermPanel
    
    // =========================================================================
    // =========================================================================
    
    static class ViewPanel extends JPanel
    {
        
        /**
         * The three buttons share one ActionListener built in the constructor and start disabled;
         * enableBpogSaveButtons switches all three together.
         */
        JButton bAbsMap;
        JButton bRelMap;
        JButton bSave;

        JLabel lNeighbors;
        JComboBox cbGeneLists;

        CObjectManager fOM;

        final UIKnnFrame frame;

        ViewPanel(UIKnnFrame frame)
        {
            this.frame = frame;
            bAbsMap = CMJAUI.createButton("Show Absolute Color Plot...");
            bRelMap = CMJAUI.createButton("Show Relative Color Plot...");
            
            bSave = CMJAUI.createButton("Save...");
            
            lNeighbors = CMJAUI.createLabel( "Gene Lists:" );
            
            fOM = CGlobals.getObjectManager();
            
            setLayout( new GridBagLayout() );

            cbGeneLists = fOM.createChoices( 10 );

            JPanel pButtons = new JPanel();
            pButtons.setLayout(new GridBagLayout());

            //
            // Build the panel
            //
            add( lNeighbors, new GBCWrapper( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( cbGeneLists, new GBCWrapper( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            // The buttons sit in their own GridBagLayout panel, which spans both columns below the
            // combo, so they stack vertically apart from the label and combo row.
            add( pButtons, new GBCWrapper( 0, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 20, 0, 0 ), 0, 0 ) );
            pButtons.add( bAbsMap, new GBCWrapper( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
            pButtons.add( bRelMap, new GBCWrapper( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
            pButtons.add( bSave, new GBCWrapper( 0, 2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
            
            bAbsMap.setFont( CMJAUI.boldLabelFont );
            bRelMap.setFont( CMJAUI.boldLabelFont );
            bSave.setFont( CMJAUI.boldLabelFont );
            
            //
            // Set a border around this panel.
            //
            Border eb = BorderFactory.createEtchedBorder(this.getBackground().brighter(), this.getBackground().darker());
            setBorder( new TitledBorder(eb, "View Lists",  TitledBorder.CENTER, TitledBorder.TOP, CMJAUI.displayFont, Color.black));
            
            ActionListener al = new UIKnnFrameClosure2(this);
            
            bAbsMap.addActionListener( al );
            bRelMap.addActionListener( al );
            bSave.addActionListener( al );
            
            new UIKnnFrameClosure3(this, new int[]{10});
            
            enableBpogSaveButtons(false);
            
        }
        
        /**
         * Declared final, so the call from the constructor cannot dispatch to a subclass override
         * that would run before the subclass's fields are set.
         */
        final void enableBpogSaveButtons(boolean enable) {
            bAbsMap.setEnabled(enable);
            bRelMap.setEnabled(enable);
            bSave.setEnabled(enable);
        }
        
        
        /**
         * Returns the selected entry only when it is an IGeneList; any other object in the combo,
         * or no selection, gives null. showColorMatrix and showRelativeColorMatrix read this
         * selection and return early on null.
         */
        IGeneList getGeneList()
        {
            IGeneList result = null;
            
            Object o = cbGeneLists.getSelectedItem();
            
            if ( o instanceof IGeneList )
                result = (IGeneList)o;
            
            return result;
        }
        
        
        
    } // class ViewPanel
    
    // =========================================================================
    // =========================================================================

    static class UIGeneDistPanel extends JPanel implements Startable
    {

        //
        // Components that are dealing with the list of neighbors.
        //-----------------------------------------------------------------------
        UIRunPanel             runPanel;
        /**
         * Both flags start false, and upDatePanelButtons enables the run panel only when both are
         * true.
         */
        boolean               have_objects;
        boolean               found_genes;
        CObjectManager        fOM;        
        JLabel                lGene;
        JLabel                lGeneInd;
        JTextField            tfGeneInd;
        JLabel                lNumGenes;
        JTextField            tfNumGenes;
        JLabel                lDistFunc;
        JComboBox             cbDistFuncs;
        JLabel                lGeneName;
        GeneSearchPanel       pGeneSearch;

        final UIKnnFrame frame;

        
        //=======================================================================
        
        public UIGeneDistPanel(UIKnnFrame frame)
        {
            super();

            this.frame = frame;
            
            runPanel = new UIRunPanel( this, null );
            have_objects = false;
            found_genes = false;
            fOM = CGlobals.getObjectManager();
            
            lGene = CMJAUI.createLabel("Select Gene");
            lGeneInd = CMJAUI.createLabel("Gene Index ");
            tfGeneInd = CMJAUI.createInputText("0");
            lNumGenes = CMJAUI.createLabel( "Num Neighbors " );
            tfNumGenes = CMJAUI.createInputText( "50" );
            lDistFunc=CMJAUI.createLabel("Distance Function ");
            // The combo lists CVector.kDistFuncs in order, so its selected index is the value
            // getDistanceFunc passes back to CVector.createDistanceFunc.
            cbDistFuncs = CMJAUI.createComboBox(CVector.kDistFuncs);
            lGeneName = CMJAUI.createLabel("Gene Name");
            pGeneSearch = new GeneSearchPanel(this);

            setLayout( new GridBagLayout() );
            // Components added here start at row 2; no component is placed in rows 0 and 1.
            add( lDistFunc, new GBCWrapper( 0, 2, 1, 1, 0, 0,
                                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                                            new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( cbDistFuncs, new GBCWrapper( 1, 2, 1, 1, 0, 0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( lNumGenes, new GBCWrapper( 0, 3, 1, 1, 0, 0,
                                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                                            new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( tfNumGenes, new GBCWrapper( 1, 3, 1, 1, 0, 0,
                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( pGeneSearch, new GBCWrapper( 0, 4, 2, 1, 0, 0,
                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            //
            // Add the panel for run & finish panel
            //
            add( runPanel, new GBCWrapper( 0, 5, 2, 1, 1, 0,
                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                           new Insets( 5, 3, 0, 3 ), 0, 0 ) );
            
            Dimension d;
            d = new Dimension(70, tfGeneInd.getPreferredSize().height);
            tfGeneInd.setPreferredSize(d);
            tfGeneInd.setMinimumSize(d);
            tfNumGenes.setPreferredSize(d);
            tfNumGenes.setMinimumSize(d);
            
            // Disable all the buttons and stuff at first.
            runPanel.doDisable();
            
            new UIKnnFrameClosure4(this, new int[]{0});
            
        }
        
        //
        // Right now, automatically just use the job returned from
        // createJob().
        //
        public void startProcess()
        {
            // Unlike PermPanel, this path has no confirmation step: the job goes to the run panel
            // and then straight to CThreads.
            IRunnableAlg theAlg = createJob();
            runPanel.setAlg(theAlg);
            
            CThreads.addJob( theAlg );
        }
        
        //
        // Gather up the stuff set in this UI and return a job with that
        // stuff set properly.
        //
        public IRunnableAlg createJob()
        {
	  // The dataset comes from the dataset combo in ComputePanel, the same combo that the discrete
	  // tab reads.
	  CDataset d1 = frame.pCompute.getDataset(); //Gets the dataset which you want to work on
            // The dataset is checked with Assert.asssert before any field is parsed;
            // getNumGeneNeighbors fetches the dataset again on its own.
            Assert.asssert(d1 != null, "No data to work with!");
	    // ====================================================================
            IRunnableAlg theAlg = new CGeneDistAlg(d1,
                                                         getNumGeneNeighbors(),
							   getGeneInd(),
                                                         getDistanceFunc()
                                                         );
            // The object manager that listens here is the same CGlobals instance whose
            // createChoices combos are used throughout this frame.
            theAlg.addAlgListener(CGlobals.getObjectManager());
            theAlg.addAlgListener(runPanel);

            return theAlg;
        }
        
        /**
         * Delegates to the search panel, which falls back to the first list entry when nothing is
         * selected.
         */
        int getGeneInd() {
		    
		    return pGeneSearch.getGeneInd();   
	}
	/**
	 * Clamps the requested neighbor count to the dataset's column count and writes the clamped
	 * value back into the field. For example, 80 requested with 60 columns returns 60, and the
	 * field then reads 60. Values at or below the column count, including zero or negatives, come
	 * back unchanged; non-integer text throws NumberFormatException.
	 */
	int getNumGeneNeighbors()
        {    
	    int num_neighbors = Integer.valueOf( tfNumGenes.getText() ).intValue();	
	    int num_genes = frame.pCompute.getDataset().getNumCols();
	    // ensure user entered a feasible value
	    if (num_genes < num_neighbors)
	      {num_neighbors = num_genes; tfNumGenes.setText(String.valueOf(num_genes));}
	    return num_neighbors;
        }

        IDistanceFunc getDistanceFunc() {
	  return CVector.createDistanceFunc(cbDistFuncs.getSelectedIndex());
        }
        
        //
        // Enable/disable the run/abort button depending on whether we can
        // do anything or not.
        //
        final void upDatePanelButtons()
        {
            // Enables the run panel only when have_objects and found_genes are both true;
            // otherwise it disables the panel, even if it was enabled before.
            if ( have_objects && found_genes)
                runPanel.doEnable();
            else
                runPanel.doDisable();
        }

	/**
	 * Pairs a dataset column index with its label. toString returns the label, so a JList shows
	 * names while getGeneInd reads fInd. No equals or hashCode is defined, so two CPair objects
	 * for the same column count as different entries in a HashSet.
	 */
	class CPair {
	    public int fInd;
	    public String fName;

	    public CPair(int aInd, String aName) {
		fInd = aInd;
		fName = aName;
	    }

	    public String toString() {
		return fName;
	    }
	}


	/**
	 * Compiles each search string as a case-insensitive Perl5 regex and tests it with contains
	 * against every column label; the description is tested only when the label misses and aDesc
	 * is true. With patterns {"^CD", "34"}, a column labeled CD34 matches both and yields two
	 * CPair entries. An empty aSrch returns an empty array. A bad pattern throws
	 * MalformedPatternException and drops earlier matches. HashSet iteration order, not column
	 * order, sets the array order.
	 */
	final CPair[] runPatternQuery(CDataset aDataset, String[] aSrch, boolean aDesc) throws MalformedPatternException {
	    CPair[] result = null;
	    
	    Pattern srchPattern;
	    PatternCompiler compiler = new Perl5Compiler();
	    PatternMatcher matcher = new Perl5Matcher();
	    HashSet hsMatches = new HashSet();
	    
	    for (int i=0; i<aSrch.length; i++) {
		srchPattern = compiler.compile(aSrch[i], Perl5Compiler.CASE_INSENSITIVE_MASK);
		int numCols = aDataset.getNumCols();
		for (int c=0; c<numCols; c++) {
		    if (matcher.contains(aDataset.getColLabel(c), srchPattern)) {
			hsMatches.add(new CPair(c, aDataset.getColLabel(c)));
		    } else if (aDesc) { //search in the description field
			String desc = aDataset.getColDesc(c);
			// A null description is skipped rather than matched, so columns without descriptions
			// are found through their labels only.
			if (desc!=null && matcher.contains(desc, srchPattern))
			    hsMatches.add(new CPair(c, aDataset.getColLabel(c)));
		    }
		}
	    }
	    
	    result = new CPair[hsMatches.size()];
	    hsMatches.toArray(result);
	    return result;
	}


	// the gene distance version of this panel does not allow multiple
	// genes to be requested, so call this to get the gene        
	// index
	static class GeneSearchPanel extends JPanel {

	    /**
	     * Search controls for picking one gene. getGeneInd expects lbGenes to hold CPair entries,
	     * while the initial model holds only the NO_GENES string, so the list must be given CPair
	     * entries before getGeneInd is called.
	     */
	    JLabel lGeneSearch;
	    JTextField tfGeneSearch;
	    JButton bGeneSearch;
	    JCheckBox cbSearchType;

	    final String[] NO_GENES = { "No genes" };
	    
	    JList lbGenes;
	    JScrollPane spGenes;

	    int[] genesFound;
	    Hashtable foundHT;
	    final UIGeneDistPanel distPanel;
	    
	    public GeneSearchPanel(UIGeneDistPanel distPanel) {
		super();
		this.distPanel = distPanel;
		lGeneSearch = CMJAUI.createLabel("Gene Name");
		tfGeneSearch = CMJAUI.createInputText("");
		bGeneSearch = CMJAUI.createButton("Search");
		cbSearchType = CMJAUI.createCheckBox("Search Gene Descriptions");

		lbGenes = new JList(NO_GENES);
		spGenes = new JScrollPane(lbGenes);
		
		setLayout( new GridBagLayout() );
		
		add( lGeneSearch, new GBCWrapper( 0, 1, 1, 1, 0, 0,
						  GridBagConstraints.WEST, GridBagConstraints.NONE,
						  new Insets( 5, 3, 0, 0 ), 0, 0 ) );
		add( tfGeneSearch, new GBCWrapper( 1, 1, 1, 1, 0, 0,
						   GridBagConstraints.WEST, GridBagConstraints.NONE,
						   new Insets( 5, 3, 0, 0 ), 0, 0 ) );
		add( bGeneSearch, new GBCWrapper( 2, 1, 1, 1, 0, 0,
						  GridBagConstraints.WEST, GridBagConstraints.NONE,
						  new Insets( 5, 3, 0, 0 ), 0, 0 ) );
		add( cbSearchType, new GBCWrapper( 0, 2, 2, 1, 0, 0,
						   GridBagConstraints.WEST, GridBagConstraints.NONE,
						   new Insets( 5, 3, 0, 0 ), 0, 0 ) );
		add( spGenes, new GBCWrapper( 0, 3, 3, 1, 1, 1,
					      GridBagConstraints.WEST, GridBagConstraints.BOTH,
					      new Insets( 5, 3, 0, 0 ), 0, 0 ) );
		
		Dimension d;
		// Fixes the search field at 100 pixels wide and the gene list's scroll pane at 100 pixels
		// tall while keeping the list's own width; the minimum sizes stop GridBagLayout from
		// shrinking either one.
		d = new Dimension(100, tfGeneSearch.getPreferredSize().height);
		tfGeneSearch.setPreferredSize(d);
		tfGeneSearch.setMinimumSize(d);
		d = new Dimension(lbGenes.getPreferredSize().width, 100);
		spGenes.setPreferredSize(d);
		spGenes.setMinimumSize(d);
		
		// The same listener is attached to the button and to the text field, so pressing Enter in
		// the field fires it just as clicking Search does.
		ActionListener al = new UIKnnFrameClosure5(this);
		bGeneSearch.addActionListener(al);
		tfGeneSearch.addActionListener(al);    
	    }
	    
	    /**
	     * Uses the selected entry, or the model's first entry when none is selected; the cast
	     * requires that entry to be a CPair. For example, a selected match for column 12 returns
	     * 12.
	     */
	    int getGeneInd() {
		CPair pair = (CPair)lbGenes.getSelectedValue();
		
		if (pair == null)

		    pair = (CPair)lbGenes.getModel().getElementAt(0);
		
		return pair.fInd;
	    }
	}
    } // class UIGeneDistPanel
    

    // =========================================================================
    // =========================================================================

    static class UISnrDistPanel extends JPanel implements ChangeListener, Startable
    {

        //
        // Components that are dealing with the list of neighbors.
        //-----------------------------------------------------------------------
        private UIRunPanel runPanel;
        
        /**
         * The run panel is enabled only when both flags are set; stateChanged updates them from
         * dataset and class-assignment events, and enableRun combines them.
         */
        private boolean have_class_assignment = false;
        private boolean have_datasets = false;
        
        /**
         * The permutation panel is nested inside this tab, and its p-value field also feeds this
         * panel's createJob.
         */
        private PermPanel pPerm;
        
        JLabel lFunc;
	/**
	 * Index 0 is t-Test and index 1 is Signal to Noise; ComputePanel.createFsAlg maps index 0 to
	 * setTTest(true) and any other index to false.
	 */
	String[] sFuncs;
	public JComboBox cbFuncs;

        JLabel lTemplate;
        JLabel lCAInfo;
        
        JLabel lFeatureSet;
        JLabel lMismatch; //Warns if size of dataset != size of classassignment
        
        JLabel lThreshold;
        JTextField tfThreshold;
        JLabel lMaxFeatures;

        JLabel lClassEstimate;
        /**
         * Index 0 is Mean and index 1 is Median; getClassEstimate returns the index itself, which
         * createFsAlg passes to CSNRFeatureSelectorAlg.
         */
        String[] sClassEstimates;
        JComboBox cbClassEstimates;
      
        CObjectManager fOM;
        
        /**
         * Read by getClassAssignments. It is also handed, together with the dataset combo, to the
         * CDatasetItemListener built in ComputePanel, whose events arrive in stateChanged.
         */
        JComboBox cbClassVectors;
        JComboBox cbFeatureSets;
        
        private final UIKnnFrame frame;
        
        public UISnrDistPanel(UIKnnFrame frame)
        {
            super();
            this.frame = frame;
        
            runPanel = new UIRunPanel( this, null );
            
            pPerm = new PermPanel(this.frame);
            
            lFunc = CMJAUI.createLabel("Distance Function");
            sFuncs = new String[] {"t-Test", "Signal to Noise"};
	    cbFuncs = CMJAUI.createComboBox( sFuncs );
            lTemplate = CMJAUI.createLabel("Template ");
            lCAInfo = CMJAUI.createLabel( CClassAssignments.getDefaultInfo() );
            
            lFeatureSet = CMJAUI.createLabel( "Feature Set " );
            lMismatch = CMJAUI.createLabel("");
            
            lThreshold = CMJAUI.createLabel( "Num Neighbors " );
            tfThreshold = CMJAUI.createInputText( "50" );
            lMaxFeatures = CMJAUI.createLabel( "(Max Neighbors: ??)" );
            
            lClassEstimate = CMJAUI.createLabel("Class Estimate:", "Estimate to use for each class.");
            sClassEstimates = new String[] {"Mean", "Median"};
            cbClassEstimates = CMJAUI.createComboBox(sClassEstimates);

            fOM = CGlobals.getObjectManager();
            
            setLayout( new GridBagLayout() );

            // build class map selection combo boxes
            cbClassVectors = fOM.createChoices(1);

            cbFeatureSets = fOM.createChoices(7);
	    
            lMismatch.setFont(CMJAUI.boldLabelFont);
            lMismatch.setForeground(Color.red);
            
            //
            // Build up the panel
            //
            int r = 0;
            add( lFunc, new GBCWrapper( 0, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
	    add( cbFuncs, new GBCWrapper( 1, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 3, 0, 3 ), 0, 0 ) );
	    cbFuncs.setSelectedIndex(0); // by default set it at t-test

	    r++;
            add( lTemplate, new GBCWrapper( 0, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( cbClassVectors, new GBCWrapper( 1, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 3 ), 0, 0 ) );
            
            r++;
            add( lMismatch, new GBCWrapper( 0, r, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 5 ), 0, 0 ) );
            add( lCAInfo, new GBCWrapper( 1, r, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 5 ), 0, 0 ) );
          
            r++;
            add( lThreshold, new GBCWrapper( 0, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( tfThreshold, new GBCWrapper( 1, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            r++;
            add( lMaxFeatures, new GBCWrapper( 0, r, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 5 ), 0, 0 ) );
            
            r++;
            add( this.lClassEstimate, new GBCWrapper( 0, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( this.cbClassEstimates, new GBCWrapper( 1, r, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 3 ), 0, 0 ) );
          
            r++;
            add( runPanel, new GBCWrapper( 0, r, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 3, 0, 3 ), 0, 0 ) );
            //
            // And finally, add the permutation testing panel in
            //
            r++;
            add( pPerm, new GBCWrapper( 0, r, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0) );

            
            // Median (index 1) is the default class estimate, while the function combo defaults to
            // t-Test at index 0.
            cbClassEstimates.setSelectedIndex(1);
            
            Dimension d;
            
            d = new Dimension(60, tfThreshold.getPreferredSize().height);
            tfThreshold.setPreferredSize(d);
            tfThreshold.setMinimumSize(d);

            runPanel.setGeneralLabel("Compute Neighbors");
            runPanel.setSpecificLabel("");
            
            // Disable all the buttons and stuff at first.
            runPanel.doDisable();
            
        }
	
        //
        // Right now, automatically just use the job returned from
        // createJob().
        //
        public void startProcess()
        {
            // Builds and queues the neighbor job without the low-permutation confirmation that
            // PermPanel.startProcess applies.
            IRunnableAlg theAlg = createJob();
            runPanel.setAlg(theAlg);
            
            CThreads.addJob( theAlg );
        }
        
  
	  /**
	   * Combines three sources: the feature selector from ComputePanel (dataset, class
	   * assignments, estimate and t-test flag), the clamped neighbor count from this panel, and
	   * the p-value typed into the nested permutation panel.
	   */
	  public IRunnableAlg createJob()
        {
            //
            // Create the feature selector algorithm
            //
	    CSNRFeatureSelectorAlg fsAlg = frame.pCompute.createFsAlg();
            
            // ====================================================================
            //
            // Now create the job that the user requested.
            //
	    IRunnableAlg theAlg = new CGeneListAlg(fsAlg,
						   getNumNeighbors(),
						   pPerm.getSigLevel()
						   );
            
            theAlg.addAlgListener(CGlobals.getObjectManager());
            theAlg.addAlgListener(runPanel);
            
            return theAlg;
        }
        
        /**
         * aNumRandomAssignments is passed through unchanged; createFsAlg supplies the dataset's
         * row count here.
         */
        CClassAssignments getClassAssignments(int aNumRandomAssignments)
        {
            return fOM.getClassAssignments( cbClassVectors, aNumRandomAssignments );

        }
        
        int getClassEstimate()
        {
            return cbClassEstimates.getSelectedIndex();
        }
                
        /**
         * Uses the same clamping as the continuous tab: 50 requested with 30 columns returns 30
         * and rewrites the field. PermPanel.createJob also calls this for its feature count.
         */
        int getNumNeighbors()
        {    
	    int num_neighbors = Integer.valueOf( tfThreshold.getText() ).intValue();	
	    int num_genes = frame.pCompute.getDataset().getNumCols();
	    // ensure user entered a feasible value
	    if (num_genes < num_neighbors)
	      {num_neighbors = num_genes; tfThreshold.setText(String.valueOf(num_genes));}
	    return num_neighbors;
        }

        /**
         * Disables the run panel directly and ignores the flags, so a mismatch blocks running even
         * when a dataset and class assignments are both selected.
         */
        void showMismatch()
        {
            lMismatch.setText("MISMATCHED TRAIN SET");
            lMismatch.setToolTipText("The number of datapoints in the training set must equal the number of datapoints in the class vector.");
            runPanel.doDisable();
        }
        
        /**
         * Clears the warning and then defers to enableRun, so the run panel comes back only if
         * both flags are still set.
         */
        void clearMismatch()
        {
            lMismatch.setText("");
            lMismatch.setToolTipText(null);
            enableRun();
        }

        private void enableRun()
        {
            if ( have_datasets && have_class_assignment)
                runPanel.doEnable();
            else
                runPanel.doDisable();
        }
        
        
        void setMaxFeaturesText( String aText )
        {
            lMaxFeatures.setText( aText );
        }
        
        void setCaInfoText( String aText )
        {
            lCAInfo.setText( aText );
        }
        
        
        
        /**
         * Reacts only to CDatasetChangedEvent and ignores other ChangeEvents. Codes 0 and 2 clear
         * a flag and disable the run panel, codes 1 and 3 set a flag and call enableRun, and codes
         * 4 and 5 handle the mismatch label. For example, selecting a dataset (1) while no class
         * vector is chosen keeps the run panel disabled until code 3 arrives.
         */
        public void stateChanged( ChangeEvent e )
        {
            if ( e instanceof CDatasetItemListener.CDatasetChangedEvent )
            {
                CDatasetItemListener.CDatasetChangedEvent dce = (CDatasetItemListener.CDatasetChangedEvent)e;
                
                switch ( dce.getChange() )
                {
                    case 0: // no dataset
                        // The dataset info label belongs to ComputePanel, so this method reaches
                        // it through the frame.
                        frame.pCompute.lDatasetInfo.setText( CDataset.getDefaultInfo() );
                        setMaxFeaturesText("(Max Neighbors: ??)");
                        have_datasets = false;
                        runPanel.doDisable();
                        break;
                        
                    case 1: // dataset selected
                        CDataset d = dce.getDataset();
                        //
                        // This is the case in which we need to update some information
                        // about the dataset
                        //
                        frame.pCompute.lDatasetInfo.setText( d.getInfo() );
                        
                        // The label shows the column count because getNumNeighbors clamps to
                        // getNumCols; a dataset with 500 columns shows "(Max Neighbors: 500)".
                        setMaxFeaturesText("(Max Neighbors: " + Integer.toString(d.getNumCols()) + ")");
                        
                        have_datasets = true;
                        enableRun();
                        break;
                        
                    case 2: // no class assignments
                        setCaInfoText( CClassAssignments.getDefaultInfo() );
                        have_class_assignment = false;
                        runPanel.doDisable();
                        break;
                        
                    case 3: // class assignments selected
                        CClassAssignments ca = dce.getClassAssignments();
                        setCaInfoText(ca.getInfo());
                        have_class_assignment = true;
                        enableRun();
                        break;
                        
                    case 4: // dataset and class assignments match
                        clearMismatch();
                        break;
                        
                    case 5: // dataset and class assignments mismatch
                        showMismatch();
                        break;
                        
                    // Unknown codes are ignored and leave the flags and the run panel as they
                    // were.
                    default:
                        break;
                }
            }
        }
        
        
        
    } // class UISnrDistPanel

    
    // =========================================================================
    // =========================================================================

    //
    // Contains all the UI components that are not tied to a given algorithm
    //
    static class ComputePanel extends JPanel
    {
        
        //
        // Top level dataset information
        //-----------------------------------------------------------------------
        
        JLabel lDataset;
        /**
         * Shows the selected dataset's info; UISnrDistPanel.stateChanged updates it, not this
         * class.
         */
        JLabel lDatasetInfo;
        JComboBox cbDatasets;
        
        

        //
        // The various ways to work with the dataset.
        //-----------------------------------------------------------------------

        UISnrDistPanel pSnrDist;
        UIGeneDistPanel pGeneDist;

        
        CObjectManager  fOM;

        /**
         * Holds the header text for saved tables; it stays empty until refreshFileHeader fills it.
         */
        StringBuffer fBuf;

        private final UIKnnFrame frame;

        
        /**
         * Resolves the current selection of cbDatasets through the object manager; the neighbor,
         * distance and permutation jobs and both neighbor clamps read their dataset here.
         */
        CDataset getDataset()
        {
            return fOM.getDataset( cbDatasets );
        }
        

        /**
         * Delegates to the discrete tab because the class-vector combo lives there.
         */
        CClassAssignments getClassAssignments( int numRandomAssignments )
        {
            return pSnrDist.getClassAssignments( numRandomAssignments );
        }
        

        public ComputePanel(UIKnnFrame frame)
        {
            super();
            this.frame = frame;

            lDataset = CMJAUI.createLabel("Dataset ");
            lDatasetInfo = CMJAUI.createLabel( CDataset.getDefaultInfo() );
            fOM = CGlobals.getObjectManager();
            fBuf = new StringBuffer(4096);
            
            setLayout( new GridBagLayout() );
            
            // build dataset selection combo boxes
            cbDatasets = fOM.createChoices(0);

	    //
            // Add the panel for S2N-specific stuff
            //
            pSnrDist = new UISnrDistPanel(frame);

	    //
            // Add the panel with computations on gene distributions details.
            //
            pGeneDist = new UIGeneDistPanel(frame);

            // Only the discrete tab is registered, so the continuous tab receives no dataset or
            // class-assignment events from this listener. The listener is built after both panels
            // exist because it needs pSnrDist.cbClassVectors.
            CDatasetItemListener il = new CDatasetItemListener( cbDatasets , pSnrDist.cbClassVectors );
            il.addListener(pSnrDist);
            
            //
            // Build up the panel
            //
            add( lDataset, new GBCWrapper( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( cbDatasets, new GBCWrapper( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 0 ), 0, 0 ) );
            add( lDatasetInfo, new GBCWrapper( 0, 1, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 3, 0, 5 ), 0, 0 ) );
            
            // ADD THE TRANSFORM TABBED PANE - JTabbedPane
            //-----------------------------------------------------------------------
            add( frame.tpAlgs, new GBCWrapper(0, 2, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 3, 0, 3 ), 0, 0) );
        
            // Tab indices follow the add order: 0 is the discrete tab and 1 the continuous tab,
            // and index 0 starts selected.
            frame.tpAlgs.add( pSnrDist , S2N_LABEL);
            frame.tpAlgs.add( pGeneDist , GENEDIST_LABEL);
            frame.tpAlgs.setSelectedIndex(0);
            
            Border eb = BorderFactory.createEtchedBorder(this.getBackground().brighter(), this.getBackground().darker());
            setBorder( new TitledBorder(eb, "Marker Selection",  TitledBorder.CENTER, TitledBorder.TOP, CMJAUI.displayFont, Color.black));
            
        } // Constructor



        void setLists( CSNRFeatureSelectorAlg fs )
        {
            throw new UnsupportedOperationException("setLists(CSNRFeatureSelectorAlg) is not implemented");
        } // setLists
        
        
        /**
         * Clears the buffer before appending, so repeated calls leave exactly one header line:
         * eight tab-separated column names followed by the platform line separator.
         */
        public void refreshFileHeader()
        {
            fBuf.setLength(0);
            fBuf.append("Class\tExp0\tExp1\tDistance\t1%\t5%\tUser\tDescription");
            fBuf.append(System.getProperty("line.separator"));
        }
        
        
        /**
         * Returns whatever the buffer holds. Before refreshFileHeader is first called this is the
         * empty string, and saveResults passes it to the table writer as it is.
         */
        public String getHdrStr()
        {
            return fBuf.toString();
        }
        
        
        /**
         * Builds a fresh selector on each call from the current combos: the dataset, class
         * assignments requested with the dataset's row count, the class-estimate index and the
         * t-test flag. The constants 1 and 0 are passed as given. The discrete neighbor job and
         * the permutation job both call this, so they share these settings.
         */
        CSNRFeatureSelectorAlg createFsAlg() {
	  CDataset d1 = getDataset(); //Gets the dataset which you want to work on
            Assert.asssert(d1 != null, "dataset is null");
	    // The row count is passed as the number of random assignments to request for the selected
	    // class vector.
	    CClassAssignments ca = getClassAssignments(d1.getNumRows());
                Assert.asssert(ca != null);
            
            System.out.println("creating FsAlg >1");
            
            //
            // Create the feature selector algorithm to use.
            //
            CSNRFeatureSelectorAlg csnralg =
                new CSNRFeatureSelectorAlg(d1,
                                           ca,
                                           1,
                                           0,
				    frame.pCompute.pSnrDist.getClassEstimate());
            
	    
	    //default is t-test
	    if (pSnrDist.cbFuncs.getSelectedIndex() == 0)
	      {csnralg.setTTest(true);}
	    
	      else {csnralg.setTTest(false);}
	      System.out.println("ttest toggle is " + csnralg.isTTest());
                
            return csnralg;
        }
        
        
        //
        // Show the associated color matrix for this algorithm.
        //
        public void auxShow( IGeneList aGlAlg, boolean aTranspose, boolean aRelative)
        {
           
            //
            // Get the dataset that this algorithm is working on.
            //
        CDataset dataset = aGlAlg.getDataset();
            
            // num_items is the gene count of the list, and that many leading entries of
            // getSortOrder are copied, so the sort order must hold at least num_items values or
            // arraycopy throws IndexOutOfBoundsException.
            int num_items = aGlAlg.getGeneInds().getNumItems();
            
            String new_name = dataset.getName();
            
        int i = new_name.lastIndexOf('.');
            // length minus the dot's index counts the dot itself, so an extension is cut only when
            // the dot is not the first character and at most five characters follow it. For
            // example, "all_aml.gct" (length 11, dot at 7, 4 < 6) becomes "all_aml", and with 50
            // genes the final name is "all_aml_50_subset". A name like ".data" keeps its text.
            if ( i > 0 && new_name.length() - i < 6 ) new_name = new_name.substring(0, i); // cut off file extension (assuming it's less than 5 characters)
            new_name = new_name + "_" + num_items + "_subset";
            int[] indicies = new int[num_items];
            System.arraycopy(aGlAlg.getSortOrder(), 0, indicies, 0, num_items);
            CDataset new_dataset;
            
            System.out.println("num_items=" + num_items);
            // With aTranspose, the indices select columns and the new dataset is then transposed;
            // otherwise they select rows. Both shown callers pass true.
            if ( aTranspose ) {
                new_dataset = CDataset.buildDatasetWithColumns( dataset, indicies, new_name ).transpose();
            }
            else {
                new_dataset = CDataset.buildDatasetWithRows( dataset, indicies, new_name );
            }
            
            // aRelative picks RELATIVE coloring for the relative-plot action and ABSOLUTE
            // otherwise.
            UIGlobals.showDataset( new_dataset, TableOrientation.getTransposed(false), aRelative ? ColorRelationship.RELATIVE : ColorRelationship.ABSOLUTE);
        
        } // aux
        
        /**
         * Plots the list chosen in the view panel's combo, not the table panel's, and does nothing
         * when that selection is not a gene list.
         */
        public void showColorMatrix( ActionEvent e )
        {
            IGeneList glAlg = frame.pView.getGeneList();
            if (glAlg == null) return;
            auxShow( glAlg, true, false );
        } 
        
        /**
         * Same as showColorMatrix except that it asks for relative coloring.
         */
        public void showRelativeColorMatrix( ActionEvent e )
        {
            IGeneList glAlg = frame.pView.getGeneList();
            if (glAlg == null) return;
            auxShow( glAlg, true, true );
        }
        
        /**
         * Starts the chooser at CGlobals.kGlobalPrefsFile and then moves it to the
         * default-directory property when that is set. It proceeds only on an approved dialog with
         * a selected file. The table written is the one selected in KnnTablePanel, with the header
         * from getHdrStr, and the writing is handed to CThreads as a job.
         */
        public void saveResults( ActionEvent e )  throws IOException
        {
        
            //=====================================================================
            //
            // Let the user specify the file.
            //
            JFileChooser fSaveDialog = new JFileChooser(CGlobals.kGlobalPrefsFile);
            String name = CGlobals.getProperty( "gc.startup.default_directory" );
            if ( name != null )
                fSaveDialog.setCurrentDirectory( new File( name ) );
        
            // showDialog uses "Save Object" as the approve-button text; cancelling or closing the
            // dialog returns a state other than APPROVE_OPTION.
            int state = fSaveDialog.showDialog(this, "Save Object");
            File file = fSaveDialog.getSelectedFile();
        
            //
            // Error checking in case user selects cancel
            //
            if ( file != null && state == JFileChooser.APPROVE_OPTION )
            {
                String fullName = file.getPath();
                String fileName = file.getName();
                int fileLength = (int)file.length();
            
                IGeneList glAlg = frame.pKnnTable.getGeneList();
                // With no gene list selected in the table panel, the method returns after the
                // dialog without writing anything.
                if (glAlg == null) return;
                CMJAUtil.debugPrintln("Open Name: " + fileName + " Path: " + fullName);

                // The table model is cast to AbstractTableModel, so the gene list's table must use
                // such a model.
                IRunnableAlg fileAlg = new CTableWriter( getHdrStr(),
                                                        (AbstractTableModel)glAlg.getTable().getModel(),
                                                        file
                                                        );

                CThreads.addJob( fileAlg, true );

            }
        } // saveResults

        
        
        
    } // class ComputePanel
    
    // =========================================================================
    // =========================================================================
    
    static class KnnTablePanel extends JPanel
    {
        
        /**
         * The table shows the model of whichever gene list is selected in cbGeneLists; the panel
         * keeps no other state about that list.
         */
        LegendTable   pTable;
        JScrollPane   scrollPane;
        
        JLabel        lGeneLists;
        JComboBox     cbGeneLists;
        
        
        private final UIKnnFrame frame;
        
        
        public KnnTablePanel(UIKnnFrame frame)
        {
            super();
            this.frame = frame;
            
            lGeneLists = CMJAUI.createLabel("Genes:");
            
            pTable = new LegendTable();
            scrollPane = new JScrollPane( pTable );
            
            // With auto-resize off, columns keep their widths and the scroll pane scrolls
            // horizontally instead of squeezing them.
            pTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            
            setLayout( new GridBagLayout() );
            
            //
            // Build the combo with what we can show.
            //
            cbGeneLists = CGlobals.getObjectManager().createChoices( 10 );
            
            // Selection has changed.
            //
            MyItemListener il = new MyItemListener();
            cbGeneLists.addItemListener( il );

            //
            // Build the panel
            //
            
            add( lGeneLists, new GBCWrapper( 0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            add( cbGeneLists, new GBCWrapper( 1, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            add( scrollPane, new GBCWrapper( 0, 1, 2, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            
        } // Constructor
        

        /**
         * Follows the same rule as ViewPanel.getGeneList: null unless the selected item is an
         * IGeneList. PermPanel.createJob and saveResults read this selection.
         */
        IGeneList getGeneList()
        {
            IGeneList result = null;
        
            Object o = cbGeneLists.getSelectedItem();
        
            if ( o instanceof IGeneList )
                result = (IGeneList)o;
        
            return result;
        }


        class MyItemListener extends AbstractItemListener
        {
            
            /**
             * Acts only on SELECTED events from cbGeneLists, so the deselect half of a selection
             * change is ignored and the table swaps models once. Unlike getGeneList, the item is
             * cast without a type check, so every selectable entry must be an IGeneList whose
             * table model is a LegendTableModel.
             */
            public void doItemChanged( ItemEvent e )
            {
                Object source = e.getItemSelectable();
                
                if ( source == cbGeneLists )
                {
                    if ( e.getStateChange() == ItemEvent.SELECTED )
                    {
                        IGeneList glAlg = (IGeneList)e.getItem();
                        
                        pTable.setModel((LegendTableModel)glAlg.getTable().getModel());
                    }
                }
            }
        } // MyItemListener
        
    } // class KnnTablePanel
    
    // =========================================================================

    
    
    
} // class UIKnnFrame
