package com.torranex.genecluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

/**
 * Reads a tab- or otherwise-delimited .res file: a column header line, a second line, then the row
 * count, then one data row per line.
 */
public  class CWicgrFile
	extends AbstractDatasetFileReader {


	public    CWicgrFile(File aFile)
		throws FileNotFoundException {
		super(aFile);
	}

	CWicgrFile(String aFn)
		throws FileNotFoundException {
		super(aFn);
	}

	public    CWicgrFile(File aFile, boolean interactive)
		throws FileNotFoundException {
		super(aFile,interactive);
	}
	
	CWicgrFile(String aFn, boolean interactive)
		throws FileNotFoundException {
		super(aFn,interactive);
	}
	
	public	String	getExtension() {
		return ".res";
	}

	/**
	 * Leaves the reader positioned at the first data line, whichever way the row count was found.
	 */
	protected final void	readHeader() throws EThreadStopped, DataFormatException, NumberFormatException, IOException {
		BufferedReader inFile = getReader();
	  String	tmpLine = null;
		List
			theCols = null;
		int		numRows = 0,
			numCols = 0; // taken from line 1
		boolean	haveNumRows = false;
		
		fInited = false;
		setName(fFile.getName());

		/* A header line giving the column names, a blank line, then the number of rows. */
		
		// read line 1 which is the columns list
		int		countStartLine = 0;
		curLine = inFile.readLine();
		if (curLine == null)
			throw new DataFormatException("File is empty.");
		countStartLine++;
		lines_read++;
		theCols = CMJAUtil.createList();
		// Tab is kept only when line 1 is empty; otherwise the delimiter is detected from the
		// line.
		char	theDelim = (char)0x9; // tab
		char	tmpChar[] = new char [1];
		if (curLine.length() > 0) {
			theDelim = CMJAUtil.getDelim(curLine);
			tmpChar[0] = theDelim;
			StringTokenizer St = new StringTokenizer(curLine, new String(tmpChar));
			// The first two header tokens are row fields, not data columns, so they are dropped.
			if (St.hasMoreTokens()) St.nextToken(); // skip over first 'Description' header
			if (St.hasMoreTokens()) St.nextToken(); // skip over second 'Accession' header
			while (St.hasMoreTokens()) theCols.add(St.nextToken());
		}
		
		// read line 2 which is a headers for the columns list, should be blank
		// read line 3 which should hold the number of rows
		curLine = inFile.readLine();
		countStartLine++;
		lines_read++;
		curLine = inFile.readLine(); // third one!
		lines_read++;
		numCols = theCols.size();
		if (curLine.trim().length() > 0) {
			try {
				String intStr = curLine.trim();
				numRows = Integer.parseInt(intStr);
				haveNumRows = true;
			}
			catch(NumberFormatException e) {
				CMJAUtil.logWarning("CWicgrFile::Expecting a number - the number of rows\nNo or invalid number of rows specified:\n" + curLine);
				inFile.close();
				inFile = createReader();
				// Reopens the file and skips only lines 1 and 2, so the unparsable third line is
				// read again as the first data row.
				for (int i = 0; i < countStartLine; i++) inFile.readLine();
			  // the third line will be read as data
			}
		} else countStartLine++;
		if (!haveNumRows) {
			// we need to loop through the entire darn thing to compute the number of rows
			BufferedReader tmpFile = new BufferedReader(new FileReader(fFile), 132768);
			// Skips the same header lines as the data reader, so every remaining line, blank ones
			// included, counts as a row.
			for (int i = 0; i < countStartLine; i++) tmpFile.readLine();
			tmpLine =  "default";
			while (tmpLine != null) {
				tmpLine = tmpFile.readLine();
				if (tmpLine != null) numRows++;
			}
			tmpFile.close();
		}
		
		FileInit(numRows, numCols);
		String	colStrs[] = getColLabels();
		// toArray fills colStrs in place only if it has at least numCols slots; otherwise the new
		// array it returns is discarded.
		theCols.toArray(colStrs);
		CMJAUtil.debugPrintln("CWicgrFile::Starting to read the data portion");
	}

	/** 
	 * Return the maximum number of data points allowed in each row.
	 */
	int		getMaxNumEntriesPerLine() {
		// Two label tokens plus a value and call token per column, e.g. 3 columns give 8.
		return 2+getNumCols()*2;
	}

	protected int getStartColumn() {
		return 1;
	}

	// every value is followed by a call token, so only every second token is parsed
	void	processDataTokens(int i, String tokens[], int toks, int done)
		throws NumberFormatException {
		// Rows are numbered from 1 here and stored from 0.
		int	ind = i-1;
		float	data[][] = getData();
		// Example: toks=2, done=7 parses tokens 2, 4 and 6 into columns 0 to 2, and leaves
		// current_column at 8.
		int		numToks = 1+done-toks;
		int	ii = toks;
		try {
		int	ind2 = 0;
		while (ii <= done) {
			data[ind][ind2] = parse(tokens[ii],ind,ind2);
			ii+=2;
			ind2++;
		}
		} finally {
			// Set in finally so a failed parse still records how far the row was read.
			current_column = ii;
		}
	}
	
	protected void processEOF(int row) {
	}

	protected boolean isLabelFirst() {
		return false;
	}
}
