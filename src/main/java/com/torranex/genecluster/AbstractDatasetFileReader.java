package com.torranex.genecluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * A dataset read from a text file as a background algorithm: the subclasses read the header, this
 * class reads one data row per line.
 */
public abstract class AbstractDatasetFileReader extends CDataset implements IRunnableAlg {

	/**
	 * Holds thread, priority, label and listener state; every IRunnableAlg method below forwards
	 * to it.
	 */
	protected CRunnableAlgImp fParams;
	/**
	 * Kept for error messages, which show the line being parsed and its number.
	 */
	protected transient String curLine;
	protected transient int lines_read;
	protected transient int current_column;
	private transient BufferedReader fReader;
	private transient double fPercentComplete;
	/** When true, a value that is not a number is logged and read as missing (NaN). */
	private final boolean fLenient;

	AbstractDatasetFileReader(File aFile, boolean aLenient) throws FileNotFoundException {
		if (!aFile.exists())
			throw new FileNotFoundException("File not found: " + aFile.getPath());
		fFile = aFile;
		fLenient = aLenient;
		// Running fParams calls back into this reader's doRun, which reads the file.
		fParams = new CRunnableAlgImp("Reading " + getExtension() + " file", aFile.getName(), this) {
			public void doRun() throws Exception {
				AbstractDatasetFileReader.this.doRun();
			}
		};
		setName(aFile.getName());
	}
	AbstractDatasetFileReader(File aFile) throws FileNotFoundException {
		this(aFile, false);
	}
	AbstractDatasetFileReader(String aFn, boolean aLenient) throws FileNotFoundException {
		this(new File(aFn), aLenient);
	}
	AbstractDatasetFileReader(String aFn) throws FileNotFoundException {
		this(new File(aFn), false);
	}

	public abstract String getExtension();
	/** Reads the header lines, calls FileInit and leaves the reader on the first data line. */
	protected abstract void readHeader()
		throws EThreadStopped, DataFormatException, NumberFormatException, IOException;
	/** Index of the last label token; the data tokens follow it. */
	protected abstract int getStartColumn();
	/**
	 * Data lines with fewer tokens fail, and tokens past this count are not passed on.
	 */
	abstract int getMaxNumEntriesPerLine();
	/** Parses tokens first..last (inclusive) of the 1-based row into the data. */
	abstract void processDataTokens(int row, String[] tokens, int first, int last)
		throws NumberFormatException;
	protected abstract void processEOF(int row);
	/** True when the row label comes before the row description. */
	protected abstract boolean isLabelFirst();

	/**
	 * Opened on first use, so after readFile closes it the next read starts at the top of the file
	 * again.
	 */
	protected BufferedReader getReader() throws IOException {
		if (fReader == null)
			createReader();
		return fReader;
	}
	/** Opens a new reader at the start of the file and makes it the current one. */
	protected BufferedReader createReader() throws IOException {
		fReader = new BufferedReader(new FileReader(fFile), CGlobals.kFileBufSize);
		return fReader;
	}
	protected String getExceptionMessageTrailer() {
		return "\nFile: " + fFile + "\nline " + lines_read + ": " + curLine;
	}
	/** Empty, NA and null tokens are missing values (NaN). */
	protected float parse(String tok, int row, int col) throws NumberFormatException {
		if (tok.length() == 0 || tok.equalsIgnoreCase("NA") || tok.equalsIgnoreCase("null"))
			return Float.NaN;
		try {
			return Float.parseFloat(tok);
		} catch (NumberFormatException ex) {
			String msg = "Expecting a number at row " + (row + 1) + ", column " + (col + 1) + ": \""
				+ tok + "\"" + getExceptionMessageTrailer();
			// In strict mode any non-number stops the read. In lenient mode it is logged and the
			// read goes on.
			if (!fLenient)
				throw new NumberFormatException(msg);
			CMJAUtil.logWarning(msg);
			return Float.NaN;
		}
	}

