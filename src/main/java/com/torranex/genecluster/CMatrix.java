package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Dense float matrix (rows x columns) behind every CDataset. The filters change it in place and
 * tell its IMatrixListeners: event 0 transposed, 1 rows deleted, 2 values changed. In every filter
 * aCols picks the columns to work on (null means all), and aUpdate false leaves this matrix as it
 * is and only computes the result.
 */
public class CMatrix implements Serializable {
	/**
	 * Fixed so matrices saved earlier still deserialize.
	 */
	static final long serialVersionUID = 6912330418816530361L;

	int fNumRows;
	int fNumCols;
	float[][] fData;
	/**
	 * Listeners are not saved; readObject creates a new list, since field initializers do not run
	 * on deserialization.
	 */
	transient List fListeners = CMJAUtil.createList();

	/**
	 * The sample methods of the random-data loop: each takes a CMatrix and returns a new random
	 * CMatrix of the same shape.
	 */
	public static final IUnaryFunction[] kSampleFuncs = {
		new IUnaryFunction() {
			public Object compute(Object aMatrix) { return createRandomSample((CMatrix)aMatrix); }
			public String getAbbr() { return "perm"; }
			public String toString() { return "Permute each column"; }
		},
		new IUnaryFunction() {
			// Passing false leaves the source matrix unchanged and returns the bootstrap copy.
			public Object compute(Object aMatrix) { return ((CMatrix)aMatrix).sampleColumns(null, false); }
			public String getAbbr() { return "boot"; }
			public String toString() { return "Bootstrap columns"; }
		}
	};

	public CMatrix(int aNumRows, int aNumCols) {
		fNumRows = aNumRows;
		fNumCols = aNumCols;
		fData = new float[aNumRows][aNumCols];
	}

	/**
	 * Deep copy of the columns in aCols, packed in group order.
	 */
	public CMatrix(CMatrix aSrc, CGroup aCols) {
		this(aSrc.fNumRows, aCols.getNumItems());
		int[] cols = aCols.getInds();
		for (int i = 0; i < fNumRows; i++)
			for (int j = 0; j < cols.length; j++)
				fData[i][j] = aSrc.fData[i][cols[j]];
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		System.out.println("Deserializing: " + getClass());
		in.defaultReadObject();
		// The default read leaves this transient list null.
		fListeners = CMJAUtil.createList();
	}

	/**
	 * Deep copy of the rows in aRows, in group order.
	 */
	public static CMatrix subsetByRows(CMatrix aSrc, CGroup aRows) {
		int[] rows = aRows.getInds();
		CMatrix m = new CMatrix(rows.length, aSrc.fNumCols);
		for (int i = 0; i < rows.length; i++)
			m.setRow(i, aSrc.fData[rows[i]]);
		return m;
	}

	/**
	 * A new matrix in which each column holds the values of aSrc's column, permuted over the rows
	 * independently of the other columns.
	 */
	public static CMatrix createRandomSample(CMatrix aSrc) {
		CMatrix m = new CMatrix(aSrc.fNumRows, aSrc.fNumCols);
		// The same array is permuted again for each column, so it stays a permutation of the rows.
		int[] rows = CVector.seq(aSrc.fNumRows);
		for (int j = 0; j < aSrc.fNumCols; j++) {
			CMath.permuteInPlace(rows);
			for (int i = 0; i < rows.length; i++)
				m.fData[i][j] = aSrc.fData[rows[i]][j];
		}
		return m;
	}

	public int getNumRows() { return fNumRows; }

	public int getNumCols() { return fNumCols; }

	/**
	 * The live array; writes to it change this matrix.
	 */
	public float[][] getData() { return fData; }

	/**
	 * The live row.
	 */
	public float[] getRow(int i) { return fData[i]; }

	/**
	 * Copies aRow into row i.
	 */
	public void setRow(int i, float[] aRow) { System.arraycopy(aRow, 0, fData[i], 0, fNumCols); }

	/**
	 * A new array with the values of column j.
	 */
	public float[] getCol(int j) {
		float[] col = new float[fNumRows];
		for (int i = 0; i < fNumRows; i++) col[i] = fData[i][j];
		return col;
	}

	/**
	 * A view of row i: changes through the vector change this matrix.
	 */
	public CVector getRowVec(int i) { return new CVector(fData[i], false); }

	public void clear() {
		for (int i = 0; i < fNumRows; i++) Arrays.fill(fData[i], 0f);
	}

