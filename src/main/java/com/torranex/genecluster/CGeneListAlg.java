/*
 * Builds a ranked gene list and a sortable Swing table from a signal-to-noise feature selector.
 * Running the algorithm asks the selector to rank features by class complement, then copies the
 * top fNumGenes feature indices and scores of each class into consecutive blocks of one flat
 * array. Those arrays go to a KnnTableModel, which is shown in an AutoResizeTable. The selector's
 * begin, iteration and end events reach this algorithm's own listeners as progress codes 0, 1 and
 * 3. The table model fills its permutation columns later, when its algEnd receives a finished
 * CSNRPermutationAlg.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AutoResizeTable;
import com.torranex.graphics.LegendTableModel;

import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Category;

/**
 * This class is responsible to generating a set of genes from a dataset.
 */
public class CGeneListAlg extends CRunnableAlgImp implements IAlgListener, IGeneList, Serializable {
	
	static  Category fCat = Category.getInstance( CGeneListAlg.class ); 
	
	CSNRFeatureSelectorAlg fFsAlg = null;
	float fSigLevel;
	
	/**
	 * Holds feature indices. Block c, at positions c*fNumGenes up to fRowCuts[c], holds class c's
	 * top genes in the selector's rank order.
	 */
	int[] fSortOrder; // Arrays of size NumClasses * NumGenes
	/**
	 * Exclusive end of each class block in fSortOrder and fScores, so the last entry equals
	 * fNumRows.
	 */
	int[] fRowCuts;
    /**
     * Parallel to fSortOrder: entry k is the selector score of the feature stored at
     * fSortOrder[k].
     */
    float[] fScores;
    int fNumRows;
    int fNumGenes;
    CGroup fGeneInds;
    JTable fTable;
    
    /**
     * Column indices into the table. ROW_ORDER through kDescCol match the positions in fColNames.
     * The model reports only fColNames.length columns, and getValueAt answers only those and
     * returns null for any other index.
     */
    final public static int ROW_ORDER = 0; 
    final public static int kClassCol = 1;
    final public static int kDistanceCol = 2;
    final public static int kMean0Col = 3;
    final public static int kStd0Col = 4;
    final public static int kMean1Col = 5;
    final public static int kStd1Col = 6;
    final public static int  kPerm1Col = 7;
	final public static int  kPerm5Col = 8;
	final public static int kPermUserCol = 9;
	final public static int kDataIDCol = 10;
	final public static int kDescCol = 11;
	final public static int kData0Col = 12;
	final public static int kData1Col = 13;
	final public static int kMaxFoldCol = 14;

	/**
	 * Registers with the selector so its progress events are forwarded to this algorithm's
	 * listeners. No lists or table exist until doRun runs.
	 */
	public CGeneListAlg (CSNRFeatureSelectorAlg aFsAlg, int aNumGenes, float aSigLevel){
		super();
		fFsAlg = aFsAlg;
		fNumGenes = aNumGenes;
		fSigLevel = aSigLevel;
		setName("GeneListAlg_" + Integer.toString(aNumGenes) );
		fFsAlg.addAlgListener (this);
	}
	
	CSNRFeatureSelectorAlg getFsAlg() { return fFsAlg;}
	float[] getScores() { return fScores;}
	int[] getSortInds() {return fSortOrder;}
	int[]getRowCuts() {return fRowCuts;}
	int getNumGenes() {return fNumGenes; };
	public CDataset getDataset() {
		return fFsAlg.getDataset();
	}
	public int[] getSortOrder() {
		return fSortOrder;
	}
	public CGroup getGeneInds () { return fGeneInds;  }
	public JTable getTable () { return fTable; };
	