	/** Reads the whole file into this dataset. */
	public void readFile() throws Exception {
		String msg;
		try {
			fPercentComplete = 0;
			lines_read = 0;
			readHeader();
			int numRows = getNumRows();
			// Expected total lines, used for progress. With 3 header lines and 100 rows it is 103,
			// so after 50 data rows progress is 53/103.
			int numLines = numRows + lines_read;
			int max = getMaxNumEntriesPerLine();
			int first = getStartColumn() + 1;
			// The label is at token 0 or 1, and the description at the other.
			int label = isLabelFirst() ? 0 : 1;
			int row = 0;
			while ((curLine = getReader().readLine()) != null) {
				lines_read++;
				// Blank lines are skipped but still counted in lines_read.
				if (curLine.trim().length() == 0)
					continue;
				// row becomes 1-based here. Checking before parsing makes an extra row fail at
				// once.
				if (++row > numRows)
					throw new DataFormatException("Too many data rows! Expected " + numRows + getExceptionMessageTrailer());
				// The delimiter is picked per line.
				String[] toks = CMJAUtil.splitStrings(curLine, CMJAUtil.getDelim(curLine));
				if (toks.length < max)
					throw new DataFormatException("Missing data value(s): expected " + max + " entries, got "
						+ toks.length + getExceptionMessageTrailer());
				setRowLabel(row - 1, toks[label]);
				setRowDesc(row - 1, toks[1 - label]);
				processDataTokens(row, toks, first, max - 1);
				fPercentComplete = (double) lines_read / numLines;
				// Report progress, then honour a stop request before the next line.
				fParams.notifyListeners(1);
				CThreads.checkRunState();
				Thread.yield();
			}
			// processEOF runs with the number of rows read, before the row-count check.
			processEOF(row);
			if (row < numRows)
				throw new DataFormatException("Missing data rows! Read " + row + " expected " + numRows
					+ "\nFile: " + fFile);
			fPercentComplete = 1;
			fInited = true;
			return;
		} catch (IOException e) {
			// Only this message adds the trailer; the other messages built here already name the
			// file.
			msg = "IOException: " + e.getMessage() + getExceptionMessageTrailer();
		} catch (DataFormatException e) {
			msg = "DataFormatException: " + e.getMessage();
		} catch (NumberFormatException e) {
			msg = "NumberFormatException: " + e.getMessage();
		} finally {
			// Runs on every path, including exceptions not caught above, which pass out unchanged.
			if (fReader != null)
				fReader.close();
			fReader = null;
		}
		// The known read errors reach the user once and then end the thread as EThreadStopped.
		CMJAUI.showError(null, msg);
		throw new EThreadStopped(msg);
	}
	public void doRun() throws Exception {
		readFile();
	}

	public double getPercentComplete()
	{	return fPercentComplete; }

	public void addAlgListener(IAlgListener l)
	{	fParams.addAlgListener(l); }
	public void removeAlgListener(IAlgListener l)
	{	fParams.removeAlgListener(l); }
	public Thread getThread()
	{	return fParams.getThread(); }
	public String getGeneralLabel()
	{	return fParams.getGeneralLabel(); }
	public String getSpecificLabel()
	{	return fParams.getSpecificLabel(); }
	public int getPriority()
	{	return fParams.getPriority(); }
	public final void done()
	{	fParams.done(); }
	public final void run()
	{	fParams.run(); }
	public void before()
	{	fParams.before(); }
	public void after()
	{	fParams.after(); }
	public void setThread(Thread t)
	{	fParams.setThread(t); }
	public void setPriority(int i)
	{	fParams.setPriority(i); }
	public void setGeneralLabel(String aStr)
	{	fParams.setGeneralLabel(aStr); }
	public void setSpecificLabel(String aStr)
	{	fParams.setSpecificLabel(aStr); }
}
