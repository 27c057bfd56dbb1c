/*
 * Writes a dataset to a tab-separated ".res" text file as a background task with progress
 * reporting. Init records the dataset and target file and estimates a total size. doRun writes
 * three header lines (column labels, a blank line, the row count), then one line per row, built by
 * getColLine, getDimensionLine and getDataLine. All three builders reuse the single fBuf, so each
 * returned string must be used before the next call. Progress is counted in lines, and the run
 * state is checked after every data row so the task can be stopped between rows.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class CWicgrWriter extends CRunnableAlgImp implements Serializable  {
	/**
	 * fBytesWritten counts characters written so far plus one per newline; fTotalBytes is only a
	 * rough estimate and is used only by getPercentComplete1.
	 */
	long	fBytesWritten = 0, fTotalBytes;
	int		fNumRows, fCurRow = 0;
	File	fFile;
	CDataset	fDataset;
	StringBuffer fBuf = new StringBuffer(1024*4);
	
	void Init(CDataset d, File aFile) {
		setGeneralLabel("Writing .res file");
		setSpecificLabel(aFile.getName());
		fDataset = d;
		fFile = aFile;
		// The three header lines count as rows, so progress reaches 1.0 only after every data row
		// is written.
		fNumRows = fDataset.getNumRows()+3;
		if (fFile == null) throw new NullPointerException("CGctWriter constructor");
		// Size guess, for example 100 rows and 10 columns: 100*10*5*2 + 100*30 + 10*15 = 13150.
		fTotalBytes = fDataset.getNumRows() * fDataset.getNumCols() * 5 * 2 + // even bytes guess
		       fDataset.getNumRows() * 30 +
		       fDataset.getNumCols() * 15;
	}
	public CWicgrWriter(CDataset d, File aFile) {
		Init(d, aFile);
	}
	public CWicgrWriter(CDataset d, String aFn) {
		fFile = new File(aFn);
		Init(d, fFile);
	}
	public double getPercentComplete1() {
		return ((double)fBytesWritten)/fTotalBytes;
	}
	/**
	 * fCurRow is set to 3 once the header is written, so for 97 data rows progress starts at
	 * 3/100.
	 */
	public double getPercentComplete() {
		return ((double)fCurRow)/fNumRows;
	}
	/**
	 * The file format holds only the row count, so numCols is ignored.
	 */
	public String getDimensionLine(int numRows, int numCols) {
		fBuf.setLength(0);
		fBuf.append(numRows);
		return fBuf.toString();
	}
	/**
	 * Each column label after the first is preceded by two tabs, leaving an empty slot under the
	 * call token of the column before it; labels A and B give
	 * "Description\tAccession\tA\t\tB\t\t".
	 */
	public String getColLine() {
		fBuf.setLength(0);
		fBuf.append("Description\tAccession\t").append(fDataset.getColLabel(0));
		for (int j = 1; j < fDataset.getNumCols(); j++) {
			fBuf.append('\t');
			fBuf.append('\t').append(fDataset.getColLabel(j));
		}
		// add on the \t\t at the end
		fBuf.append("\t\t");
		return fBuf.toString();
	}
	/**
	 * Every value is followed by a "P" call token, so a row with values 1.5 and 2.0 becomes
	 * "desc\tlabel\t1.5\tP\t2.0\tP\t\t".
	 */
	public String getDataLine(int i) {
		fBuf.setLength(0);
		fBuf.append(fDataset.getRowDesc(i)).append('\t').append(fDataset.getRowLabel(i));                                                   int numCols = fDataset.getNumCols();
		float[] theRow = fDataset.getMatrix().getRow(i);
		for (int j = 0; j < numCols; j++) {
			  fBuf.append('\t').append(theRow[j]).append("\tP");
		}
		// add on the \t\t at the end
		fBuf.append("\t\t");
		return fBuf.toString();
	}
	public void	doRun() throws Exception {
		String	outStr;
		try {
			BufferedWriter outFile = new BufferedWriter(new FileWriter(fFile));
			int numRows = fDataset.getNumRows();
			int numCols = fDataset.getNumCols();
			fBytesWritten = 0;
			outStr = getColLine();
			outFile.write(outStr);
			outFile.newLine();
			fBytesWritten += outStr.length() + 1;
			
			outFile.newLine();
			fBytesWritten += 1;
			
			outStr = getDimensionLine(numRows, numCols);
			outFile.write(outStr);
			outFile.newLine();
			fBytesWritten += outStr.length()+1;
			
			fCurRow = 3;
			notifyListeners(1);	

			for (int i=0; i < numRows; i++) {
			  outStr = getDataLine(i);
			  outFile.write(outStr);
			  outFile.newLine();
			  fBytesWritten += outStr.length()+1;
			  fCurRow++;
			  notifyListeners(1);
			  CThreads.checkRunState();
			}
			outFile.close();
		} catch (IOException e) {
			// An IOException is rethrown as EThreadStopped, so callers see a failed write the same
			// way as a stopped task.
			throw new EThreadStopped("Error: did not fully write the file.\n" + e.getMessage());
		}
	}
}
