package com.torranex.genecluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

/**
 * Reads an optional version line, a dimension line, a column label line for version 1.2 only, and
 * then the data rows.
 */
public class CGctFile extends AbstractDatasetFileReader {

	final static String kVersion1String = "#1.1";
	final static String kVersion2String = "#1.2";

	final static char kGctDelim = '\t';

	CGctFile(String file_name, boolean isLenient)
		throws FileNotFoundException {
		super(file_name, isLenient);
	}
	public CGctFile(File aFile, boolean aLenient)
		throws FileNotFoundException {
		super(aFile, aLenient);
	}
	public CGctFile(File aFile) throws FileNotFoundException {
		super(aFile);
	}
	CGctFile(String aFn) throws FileNotFoundException {
		super(aFn);
	}
	public final String getExtension() {
		return ".gct";
	}
	/**
	 * Read the version line, the dimension line and, for version 1.2,
	 * the column label line.
	 * @exception java.io.IOException The exception description.
	 */
	//file is positioned on the first row to read data from

	protected void readHeader()
		throws
		EThreadStopped,
		DataFormatException,
		java.lang.NumberFormatException,
		IOException {
		BufferedReader inFile = getReader();

		fInited = false;
		lines_read = 0;
		setName(fFile.getName());

		//line 1--#1.2
		curLine = inFile.readLine();
		if (curLine == null)
			throw new DataFormatException("File is empty.");
		curLine = curLine.trim();
		lines_read++;

		// Zero means no version line was matched, and the first line is then read as the dimension
		// line.
		int fileFormat = 0;
		if (curLine.equals(kVersion1String)) {
			fileFormat = 1;
		} else if (curLine.equals(kVersion2String)) {
			fileFormat = 2;
		}

		//line 2, if a version line was present
		if (fileFormat > 0) {
			curLine = inFile.readLine().trim();
			lines_read++;
		}

		char theDelim = CMJAUtil.getDelim(curLine);
		int[] hdrInts = new int[2];
		//now extract the header fields
		StringTokenizer st =
			new StringTokenizer(curLine, String.valueOf(theDelim));
		int num_tok = st.countTokens();
		// Extra tokens only draw a warning; just the first two are parsed.
		if (num_tok > 2) {
			CMJAUtil.logWarning(
				"The line "
					+ lines_read
					+ " should contain two numbers seperated by a tab.\n"
					+ "File: "
					+ fFile
					+ "\nline: "
					+ curLine);
		}
		//now parse the tokens into numbers
		try {
			// A single token leaves hdrInts[1] at zero: "500" gives {500, 0} and fails below as a
			// missing column count.
			for (int i = 0; ((i < hdrInts.length) && (i < num_tok));
				i++) {
				hdrInts[i] = Integer.parseInt(st.nextToken().trim());
			}
		} catch (NumberFormatException ex) {
			throw new NumberFormatException(
				"Expecting numbers on line "
					+ lines_read
					+ " with format:\n"
					+ "number_rows<tab>number_columns\n"
					+ getExceptionMessageTrailer());
		}

		if (hdrInts[0] <= 0) {
			throw new DataFormatException(
				"Missing <numRows> value" + getExceptionMessageTrailer());
		}
		int numRows = hdrInts[0];

		if (hdrInts[1] <= 0) {
			throw new DataFormatException(
				"Missing <numCols> value " + getExceptionMessageTrailer());
		}
		int numCols = hdrInts[1];
		FileInit(numRows, numCols);

		String[] colLabels;
		if (fileFormat >= 2) {
			curLine = inFile.readLine().trim();
			lines_read++;
			System.out.println("Current line:\n" + curLine);
			//figure out what the delimeter is
			theDelim = CMJAUtil.getDelim(curLine);
			st = new StringTokenizer(curLine, String.valueOf(theDelim));
			// When the first token is "#", the token after it is dropped as well.
			if (st.nextToken().trim().equals("#")) //empty column under "#"
				st.nextToken();
			//desc
			System.out.println("Desc: " + st.nextToken());

			colLabels = getColLabels();
			// StringTokenizer merges adjacent delimiters, so an empty label lowers the count. With
			// numCols 3, "Name Description A B" leaves 2 tokens and fails as "Less".
			int tok_count = st.countTokens();
			if (tok_count != colLabels.length) {
				throw new DataFormatException(
					(tok_count > colLabels.length ? "More" : "Less")
						+ " column names("
						+ st.countTokens()
						+ ") than number of columns specified("
						+ colLabels.length
						+ ")\n"
						+ "Example format: Name <TAB> Description <TAB> column 0 name <TAB> col 1 name <TAB> cancer sample 02"
						+ getExceptionMessageTrailer());
			}
			int colInd = 0;
			while (st.hasMoreTokens()) {
				colLabels[colInd] = st.nextToken();
				colInd++;
			}

		} //only have column notations if version >= 1.2

		//if no column desc are given then use character def.
		else {
			colLabels = getColLabels();
			Arrays.fill(colLabels, "C");
		}
		fParams.notifyListeners(1);

	}
	protected int getStartColumn() {
		return 1;
	}
	/**
	 * A name, a description and one value per column: 5 columns give 7 entries.
	 */
	int getMaxNumEntriesPerLine() {
		return 2 + getNumCols();
	}
	/**
	 * Process the tokens on a row, checking the types of the values and then inserting
	 * them into the allocated fields of this dataset.
	 * @param rowNum int
	 * @param tokens java.lang.String[]
	 * @param tokenStart int
	 * @param tokenEnd int
	 * @exception java.lang.NumberFormatException The exception description.
	 */
	void processDataTokens(int rowNum, String[] tokens, int tokenStart,
		int tokenEnd)
		throws java.lang.NumberFormatException {
		rowNum--;

		int col;
		float[][] data = getData();
		int tok_ind = tokenStart;
		col = 0;
		try {
			// tokenEnd is inclusive: tokens 2 to 6 fill columns 0 to 4.
			for (tok_ind = tokenStart; tok_ind <= tokenEnd; tok_ind++, col++) {

				data[rowNum][col] = parse(tokens[tok_ind], rowNum, col);
			}
		} finally {
			// This also runs when parse throws, which leaves current_column at the failing token;
			// after a full row it is tokenEnd + 1.
			current_column = tok_ind;
		}
	}

	protected void processEOF(int L) {}
	protected final boolean isLabelFirst() {
		return true;
	}

}