	/**
	 * Requires the selector to have ranked the features already, as doRun does first. Each class's
	 * complement ranking must hold at least fNumGenes indices, or the copy runs past its end.
	 */
	void computeLists() {
	    fCat.debug("computeLists");

        CDataset theDataset = fFsAlg.getDataset();
        CClassAssignments ca = fFsAlg.getClassAssignments();
        int theDSNumRows = theDataset.getNumRows();
        int theDSNumCols = theDataset.getNumCols();

        int numClasses = ca.getNumClasses();
        fRowCuts = new int[numClasses];
        fNumRows = numClasses * fNumGenes;
        fSortOrder = new int[fNumRows]; // Arrays of size NumClasses * NumGenes
        fScores = new float[fNumRows];
        int curInd = 0;
        int bound = fNumGenes;
        int[] geneInds;
        geneInds = new int[fNumRows];
        // For example, with 2 classes and 50 genes, class 0 fills rows 0 to 49 and class 1 fills
        // rows 50 to 99, so fRowCuts becomes {50, 100}.
        for (int c = 0; c < numClasses; c++) {
            int[] inds = fFsAlg.getComplementInds(c);
            float[] scores = fFsAlg.getComplementScores(c);
            fFsAlg.getComplementPermutationInd(c, fSigLevel);
            fRowCuts[c] = (c+1) * bound;
            for (int i = 0; i < bound; i++) {
                fSortOrder[curInd] = inds[i];
                geneInds[curInd] = inds[i];
                // The selector's score array is indexed by feature, not by rank, so the lookup
                // goes through inds[i].
                fScores[curInd] = scores[inds[i]];
                curInd++;
            }
        }
        // The same indices, in the same block order, are exposed as a group through getGeneInds.
        fGeneInds = new CGroup(geneInds);
	}
	
	/**
	 * Must run after computeLists, because the model reads fSortOrder, fScores and fRowCuts as
	 * they stand and asserts that the last row cut equals the row count.
	 */
	void computeTable() {
        fCat.debug("computeTable");
        KnnTableModel tmKnn = new KnnTableModel(fFsAlg, fSortOrder, fScores,
		fRowCuts, fNumGenes );
        fTable = new AutoResizeTable();
        fTable.setName(getName()); 
        fTable.setModel( tmKnn );

        // Clicks on the header go to the sort listener, which lets the user sort by a column.
        CMJAUtil.CSortColumnListener cl = new CMJAUtil.CSortColumnListener( fTable );
		JTableHeader th = fTable.getTableHeader();
		th.addMouseListener(cl);
		th.setReorderingAllowed(true);
	}
	
	/**
	 * The order matters: ranking, then lists, then table. Only after that does notifyListeners(1)
	 * report that results exist. The pause check and yield come last, so a pause never leaves
	 * half-built lists.
	 */
	public void doRun () throws Exception {
		// Get the rankings
		fFsAlg.rankFeaturesByComplements(null);
		computeLists();
		computeTable();
		notifyListeners(1);
		CThreads.checkRunState(); // give a chance to pause.
		Thread.yield();			// give another thread a chance to interleave.
	}
	
	
    /**
     * The private constructor runs while fNumRows is still zero, so this model has no rows and
     * serves only column names and descriptions.
     */
    public static final KnnTableModel getExampleModel() {
        return (new KnnTableModel());
    }
    
    public void algBegin(CListenerParams p) {
    	Object o = p.getObject();
    	notifyListeners (0);
    	fCat.debug("algBegin");
    }
    
  	/**
  	 * Copies the selector's percent complete into this algorithm's progress before notifying, so
  	 * listeners read the current value.
  	 */
  	public void algIterated(CListenerParams p) {
	    	Object o = p.getObject();
	    	if (o instanceof IRunnableAlg) {
			IRunnableAlg theAlg = (IRunnableAlg) o;
			fFinePercent = theAlg.getPercentComplete();
			notifyListeners (1);
	    	}
	    	fCat.debug("algIterated");
	}

    	public void stateChanged(CListenerParams p) {
	     	Object theAlg = p.getObject();
	     	if (theAlg instanceof IRunnableAlg){
		     	IRunnableAlg ra = (IRunnableAlg) theAlg;
	     	}
	}

	public void algAborted(CListenerParams aParams) {
	}

	public void algEnd(CListenerParams p) {
		notifyListeners (3); 
		fCat.debug("algEnd");
	}

