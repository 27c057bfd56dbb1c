/*
 * Writes a dataset as tab-separated text. The header holds "UNIQID", "NAME" and the column labels,
 * then each row gives its label, description and values. doRun writes one line at a time,
 * notifying listeners and checking the thread run state after each data row. An IOException is
 * shown in an error dialog and rethrown as EThreadStopped.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

class CStanWriter extends CRunnableAlgImp
							implements Serializable {

	long fBytesWritten = 0;
	long fTotalBytes;
	int			fNumRows;
	int			fCurRow = 0;
	File		fFile;
	CDataset	fDataset;
	StringBuffer	fBuf = new StringBuffer(4*1024);
	
	void Init(CDataset		d,
					File	aFile) {
		fDataset = d;
		fFile = aFile;
		// Progress divides lines written by rows + 3; with 7 rows the finished writer reports 8 /
		// 10 = 0.8.
		fNumRows = fDataset.getNumRows() + 3;
		// A null file is rejected only after the dataset has already been queried.
		if (fFile == null)
			throw new NullPointerException("CGctWriter constructor");
		// Rough size estimate of 10 characters per value, 30 per row and 15 per column;
		// getPercentComplete1 divides the counted characters by it.
		fTotalBytes =
 			fDataset.getNumRows() * fDataset.getNumCols() * 10 +
 			fDataset.getNumRows() * 30 +
 			fDataset.getNumCols() * 15;
	}

	CStanWriter(CDataset	d, File aFile) {
		Init(d, aFile);
	}

	CStanWriter(CDataset	d, String aFn) {
		fFile = new File(aFn);
		Init(d, fFile);
	}
	
	public double getPercentComplete1() {
		return (double)fBytesWritten / fTotalBytes;
	}

	public double getPercentComplete() {
		return (double)fCurRow / fNumRows;
	}

	public String getDimensionLine(int	aRows,
							int	aCols) {
		fBuf.setLength(0);
		fBuf.append(aRows);
		return fBuf.toString();
	}

	/**
	 * Needs at least one column, since label 0 is appended before the loop.
	 */
	public String getColLine() {
		fBuf.setLength(0);
		fBuf.append("UNIQID\tNAME\t");
		fBuf.append(fDataset.getColLabel(0));
		for (int i = 1; i < fDataset.getNumCols(); i++) {
			fBuf.append('\t');
			fBuf.append(fDataset.getColLabel(i));
		}
		return fBuf.toString();
	}

	public String getDataLine(int i) {
		fBuf.setLength(0);
		fBuf.append(fDataset.getRowLabel(i));
		fBuf.append('\t');
		fBuf.append(fDataset.getRowDesc(i));
		int numCols = fDataset.getNumCols();
		// Values go through StringBuffer.append(float), which uses Float.toString formatting.
		float[] theRow = fDataset.getMatrix().getRow(i);
		for (int j = 0; j < numCols; j++) {
			fBuf.append('\t');
			fBuf.append(theRow[j]);
		}
		return fBuf.toString();
	}
	
	public void doRun() throws Exception {
		try {
			BufferedWriter	outFile = 
				new BufferedWriter( new FileWriter(fFile));
			int numRows = fDataset.getNumRows();
			int numCols = fDataset.getNumCols();
			fBytesWritten = 0;
			String outStr;
			outStr = getColLine(); outFile.write(outStr); outFile.newLine();
			// Counts the line's characters plus one for the line break, feeding
			// getPercentComplete1.
			fBytesWritten += outStr.length() + 1;
			fCurRow = 1;
			notifyListeners(1);
			for (int i = 0; i < numRows; i++) {
				outStr = getDataLine(i); outFile.write(outStr); outFile.newLine();
				fBytesWritten += outStr.length() + 1;
				fCurRow++;
				notifyListeners(1);
				CThreads.checkRunState();
				Thread.yield();
			}
			outFile.close();
		
		} catch (IOException ex) {
			String	msg = "File " + fFile +
							  "not written due to error.\n" +
										ex.getMessage();
			CMJAUI.showError(null, msg);
			throw (new EThreadStopped(msg));
		}
	}
}
