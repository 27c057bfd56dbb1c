/*
 * Runs batches of SOM clustering and keeps per-size statistics on them. When the configured row
 * count is zero or less, each requested cluster count is split into every rows-by-columns grid
 * whose row count divides it and is at most its square root, and each grid is trained once per
 * seed; otherwise a single run uses the configured grid and the first seed. setDataset must come
 * before doRun, because every run is a shallow clone of the base algorithm it builds. Each
 * finished run reports back through algEnd, which files it by centroid count so dumpStats can log
 * the error mean, error variance and average variance explained. A nested Swing panel gathers the
 * fields from which createBatchParams builds the parameters this class reads.
 */
package com.torranex.genecluster;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;

/**
 * The upper-level CBatchSomAlg class is a <code>CRunnableAlgImp</code> that manages
 * algorithm-level parameters, and passes the data off to the lower-level
 * CSomAlg objects
 */
public class CBatchSomAlg extends CRunnableAlgImp implements IAlgListener,
                                                ILoopableDatasetsAlg,
                                                Serializable {
 /**
  * Logger for the debug messages written in algBegin, algEnd and the single-geometry branch of
  * doRun.
  */
 static Category fCat = Category.getInstance(CDatasetLoopAlg.class);


  /*
   * ---------------------------------------------------------------------
   * INSTANCE DATA
   * ---------------------------------------------------------------------
   */
  CBatchParams     fBatchParams;
  List[]           fParams;      /* run history lists, indexed through fCentroidMap */
  CSomAlg          fBaseAlg;     /* the som alg we'll use to spawn 'copies' of itself */
  volatile CSomAlg fCurAlg;      /* current som alg running at this level */
  /**
   * Maps a run's centroid count to its slot in fParams, handing out slots 0, 1, 2 and so on in the
   * order counts first arrive; being transient, it is left out when the object is serialized.
   */
  transient HashMap fCentroidMap = new HashMap ();

  /*
   * ---------------------------------------------------------------------
   * CONSTRUCTOR
   * ---------------------------------------------------------------------
   */
  CBatchSomAlg(CBatchParams aBatchParams) {
    // Seeds, cluster sizes and SOM settings for every run are read from these params, both by
    // setDataset and by doRun.
    fBatchParams = aBatchParams;
    // The specific label stays empty until runGeometries writes the current grid, such as "3 x 4",
    // into it.
    setGeneralLabel("Batch Clustering");
    setSpecificLabel("");
  }


  /*
   * ---------------------------------------------------------------------
   * ABSTRACT METHOD IMPLEMENTATIONS
   * ---------------------------------------------------------------------
   */

  /**
   * Access the CSomAlg the CBatchSomAlg uses to do clustering
   */
  public CSomAlg getCurAlg () { return fCurAlg; }

  /**
   * The seed count is multiplied into the expected run total in getMaxIterations1.
   */
  public int getNumSeeds () {
    return fBatchParams.getNumSeeds();
  }

  public int getFirstSeed () {
    // Only the first seed of the group is used, and only by the single-geometry branch of doRun.
    CGroup.Iterator ii = fBatchParams.fSeeds.begin ();
    return ii.nextInd ();
  }

  /**
   * Set the dataset that the algorithm will use
   */
  public void setDataset (CDataset aDataset) {
    // Once a base algorithm exists, a new dataset is applied through shallowClone instead of
    // rebuilding from the params.
    if (fBaseAlg != null) {
      fBaseAlg = fBaseAlg.shallowClone (aDataset);
    } else {
      // The dataset is stored in the shared SOM params first, so the base algorithm is constructed
      // with it.
      fBatchParams.fSomParams.fDataset = aDataset;
      fBaseAlg = new CSomAlg (fBatchParams.fSomParams);
    }
  }

  /**
   * Calculate statistic (eg. interesting property) of the results of
   * algorithm runs.
   */
  public float getStat () throws EThreadStopped {
    // The volatile field is read once so that the dataset and the assignments both come from the
    // same run, even if runGeometries replaces fCurAlg meanwhile.
    CSomAlg  curAlg  = fCurAlg;
    CScatterAlg theAlg = new CScatterAlg (curAlg.getDataset (),
                                          curAlg.getAssignments (),
                                          CVector.createDistanceFunc (1));

    // The scatter algorithm goes through before, doRun and after in that order; stop and runtime
    // exceptions pass through unchanged, and other exceptions are rethrown as a RuntimeException
    // holding only their message.
    try {
      theAlg.before ();
      theAlg.doRun ();
      theAlg.after ();
    } catch (EThreadStopped e) {
      throw e;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException (e.getMessage ());
    }


    return theAlg.getStat ();
  }


  /**
   * Returns the total number of algorithm runs we expect to perform,
   * used to compute progress information.
   */
  public long getMaxIterations1 () {
    // The total is the number of grids over all cluster sizes times the seed count; with a fixed
    // row count it is a single run, which matches the one increment in doRun.
    long totalIts   = 0;
    if (fBatchParams.fSomParams.fNumRows <= 0)
      {
	CGroup.Iterator ii = fBatchParams.getClusterSizes ().begin ();
	while (ii.hasNext ())
	  {
	    // Example: c = 12 gives floor(sqrt(12)) = 3, and rows 1, 2 and 3 all divide 12, so with
	    // two seeds it adds 6; c = 7 tries rows 1 and 2, only 1 divides, so it adds 2.
	    int c = ii.nextInd ();
	    for (int somRows=1; somRows<=(int)Math.sqrt (c); somRows++) {
	      // Integer division matches true division only when somRows divides c exactly: 12 / 4
	      // gives 3 both ways, while 12 / 5 gives 2 against 2.4.
	      if (c / somRows * 1.0 == 1.0 * c/(1.0*somRows))
		{
		  totalIts += getNumSeeds ();
		}
	    }
	  }
        return totalIts;
      }
    else
      {
	return 1;
      }
  }

  /*
   * ---------------------------------------------------------------------
   * PRIVATE METHOD DECLARATIONS
   * ---------------------------------------------------------------------
   */

  /**
   * Create the appropriate storage to hold the information computed
   * when this run is done.
   */
  void checkStorage (int aNumClusters) {
    // One run list per requested cluster size, rebuilt on each doRun so earlier run history is
    // dropped; algEnd later fills these lists through the slots in fCentroidMap.
    fParams = new List [aNumClusters];
    for (int i=0; i<aNumClusters; i++) {
      fParams[i] = CMJAUtil.createList ();
    }
  }

  void gatherStats (int aNumSomRows, int aNumSomCols, int aNumRuns) {
  }


  CSomAlg runSeeds (int        aNumRows,
                    int        aNumCols,
                    CSomAlg    aBaseAlg
                    ) throws EThreadStopped {
		return (CSomAlg) null;
  }



  /**
   * Runs every rectangular geometry for the given number of clusters with
   * every seed, and returns the run with the lowest error.
   */

  CSomAlg runGeometries (int     aNumClusters,
                        CSomAlg aBaseAlg
                        ) throws EThreadStopped {
    CSomAlg	optParams   = null;
    CSomAlg	newParams;
    int				numCols = 0;
    // Starting at positive infinity lets the first run's error always be taken as the current
    // best.
    float       minError = Float.POSITIVE_INFINITY;

    /*
     * find the largest factor of the number of clusters that is not
     * above its square root
     */
    int		maxRows = (int) Math.sqrt (aNumClusters);
    while (aNumClusters / maxRows != 1.0 * aNumClusters / (1.0*maxRows)) maxRows--;

    /**
     * for all integer factors <= sqrt(ncl)
     */
    for (int numRows=1; numRows<=maxRows; numRows++)
      {
        // Same divisibility test as getMaxIterations1, so the run count here matches the expected
        // total; for 12 clusters maxRows is 3 and the grids are 1 x 12, 2 x 6 and 3 x 4, while for
        // 7 the search stops at maxRows 1 and only 1 x 7 runs.
        if (aNumClusters / numRows * 1.0 ==
            (1.0*aNumClusters)/(1.0*numRows))
          {
            numCols = aNumClusters / numRows;
            setSpecificLabel(Integer.toString (numRows)  + " x " + Integer.toString (numCols));
	    CGroup.Iterator ii = fBatchParams.getSeeds().begin ();
	    while (ii.hasNext ()) {
	      int seed = ii.nextInd ();
	      // Every seed and grid gets its own clone, so runs never share training state with the
	      // base algorithm or with each other.
	      newParams = aBaseAlg.shallowClone ();
	      // Published before the run starts, so getStat and progress reporting see the run in
	      // progress.
	      fCurAlg   = newParams;
	      // Registering this object lets algIterated report fine progress and algEnd file the
	      // finished run.
	      newParams.addAlgListener (this);
	      newParams.setSeed (seed);
	      newParams.setNumRows (numRows);
	      newParams.setNumCols (numCols);
	      newParams.beforeLoopRun ();
	      newParams.loopRun ();
	      newParams.afterLoopRun ();
	      // Completed runs form the numerator of the progress fraction computed in algIterated.
	      fCurIteration++;
	      // Strict less-than keeps the earliest run when two errors tie.
	      if (newParams.getError() < minError) {
		minError  = newParams.getError();
		optParams = newParams;
	      }
	      notifyListeners (1);
	      CThreads.checkRunState ();
	      Thread.yield (); // let other threads run
	    }
	  }
      }
    
    // Stays null when the seed group has no items, since no run takes place.
    return optParams;
  }

  /*
   * ---------------------------------------------------------------------
   * IRunnableAlg ABSTRACT METHOD IMPLEMENTATIONS
   * ---------------------------------------------------------------------
   */

  /**
   * Overriden method from CRunnableAlgImp.  Runs either all geometries for
   * every cluster size, or a single run with the configured geometry.
   */
  public void doRun () throws Exception {
    // Counters are reset before the total is computed, so progress fractions restart from zero on
    // each call.
    fCurIteration = 0;
    fMaxIterations = getMaxIterations1 ();

    // Sizes fParams by the number of requested cluster sizes, which must cover every distinct
    // centroid count that algEnd files.
    checkStorage (fBatchParams.getNumClusters ());
    if (fBatchParams.fSomParams.fNumRows <= 0)
      {
        CGroup.Iterator ii = fBatchParams.getClusterSizes ().begin ();
        while (ii.hasNext ())
          {
            int i = ii.nextInd ();
            // The cluster sizes are run one at a time, and dumpStats then reads the runs that
            // algEnd filed for that size.
            runGeometries (i, fBaseAlg);
            dumpStats (i);
          }
      }
    else
      {
        // Rows and columns are not set here, so the clone keeps whatever grid the base algorithm
        // holds.
        CSomAlg newParams = fBaseAlg.shallowClone ();
        fCurAlg   = newParams;
        newParams.addAlgListener (this);
        newParams.setSeed (getFirstSeed ());
        newParams.beforeLoopRun ();
        newParams.loopRun ();
        newParams.afterLoopRun ();
        if (CGlobals.DEBUG)
          fCat.debug ("single geometry: [" + newParams.getNumRows() + ", " 
                                  + newParams.getNumCols() + "]: " 
                                  + newParams.getVarianceExplained());
        // Counts the single run, matching the total of 1 from getMaxIterations1.
        fCurIteration++;
      }

  }


  /**
   * Overriden CRunnableAlgImp method; detaches this listener from the base
   * algorithm once the run has finished.
   */
  public void after () {
    super.after ();
    // Runs after the superclass's own after step.
    fBaseAlg.removeAlgListener (this);
  }

  /** IAlgListener Interface Implementation */
  public void stateChanged (CListenerParams aAlg) {
  }

  public void algAborted (CListenerParams aParams) {
  }

  public void algBegin (CListenerParams aParams) {
    Object aAlg = aParams.getObject ();
    // Only SOM runs are logged; other sources are ignored.
    if (aAlg instanceof CSomAlg) {
      fCat.debug ("CBatchSom::algBegin");
    }
  }

  public void algIterated (CListenerParams aParams) {
    Object aAlg = aParams.getObject ();
    if (aAlg instanceof IRunnableAlg) {
      IRunnableAlg rAlg = (IRunnableAlg) aAlg;
      double        p = rAlg.getPercentComplete ();
      // Example: with 2 of 6 runs done and the current run half complete, the fraction is (2 +
      // 0.5) / 6, about 0.417.
      fFinePercent =  (fCurIteration+p) / fMaxIterations;
      notifyListeners (1);
    }
  }

  public void algEnd (CListenerParams aParams) {
    Object aAlg = aParams.getObject ();
    if (aAlg instanceof CSomAlg) {
      fCat.debug ("CBatchSom::algEnd");
      CSomAlg p = (CSomAlg) aAlg;
      // The finished SOM and its assignments are both registered with the global object manager
      // before being filed.
      CGlobals.getObjectManager().add (p);
      CGlobals.getObjectManager().add (p.getAssignments());
      int numCentroids = p.getNumCentroids ();
      Integer iNumCentroids = new Integer (numCentroids);
      // A centroid count seen for the first time takes the next free slot, equal to the map size:
      // with counts 4 then 6 arriving, 4 gets slot 0 and 6 gets slot 1.
      Integer iCentroidInd  = (Integer) fCentroidMap.get (iNumCentroids);
      if (iCentroidInd == null) {
        int    newCentroidInd = fCentroidMap.size ();
        fCentroidMap.put (iNumCentroids, new Integer (newCentroidInd));
        iCentroidInd = (Integer) fCentroidMap.get (iNumCentroids);
      }
      // The slot has to stay below the fParams length that checkStorage set.
      fParams[iCentroidInd.intValue ()].add (p);
    } else {
      CMJAUtil.debugPrintln (this, "Warning: CListenerParams' alg is not CSomAlg but is:"+aAlg);
    }
  }

  public void dumpStats (int aNumCentroids) {
    Integer iNumCentroids = new Integer (aNumCentroids);
    Integer iCentroidInd  = (Integer) fCentroidMap.get (iNumCentroids);
    // No run with this centroid count has reached algEnd, so there is nothing to report.
    if (iCentroidInd == null) {
      CMJAUtil.debugPrintln ("CBatchSomAlg::dumpStats, fCentriodMap does not have " +
                             aNumCentroids + " as the aNumCentroids.");
      return;
    }
    int centroidInd = iCentroidInd.intValue ();
    // A slot exists only once a run has been added to it, so the list here has at least one run
    // and the division by ind never divides by zero.
    int numRuns = fParams[centroidInd].size ();
    float[] theErrors = new float [numRuns];
    float   varExplained = 0;
    Iterator ii = fParams[centroidInd].iterator ();
    int ind = 0;
    while (ii.hasNext ()) {
      CSomAlg p = (CSomAlg) ii.next ();
      theErrors[ind] = p.getError ();
      varExplained += p.getVarianceExplained ();
      ind++;
    }
    // Variance explained is reported as a plain mean over the runs, while the errors also get a
    // variance.
    varExplained /= ind;
    CVector errVec = new CVector (theErrors, false);
    float errMean  = errVec.getMean ();
    float errVar   = errVec.getVar (errMean);
    CMJAUtil.debugPrintln ("CBatchSomAlg::dumpStats, " +
                       "Centroids[" + aNumCentroids + "] " +
                       "Runs[" + numRuns + "]: " +
                       "AveError: " + errMean + " (Var: " + errVar + ") " +
                       "AveVar Explained: " + varExplained);
  }

  /*
   * -----------------
   * CLASS UIParamPanel
   * -----------------
   */
  static public UIParamPanel createParamPanel () {
    // Builds a new, independent parameter panel on each call.
    return new UIParamPanel ();
  }
  static class UIParamPanel extends JPanel {
    BasicSomPanel     bp;
    AdvancedSomPanel  ap;

    /**
     * Stacks the basic panel above the advanced one in a single grid column, both stretching to
     * fill the space.
     */
    public UIParamPanel () {
      super ();
      bp = new BasicSomPanel ();
      ap = new AdvancedSomPanel ();
      setLayout (new GridBagLayout ());
      add (bp,
        new GBCWrapper (0,0,1,1,1.d,1.d,GridBagConstraints.NORTH,
              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      add (ap,
        new GBCWrapper (0,1,1,1,1.d,1.d,GridBagConstraints.NORTH,
              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /*
     * ----------------
     * CLASS BasicSomPanel
     * -----------------
     */
    static class BasicSomPanel extends JPanel {
      JLabel     lClusters   = CMJAUI.createLabel ("Cluster Range",
                                                   "Number of clusters in the SOM");


      /**
       * The text in this field is handed to CGroup unchanged by getClusterSizes, which gives
       * createBatchParams its cluster sizes.
       */
      JTextField tfClusters  = CMJAUI.createInputText ("2-3");
      JLabel     lIterations = CMJAUI.createLabel ("Iterations",
                                                   "Number of dataset iterations to train the SOM");


      /**
       * Default training length, parsed by createSomParams into fMaxIterations.
       */
      JTextField tfIterations = CMJAUI.createInputText ("50000");
      JLabel     lSeeds = CMJAUI.createLabel ("Seed Range",
                                              "Starting seed for the random number generator.");
      /**
       * The text in this field goes to CGroup through getSeedRange to become the seed group.
       */
      JTextField tfSeeds           = CMJAUI.createInputText ("42");
      
      public BasicSomPanel () {
        super ();
        // The etched border uses lighter and darker shades of the panel's own background.
        Border eb = BorderFactory.createEtchedBorder (getBackground().brighter(),
                                                      getBackground().darker());
        setBorder (new TitledBorder (eb,
                                     "Basic Parameters",
                                     TitledBorder.TOP,
                                     TitledBorder.TOP,
                                     CMJAUI.displayFont,
                                     Color.black));

        setLayout (new GridBagLayout ());

        add (lClusters,
          new GBCWrapper (0,0,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (tfClusters,
          new GBCWrapper (1,0,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (lIterations,
          new GBCWrapper (0,1,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
        add (tfIterations,
          new GBCWrapper (1,1,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
        add (lSeeds,
          new GBCWrapper (0,2,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(3, 3, 5, 0), 0, 0));
        add (tfSeeds,
          new GBCWrapper (1,2,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(3, 3, 5, 0), 0, 0));

        CMJAUI.sizeWidth (tfClusters, 80);
        CMJAUI.sizeWidth (tfIterations, 80);
        CMJAUI.sizeWidth (tfSeeds, 80);

        // The integer input rule is created with the field's current text, so the default value
        // stays in the field.
        tfIterations.setDocument (new UISomFrame.IntegerDocument (tfIterations.getText ()));

      }
      CGroup       getClusterSizes () {
        return new CGroup (tfClusters.getText ());
      }
      CGroup       getSeedRange () {
        return new CGroup (tfSeeds.getText ());
      }
      int getIterations () {
        // Throws NumberFormatException if the field is empty.
        return Integer.parseInt (tfIterations.getText ());
      }
    }


    /*
     * ----------------
     * CLASS AdvancedSomPanel
     * ------------------
     */
    static class AdvancedSomPanel extends JPanel  {
      JLabel     lNumRows             = CMJAUI.createLabel ("SOM Rows:",
                                                            "Number of rows in the SOM");
      /**
       * Zero rows by default, which sends doRun down the branch that tries every grid for each
       * cluster size.
       */
      JTextField tfNumRows            = CMJAUI.createInputText ("0");
      JLabel     colLabel             = CMJAUI.createLabel ("SOM Cols:",
                                                            "Number of columns in the SOM");
      JTextField tfNumCols            = CMJAUI.createInputText ("0");
      String[]   sInit              = {"Random Vectors",
                                       "Random Datapoints"};
      JLabel     lInit              = CMJAUI.createLabel ("Initialization:",
                                                          "Method for initializing centroids.");
      /**
       * The selected index, 0 for random vectors and 1 for random datapoints, is copied as-is into
       * fInitMethod, so the array order fixes the meaning.
       */
      JComboBox  cbInit               = CMJAUI.createComboBox (sInit);
      String[]   sNeighborhoods       = {"Bubble",
                                         "Gaussian"};
      JLabel     lNeighborhoods       = CMJAUI.createLabel
        ("Neighborhood:", "Determines shape of the centroid update region.");

      /**
       * The selected index, 0 for bubble and 1 for Gaussian, becomes fNeighborhoodFunction.
       */
      JComboBox  cbNeighborhoods      = CMJAUI.createComboBox (sNeighborhoods);
      JLabel     initAlphaLabel       = CMJAUI.createLabel ("Alpha_i:",
                                                            "Initial learning rate.");
      JLabel     finalAlphaLabel      = CMJAUI.createLabel ("Alpha_f:",
                                                            "Final learning rate.");
      JTextField tfInitAlpha          = CMJAUI.createInputText (".1");
      JTextField tfFinalAlpha         = CMJAUI.createInputText (".005");
      JLabel     initSigmaLabel       = CMJAUI.createLabel ("Sigma_i:",
                                                            "Initial update radius.");
      JLabel     finalSigmaLabel      = CMJAUI.createLabel ("Sigma_f:",
                                                            "Final update radius.");
      JTextField tfInitSigma          = CMJAUI.createInputText ("5");
      JTextField tfFinalSigma         = CMJAUI.createInputText (".5");

      public AdvancedSomPanel () {
        super ();
        Border eb = BorderFactory.createEtchedBorder (getBackground().brighter(),
                                                      getBackground().darker());
        setBorder (new TitledBorder (eb,
                                     "Advanced Parameters",
                                     TitledBorder.TOP,
                                     TitledBorder.TOP,
                                     CMJAUI.displayFont,
                                     Color.black));

        setLayout (new GridBagLayout ());

        // Four grid columns: rows and columns share the first row, while each combo box spans
        // columns 1 to 3.
        add (lNumRows,
          new GBCWrapper (0,0,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (tfNumRows,
          new GBCWrapper (1,0,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (colLabel,
          new GBCWrapper (2,0,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
        add (tfNumCols,
          new GBCWrapper (3,0,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 3), 0, 0));
        add (lInit,
          new GBCWrapper (0,1,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (cbInit,
          new GBCWrapper (1,1,3,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (lNeighborhoods,
          new GBCWrapper (0,2,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (cbNeighborhoods,
          new GBCWrapper (1,2,3,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (initAlphaLabel,
          new GBCWrapper (0,3,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (tfInitAlpha,
          new GBCWrapper (1,3,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (finalAlphaLabel,
          new GBCWrapper (2,3,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (tfFinalAlpha,
	     new GBCWrapper (3,3,1,1,0.d,0.d,GridBagConstraints.EAST,
			     GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (initSigmaLabel,
          new GBCWrapper (0,4,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (tfInitSigma,
          new GBCWrapper (1,4,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (finalSigmaLabel,
          new GBCWrapper (2,4,1,1,0.d,0.d,GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
        add (tfFinalSigma,
         new GBCWrapper (3,4,1,1,0.d,0.d,GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));

        CMJAUI.sizeWidth (tfNumRows,    60);
        CMJAUI.sizeWidth (tfNumCols,    60);

        CMJAUI.sizeWidth (tfInitAlpha,  60);
        CMJAUI.sizeWidth (tfFinalAlpha, 60);
        CMJAUI.sizeWidth (tfInitSigma,  60);
        CMJAUI.sizeWidth (tfFinalSigma, 60);

        // Attach the input rules
        tfNumRows.setDocument  (new UISomFrame.IntegerDocument (tfNumRows.getText ()));
        // Integer rules guard the grid sizes and float rules guard the learning rates and radii;
        // each is created with the field's current text.
        tfNumCols.setDocument  (new UISomFrame.IntegerDocument (tfNumCols.getText ()));
        tfInitAlpha.setDocument (new UISomFrame.FloatDocument (tfInitAlpha.getText ()));
        tfFinalAlpha.setDocument (new UISomFrame.FloatDocument (tfFinalAlpha.getText ()));
        tfInitSigma.setDocument (new UISomFrame.FloatDocument (tfInitSigma.getText ()));
        tfFinalSigma.setDocument (new UISomFrame.FloatDocument (tfFinalSigma.getText ()));
      } // end-constructor
    }
    /* utility methods */
    CBatchParams createBatchParams () {
      // Combines the basic panel's cluster and seed groups with SOM params parsed from both
      // panels.
      CBatchParams p = new CBatchParams (bp.getClusterSizes (), bp.getSeedRange (), createSomParams ());
      return p;
    }

    CSomAlg.CSomParams	       createSomParams () {
      CSomAlg.CSomParams      p  = new CSomAlg.CSomParams ();

      // The parse calls throw NumberFormatException on empty or unparsable text, so every field
      // must hold a value before params are built.
      p.fNumRows               = Integer.parseInt  (ap.tfNumRows.getText ());
      p.fNumCols               = Integer.parseInt  (ap.tfNumCols.getText ());
      p.fMaxIterations         = Integer.parseInt  (bp.tfIterations.getText ());

      // Combo indices are stored directly, so they depend on the order of sInit and
      // sNeighborhoods.
      p.fInitMethod            =  ap.cbInit.getSelectedIndex ();
      p.fNeighborhoodFunction  =  ap.cbNeighborhoods.getSelectedIndex ();

      // The alpha and sigma fields supply the learning-rate and radius values for the run.
      p.fAlphaInit             =  Float.parseFloat (ap.tfInitAlpha.getText ());
      p.fAlphaFinal            =  Float.parseFloat (ap.tfFinalAlpha.getText ());
      p.fSigmaInit             =  Float.parseFloat (ap.tfInitSigma.getText  ());
      p.fSigmaFinal            =  Float.parseFloat (ap.tfFinalSigma.getText ());

      return p;
    }
  }

  /*
   * -----------------
   * CLASS CBatchParams
   * -----------------
   */
  public static class CBatchParams implements Serializable {
    /**
     * Holds the cluster sizes, seeds and per-run SOM settings for one batch.
     */
    CGroup           fClusterSizes;   /* group of numbers cluster sizes to iterate through */
    CGroup           fSeeds;          /* group of seeds for the random number generator */
    CSomAlg.CSomParams fSomParams; /* som parameters */

    /*
     * ----------
     * CONSTRUCTORS
     * ----------
     */
    public CBatchParams (CGroup aClusterSizes,
	   CGroup aSeeds,
	   CSomAlg.CSomParams aSomParams) {
      fClusterSizes = aClusterSizes;
      fSeeds        = aSeeds;
      fSomParams    = aSomParams;
    }
    /*
     * ----------
     * ACCESSORS
     * ----------
     */
    CGroup getSeeds () { return fSeeds; }
    /**
     * Sets how many runs each grid gets, and through it the expected run total.
     */
    int    getNumSeeds () { return fSeeds.getNumItems (); }

    CGroup getClusterSizes () { return fClusterSizes; }
    /**
     * Counts the requested cluster sizes, which is the number of run lists checkStorage makes.
     */
    int    getNumClusters () { return fClusterSizes.getNumItems (); }
  }
}