    /**
     * Table model over one CKnnTableAux per row. Rows start in class-block order, and the proxy
     * sorter maps view rows back to those data rows when the table is sorted.
     */
    static class KnnTableModel extends LegendTableModel implements IAlgListener, IColumnSorter {
    	
    private final String[] fColNames = { "#", "Class", "Score", "Mean0", "Std0","Mean1",
    		"Std1","Perm 1%","Perm 5%","Perm (user)","Feature", "Desc" };
    private final String[] colDescriptions = {
                "<HTML>This column with heading # contains an index for the rows in the table.<BR>"+
                " It is useful when you want to return to the original ordering"+
                "for the marker analysis results<BR> (clicking on the # heading sorts the table by the index).</HTML>",

                "<HTML>The Class column contains the class label for which the gene in<BR> each row is more highly expressed. The class label is either a 0 or"+
                "<BR>1 or the label specified in the CLS file on the line with the"+
                "<BR>'# class0 class1' information.</HTML>",

                "<HTML>The Score column contains the absolute value of the<BR> signal-to-noise ratio for the row's gene.</HTML>",

                "The Mean0 column specifies the mean of the gene in the class 0 samples.",
                
                "The Std0 column specifies the standard deviation of the class 0 samples.",
                
                "The Mean1 column specifies the mean of the gene in the class 1 samples.",
                
                "The Std1 column specifies the standard deviation of the class 1 samples.",
                
                "<HTML>The Perm 1 % column contains for each gene the signal-to-noise ratio for"+
                "<BR> the one percent level from the permutation of the class labels.</HTML>",
                
                "<HTML>The Perm 5 % column contains for each gene the signal-to-noise ratio"+
                "<BR> for the five percent level from the permutation of the class labels.</HTML>",
                
                "<HTML>The Perm (user) column contains for each gene the signal-to-noise ratio"+
                "<BR> for the user set p-value (default 0.5) from the permutation of the class labels.</HTML>",
                
                "<HTML>The Feature column gives the name for the row's gene where the"+
                "<BR> name comes from the input data file.</HTML>",
                
                "<HTML>The Desc column gives the description (if any) of the gene"+
                "<BR> where the description comes from the input data file.</HTML>",
    };

	        /**
	         * Fixed at 12, the length of fColNames. colDescriptions has the same count.
	         */
	        final int fNumCols = fColNames.length;
		 /**
		  * Holds the 1-based row numbers shown in the # column, so sorting on # restores the block
		  * order.
		  */
		 final Integer INITIAL_ORDER[];
		 int fNumNeighbors;
		 int fNumRows;
		 int fNumClasses;
		 int[] fRowOrder = null; 
		 int[] fRowCuts = null;
		 float[] fScores;
		 CSNRFeatureSelectorAlg fFsAlg;
		 CKnnTableAux fTableData[];
		 CMJAUtil.CProxySorter fSorter;

		 /**
		  * Leaves every data field empty. Only the row-number array is created, with length zero.
		  */
		 private KnnTableModel () {
			super();
			INITIAL_ORDER = new Integer[fNumRows];
		 }
		  
