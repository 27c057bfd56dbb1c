/*
 * Holds a float matrix together with four string arrays: row labels, row descriptions, column
 * labels and column descriptions, in that order in fStrings. It also holds a column grouping (the
 * panels). The dataset registers itself as a listener on its own matrix, so matrix events either
 * run at once or wait in a queue until commitMatrixChanges. These events keep the labels in step
 * after rows are deleted or the matrix is transposed. Static builders and clones make row or
 * column subsets and carry the matching labels along. Save writes tab-delimited text. Two nested
 * Swing panels let a user pick a dataset and class vector, or view a dataset's summary and act on
 * it.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.pinkogram.ColorRelationship;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// A named data matrix together with its row and column labels and descriptions.
public class CDataset implements IMatrixListener, ISummaryPanel, Serializable {
	// The serialized representation of this class. Should be changed when the class changes...
	static final long serialVersionUID = 4537811080041241237L;
	
	/**
	 * Returned by toString and compared by equals; null until setName is called.
	 */
	String fName;
	/**
	 * Because it is transient, a custom grouping is not stored in the serialized form; readObject
	 * rebuilds it from the column count alone.
	 */
	transient CGroup fPanels;	// fPanels only pertains to cols
	// specifies the "panel" (phenotype class) each column corresponds to
	CMatrix fMatrix;
	transient CMatrixSummary fMatrixSummary;	/* created when fMatrix is set */
	transient File fFile;
	List /* of String[] */ fStrings;	// row labels, row descriptions,
	// column labels, column descriptions (in that order)
	transient boolean fGatherMatrixChanges;
	/**
	 * Synchronized list of pending CMatrixEvents, filled by matrixChanged only while
	 * fGatherMatrixChanges is on.
	 */
	transient List fMatrixChanges;
	/**
	 * Separator between every field on each output line of getFileHeader, getColLine and
	 * getFileLine.
	 */
	static final char kGctDelim = '\t';
	/**
	 * One buffer shared by the three line builders, each of which resets it first, so calls from
	 * several threads at once would mix their content.
	 */
	transient StringBuffer fBuf;
	transient boolean fInited;
	

	/**
	 * Sets up only the transient state; fStrings stays empty and there is no matrix, so callers
	 * must follow with init(CMatrix) or FileInit before using any accessor.
	 */
	protected CDataset() {
		init();
	}
	
	/**
	 * The given matrix is used as is, not copied, so later changes made through it raise events
	 * that this dataset handles; aOwn is not read.
	 */
	public CDataset(CMatrix aMatrix, boolean aOwn) {
		this();
		init(aMatrix);
	}


	/**
	 * Builds a fresh matrix of the given size; all four label arrays start with null entries.
	 */
	public CDataset(int aNumRows, int aNumCols) {
		this();
		init(new CMatrix(aNumRows, aNumCols));
	}
	
	/** Logs and writes the default serialized form.
	*/
	private void writeObject(ObjectOutputStream out) throws IOException {
		System.out.println("Serializing: " + this.getClass());
		// Writes the name, matrix and fStrings; transient fields such as panels, summary and file
		// are left out.
		out.defaultWriteObject();
	}

	/** Custom deserialization is needed to set up the transient fields.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		System.out.println("Deserializing: " + this.getClass());
		// Deserialization does not run the constructors, so init() rebuilds the transient buffer,
		// change queue and flags first. defaultReadObject then overwrites fStrings with the stored
		// list; the panels and the matrix summary are rebuilt from the restored matrix.
		init();
		in.defaultReadObject();
		fPanels = new CGroup(fMatrix.getNumCols());
		// Re-registering is needed because listener links are not restored by deserialization, and
		// without it row deletions or transposes would leave labels out of step.
		fMatrix.addMatrixListener(this);
		fMatrixSummary = new CMatrixSummary(fMatrix);
		fMatrix.addMatrixListener(fMatrixSummary);
	}

	/**
	 * Used by the static builders after the no-argument constructor to size the matrix and the
	 * four label arrays in one step.
	 */
	protected void FileInit(int aNumRows, int aNumCols) {
		init(new CMatrix(aNumRows, aNumCols));
	}
	
	/**
	 * Runs on every construction path and at the start of readObject, so each dataset begins
	 * uninitialised and with gathering of matrix changes off.
	 */
	private void init() {
		fStrings = CMJAUtil.createList(4);
		fMatrixChanges =
			Collections.synchronizedList(CMJAUtil.createList(16));
		fBuf = new StringBuffer(4096);
		fInited = false;
		fGatherMatrixChanges = false;
	}
		
	/**
	 * Ties this dataset to aMatrix. It registers both this dataset and a new summary as matrix
	 * listeners, resets panels over all columns and replaces fStrings with four new arrays of
	 * sizes rows, rows, cols and cols. The accessors rely on that index order.
	 */
	void init(CMatrix aMatrix) {
		fMatrix = aMatrix;
		int numRows = aMatrix.getNumRows();
		int numCols = aMatrix.getNumCols();
		fPanels = new CGroup(numCols);
		CMJAUtil.debugPrintln("CDataset::Init, numRows: " + numRows +
			" numCols: " + numCols);
		aMatrix.addMatrixListener(this);
		fMatrixSummary = new CMatrixSummary(aMatrix);
		aMatrix.addMatrixListener(fMatrixSummary);
		// Clearing first keeps fStrings at exactly four entries even when init runs on a dataset
		// that already has strings.
		fStrings.clear();
		String tmp[];
		tmp = new String[numRows];
		fStrings.add(tmp);
		tmp = new String[numRows];
		fStrings.add(tmp);
		tmp = new String[numCols];
		fStrings.add(tmp);
		tmp = new String[numCols];
		fStrings.add(tmp);		
	}
	
	// Clones dataset and do not clone the matrix
	public CDataset shallowClone()
	{
		// The clone shares fMatrix, and init registers it as one more listener on that matrix, so
		// both datasets react to the same matrix events. Label arrays and panels are copied, so
		// editing one dataset's labels does not touch the other's.
		CDataset newDataset = new CDataset();
		newDataset.init(fMatrix);
		newDataset.fName = fName;
		newDataset.fPanels = new CGroup(fPanels);
		copyStrings(fStrings, newDataset.fStrings, null);
		return newDataset;
	}

	public CDataset deepClone()
	{
		return deepClone(null);
	}
	
	/**
	 * Copies the matrix, keeping only the columns covered by aCols, and copies row strings whole
	 * but column strings group by group to match.
	 */
	public CDataset deepClone(CGroup aCols)
	{
		// A null selection means every column, giving a full copy.
		if (aCols == null)
			aCols = new CGroup(getNumCols());
		CDataset newDataset = new CDataset();
		CMatrix newMatrix = new CMatrix(fMatrix, aCols);
		newDataset.init(newMatrix);
		newDataset.fName = fName;
		newDataset.fPanels = aCols.Map();
		copyStrings(fStrings, newDataset.fStrings, aCols);
		return newDataset;
	}
	
	/**
	 * Row-wise counterpart of deepClone: the matrix keeps only the rows in aRows, and the row
	 * labels and descriptions are picked by the same groups.
	 */
	public CDataset deepCloneByRows(CGroup aRows)
	{
		if (aRows == null)
			aRows = new CGroup(getNumRows());
		CDataset newDataset = new CDataset();
		CMatrix newMatrix = CMatrix.subsetByRows(fMatrix, aRows);
		newDataset.init(newMatrix);
		newDataset.fName = fName;
		// Panels describe columns, and every column is kept, so the clone keeps the same panels.
		newDataset.fPanels = new CGroup(fPanels);
		copyStringsByRows(fStrings, newDataset.fStrings, aRows);
		return newDataset;
	}


	/** Returns true if the set has been initialized with values.
	 */
	public boolean isInited() {
		return fInited;
	}
	
	/** Tag the dataset as being initialized with the given value.  Only the
	 * owner should do this (i.e. IO-related and property change methods)
	 */
	public void setInited(boolean b) {
		fInited = b;
	}
	
	/**
	 * Moves the row labels and descriptions with the same arguments as the matrix rows so they
	 * stay aligned; column strings are not affected.
	 */
	public void swapRowBlock(int aSrcInd, int aDstInd, int aSize) {
		fMatrix.swapRowBlock(aSrcInd, aDstInd, aSize);
		String tmpStrArr[] =(String[])fStrings.get(0);	// just the labels
		CMath.swapBlock((String[])fStrings.get(0), aSrcInd, aDstInd, aSize);
		CMath.swapBlock((String[])fStrings.get(1), aSrcInd, aDstInd, aSize);
	}
	
	/**
	 * Datasets with equal names count as equal whatever their data; a null name on this dataset
	 * throws NullPointerException.
	 */
	public boolean equals(CDataset o) {
		// Cf. toString
		boolean bResult = false;
		if (fName.equals(o.fName)) {
			bResult = true;
		}
		return bResult;
	}
	
	public String toString() {
		return fName;
	}
	
	public String getUrlStr() {
		// Gives the file's absolute path when a file is set, otherwise a fixed placeholder.
		if (fFile != null) {
			return fFile.getAbsolutePath();
		}
		else
			return "(not saved)";
	}

	public static String getDefaultInfo() {
		return "(?? Datapoints by ?? Features)";
	}

	/**
	 * For 100 rows and 20 columns this gives "DataSet (100 Datapoints by 20 Features)".
	 */
	public String getInfo() {
		String rowStr = Integer.toString(getNumRows());
		String colStr = Integer.toString(getNumCols());
		return new StringBuffer().append(
			"DataSet (").append(rowStr).append(" Datapoints by ").
				append(colStr).append(" Features)").toString();
	}
	
	/** Static function creates a new dataset object with the same details as
	 * the aDataset, except considering only the samples in the rows2include array.
	 */
	public static CDataset buildDatasetWithRows(CDataset aDataset,
		int[] rows2include, String name) {
		
		// The result has rows2include.length rows. Entries index into aDataset, may repeat and
		// keep the given order. For example, {4, 1} makes new row 0 from source row 4 and new row
		// 1 from source row 1. An index out of range throws.
		CDataset ds = new CDataset();
		ds.setName(name);
		ds.FileInit(rows2include.length, aDataset.getNumCols());
		
		// ds <- a => column labels, column descriptions
		String[] colStrs = ds.getColLabels();
		String[] colDescs = ds.getColDescs();
		for (int i=0; i<ds.getNumCols(); i++) {
			colStrs[i] = aDataset.getColLabel(i);
		}
		// Column descriptions are bulk-copied only when CMJAUtil.arrayIsEmpty reports the source
		// array as non-empty; otherwise they stay null.
		if (!CMJAUtil.arrayIsEmpty(aDataset.getColDescs())) {
			System.arraycopy(aDataset.getColDescs(), 0, colDescs, 0,
				colDescs.length);
		}
		
		// ds <= subset(a) => row labels, row descriptions
		String[] rowLabels = ds.getRowLabels();
		String[] rowDescs = ds.getRowDescs();
		for (int i=0; i<rows2include.length; i++) {
			rowLabels[i] = aDataset.getRowLabel(rows2include[i]);
		}
		if (!CMJAUtil.arrayIsEmpty(aDataset.getRowDescs())) {
			for (int i=0; i<rows2include.length; i++) {
				rowDescs[i] = aDataset.getRowDesc(rows2include[i]);
			}
		}
		
		// data <= subset(a) => data
		float[][] theData = ds.getData();
		float[][] theaData = aDataset.getData();
		// Values are copied element by element into the new matrix's own row arrays, so the two
		// datasets do not share rows.
		for (int i=0; i<rows2include.length; i++) {
			float[] tmpFloats = theaData[rows2include[i]];
			float[] theFloats = theData[i];
			for (int j=0; j<ds.getNumCols(); j++) {
				theFloats[j] = tmpFloats[j];
			}
		}
		
		return ds;
	}
	
	/** Static function creates a new dataset object with the samples of the
	 * given dataset, but only keeps those features in the cols2include array.
	 */
	public static CDataset buildDatasetWithColumns(CDataset aDataset,
		int[] cols2include, String name) {
		// Keeps every row and selects columns by cols2include, in the given order. For example,
		// {3, 0} makes new column 0 from old column 3 and new column 1 from old column 0.
		CDataset ds = new CDataset();
		ds.setName(name);
		
		int num_cols = cols2include.length;	// num cols in the new matrix
		int num_rows = aDataset.getNumRows();	// unchanged by featureselection
		
		ds.FileInit(num_rows, num_cols);
		
		// ds <= a => row labels, row descriptions
		String[] rowStrs = ds.getRowLabels();
		String[] rowDescs = ds.getRowDescs();
		for (int i=0; i<num_rows; i++) {
			rowStrs[i] = aDataset.getRowLabel(i);
		}
		if (!CMJAUtil.arrayIsEmpty(aDataset.getRowDescs())) {
			System.arraycopy(aDataset.getRowDescs(), 0, rowDescs, 0,
				rowDescs.length);
		}
		
		// ds <- subset(a) => column labels, column descriptions
		String[] colLabels = ds.getColLabels();
		String[] colDescs = ds.getColDescs();
		for (int i=0; i<num_cols; i++) {
			colLabels[i] = aDataset.getColLabel(cols2include[i]);
		}
		if (!CMJAUtil.arrayIsEmpty(aDataset.getColDescs())) {
			for (int i=0; i<num_cols; i++) {
				colDescs[i] = aDataset.getColDesc(cols2include[i]);
			}
		}
		
		// data <- subset(a)
		float[][] newData = ds.getData();
		float[][] oldData = aDataset.getData();
		// Each new column c is filled from old column cols2include[c] across all rows.
		for (int c=0; c<num_cols; c++) {
			int old_col_index = cols2include[c];
			for (int r=0; r<num_rows; r++) {
				newData[r][c] = oldData[r][old_col_index];
			}
		}
		
		return ds;
	}
	
	/** deep copies Strings from a CGroup aCols which may specify subsetting for
	 * column fields.
	 */
	void copyStrings(List srcList, List dstList, CGroup aCols) {
		// The destination arrays must already be sized. Entries 0 and 1 (row strings) are always
		// copied whole, and so is every entry when aCols is null. For entries 2 and 3 each group's
		// inclusive range is appended in turn. For example, groups 0-1 and 4-4 give dst[0]=src[0],
		// dst[1]=src[1], dst[2]=src[4].
		for (int i=0; i<srcList.size(); i++) {
			String srcStrArr[] = (String[])srcList.get(i);
			String dstStrArr[] = (String[])dstList.get(i);
			if (aCols == null || i < 2) {
				for (int k = 0; k < srcStrArr.length; k++) {
					dstStrArr[k] = srcStrArr[k];
				}
				continue;
			}
			// Some subsetting by columns is needed. Fields 2 and 3 are columns field.
			int numPanels = aCols.getNumGroups();
			int curInd = 0;
			for (int p = 0; p < numPanels; p++) {
				int colStart = aCols.getGroupStart(p);
				int colEnd = aCols.getGroupEnd(p);
				for (int k = colStart; k <= colEnd; k++) {
					dstStrArr[curInd] = srcStrArr[k];
					curInd++;
				}
			}
		}
	}
	/**
	 * Mirror of copyStrings for rows: entries 2 and 3 (column strings) are copied whole, while
	 * entries 0 and 1 are filled from aRows' inclusive group ranges in group order.
	 */
	void copyStringsByRows(List srcList, List dstList, CGroup aRows) {
		for (int i=0; i<srcList.size(); i++) {
			String srcStrArr[] = (String[])srcList.get(i);
			String dstStrArr[] = (String[])dstList.get(i);
			if (aRows == null || i >= 2) {
				for (int k = 0; k < srcStrArr.length; k++) {
					dstStrArr[k] = srcStrArr[k];
				}
				continue;
			}
			// Some subsetting by rows is needed. Fields 0 and 1 are row fields.
			int numPanels = aRows.getNumGroups();
			int curInd = 0;
			for (int p = 0; p < numPanels; p++) {
				int rowStart = aRows.getGroupStart(p);
				int rowEnd = aRows.getGroupEnd(p);
				for (int k = rowStart; k <= rowEnd; k++) {
					dstStrArr[curInd] = srcStrArr[k];
					curInd++;
				}
			}
		}
	}
	
	
	/** Accessors */

	public String getName() {
		return fName;
	}
	
	public CMatrix getMatrix() {
		return fMatrix;
	}
	
	public float[][] getData() {
		return fMatrix.getData();
	}
	
	public float[] getRow(int i) {
		return fMatrix.getRow(i);
	}
	
	public int getNumRows() {
		return fMatrix.getNumRows();
	}
	
	public int getNumCols() {
		return fMatrix.getNumCols();
	}
	
	public CMatrixSummary getMatrixSummary() {
		return fMatrixSummary;
	}
	
	/**
	 * The four array getters return the live arrays held in fStrings, so writing into a returned
	 * array changes this dataset directly.
	 */
	public String[] getRowLabels() {
		return (String[])fStrings.get(0);
	}
	
	public String[] getRowDescs() {
		return (String[])fStrings.get(1);
	}
	
	public String[] getColLabels() {
		return (String[])fStrings.get(2);
	}
	
	public String[] getColDescs() {
		return (String[])fStrings.get(3);
	}
	
	public String getRowLabel(int ind) {
		try {
			return getRowLabels()[ind];
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			if (ex.getMessage() != null && ex.getMessage().trim() != "")
				return null;
			throw new ArrayIndexOutOfBoundsException(
				"index is " + ind + " which >= " + 
					getRowLabels().length);
		}
	}

	public String getRowDesc(int ind) {
		return getRowDescs()[ind];
	}

	public String getColLabel(int ind) {
		return getColLabels()[ind];
	}

	public String getColDesc(int ind) {
		return getColDescs()[ind];
	}

	public CGroup getPanels() {
		return fPanels;
	}
	
	public float[] getCol(int i) {
		return fMatrix.getCol(i);
	}
	
	/** Gets a feature by its row label, or else by its column label. */
	public float[] getFeature(String label) {
		// Row labels are searched before column labels and the first match wins. A null entry met
		// before a match throws NullPointerException. A label found in neither throws
		// IllegalArgumentException.
		String[] labels = getRowLabels();
		
		for (int i=0; i<labels.length; i++) {
			if (labels[i].equals(label)) {
				return getRow(i);
			}
		}
		labels = getColLabels();
		for (int i=0; i<labels.length; i++) {
			if (labels[i].equals(label)) {
				return getCol(i);
			}
		}
		throw new IllegalArgumentException("Name: "+label+" not found among feature labels");
	}

	/** Mutators
	 */

	public void setName(String aName) {
		fName = aName;
	}
	
	// while on, matrix events are queued until commitMatrixChanges is called
	void setGatherMatrixChanges(boolean aState) {
		fGatherMatrixChanges = aState;
	}
	
	/**
	 * The grouping is stored as given, with no check against the column count.
	 */
	public void setPanels(CGroup aPanels) {
		fPanels = aPanels;
	}
	
	public void setPanels(String aStr) {
		fPanels = new CGroup(aStr);
	}
	
	/**
	 * The array replaces entry 0 without a length check; getFileLine and the row loops expect it
	 * to have one entry per row.
	 */
	public void setRowLabels(String [] aLabels) {
		fStrings.set(0, aLabels);
	}
	
	public void setRowDescs(String[] aDescs) {
		fStrings.set(1, aDescs);
	}
	
	public void setRowLabel(int aRowInd, String aLabel) {
		getRowLabels()[aRowInd] = aLabel;
	}
	
	public void setRowDesc(int aRowInd, String aLabel) {
		getRowDescs()[aRowInd] = aLabel;
	}
	public void setColLabel(int aColInd, String aLabel) {
		getColLabels()[aColInd] = aLabel;
	}
	
	public void setColLabels(String[] aCols) {
		fStrings.set(2, aCols);
	}
	
	public void setColDescs(String[] aDescs) {
		fStrings.set(3, aDescs);
	}
	
	public void setColDesc(int aColInd, String aLabel) {
		getColDescs()[aColInd] = aLabel;
	}
	
	/**
	 * Copies list items in order into the existing column-label array. A longer list throws
	 * ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining labels unchanged.
	 */
	public void setColLabels(List v) {
		ListIterator i = v.listIterator();
		String[] strArr = getColLabels();
		int ind = 0;
		while (i.hasNext()) {
			strArr[ind] = (String)i.next();
			ind++;
		}
	}
	
	/* Listen for events from the Matrix */
	public void matrixChanged(CMatrixEvent e) {
		// Entry point for this dataset's matrix events: they are queued while gathering is on and
		// handled at once otherwise.
		if (fGatherMatrixChanges)
			fMatrixChanges.add(e);
		else
			doMatrixChanged(e);
	}
	
	/**
	 * Replays queued events in arrival order and then empties the queue; it does not turn
	 * gathering off.
	 */
	void commitMatrixChanges() {
		Iterator i = fMatrixChanges.iterator();
		while (i.hasNext()) {
			CMatrixEvent e = (CMatrixEvent)i.next();
			doMatrixChanged(e);
		}
		fMatrixChanges.clear();
	}
	
	/**
	 * Codes other than 0, 1 and 2 are ignored.
	 */
	void doMatrixChanged(CMatrixEvent e) {
		switch (e.getEvent()) {
		case 0:	// transposed
			matrixTransposed(e);
			break;
		case 1:	// rows deleted
			matrixRowsDeleted(e);
			break;
		case 2:	// values changed
			matrixValuesChanged(e);
			break;
		}
	}

	/**
	 * Adjust all fields following the deletion of rows from the feature set.
	 */
	void matrixRowsDeleted(CMatrixEvent e)
	{
		CMJAUtil.debugPrintln("MatrixRowsDeleted called");
		// Params carry a keep-mask over the old rows and the new row count. For example, mask
		// {true, false, true} with count 2 gives labels [l0, l2]. More true entries than the count
		// throws, and fewer leaves trailing nulls and prints the error line.
		boolean[] validRows = (boolean [])e.getParams()[0];
		Integer tmpInt = (Integer)e.getParams()[1];
		int newNumRows = tmpInt.intValue();

		String rowLabels[] = getRowLabels();
		String rowDescs[] = getRowDescs();
		String newLabels[] = new String[newNumRows];
		String newDescs[] = new String[newNumRows];
		int rowInd = 0;
		for (int i = 0; i < validRows.length; i++) {
			if (validRows[i] == true) {
				newLabels[rowInd] = rowLabels[i];
				newDescs[rowInd] = rowDescs[i];
				rowInd++;
			}
		}
		setRowLabels(newLabels);
		setRowDescs(newDescs);
		if (rowInd != newNumRows) {
			System.out.println(
				"*** matrixRowsDeleted error ***"
			);
		}
	}
	
	/**
	 * Adjust fields following an alteration in values.
	 */
	void matrixValuesChanged(CMatrixEvent e)
	{
	}
	
	/**
	 * Adjust all fields following a transposition of the CMatrix.
	 */
	void matrixTransposed(CMatrixEvent e)
	{
		// Rows and columns trade places, so panels are reset over the new column count and the
		// row-string pair (entries 0-1) is swapped with the column-string pair (entries 2-3).
		fPanels = new CGroup(getNumCols());
		CMath.swapEntryBlock(fStrings, 0, 2, 2);
	}

	// Row and column counts, separated by a tab
	public String getFileHeader() {
		// For 3 rows and 5 columns this returns "3", a tab, then "5".
		fBuf.setLength(0);
			fBuf.append(getNumRows());
			fBuf.append(kGctDelim);
			fBuf.append(getNumCols());
		return fBuf.toString();
	}
	
	public String getColLine() {
		fBuf.setLength(0);
		
		// The first two headers stand over each data line's label and description.
		fBuf.append("Name");
		fBuf.append(kGctDelim);
		fBuf.append("Description");
		for (int i = 0; i < getNumCols(); i++) {
			fBuf.append(kGctDelim);
			fBuf.append(getColLabel(i));
		}
		return fBuf.toString();
	}
	/**
	 * Writes the row label, the description and then each value in float text form; a null label
	 * or description is written as the text "null" by StringBuffer.
	 */
	public String getFileLine(int i) {
		fBuf.setLength(0);

		fBuf.append(getRowLabel(i));
		fBuf.append(kGctDelim);
		fBuf.append(getRowDesc(i));
		
		float[] theRow = fMatrix.getRow(i);
		for (int j = 0; j < getNumCols(); j++) {
			fBuf.append(kGctDelim);
			fBuf.append(theRow[j]);
		}
		return fBuf.toString();
	}

	/**
	 * Output order: a "#1.2" line, the counts line, the column header line, then one line per row,
	 * each ended by the platform line separator.
	 */
	public void Save(File aFile)  throws IOException {
		BufferedWriter outFile = new BufferedWriter( new FileWriter(aFile));
		outFile.write("#1.2");
		outFile.newLine();
		outFile.write(getFileHeader());
		outFile.newLine();

		outFile.write(getColLine());
		outFile.newLine();

		float matrix[][] = fMatrix.getData();
		for (int i = 0; i < getNumRows(); i++) {
			outFile.write(getFileLine(i));
			outFile.newLine();
		}
		outFile.close();
	}
	
	public CDataset createRandomSample(IUnaryFunction aSampleFunc) {
		// The new dataset gets fresh null labels and no name; this dataset's labels and name are
		// not carried over.
		CMatrix newMatrix = (CMatrix)aSampleFunc.compute(getMatrix());
		CDataset newDataset = new CDataset(newMatrix, true);
		return newDataset;
	}

	public CDataset createRandomSample() {
		CMatrix newMatrix = CMatrix.createRandomSample(getMatrix());
		CDataset newDataset = new CDataset(newMatrix, true);
		return newDataset;
	}
	
	 public CDataset createRandomColumnSample() {
		CMatrix newMatrix = getMatrix().sampleColumns(null, false);
		CDataset newDataset = new CDataset(newMatrix, true);
		return newDataset;
	}
	
	/**
	 * Goes through the filter pipeline, so the result is a new dataset and this one is unchanged.
	 */
	public CDataset transpose() {
		CFilterParams p = new CFilterParams();
		p.addFilter(CFilterParams.kTranspose);
		return Filter(p);
	}
	
	public CDataset log10() {
		CFilterParams p = new CFilterParams();
		p.addFilter(CFilterParams.kLog10);
		return Filter(p);
	}
	
	/**
	 * Runs the filters in aParams on this dataset and returns their result.
	 */
	public CDataset Filter(CFilterParams aParams) {
		CDataset filteredDataset = null;
		filteredDataset = aParams.applyFilters(this);
		if (filteredDataset == null) {
			// no filter produced a result: return an unfiltered copy
			filteredDataset = deepClone(null);
		}
		return filteredDataset;
	}

	/**
	 * Rank the rows in place.
	 */
	public void specialSortInPlace(int[] aRanks, int[] aCounts) {
		float[][] theData = getData();
		int numCols = getNumCols();
		// The counts become start offsets per rank. For example, counts {2,3,1} give offsets
		// {0,2,5}. Each original row, read from a copy, is then put into the next free slot of its
		// rank, and its label and desc move with it so they stay aligned.
		int[] nextInds = CMath.countsToOffsets(aCounts);
		// Only the outer array is copied, so row arrays are moved by reference, not duplicated.
		float[][] oldRows = theData.clone();
		String[] oldLabels = getRowLabels().clone();
		String[] oldDescs = getRowDescs().clone();
		// For the placement to work, each rank r must appear exactly aCounts[r] times and the
		// counts must add up to the row count; otherwise slots overlap or run past the end.
		for (int i = 0; i < aRanks.length; i++) {
			int ind = nextInds[aRanks[i]];
			theData[ind] = oldRows[i];
			setRowLabel(ind, oldLabels[i]);
			setRowDesc(ind, oldDescs[i]);
			nextInds[aRanks[i]]++;
		}
		matrixValuesChanged(null);
	}
	
	/**
	 * Swaps only labels and descriptions; matrix rows are left in place.
	 */
	void swapRowLabels(int i, int j) {
		String tmpStr = getRowLabel(i);
		setRowLabel(i, getRowLabel(j));
		setRowLabel(j, tmpStr);
		tmpStr = getRowDesc(i);
		setRowDesc(i, getRowDesc(j));
		setRowDesc(j, tmpStr);
	}

	/**
	 * Holds a derived dataset and a pair index array: entries 2n and 2n+1 are the source columns
	 * behind new column n.
	 */
	static class CRatioReturn implements Serializable {
		public CDataset fDataset;
		public int[] fInds;
		
		public CRatioReturn (CDataset d, int[] aInds) {
			fDataset = d;
			fInds = aInds;
		}
		
		public final CDataset getDataset () {
			return fDataset;
		}
	}
	
	/**
	 * Builds a dataset of pairwise ratios of the top features,
	 * clamped to the range [0.1, 10].
	 */
	static CRatioReturn createRatioDataset(
		CDataset aTrnDataset,
		int aTopFeatures, 
		IFeatureSelectorAlg aFsAlg) {
		// Takes the chosen top feature columns and makes one new column for each pair i<j. For n
		// features that is n(n-1)/2 columns; 4 features give 6, in the order (0,1), (0,2), (0,3),
		// (1,2), (1,3), (2,3). Row labels and descriptions are copied from the training dataset.
		int[] fInds = aFsAlg.getFeatureSet(aTopFeatures).getFeatureInds();
		int newInd = 0;
		CGroup aRows = new CGroup(aTrnDataset.getNumRows());
		CDataset newDataset =
			new CDataset(aTrnDataset.getNumRows(),
					fInds.length * (fInds.length - 1) / 2);
		String lTrn[] = aTrnDataset.getRowLabels();
		String lNew[] = newDataset.getRowLabels();
		System.arraycopy(lTrn, 0, lNew, 0, lTrn.length);
		String dTrn[] = aTrnDataset.getRowDescs();
		String dNew[] = newDataset.getRowDescs();
		System.arraycopy(dTrn, 0, dNew, 0, dTrn.length);
		String lTrnCols[] = aTrnDataset.getColLabels();
		String lNewCols[] = newDataset.getColLabels();
		float[][] trnData = aTrnDataset.getData();
		float[][] newData = newDataset.getData();
		int newInds[] = new int[2 * lNewCols.length];
		for (int i = 0; i < fInds.length; i++) {
			for (int j = i+1; j < fInds.length; j++) {
				CGroup.Iterator ii = aRows.begin();
				while (ii.hasNext()) {
					int k = ii.nextInd();
					float newVal = trnData[k][fInds[i]] / trnData[k][fInds[j]];
					// Clamping keeps ratios within [0.1, 10]. Division by zero gives infinity,
					// which becomes 10, and negatives become 0.1. A 0/0 result is NaN, fails both
					// tests and stays NaN.
					if (newVal > 10) {
						newVal = 10;
					}
					if (newVal < 0.1) {
						newVal = (float)0.1;
					}
					newData[k][newInd] = newVal;
				}
				lNewCols[newInd] = lTrnCols[fInds[i]] + "/" + lTrnCols[fInds[j]];
				newInds[2*newInd] = fInds[i];
				newInds[2*newInd + 1] = fInds[j];
				newInd++;
			}
		}
		return new CRatioReturn(newDataset, newInds);
	}

	static CRatioReturn createRankDataset(CDataset aTrnDataset,
			int aTopFeatures, IFeatureSelectorAlg aFsAlg) {
		// Same pairing as createRatioDataset, but each value is 1 when the first feature is
		// strictly greater and 0 otherwise, so ties and NaN comparisons give 0.
		int[] fInds = aFsAlg.getFeatureSet(aTopFeatures).getFeatureInds();
		int newInd = 0;
		CGroup aRows = new CGroup(aTrnDataset.getNumRows());
		CDataset newDataset =
			new CDataset(aTrnDataset.getNumRows(),
					fInds.length * (fInds.length - 1) / 2);
		String lTrn[] = aTrnDataset.getRowLabels();
		String lNew[] = newDataset.getRowLabels();
		System.arraycopy(lTrn, 0, lNew, 0, lTrn.length);
		String dTrn[] = aTrnDataset.getRowDescs();
		String dNew[] = newDataset.getRowDescs();
		System.arraycopy(dTrn, 0, dNew, 0, dTrn.length);
		String lTrnCols[] = aTrnDataset.getColLabels();
		String lNewCols[] = newDataset.getColLabels();
		float[][] trnData = aTrnDataset.getData();
		float[][] newData = newDataset.getData();
		int newInds[] = new int[2 * lNewCols.length];
		for (int i = 0; i < fInds.length; i++) {
			for (int j = i+1; j < fInds.length; j++) {
				CGroup.Iterator ii = aRows.begin();
				while (ii.hasNext()) {
					int k = ii.nextInd();
					float newVal;
					if (trnData[k][fInds[i]] > trnData[k][fInds[j]]) { 
						newVal = 1;
					}
					else {
						newVal = 0;
					}
					newData[k][newInd] = newVal;
				}
				lNewCols[newInd] = lTrnCols[fInds[i]] + " > " + lTrnCols[fInds[j]];
				newInds[2*newInd] = fInds[i];
				newInds[2*newInd + 1] = fInds[j];
				newInd++;
			}
		}
		return new CRatioReturn(newDataset, newInds);
	}
	
	/**
	 * Each case builds a six-value vector, marks some entries NaN and checks the printed group of
	 * present indices against the expected text. For example, missing 1, 4 and 5 must print
	 * "0,2-3".
	 */
	public static void test() {
		// Case for no missing values
		float[] vec = new float[6];
		CMissingDataVector mdVec = new CMissingDataVector(vec);
		CGroup g = mdVec.getValueSet();
		String s = g.toString();
		CMJAUtil.reportVerbose("Test Case of no missing values: " +  s);
		CMJAUtil.report(s.equals("0-5"), "CMissingDataVector Test 0");
		// Case for all missing values
		float[] vec1 = new float[6];
		vec1[0] = Float.NaN;
		vec1[1] = Float.NaN;
		vec1[2] = Float.NaN;
		vec1[3] = Float.NaN;
		vec1[4] = Float.NaN;
		vec1[5] = Float.NaN;
		CMissingDataVector mdVec1 = new CMissingDataVector(vec1);
		CGroup g1 = mdVec1.getValueSet();
		String s1 = g1.toString();
		CMJAUtil.reportVerbose("Test Case of all missing values: " +  s1);
		CMJAUtil.report(s1.equals(""), "CMissingDataVector Test 1");
		// Case of missing [0], [5]
		float[] vec2 = new float[6];
		vec2[0] = Float.NaN;
		vec2[5] = Float.NaN;
		CMissingDataVector mdVec2 = new CMissingDataVector(vec2);
		CGroup g2 = mdVec2.getValueSet();
		String s2 = g2.toString();
		CMJAUtil.reportVerbose("Test Case of missing  [0], [5]: " +  s2);
		CMJAUtil.report(s2.equals("1-4"), "CMissingDataVector Test 2");
		// Case of missing [1], [2], [3], [4]
		float[] vec3 = new float[6];
		vec3[1] = Float.NaN;
		vec3[2] = Float.NaN;
		vec3[3] = Float.NaN;
		vec3[4] = Float.NaN;
		CMissingDataVector mdVec3 = new CMissingDataVector(vec3);
		CGroup g3 = mdVec3.getValueSet();
		String s3 = g3.toString();
		CMJAUtil.reportVerbose("Test Case of missing  [1], [2], [3], [4]: " +  s3);
		CMJAUtil.report(s3.equals("0,5"), "CMissingDataVector Test 3");
		// Case of missing [1], [4], [5]
		float[] vec4 = new float[6];
		vec4[1] = Float.NaN;
		vec4[4] = Float.NaN;
		vec4[5] = Float.NaN;
		CMissingDataVector mdVec4 = new CMissingDataVector(vec4);
		CGroup g4 = mdVec4.getValueSet();
		String s4 = g4.toString();
		CMJAUtil.reportVerbose("Test Case of missing  [1], [4], [5]: " +  s4);
		CMJAUtil.report(s4.equals("0,2-3"), "CMissingDataVector Test 4");
	}
	
	/**
	 * Selects one dataset and one class assignment.
	 */
	public static class DatasetSelectorPanel extends JPanel implements ChangeListener {
		JLabel lDataset = CMJAUI.createLabel("Dataset", "Dataset to operate on");
		JComboBox cbDatasets;
		JLabel lDatasetInfo = CMJAUI.createLabel(CDataset.getDefaultInfo());
		JLabel lMismatch = CMJAUI.createLabel("");
		JLabel classLabel = CMJAUI.createLabel("Class Vector", "Vector describing class memberships for the dataset.");
		JComboBox cbClassVectors;
		JLabel lCAInfo = CMJAUI.createLabel(CClassAssignments.getDefaultInfo());
		ICallback fCallback;
		
		/**
		 * Grid layout: row 0 has the dataset label and combo, row 1 the dataset info across three
		 * cells, row 2 the class label and combo, and row 3 the class info beside the red mismatch
		 * warning.
		 */
		public DatasetSelectorPanel(ICallback aCallback) {
			setLayout(new GridBagLayout());
			cbDatasets = CGlobals.getObjectManager().createChoices(0);
			cbClassVectors = CGlobals.getObjectManager().createChoices(1);
			
			add(lDataset,
				new GBCWrapper(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0, 3, 0, 0), 0, 0));
			add(cbDatasets,
				new GBCWrapper(1, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 3), 0, 0));
			add(lDatasetInfo,
				new GBCWrapper(0, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(5, 25, 0, 15), 0, 0));
			add(classLabel,
				new GBCWrapper(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(5, 3, 0, 0), 0, 0));
			add(cbClassVectors,
				new GBCWrapper(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 3), 0, 0));
			add(lCAInfo,
				new GBCWrapper(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(5, 25, 0, 0), 0, 0));
			add(lMismatch,
				new GBCWrapper(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));
			CDatasetItemListener il =
				new CDatasetItemListener(cbDatasets, cbClassVectors);
			il.addListener(this);
			lMismatch.setFont(CMJAUI.boldLabelFont);
			lMismatch.setForeground(Color.red);
			cbDatasets.getPreferredSize();
			fCallback = aCallback;
		}
		
		public CDataset getSelectedDataset() {
			// The dataset combo's items are cast to CDataset, so it is expected to hold only
			// datasets.
			return (CDataset)cbDatasets.getSelectedItem();
		}
		
		public CClassAssignments getSelectedAssignments() {
			return (CClassAssignments)cbClassVectors.getSelectedItem();
		}
		
		/**
		 * Shows the warning and reports code 5; doMatch clears the text and tooltip and reports
		 * code 4.
		 */
		void doMismatch() {
			lMismatch.setText("MISMATCHED DATASET");
			lMismatch.setToolTipText("The number of datapoints in the dataset must equal the number of datapoints in the class vector.");
			fCallback.doCallback(new Integer(5));
		}
		
		void doMatch() {
			lMismatch.setText("");
			lMismatch.setToolTipText(null);
			fCallback.doCallback(new Integer(4));
		}
		
		public void stateChanged(ChangeEvent e) {
			// Change events of any other type are ignored.
			if (e instanceof CDatasetItemListener.CDatasetChangedEvent) {
				CDatasetItemListener.CDatasetChangedEvent dce =
					(CDatasetItemListener.CDatasetChangedEvent)e;
				switch (dce.getChange()) {
				case 0:	// dataset cleared
					lDatasetInfo.setText(getDefaultInfo());
					fCallback.doCallback(new Integer(6));
					break;
				case 1:	// dataset selected
					CDataset d = dce.getDataset();
					lDatasetInfo.setText(d.getInfo());
					fCallback.doCallback(new Integer(7));
					break;
				case 2:	// class assignments cleared
					lCAInfo.setText(CClassAssignments.getDefaultInfo());
					fCallback.doCallback(new Integer(6));
					break;
				case 3:	// class assignments selected
					CClassAssignments ca = dce.getClassAssignments();
					lCAInfo.setText(ca.getInfo());
					fCallback.doCallback(new Integer(7));
					break;
				case 4:
					doMatch();
					break;
				case 5:
					doMismatch();
					break;
				}
			}
		}
	}
	
	public JPanel createSummaryPanel() {
		return new SummaryPanel(this);
	}
	
	
	
	/**
	 * Shows name, location and size as read once at construction; the labels are not refreshed if
	 * the dataset changes later.
	 */
	static class SummaryPanel extends JPanel {
		JLabel lName = CMJAUI.createLabel("Name:");
		JLabel lUrl = CMJAUI.createLabel("Location:");
		JLabel rowLabel = CMJAUI.createLabel("Rows x Cols:");
		JLabel panelLabel = CMJAUI.createLabel("Panels:");
		JLabel colsIncludedLabel = CMJAUI.createLabel("Columns to include:");
		JLabel lNameStr;
		JLabel lUrlStr;
		JLabel rowLabelValue;
		JLabel colLabelValue;
		JLabel panelLabelValue;
		JLabel colsIncludedLabelValue;
		
		JButton bSave = CMJAUI.createButton("Export Dataset...");
		JButton bDisplayData = CMJAUI.createButton("Display Data (color scaled by row) ...");
		JButton bAbsDisplayData = CMJAUI.createButton("Display Data (color scaled globally) ...");
		JButton bCorrelation = CMJAUI.createButton("Correlation...");
		CDataset fDataset;
		
		public SummaryPanel(CDataset aDataset) {
			super();
			fDataset = aDataset;
			lNameStr = CMJAUI.createLabel(aDataset.getName());
			lUrlStr = CMJAUI.createLabel(aDataset.getUrlStr());
			rowLabelValue = CMJAUI.createLabel(
				new StringBuffer().append(
					Integer.toString(aDataset.getNumRows()))
						.append(" x ")
						.append(Integer.toString(aDataset.getNumCols())).toString());
			panelLabelValue = CMJAUI.createLabel(Integer.toString(
				aDataset.getPanels().getNumGroups()));
			colsIncludedLabelValue = CMJAUI.createLabel(
				aDataset.getPanels().toString());
			createHeaderPanel();
		}
		
		/**
		 * Builds a square dataset of cosine similarity between every pair of rows, with 1 on the
		 * diagonal. Each pair is computed once and mirrored, so 3 rows need only (0,1), (0,2) and
		 * (1,2). Both axes take the row labels.
		 */
		public void showCorrelation() {
			int numRows = fDataset.getNumRows();
			CDataset newDataset = new CDataset(numRows, numRows);
			newDataset.setName(fDataset.getName() + "_correlation");
			float[][] theData = newDataset.getData();
			for (int i = 0; i < numRows; i++) {
				theData[i][i] = 1;
				newDataset.setRowLabel(i, fDataset.getRowLabel(i));
				newDataset.setColLabel(i, fDataset.getRowLabel(i));
				float[] d1 = fDataset.getRow(i);
				for (int j = i + 1; j < numRows; j++) {
					float d2[] = fDataset.getRow(j);
					theData[i][j] = CVector.cosineSimilarity(d1, d2);
					theData[j][i] = theData[i][j];
				}
			}
			UIGlobals.showDataset(newDataset, ColorRelationship.RELATIVE);
		}
		public void showColorMatrix(ColorRelationship scheme) {
			UIGlobals.showDataset(fDataset, scheme);
		}

		/**
		 * The panel itself serves as the header. Label and value pairs fill grid rows 0-2, and
		 * four buttons each span two cells in rows 3-6.
		 */
		void createHeaderPanel() {
			JPanel headerPanel = this;
			Border eb = BorderFactory.createEtchedBorder(
				this.getBackground().brighter(),
				this.getBackground().darker());
			headerPanel.setBorder(eb);
			headerPanel.setLayout(new GridBagLayout());
			lNameStr.setFont(CMJAUI.boldLabelFont);
			headerPanel.add(lName,
				new GBCWrapper(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(10, 10, 0, 0), 0, 0));
			headerPanel.add(lNameStr, 
				new GBCWrapper(1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(10, 5, 0, 10), 0, 0));
			headerPanel.add(lUrl,
				new GBCWrapper(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			headerPanel.add(lUrlStr,
				new GBCWrapper(1, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 0, 10), 0, 0));
			headerPanel.add(rowLabel,
				new GBCWrapper(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			headerPanel.add(rowLabelValue,
				new GBCWrapper(1, 2, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 0, 10), 0, 0));
			headerPanel.add(bSave,
				new GBCWrapper(0, 3, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			headerPanel.add(bDisplayData,
				new GBCWrapper(0, 4, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			headerPanel.add(bAbsDisplayData,
				new GBCWrapper(0, 5, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			headerPanel.add(bCorrelation,
				new GBCWrapper(0, 6, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(5, 10, 0, 0), 0, 0));
			// One listener serves all four buttons and picks the action by event source. Export
			// happens only when a main frame is available.
			ActionListener al = new AbstractActionListener() {
				protected void doAction(ActionEvent e) throws Exception {
					Object object = e.getSource();
					if (object == bSave) {
						UIMainFrame mf = CGlobals.getObjectManager().getUIMainFrame();
						if (mf != null)
							mf.exportDataset(fDataset);
					}
					else if (object == bDisplayData)
						showColorMatrix(ColorRelationship.RELATIVE);
					else if (object == bAbsDisplayData)
						showColorMatrix(ColorRelationship.ABSOLUTE);
					else if (object == bCorrelation)
						showCorrelation();
				}
			};
			bSave.addActionListener(al);
			bDisplayData.addActionListener(al);
			bAbsDisplayData.addActionListener(al);
			bCorrelation.addActionListener(al);
		}

	}
	
}
