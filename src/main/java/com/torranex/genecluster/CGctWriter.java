/*
 * Writes a dataset to a tab-delimited file in the version 1.2 layout that CGctFile reads: a
 * version line, a rows-and-columns dimension line, a "Name, Description, column labels" line, then
 * one line per row holding its label, description and values. Init sets the target file and the
 * progress totals, and doRun writes the lines in that order. After the header lines and after each
 * data row, doRun advances fCurRow and notifies listeners. The line builders all clear and refill
 * the one shared fBuf.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CGctWriter extends CRunnableAlgImp {

	CDataset fDataset;
	int fNumRows;
	int fCurRow = 0;
	File fFile;
	StringBuffer fBuf = new StringBuffer(4096);
	long fBytesWritten = 0;
	long fTotalBytes;
	void Init(CDataset aDataset, File aFile) {
		setGeneralLabel("Writing .gct file");
		setSpecificLabel(aFile.getName());

		fDataset = aDataset;
		fFile = aFile;
		// For 100 rows fNumRows is 103; fCurRow becomes 3 after the headers and reaches 103 after
		// the last row, so getPercentComplete ends at 1.0.
		fNumRows = fDataset.getNumRows() + 3; //+3 for headers
		if (fFile == null) {
			throw new NullPointerException("CGctWriter constructor");
		}
		//assume that the avg size of a number is 10 characters
		final int kAvgBytesPerEntry = 10;
		// A rough size estimate used only by getPercentComplete1, e.g. 100 rows by 20 columns
		// gives 20000 + 3000 + 300 = 23300.
		fTotalBytes = (fDataset.getNumRows() * fDataset.getNumCols()* kAvgBytesPerEntry) //data
		+(fDataset.getNumRows()* 15 *2) //row labels, names
		+(fDataset.getNumCols()*15); //col label, names
		
	}
	public CGctWriter(CDataset aDataset, File aFile) {
		Init(aDataset, aFile);
	}
	public CGctWriter(CDataset aDataset, String aFn) {
		fFile = new File(aFn);
		Init(aDataset, fFile);
	}
	public double getPercentComplete1() {
		return (double) fBytesWritten / fTotalBytes;
	}
	/**
	 * Get the percentage complete
	 * @return double in range {0...1}
	 */
	public double getPercentComplete() {
		return (double) fCurRow / fNumRows;
	}
	public String getDimensionLine(int aRows, int aCols) {
		// toString copies the buffer contents, so a returned line stays valid after fBuf is reused
		// by the next call.
		fBuf.setLength(0);
		fBuf.append(aRows);
		fBuf.append(CGctFile.kGctDelim);
		fBuf.append(aCols);
		return fBuf.toString();
	}
	public String getColLine() {
		fBuf.setLength(0);
		fBuf.append("Name");
		fBuf.append(CGctFile.kGctDelim);
		fBuf.append("Description");
		for (int col = 0; col < fDataset.getNumCols(); col++) {
			fBuf.append(CGctFile.kGctDelim);
			fBuf.append(fDataset.getColLabel(col));
		}
		return fBuf.toString();
	}
	public String getDataLine(int aInd) {
		fBuf.setLength(0);
		fBuf.append(fDataset.getRowLabel(aInd));
		fBuf.append(CGctFile.kGctDelim);
		fBuf.append(fDataset.getRowDesc(aInd));
		int numCols = fDataset.getNumCols();
		float[] theRow = fDataset.getMatrix().getRow(aInd);
		for (int col = 0; col < numCols; col++) {
			fBuf.append(CGctFile.kGctDelim);
			// Values are written with StringBuffer's float formatting, so a value such as 2.0
			// appears as "2.0".
			fBuf.append(theRow[col]);
		}
		return fBuf.toString();
	}
	/** Write a gct file
	
	*/
	public void doRun() throws Exception {
		try {
			String outStr;
			BufferedWriter outFile = new BufferedWriter(new FileWriter(fFile));
			int numRows = fDataset.getNumRows();
			int numCols = fDataset.getNumCols();
			fBytesWritten = 0;

			//file version_string
			outStr = CGctFile.kVersion2String;
			outFile.write(outStr);
			outFile.newLine();
			// The character count adds 1 for each line break, whatever separator newLine actually
			// writes.
			fBytesWritten += outStr.length() + 1;
			//dimension line, num_data_lines, num_cols
			outStr = getDimensionLine(numRows, numCols);
			outFile.write(outStr);
			outFile.newLine();
			fBytesWritten += outStr.length() + 1;
			//labels for the columns tab delimited
			outStr = getColLine();
			outFile.write(outStr);
			outFile.newLine();
			fBytesWritten += outStr.length() + 1;

			fCurRow = 3; //we've written the first three lines
			notifyListeners(1);

			//write the data
			for (int row = 0; row < numRows; row++) {
				outStr = getDataLine(row);
				outFile.write(outStr);
				outFile.newLine();
				fBytesWritten += outStr.length() + 1;
				fCurRow++;
				notifyListeners(1);
				CThreads.checkRunState();
				//added so gui will be responsive
				Thread.yield();
			}
			//done
			outFile.close();

		} catch (IOException e) {
			// Any write failure is shown in an error dialog and then rethrown as EThreadStopped,
			// so callers see a stopped thread and not an IOException.
			String msg =
				"CGctWriter::run\treceived IOException\n" + e.getMessage();
			CMJAUI.showError(null, msg);
			throw new EThreadStopped(msg);
		}
	}
}