		 public KnnTableModel (CSNRFeatureSelectorAlg aFsAlg, int[] aRowOrder, float[] aScores,
					       int[] aCuts, int aNumGenes ) {
		     super();
		     CMJAUtil.debugPrintln("KnnTableModel constructor");
		     fFsAlg = aFsAlg;
		     CClassAssignments ca = fFsAlg.getClassAssignments();
		     int numClasses = ca.getNumClasses();
		     fNumNeighbors = aNumGenes;// fNumGenes
		     fNumRows = fNumNeighbors * numClasses;
		     fRowOrder  = aRowOrder;
		     fRowCuts = aCuts;
		     // Each row must belong to exactly one class block. For example, 2 classes of 50 rows
		     // need the cuts to end at 100.
		     Assert.asssert(fNumRows == fRowCuts[fRowCuts.length-1]);
		     fScores = aScores;
		     float[][] meanTable  = aFsAlg.getMeanTable();
		     float[][] stdTable  = aFsAlg.getStdTable();
		     CDataset theDataset = fFsAlg.getDataset();
		     String[] rowNames = null;
		     String[] rowDescs = null;
		     
		     if (theDataset != null) {
			 	rowNames = theDataset.getColLabels();
			 	rowDescs = theDataset.getColDescs();
		     }
		     fTableData = new CKnnTableAux[fNumRows];
		     
		     String[] classNames = ca.getClassNames();
		     int prevInd = 0;
		     // prevInd tracks the start of the current class block, so i - prevInd is the row's
		     // rank inside its class.
		     for (int c=0; c < fRowCuts.length; c++) {
		         for (int i=prevInd; i< fRowCuts[c]; i++) {
		             int rowInd = aRowOrder[i];
		             String rowName = null;
		             String rowDesc = null;
		             // Feature names come from the dataset's column labels. A missing or empty
		             // label becomes "feature_" plus the feature index, and descriptions fall back
		             // the same way.
		             if (rowNames != null && rowNames[rowInd] != null && rowNames[rowInd].length() != 0) {
		                 rowName = rowNames[rowInd];
		             } else {
		                 rowName = new String("feature_"+rowInd);
		             }
		             if (rowDescs != null && rowDescs[rowInd] != null && rowDescs[rowInd].length() != 0) {
		                 rowDesc = rowDescs[rowInd];
		             } else {
		                 rowDesc = new String("feature_"+rowInd);
		             }
			     // Only rows 0 and 1 of the mean and std tables are read, which fill the
			     // Mean0/Std0 and Mean1/Std1 columns for every class block.
			     fTableData[i] = new CKnnTableAux(c,
		                       i-prevInd, 
					       classNames[c],
					       aScores[i], 
					       meanTable[0][rowInd] , stdTable[0][rowInd],
					       meanTable[1][rowInd] , stdTable[1][rowInd],
					       rowName, rowDesc );
		         }
		         prevInd = fRowCuts[c];
			} 
			
			// For example, data row 0 gets number 1 and data row 99 gets number 100.
			INITIAL_ORDER = new Integer[fNumRows];
			int limit = fNumRows+ 1;
			for (int i = 1; i < limit; i++) {
				INITIAL_ORDER[i-1] = new Integer(i);
			}
			// The sorter is created last, after all row data exists, and it is passed this model.
			fSorter = new CMJAUtil.CProxySorter(this);
		 }
		 
		 public String[] getColumnDescriptions() {
                 return colDescriptions;
         }
		 /**
		  * Sorting reorders the sorter's view-to-data mapping only. fTableData stays in block
		  * order, and the table is then told to refresh every cell.
		  */
		 public void sort(int aColInd, boolean aSortAsc) {
				fSorter.sort(aColInd, aSortAsc);
				fireTableDataChanged();
		 }
		
		 /**
		  * These setters replace the stored references only. fTableData and fNumRows keep the
		  * values built by the constructor.
		  */
		 public void setNumNeighbors(int i) { fNumNeighbors =i;}
		 public void setRowOrder(int[] aInds) { fRowOrder =aInds;}
		 public void setScores(float[] aScores) {fScores =aScores;}
		 public String getColumnName(int aCol) {  return fColNames[aCol]; }
		 public String[] getColumnNames() { return fColNames;}
		 public int getColumnCount() { return fNumCols; }
		 public int getRowCount() { return fNumRows; }
		 /**
		  * While the sorter is active, the view row is mapped to its data row through getRowInd.
		  * Otherwise view row and data row are the same, and every column reads from fTableData at
		  * that data row.
		  */
		 public Object getValueAt(int aRow, int aCol) { // aRow based on SortOrder so 
			 // get original feature row for auxData and feature info ..
			 int scoreInd = aRow;
			 int rowInd = fRowOrder[aRow];
			 if (fSorter.isSorted()) {
				 rowInd = fRowOrder[fSorter.getRowInd(aRow)];
				 scoreInd = fSorter.getRowInd(aRow);
		 	 }
			 switch (aCol) {
				 case ROW_ORDER:return INITIAL_ORDER[scoreInd];
				 case kClassCol:return fTableData[scoreInd].fClassName;
				 case kDistanceCol:return fTableData[scoreInd].fScore;
				 case kMean0Col:return fTableData[scoreInd].fM0;
				 case kStd0Col:return fTableData[scoreInd].fS0;
				 case kMean1Col:return fTableData[scoreInd].fM1;
				 case kStd1Col:return fTableData[scoreInd].fS1;
				 case kPerm1Col:return fTableData[scoreInd].getSig(0);
				 case kPerm5Col:return fTableData[scoreInd].getSig(1);
				 case kPermUserCol:return fTableData[scoreInd].getSig(2);
				 case kDataIDCol:return fTableData[scoreInd].fRowName;
				 case kDescCol:return fTableData[scoreInd].fRowDesc;
				default: break;
			 }
			 return null;
		 }
		 
		 
		 public void algBegin(CListenerParams p) {
		 }
		 