	/**
	 * The values of row i, tab separated.
	 */
	public String getFileLine(int i) {
		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < fNumCols; j++) {
			if (j > 0) buf.append('\t');
			buf.append(fData[i][j]);
		}
		return buf.toString();
	}

	/**
	 * Sum over the columns of the unbiased variance of each column.
	 */
	public float getTotalVariance() {
		float total = 0;
		for (int j = 0; j < fNumCols; j++) total += CVector.getVar(getCol(j));
		return total;
	}

	public void swapRowBlock(int aSrcInd, int aDstInd, int aSize) {
		CMath.swapBlock(fData, aSrcInd, aDstInd, aSize);
	}

	public void addMatrixListener(IMatrixListener aListener) {
		fListeners.add(aListener);
	}

	private void fireMatrixChanged(int aEventType, Object[] aParams) {
		CMatrixEvent e = new CMatrixEvent(aEventType, aParams);
		// Listeners run in the order they were added, on the calling thread.
		for (int i = 0; i < fListeners.size(); i++)
			((IMatrixListener)fListeners.get(i)).matrixChanged(e);
	}

	private CGroup getCols(CGroup aCols) {
		// A new group of every column, so later calls see no changes from earlier ones.
		return aCols == null ? new CGroup(fNumCols) : aCols;
	}

	/**
	 * Smallest value in the columns of aCols over all rows.
	 */
	private float getMinValue(CGroup aCols) {
		float min = Float.POSITIVE_INFINITY;
		// Positive infinity when there are no rows.
		for (int i = 0; i < fNumRows; i++) min = Math.min(min, CVector.getMinValue(fData[i], aCols));
		return min;
	}

	/**
	 * Clips values below aMin to aMin and above aMax to aMax.
	 */
	public void setThresholds(float aMin, float aMax, CGroup aCols, boolean aUpdate) {
		// Not updating means no effect, since there is no result to return.
		if (!aUpdate) return;
		int[] cols = getCols(aCols).getInds();
		for (int i = 0; i < fNumRows; i++)
			for (int j = 0; j < cols.length; j++)
				fData[i][cols[j]] = Math.min(aMax, Math.max(aMin, fData[i][cols[j]]));
		fireMatrixChanged(2, null);
	}

	/**
	 * Sets the mean and variance of each row over aCols with CVector.setRowNormalization and
	 * returns each row's shift and scale.
	 */
	public CNormParams normalizeRows(float aMean, float aVar, CGroup aCols, boolean aUpdate) {
		CGroup cols = getCols(aCols);
		CNormParams params = new CNormParams();
		params.fRowParams = new CVector.CNormParams[fNumRows];
		for (int i = 0; i < fNumRows; i++)
			params.fRowParams[i] = new CVector(fData[i], !aUpdate).setRowNormalization(aMean, aVar, cols);
		if (aUpdate) fireMatrixChanged(2, null);
		return params;
	}

	/**
	 * Transposes the whole matrix in place (aCols is not used) and returns the new row count.
	 */
	public int Transpose(CGroup aCols, boolean aUpdate) {
		// Without updating, returns the row count a transpose would give.
		if (!aUpdate) return fNumCols;
		float[][] t = new float[fNumCols][fNumRows];
		for (int i = 0; i < fNumRows; i++)
			for (int j = 0; j < fNumCols; j++) t[j][i] = fData[i][j];
		fData = t;
		// The old row count must move to fNumCols before fNumRows is changed.
		fNumCols = fNumRows;
		fNumRows = t.length;
		fireMatrixChanged(CMatrixEvent.kClearMatrix, null);
		return fNumRows;
	}

	/**
	 * Bootstrap: each column in aCols gets a copy of a column drawn with replacement from aCols.
	 * Returns this matrix when updating, otherwise a new matrix.
	 */
	public CMatrix sampleColumns(CGroup aCols, boolean aUpdate) {
		int[] cols = getCols(aCols).getInds();
		// Starts as a full copy, so columns outside aCols keep their own values.
		CMatrix m = new CMatrix(this, new CGroup(fNumCols));
		for (int j = 0; j < cols.length; j++) {
			// Source columns are drawn only from aCols.
			int k = cols[CMath.getRandomInt(0, cols.length)];
			for (int i = 0; i < fNumRows; i++) m.fData[i][cols[j]] = fData[i][k];
		}
		if (!aUpdate) return m;
		// Rows fetched before this call still point at the old arrays.
		fData = m.fData;
		fireMatrixChanged(2, null);
		return this;
	}

	/**
	 * Adds to every value the amount that moves the smallest value in aCols to aMin.
	 */
	public void shiftGlobalMin(float aMin, CGroup aCols, boolean aUpdate) {
		if (!aUpdate) return;
		CGroup cols = getCols(aCols);
		// If the smallest value is -2 and aMin is 1, every value in aCols gains 3. Other columns
		// are unchanged.
		float shift = aMin - getMinValue(cols);
		int[] inds = cols.getInds();
		for (int i = 0; i < fNumRows; i++)
			for (int j = 0; j < inds.length; j++) fData[i][inds[j]] += shift;
		fireMatrixChanged(2, null);
	}

	/**
	 * Adds to each row the amount that moves its smallest value to aMin.
	 */
	public void shiftRowMin(float aMin, CGroup aCols, boolean aUpdate) {
		if (!aUpdate) return;
		CGroup cols = getCols(aCols);
		int[] inds = cols.getInds();
		for (int i = 0; i < fNumRows; i++) {
			// Each row gets its own shift, taken from its own minimum over aCols.
			float shift = aMin - CVector.getMinValue(fData[i], cols);
			for (int j = 0; j < inds.length; j++) fData[i][inds[j]] += shift;
		}
		fireMatrixChanged(2, null);
	}

	/**
	 * Divides every value by the smallest value in aCols.
	 */
	public void ScaleMin(CGroup aCols, boolean aUpdate) {
		if (!aUpdate) return;
		CGroup cols = getCols(aCols);
		// With a minimum of 2, the value 10 becomes 5.
		float min = getMinValue(cols);
		int[] inds = cols.getInds();
		for (int i = 0; i < fNumRows; i++)
			for (int j = 0; j < inds.length; j++) fData[i][inds[j]] /= min;
		fireMatrixChanged(2, null);
	}

	public void log10(CGroup aCols, boolean aUpdate) {
		if (!aUpdate) return;
		int[] cols = getCols(aCols).getInds();
		for (int i = 0; i < fNumRows; i++)
			for (int j = 0; j < cols.length; j++) fData[i][cols[j]] = (float)Math.log10(fData[i][cols[j]]);
		fireMatrixChanged(2, null);
	}

	/**
	 * Variation filter: keeps a row if max/min >= aMinFold and max-min >= aMinDiff, where max and
	 * min are taken over aCols after leaving out the aNumHigh highest and aNumLow lowest values.
	 * Returns the kept rows; deletes the others when updating.
	 */
	public CGroup excludeRows(float aNumLow, float aNumHigh, float aMinFold, float aMinDiff,
			CGroup aCols, boolean aUpdate) {
		int[] cols = getCols(aCols).getInds();
		float[] vals = new float[cols.length];
		boolean[] validRows = new boolean[fNumRows];
		for (int i = 0; i < fNumRows; i++) {
			// Copied out, because the sort reorders vals.
			for (int j = 0; j < cols.length; j++) vals[j] = fData[i][cols[j]];
			Arrays.sort(vals);
			// For sorted [1,2,4,8,16] with aNumLow 1 and aNumHigh 1, min is 2 and max is 8. That
			// gives fold 4 and difference 6. The counts are truncated to int, and their sum must
			// be less than the column count.
			float min = vals[(int)aNumLow];
			float max = vals[cols.length - 1 - (int)aNumHigh];
			// NaN sorts last in float arrays, and a NaN max or min fails both tests, so the row is
			// dropped.
			validRows[i] = max / min >= aMinFold && max - min >= aMinDiff;
		}
		return deleteRows(validRows, aUpdate);
	}

	/**
	 * Frequency variant of the variation filter: keeps a row if at least aNum of its values in aCols
	 * are >= aMinFold times the row minimum and >= aMinDiff above it. Returns the kept rows; deletes
	 * the others when updating.
	 */
	public CGroup bmsExcludeRows(float aNum, float aMinFold, float aMinDiff, CGroup aCols,
			boolean aUpdate) {
		CGroup cols = getCols(aCols);
		int[] inds = cols.getInds();
		boolean[] validRows = new boolean[fNumRows];
		for (int i = 0; i < fNumRows; i++) {
			float min = CVector.getMinValue(fData[i], cols);
			int count = 0;
			for (int j = 0; j < inds.length; j++)
				if (fData[i][inds[j]] / min >= aMinFold && fData[i][inds[j]] - min >= aMinDiff) count++;
			validRows[i] = count >= aNum;
		}
		return deleteRows(validRows, aUpdate);
	}

	/**
	 * Returns the group of valid rows; when updating, keeps only those rows and fires event 1 with
	 * {validRows, new row count}.
	 */
	private CGroup deleteRows(boolean[] aValidRows, boolean aUpdate) {
		int[] kept = new int[fNumRows];
		int numKept = 0;
		for (int i = 0; i < fNumRows; i++)
			if (aValidRows[i]) kept[numKept++] = i;
		// Original indices of the kept rows, ascending, whether or not the matrix is updated.
		kept = Arrays.copyOf(kept, numKept);
		if (aUpdate) {
			float[][] newData = new float[numKept][];
			// Kept rows reuse their arrays rather than copies.
			for (int i = 0; i < numKept; i++) newData[i] = fData[kept[i]];
			fData = newData;
			fNumRows = numKept;
			// Listeners get the validity mask over the old rows and the new row count.
			fireMatrixChanged(1, new Object[] { aValidRows, Integer.valueOf(numKept) });
		}
		return new CGroup(kept);
	}

	/**
	 * The shift and scale normalizeRows applied to each row.
	 */
	static class CNormParams implements Serializable {
		CVector.CNormParams[] fRowParams;
	}
}
