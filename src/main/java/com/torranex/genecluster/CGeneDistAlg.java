package com.torranex.genecluster;

import com.torranex.graphics.AutoResizeTable;
import com.torranex.graphics.LegendTableModel;

import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Category;

/**
 * Scores every column of the dataset by its distance to column fGeneInd, sorts them, and lists the
 * first fNumGenes.
 */
public class CGeneDistAlg
	extends CRunnableAlgImp
	implements IAlgListener, IGeneList, Serializable {
	
	static Category fCat = Category.getInstance(CGeneDistAlg.class);
	
	
	CDataset fDataset;
	
	/** Number of genes to derive
	 *
	 */
	int fNumGenes;
	/**
	 * This is passed to getCol, so it is a column index.
	 */
	int fGeneInd;

	IDistanceFunc fDistFunc;
	int[] fSortOrder;
	float[] fScores;
	/** The number of rows in the table. */
	int fNumRows;
	/** The gene indices.  These are generated from the sort order. */
	CGroup fGeneInds;
	JTable fTable;
	/** The kDataIDCol column of the table is row data_id.*/
	public static final int kDataIDCol = 0;
	/** The kDescCol column is row description.*/
	public static final int kDescCol = 1;
	/** The kDistanceCol column is row distance from feauture*/
	public static final int kDistanceCol = 2;

	public static final int kPerm1Col = 3;
	public static final int kPerm5Col = 4;
	
	
	public static final int kPermUserCol = 5;

	public CGeneDistAlg(
		CDataset aDataset,
		int aNumGenes,
		int aGeneInd,
		IDistanceFunc aDistFunc) {
		fDataset = aDataset;
		fNumGenes = aNumGenes;
		fGeneInd = aGeneInd;
		fDistFunc = aDistFunc;
		setName("GeneDistAlg_" + Integer.toString(aNumGenes));
	}
	
	float[] getScores() {
		return fScores;
	}
	int[] getSortInds() {
		return fSortOrder;
	}
	
	public int[] getSortOrder() {
		return fSortOrder;
	}
	public JTable getTable() {
		return fTable;
	}
	
	
	public CDataset getDataset() {
		return fDataset;
	}
	int getNumGenes() {
		return fNumGenes;
	}
	public CGroup getGeneInds() {
		return fGeneInds;
	}
	
	/** Create the gene list from the first fNumGenes entries of the sort order.
	 */
	void computeLists() {
		fCat.debug("computeLists");
		CDataset theDataset = fDataset;
		int numRows = theDataset.getNumRows();
		int numCols = theDataset.getNumCols();

		int[] geneInds = new int[fNumGenes];
		// Throws IndexOutOfBoundsException when fNumGenes exceeds the number of columns.
		System.arraycopy(fSortOrder, 0, geneInds, 0, fNumGenes);
		
		fGeneInds = new CGroup(geneInds);
		
	}
	/** Create the sortable table of the listed genes.
	 */
	void computeTable() {
		fCat.debug("computeTable");
		KnnTableModel tmKnn = new KnnTableModel(fDataset, fSortOrder, fScores, fNumGenes);
		//initialize the table
		fTable = new AutoResizeTable();
		fTable.setName(getName());
		fTable.setModel(tmKnn);

		//enable interactive sorting
		CMJAUtil.CSortColumnListener cl =
			new CMJAUtil.CSortColumnListener(fTable);
		JTableHeader th = fTable.getTableHeader();
		th.addMouseListener(cl);
		th.setReorderingAllowed(true);
	}

	public void doRun() throws Exception {

		// The source column is scored against itself too and can appear in the list.
		float[] srcCol = fDataset.getCol(fGeneInd);
		int numCols = fDataset.getNumCols();
		fScores = new float[numCols];
		
		//compute the distances
		for (int col=0; col < numCols; col++) {
			fScores[col] = fDistFunc.getDistance(srcCol, fDataset.getCol(col));
		}
		// Starting order that indexSort rearranges by fScores.
		fSortOrder = CVector.seq(numCols);
		CArrays.indexSort(fSortOrder, fScores);
		
		// Both steps read fSortOrder and fScores, so they must follow the sort.
		computeLists();

		//create the table
		computeTable();

		notifyListeners(1);
		CThreads.checkRunState();
		//added so gui will be responsive
		Thread.yield();
	}

	public static final KnnTableModel getExampleModel() {
		// With zero genes the constructor loop never runs, so the null arrays are never read.
		return new KnnTableModel(null, null, null, 0);
	}

	/*		This event is fired at the beginning of an algorithm.*/
	public void algBegin(CListenerParams aParams) {
		aParams.getObject();
		notifyListeners(0);
		fCat.debug("algBegin");
	}
	public void algIterated(CListenerParams aParams) {
		Object o = aParams.getObject();
		if (o instanceof IRunnableAlg) {
			IRunnableAlg theAlg = (IRunnableAlg)o;
			// Takes the child algorithm's own progress as the fine progress.
			fFinePercent = theAlg.getPercentComplete();
			notifyListeners(1);
		}
		fCat.debug("algIterated");
	}
	
	public void stateChanged(CListenerParams aParams) {
		Object theAlg = aParams.getObject();
		if (theAlg instanceof IRunnableAlg) {
			IRunnableAlg ra = (IRunnableAlg)theAlg;
		}
	}
	public void algAborted(CListenerParams aParams) {}
	/*		This event is fired at the end of an algorithm.*/
	public void algEnd(CListenerParams aParams) {
		notifyListeners(3);
		fCat.debug("algEnd");
	}

	/** Table model for the sorted gene list.*/
	static class KnnTableModel extends LegendTableModel implements IAlgListener, IColumnSorter, Serializable {
		private final String[] fColNames =
			new String[] {
				"Feature",
				"Desc",
				"Score" };
		private final String[] colDescriptions =
			new String[] {
			 "Feature decription", "Desc decription", "Score decription",};

		CDataset fDataset;
		int[] fRowOrder = null;
		int fNumRows;
		final int fNumCols = 3;

		CKnnTableAux[] fTableData;

		CMJAUtil.CProxySorter fSorter;
		/** Create a new table model.
		 */

		public KnnTableModel(
			CDataset aDataset,
			int[] aRowOrder,
			float[] aScores,
			int aNumGenes) {
			CMJAUtil.debugPrintln("KnnTableModel constructor");
			fDataset = aDataset;
			fRowOrder = aRowOrder;
			fNumRows = aNumGenes;
			CDataset theDataset = fDataset;
			String rowNames[] = null;
			String rowDescs[] = null;

			// With no dataset, every row falls back to generated labels.
			if (theDataset != null) {
				rowNames = theDataset.getColLabels();
				rowDescs = theDataset.getColDescs();
			}

			fTableData = new CKnnTableAux[fNumRows];
			for (int geneIndex = 0; geneIndex < fNumRows; geneIndex++) {
				int rowInd = fRowOrder[geneIndex];
				String rowName = null, rowDesc = null;
				// Names come from the column labels because the ranked items are columns. A null
				// or empty label becomes "feature_" plus the index, for example "feature_7".
				if((rowNames != null) && (rowNames[rowInd] != null) && (rowNames[rowInd].length()!=0))
				
					rowName = rowNames[rowInd];
				else {
					rowName = new String("feature_" + rowInd);
				}
				
				if((rowDescs != null) && (rowDescs[rowInd] != null) && (rowDescs[rowInd].length()!=0))
					rowDesc = rowDescs[rowInd];
				else {
					rowDesc = new String("feature_" + rowInd);
				}
				
				// The score is looked up by column index, while the entry is stored by rank.
				fTableData[geneIndex] =
					new CKnnTableAux(
						geneIndex,
						rowName, rowDesc,
						aScores[rowInd]);
			}
			// Built last, once fTableData is filled.
			fSorter = new CMJAUtil.CProxySorter(this);
		}

		public void sort(int aColInd, boolean aSortAsc) {
			fSorter.sort(aColInd, aSortAsc);
			fireTableDataChanged();
		}

		public String[] getColumnDescriptions () {
			return colDescriptions;
		}
		
		public String getColumnName(int aCol) {
			return fColNames[aCol];
		}
		public String[] getColumnNames() {
			return fColNames;
		}
		public int getColumnCount() {
			return fNumCols;
		}

		/** Return the number of rows in the model. A
		 *	<code>JTable</code> uses this method to determine how many rows it
		 *	should create and display.  This method should be quick, as it
		 *	is called frequently during rendering.
		 *	@see #getColumnCount
		 *	@see #getValueAt
		 */
		public int getRowCount() {
			return fNumRows;
		} //number of genes in the list
		/** Return the value for the cell at <I>columnIndex</I> and
		 *	<I>rowIndex</I>.
		 *	@param	aRow		the row whose value is to be looked up
		 *	@param	aCol		the column whose value is to be looked up
		 *	@return			the value Object at the specified cell
		 */
		public Object getValueAt(int aRow, int aCol) {
			Object result = null;
			int scoreInd = aRow;
			int rowInd = fRowOrder[aRow];
			
			//hack to handle the sorter
			if (fSorter.isSorted()) {
				rowInd = fRowOrder[fSorter.getRowInd(aRow)];
				scoreInd = fSorter.getRowInd(aRow);
			}
			// An unmatched column index returns null. getColumnCount is 3, so a JTable asks only
			// for columns 0 to 2.
			switch (aCol) {
				case CGeneDistAlg.kDataIDCol :
					result = fTableData[scoreInd].fRowName;
					break;
				case CGeneDistAlg.kDescCol :
					result = fTableData[scoreInd].fRowDesc;
					break;
				case CGeneDistAlg.kDistanceCol :
					result = fTableData[scoreInd].fScore;
					break;
				case CGeneDistAlg.kPerm1Col :
					result = fTableData[scoreInd].getSig(0);
					break;
				case CGeneDistAlg.kPerm5Col :
					result = fTableData[scoreInd].getSig(1);
					break;
				case CGeneDistAlg.kPermUserCol :
					result = fTableData[scoreInd].getSig(2);
					break;
				}
			return result;
		}
		public final String toString() {
			return getClass() + " with list of " + getRowCount() + " genes";
		}

		/** Called at the beginning of an algorithm.*/
		public void algBegin(CListenerParams aParams) {
		}
		/**	Periodically called at midpoint of an algorithm.*/
		public void algIterated(CListenerParams aParams) {
		}
		/** Called when an algorithm is aborted.*/
		public void algAborted(CListenerParams aParams) {
		}
		/** Called at the end of an algorithm.*/
		public void algEnd(CListenerParams aParams) {
			Object o = aParams.getObject();
			if (o instanceof CSNRPermutationAlg) {
				
			}
		}
		//implement IAlgListener
		/** Called on a change in a run state.*/
		public void stateChanged(CListenerParams aParams) {
		}

	}

	/** This class contains the data required for each row in the table
	for the thesholds.
	*/
	static class CKnnTableAux implements Serializable {
		int fRank;
		String fRowName;
		String fRowDesc;
		public CMJAUI.CFormattedFloat fScore;
		float[] fSigArr;

		public CKnnTableAux(int aFeatureRank, String aRowName, String aRowDesc, float aScore) {
			fRank = aFeatureRank;
			fRowName = aRowName;
			fRowDesc = aRowDesc;
			fScore = new CMJAUI.CFormattedFloat(aScore);
			// Holds three zeros until setSig replaces them.
			fSigArr = new float[3];

		}
		/** Set (size 3 array) of significance thresholds
		 * @param aSigArr
		 */
		public void setSig(float[] aSigArr) {
			// Keeps the caller's array; an array shorter than 3 makes getSig(2) throw.
			fSigArr = aSigArr;
		}
		/** Return the significance threshold at the given index*/
		public Float getSig(int aInd) {
			// Boxes a new Float on each call.
			return new Float(fSigArr[aInd]);
		}
	}
	static void auxTest(int[] aCounts, double aValue, int aNiter) {
	}

	/**Hidden main to test the algorithm.*/

	public static void test() {

		int[] tstCounts = new int []  { 10, 0, 10, 0 };
		int tstNiter = 1;
		auxTest(tstCounts, 1, tstNiter);

		int[] tstCounts1 = new int []  { 4, 4, 4, 4 };
		tstNiter = 2;
		auxTest(tstCounts1, 1, tstNiter);

		int[] tstCounts2 = new int []  { 6, 2, 3, 7 };
		tstNiter = 3;
		auxTest(tstCounts2, 0.1534, tstNiter);

		int[] tstCounts3 = new int []  { 6, 2, 3, 3 };
		tstNiter = 4;
		auxTest(tstCounts3, 0.5804, tstNiter);
	}
}
