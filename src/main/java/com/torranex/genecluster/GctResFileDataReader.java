package com.torranex.genecluster;

import com.torranex.util.DataSifter;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

/**
 * DataSifter for parsing and storing Gct or Res file data.
 */
public class GctResFileDataReader implements DataSifter {

	/**
	 * Rows are indexed by file row minus one; the constructor fills row 0 from the first line.
	 */
	private float[][] theData;
	private String[] rowDescs;
	private String[] rowLabels;
	
	public GctResFileDataReader(StringTokenizer st, int row_label_col_num, // which col is row labels
								int row_desc_col_num, // which col is row descriptions
								int row_offset,       // row offset to original iput
								float theData[][], String rowLabels[], String rowDescs[], 
								CRunnableAlgImp params, 
								boolean read_evens // read every other column (true for *.res files)
								) throws DataFormatException {
		// theData must have at least one row, whose length fixes the number of float columns
		// expected on every line.
		NUM_COLS = theData[0].length;
		NUM_ROWS = rowLabels.length;
		SKIP_EVERY_OTHER = read_evens;
		// Decided from the first line's token count before any token is consumed, so all later
		// lines must share that layout.
		SKIP_DESCRIPTION = noDescription(st, NUM_COLS, read_evens);
		// With no description column, a label placed after column 1 moves left by one.
		ROW_LABEL_COL_NUMBER = SKIP_DESCRIPTION && (row_label_col_num > 1) ? row_label_col_num - 1 : row_label_col_num;
		// Columns are numbered from 1, so -1 never matches and every non-label column is treated
		// as data.
		ROW_DESCR_COL_NUMBER = SKIP_DESCRIPTION ? -1 : row_desc_col_num; // -1 = invalid
		ROW_OFFSET = row_offset;
		// Float data starts right after the later of the label and description columns. Example:
		// label 1, description 2 gives offset 2, so column 3 is float column 0.
		FLOAT_DATA_OFFSET = Math.max(0, Math.max(ROW_LABEL_COL_NUMBER, ROW_DESCR_COL_NUMBER));
	
		this.theData = theData;
		this.rowLabels = rowLabels;
		this.rowDescs = rowDescs;
	
		// Must be set before processTestLine, whose endOfLine notifies through params.
		this.params = params;
		processTestLine(st, 1);
		if(SKIP_DESCRIPTION) {
			// Filled only after the first line is parsed, so every row gets an empty description.
			Arrays.fill(rowDescs, "");
		}
	}

	/**
	 * countTokens does not advance the tokenizer. Example: 3 float columns expect 5 tokens (8 when
	 * read_evens), and one fewer means the description is absent.
	 */
	private static final boolean noDescription(StringTokenizer st, int num_cols, // number of float data columns wanted
								boolean read_evens // read every other column?
								) {
		int num_tok = st.countTokens();
		int expected_number = read_evens ? (num_cols * 2) + 2 : num_cols + 2;
		return num_tok == expected_number - 1;
	}

	/**
	 * Loads the Gene Names and Descriptions in Gct/Res files
	 */
	private final void processTestLine(StringTokenizer st, int row) throws DataFormatException {
		int col = getStartColumn();
		while(st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			System.out.println(col + " tok=" + token);
			setText(token, row, col);
			++col;
		}
		endOfLine(row, col);
	}

	public final int getStartRow() {
		return 2;
	}

	public final int getStartColumn() {
		return 1;
	}
	
	public final void setText(String text, int row, int col) throws DataFormatException {
		append(text);
		last_row = row;
		int r = row - 1;
		// With read_evens only even float columns are stored. Example: offset 2, col 5 gives 2,
		// stored at index 1; col 4 gives 1 and is skipped.
		int float_data_col = col - FLOAT_DATA_OFFSET - 1;
		int column = SKIP_EVERY_OTHER ? float_data_col / 2 : float_data_col;
		try {
			if(col == ROW_LABEL_COL_NUMBER) {
				rowLabels[r] = text;
			} else if(col == ROW_DESCR_COL_NUMBER) {
				rowDescs[r] = text;
			} else {
				if(SKIP_EVERY_OTHER && float_data_col % 2 != 0) {
					return;
				}
				theData[r][column] = Float.parseFloat(text);
			}
		} catch(ArrayIndexOutOfBoundsException ex) {
			if(row > NUM_ROWS) {
				throw new DataFormatException("Too many data rows! Read " + row + " expected " + NUM_ROWS);
			} else if(column + 1 > NUM_COLS) {
				throw new DataFormatException("Too many data value(s)" + "at line " + getLinesRead() + ": expected " + NUM_COLS + " got " + (column + 1));
			}
			System.out.println("row=" + row + " NUM_ROWS=" + NUM_ROWS + " col=" + col + " NUM_COLS=" + NUM_COLS + " r=" + r + " column=" + column);
			throw ex;
		} catch(NumberFormatException ex) {
			throw new DataFormatException("Expected a number got text at line " + getLinesRead() + " column " + col + " token:\n\"" + text + "\"");
		}
	}
	
	public final void setNumber(double num, int row, int col) throws DataFormatException {
		append(String.valueOf(num));
		last_row = row;
		// The token is recorded before the throw, so getCurrentLine still shows it.
		throw new UnsupportedOperationException("Not expecting this method to be used!");
	}
	
	public final void endOfLine(int row, int col) throws DataFormatException {
		last_row = row;
		// col is one past the last token. Example: offset 2 and 3 values end at col 6, giving 3.
		int float_data = col - FLOAT_DATA_OFFSET - 1;
		int column = SKIP_EVERY_OTHER ? float_data / 2 : float_data;

		if(column < NUM_COLS) {
			throw new DataFormatException("Missing data value(s)" + " at line " + getLinesRead() + ": expected " + NUM_COLS + " got " + column);
		}
		// Reports one iteration per line and lets other threads run between lines.
		params.notifyListeners(IAlgListener.kAlgIterated);
		CThreads.checkRunState();
		Thread.yield();
		// Cleared only after a line passes the count check, so on an error getCurrentLine still
		// holds the failing line.
		line.setLength(0);
	}

	public final void endOfFile(int row, int col) throws DataFormatException {
		last_row = row;
		// The row count must equal NUM_ROWS exactly.
		if(row < NUM_ROWS) {
			throw new DataFormatException("Missing data rows! Read " + row + " expected " + NUM_ROWS);
		} else if(row > NUM_ROWS) {
			throw new DataFormatException("Too many data rows! Read " + row + " expected " + NUM_ROWS);
		}
	}
	
	private final void append(String text) {
		line.append(text);
		line.append(SEPERATOR_MARKER);
	}
	
	public final String getCurrentLine() {
		return line.toString();
	}

	/**
	 * Used for error reporting only. This should be called when there is an error to get the number of the last line
	 * that was being processed. This line may or may not be the line that contains the error.
	 */
	public final int getLinesRead() {
		// Adds ROW_OFFSET so messages give the line number in the original input.
		return last_row + ROW_OFFSET;
	}
	
	//instance vars
	private StringBuffer line = new StringBuffer();
	private final int NUM_ROWS;
	private final int NUM_COLS;
	private final CRunnableAlgImp params;
	private int last_row;
	private final boolean SKIP_EVERY_OTHER;
	private final boolean SKIP_DESCRIPTION;
	private final int ROW_LABEL_COL_NUMBER;
	private final int ROW_DESCR_COL_NUMBER;
	private final int ROW_OFFSET;
	private final int FLOAT_DATA_OFFSET; // offset to label or descript marking first actual float-valued column
	private static final String SEPERATOR_MARKER = " <SEPERATOR> ";

}