		 public void algIterated(CListenerParams p) {
		 }
		 
		public void algAborted(CListenerParams aParams) {
		}

		/**
		 * Only a finished CSNRPermutationAlg updates the table. Its results are indexed by class,
		 * then by rank within that class, which matches the fClassInd and fRank kept on each row.
		 */
		public void algEnd(CListenerParams p) {
			Object o = p.getObject();
			if (o instanceof CSNRPermutationAlg) {
				CMJAUtil.debugPrintln(
						"Updating table");
				CSNRPermutationAlg permAlg =	(CSNRPermutationAlg ) o;
				float[][][] thePerms = permAlg.getResults();
				Assert.asssert (thePerms != null);
				for (int i=0; i <fTableData.length; i++) {
					int classInd = fTableData[i].fClassInd;
					int featureRank = fTableData[i].fRank;
					// Each row keeps a reference to its slot's array, whose entries 0, 1 and 2
					// feed the 1%, 5% and user-level columns.
					fTableData[i].setSig(thePerms[classInd][featureRank]);
				}
				fireTableDataChanged();
				return;
			}
		}
		
		public void stateChanged(CListenerParams p) {
		}
    }

    /**
     * Holds one table row's values. Numbers are wrapped as CMJAUI.CFormattedFloat for display, and
     * the class index and rank are kept to find the row's permutation results later.
     */
    static class CKnnTableAux {
	public int fClassInd;// Info needed to lookup perms later if changed
	public int fRank;
	
	 String fClassName;
	 String fRowName;
	 String fRowDesc;
	 public CMJAUI.CFormattedFloat fScore;
	 public CMJAUI.CFormattedFloat fM0;
	 public CMJAUI.CFormattedFloat fS0;
	 public CMJAUI.CFormattedFloat fM1;
	 public CMJAUI.CFormattedFloat fS1;

	 float[] fSigArr ;
     
	 public CKnnTableAux(int aClassInd, int aFeatureRank,String aClassName,
			     float aScore,
			     float m0, float s0,
			     float m1, float s1,
			     String aRowName, String aRowDesc) {
	     super();
	     fClassInd = aClassInd;
	     fRank = aFeatureRank;
	     fClassName = aClassName;
	     fRowName = aRowName;
	     fRowDesc = aRowDesc;
	     fScore = new CMJAUI.CFormattedFloat(aScore);
	     fM0 = new CMJAUI.CFormattedFloat(m0);
	     fS0 = new CMJAUI.CFormattedFloat(s0);
	     fM1 = new CMJAUI.CFormattedFloat(m1);
	     fS1 = new CMJAUI.CFormattedFloat(s1);
	     // Starts with three zeros, so the permutation columns show 0 until algEnd supplies
	     // results.
	     fSigArr = new float[3];
	 }
	 /**
	  * Stores the given array itself, so getSig needs it to have at least three entries.
	  */
	 public void setSig(float[] aSigArr) {
	  fSigArr = aSigArr;
	  }
	    public Float getSig(int aInd) {
			return new Float(fSigArr[aInd] );
		}
    }

}
