package com.torranex.genecluster;

import com.torranex.graphics.SafeMouseInputAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.Externalizable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 *	Miscellaneous utility functions used build up MJA programs.
 */
public class CMJAUtil {
	public static void logMsg(String s) {
		// Every logged message beeps and brings the log frame forward; without a log frame it goes
		// to the debug output instead.
		Toolkit.getDefaultToolkit().beep();
		if (UIGlobals.fUILogFrame != null) {
			UIGlobals.fUILogFrame.appendMsg(s);
			UIGlobals.fUILogFrame.appendMsg("\n\n");
			UIGlobals.fUILogFrame.showFrame();
		}
		else {
			debugPrintln(s);
		}
	}
	public static void logWarning(String w) {
		if (UIGlobals.warning_display != null) {
			UIGlobals.warning_display.appendMsg(w);
			UIGlobals.warning_display.appendMsg("\n\n");
		}
		else {
			debugPrintln(w);
		}
	}
	public static void ignoredException(Exception ex) {
		debugPrintln("Ignored exception: "+ex.getMessage());
	}

	public static void ignoredException(Exception ex,String error) {

	}
	public static void debugPrint(String s, boolean aPrint) {
		if ( aPrint )
			debugPrint( s );
	}
	public static void debugPrint(String s) {
		if ( CGlobals.DEBUG ) {
			if ( CGlobals.outFile != null ) {
				CGlobals.outFile.print( s );
				// Flushing after each write keeps the file current even if the program stops
				// abruptly.
				CGlobals.outFile.flush();
			}
			else if ( CGlobals.REPORTVERBOSE ) {
				System.out.print(s);
			}
		}
	}
			
	public static void debugPrintln(String s, boolean aPrint) {
		if ( aPrint ) {
			debugPrintln(s);
		}
	}
	public static void debugPrintln(Object obj, String s) {
		debugPrintln(getClassName(obj)+":: "+s);
	}
	public static void debugPrintln(String s) {
		// With DEBUG set, output goes to outFile if one is open, else to stdout only when
		// REPORTVERBOSE is set. Without DEBUG, only REPORTVERBOSE enables stdout. A null s prints
		// nothing.
		if ( CGlobals.DEBUG ) {
			if ( s != null ) {
				debugPrint( s );
				debugPrint( System.getProperty("line.separator") );
			}
		}
		else {
			if ( CGlobals.REPORTVERBOSE && s != null)
				System.out.println(s);
		}
	}

	public static void report(boolean b, String aLabel) {
		if ( b )
			System.out.println(aLabel+": PASS");
		else
			System.out.println(aLabel+": FAIL");
	}
	public static void reportVerbose(String s) {
		reportVerbose(s, CGlobals.REPORTVERBOSE);
	}
	public static void reportVerbose(String s, boolean aVerbose) {
		if (aVerbose) {
			System.out.println(s);
		}
	}
	// Computes the replacement std dev, given the mean and the orig std dev.
	static public float fixStdDev(float s, float m) {
		// this is a bit backwards, this function should be given kFixVarThreshold and it
		// should return s*kFixVarThreshold.
		float minS = s;
		if ( CGlobals.kFixVar ) {
			// Example, with a threshold of 0.1: m = -5 and s = 0.2 give 0.5; m = 0 gives the
			// threshold itself. With kFixVar set the result is never below s.
			float absMean = Math.abs(m);
			minS = CGlobals.kFixVarThreshold*absMean;
			if (  minS == 0 )
				minS = CGlobals.kFixVarThreshold;
			if ( minS < s )
				minS = s;
		}
		return minS;
	}
	
	/**
	 *	Tokenize a delimited list into floats.
	 *
	 *@return		the number of floats created is returned.
	 *@exception	an exception is thrown, for example if a float is 
	 *				expected and a alpha is given.
	 */
	public static int splitFloats(String aStr, char aDelim, float aFloats[]) 
		throws NumberFormatException
	{
		int i, theLength ,curInd, prevInd;

		curInd = prevInd = i = 0;
		theLength = aStr.length();

		while ( i < aFloats.length && prevInd != theLength) {
			curInd = aStr.indexOf(aDelim, prevInd);
			if (curInd < 0)
				curInd = theLength;
			String subStr = aStr.substring(prevInd, curInd);
			// Empty fields, as from two adjacent delimiters, throw NumberFormatException. An empty
			// aStr returns 0; a trailing delimiter adds no extra value.
			aFloats[i] = (Float.valueOf(subStr)).floatValue();
			i++;
			prevInd = curInd + 1;
		}

		return i;
	}

	public static int splitInts(String aStr, char aDelim, int aInts[]) {
		int i, theLength ,curInd, prevInd;

		for ( curInd = prevInd = i = 0, theLength = aStr.length(); 
			  curInd < theLength; prevInd = curInd + 1) {
			curInd = aStr.indexOf(aDelim, prevInd);
			if ( curInd < 0 )
				curInd = theLength;
			// Fields are trimmed before parsing, so "1, 2" reads as 1 and 2; an empty field throws
			// NumberFormatException.
			String subStr = aStr.substring(prevInd, curInd).trim();
			aInts[i] = (Integer.valueOf(subStr.trim())).intValue();
			i++;
			// Stops once aInts is full; any further fields are ignored.
			if ( i == aInts.length)
				break;
		}
		return i;
	}

	/**
	 * Split a string into strings.
	 */
	public static final String[] splitStrings(String text, char delim) {
		int num = getNumOccurances(text, delim);
		if (num == 0) {
			return new String[] { text.trim() };
		}
		
		// n delimiters always give n + 1 trimmed pieces. Example: "a, b,,c," with ',' gives
		// {"a","b","","c",""}.
		String[] strings = new String[num + 1];
		int c = 0;
		int last = 0;
		for (int i = text.indexOf(delim); i >= 0; i = text.indexOf(delim, i + 1)) {
			strings[c++] = text.substring(last, i).trim();
			last = i + 1;
		}
		strings[c] = text.substring(last).trim();
		
		return strings;
	}

	/**
	 * Returns the number occurances of delimiter character.
	 */
	public static final int getNumOccurances(String text, char delim) {
		int count = 0;
		for (int i = text.indexOf(delim); i >= 0; i = text.indexOf(delim, i + 1)) {
			count++;
		}
		
		return count;
	}

	/**
	 *	Returns the delimiter.
	 *
	 *	@return only a tab, space, comma, or newline is returned, if the "nill" character 
	 *	is returned, a delimiter was not found.
	 ***************************************************************************/
	public static char getDelim(String aStr) {
		char theDelim, theDelims[] = {'\t', ' ', ',', '\n'};
		int curInd, ind;
		curInd = -1;
		// Each pass sets theDelim and only then searches for it in the update step, so the
		// delimiters are tried in the order tab, space, comma, newline, and the first one present
		// anywhere in aStr wins even if another comes earlier in the text.
		for(ind = 0, theDelim = (char)0; 
		(curInd == -1) && (ind < theDelims.length); 
		curInd = aStr.indexOf(theDelim,0), ind++)
		{
			theDelim = theDelims[ind];
		}
	
		if ( curInd == -1 )
			theDelim = (char)0;
	
		return theDelim;
	}


	public static String charToString(char c) {
		char tmp[] = new char[1];
		tmp[0] = c;
		return new String(tmp);
	}

	public static String getToken(String s) {
		char c = s.charAt(0);
		int i = 0;
		// Returns the leading run of letters and underscores. Example: "abc_1x" gives "abc_"; a
		// string starting with a digit gives ""; an empty string throws.
		while (Character.isLetter(c) || c == '_') {
			if (++i == s.length())
				break;
			c = s.charAt(i);
		}
		return s.substring(0,i);
	}

	// cached string forms of small integers
	static List fIntStrs;
	static {
		fIntStrs = CMJAUtil.createList(256);
		for (int i = 0; i < 256; i++) {
			fIntStrs.add(Integer.toString(i));
		}
	}
	public static String getIntStr(int i) {
		// Only 0 to 255 come from the cache; a negative i reaches the list lookup and throws
		// IndexOutOfBoundsException.
		if (i < 256) {
			return  (String)fIntStrs.get(i);
		}
		return Integer.toString(i);
	}

	public final static String getClassName(Object obj) {
		if (obj != null) {
			String name = obj.getClass().getName();
			// The package is dropped but nested-class names keep their '$', e.g. "CMJAUtil$CRow".
			return name.substring(name.lastIndexOf('.') + 1);
		}
		
		return "null";
	}

	public final static String fileNameNoExt(String name) {
		// Only the last extension is removed: "set.txt.gz" gives "set.txt".
		int index = name.lastIndexOf('.');
		return (index < 0) ? name : name.substring(0, index);
	}

	public final static boolean arrayIsEmpty(String[] array) {
		if (array == null) return true;
		int limit = array.length;
		for (int i = 0; i < limit; i++) {
			String val = array[i];
			if (val == null) continue;
			// Null and "" entries count as empty; a blank such as " " does not.
			if ("".equals(val) == false) return false;
		}
		return true;
	}

	public final static boolean arrayIsEmpty(Object[] array) {
		if (array == null) return true;
		int limit = array.length;
		for (int i = 0; i < limit; i++) {
			if (array[i] != null) return false;
		}
		return true;
	}

	/////////////////////////////////////////////////////////////////////////////
	// small number crunching methods
	/////////////////////////////////////////////////////////////////////////////
	public static void saveArray(float a[], String aFn) throws IOException {
		saveArray(a, new File(aFn));
	}
	public static void saveArray(float a[], File aFile) throws IOException {
		int i;
		// The buffer is presized at about ten characters per value; the file gets one value per
		// line.
		StringBuffer tmp = new StringBuffer(a.length*10);
		BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));
		for (i = 0; i < a.length; i++) {
			tmp.append(a[i]);
			tmp.append('\n');
		}
		outFile.write(tmp.toString());
		outFile.close();
	}
	public static void saveArray(int a[], String aFn) throws IOException {
		saveArray(a, new File(aFn));
	}
	public static void saveArray(int a[], File aFile) throws IOException {
		int i;
		StringBuffer tmp = new StringBuffer(a.length*10);
		BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));
		for (i = 0; i < a.length; i++) {
			tmp.append(a[i]);
			tmp.append('\n');
		}
		outFile.write(tmp.toString());
		outFile.close();
	}

	/**
	 *	Advances a binary array in place to the next subset, bounded by array.length
	 ***************************************************************************/
	public static void nextBinarySubset(int[] aArr) {
		for (int i = aArr.length-1;  i >= 0; i--) {
			if ( aArr[i] != 1 ) {
				aArr[i] = 1;
				// Works as a binary increment with the last element as the lowest bit. Example:
				// {0,1,1} becomes {1,0,0}; all ones wrap to all zeros.
				break;
			}
			else {
				aArr[i] = 0;
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	
	/*	Table Utilities
	 *****************************************************************************/
	static int widestCellInColumn(JTable t, TableColumn tc) {
		int cInd = tc.getModelIndex();
		int width = 0, maxW = 0;
		for (int i=0; i < t.getRowCount();i++) {
			TableCellRenderer r = t.getCellRenderer(i,cInd);
			// Cells are measured as unselected and unfocused.
			Component c = r.getTableCellRendererComponent(
						t,t.getValueAt(i,cInd),
						false,false, i, cInd);
			width = c.getPreferredSize().width;
			maxW = (width > maxW) ? width : maxW;
		}
		return maxW;
	}
	
	static int columnHeaderWidth(JTable t, TableColumn tc) {
		Assert.asssert(t != null);
		Assert.asssert(tc != null);
		Assert.asssert(tc.getHeaderValue() != null);

		TableCellRenderer cr = tc.getHeaderRenderer();
		if (cr == null) {
			cr = t.getDefaultRenderer(tc.getClass());
		} 
		Assert.asssert(cr != null);

		Component c = cr.getTableCellRendererComponent(t, tc.getHeaderValue(), 
			false, false,0,0);
		return c.getPreferredSize().width;
	}

	public static int getPreferredWidthForColumn(JTable t, TableColumn tc) {
		int hw = columnHeaderWidth(t, tc);
		int cw = widestCellInColumn(t, tc);
		return (hw > cw ? hw : cw);
	}

	public static void sizeColumns(JTable t) {
		int numCols = t.getColumnCount();
		TableColumnModel colModel = t.getColumnModel();
		for (int i=0; i<numCols;i++) {	
			TableColumn tc = colModel.getColumn(i);	
			int preferredWidth = CMJAUtil.getPreferredWidthForColumn(t, tc);
			// Three extra pixels of padding over the widest header or cell.
			tc.setMinWidth(preferredWidth + 3);
		}
	    t.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
	}

	static class CStringCache implements Serializable {
		List 	fData;
		CStringCache(int aNumCols) {
			this(aNumCols, 16);
		}
		CStringCache(int aNumCols, int aNumRows) {
			fData = CMJAUtil.createList(aNumCols);
			for (int i = 0; i  < aNumCols; i++) {
				List al = CMJAUtil.createList(aNumRows);
				fData.add(al);
				// Every column starts with aNumRows null entries so any (col, row) below aNumRows
				// can be read or set.
				for (int j = 0; j < aNumRows; j++) {
					al.add(null);
				}
			}
		}
		String getElementStr(int aCol, int aRow) {
			return (String)((List)fData.get(aCol)).get(aRow);
		}
		void setElementStr(int aCol, int aRow, String aStr) {
			((List)fData.get(aCol)).set(aRow, aStr);
		}
		void addRow() {
			// A null is appended to every column so all columns stay the same length.
			Iterator i = fData.iterator();
			while (i.hasNext()) {
				((List)i.next()).add(null);
			}
		}
	}

	public static final List createList(int init_capacity) {
		return new SerialiazableArrayList(init_capacity);
	}
	public static final List createList(Collection collection) {
		return new SerialiazableArrayList(collection);
	}
	public static final List createList() {
		return new SerialiazableArrayList();
	}

	static CGroup createGroup(boolean aItems[]) {
		int i = 0;
		int numRanges = 0;
		int numItems = 0;
		List starts = createList();
		List ends = createList();
		List inds = createList();
		while (i < aItems.length) {
			while ( i < aItems.length &&  !aItems[i] )
				i++;
			if (i == aItems.length)
				break;
			numRanges++;
			starts.add(new Integer(i));
			while (i < aItems.length &&  aItems[i] ) {
				i++;
				numItems++;
				inds.add(new Integer(i - 1));
			}
			ends.add(new Integer(i-1));
		}
		// Runs averaging more than two items are kept as start/end pairs, otherwise as an index
		// list. Example: {T,T,T,T,T,F} gives 1 range and 5 items, 2 < 5, so CGroup with start 0
		// and end 4; {T,T,F,T,T} gives 2 ranges and 4 items, 4 < 4 fails, so CIndGroup.
		if ( numRanges*2 < numItems )
			return new CGroup(starts, ends, aItems.length);
		return new CIndGroup(inds, numRanges, aItems.length);
	}

	public static CGroup rangeToGroup(String s, int aMaxInd) {
		CGroup g = null;
		if ( s.equals("0") || s.equals("*") ) {
			StringBuffer buf = new StringBuffer(256);
			buf.setLength(0);
			buf.append("1");
			int i = 2;
			// Builds doubling steps capped by aMaxInd. Example: aMaxInd 20 gives "1,2,4,8,16,20";
			// aMaxInd 16 gives "1,2,4,8,16" because 16 is not appended inside the loop.
			while ( i < aMaxInd ) {
				buf.append(","+Integer.toString(i));
				i *=  2;
			}
			buf.append(","+Integer.toString(aMaxInd));
			g = new CGroup(buf.toString());
			return g;
		}
		else if ( s.equals("+") ) {
			g = new CGroup("1-10,15,20,30,40,50,100,250");
		}
		else if ( s.equals("++") ) {
			g = new CGroup("1-20,15,20,30,40,50,60,70,80,90,100");
		}
		else {
			g = new CGroup(s);
		}
		return g;
	}

	/*	Debugging helpers that print the current stack trace and the threads
	 *	in the system.
	 *****************************************************************************/
	public static void printStackTrace() {
		System.out.println(getStackTrace());
	}
	public static final String getStackTrace() {
		String traceback =  null; 
		try {
			throw new RuntimeException("This exception is for getting the stack dump");
		} catch (RuntimeException e) {
			StringWriter stringwriter=new StringWriter();
			try {
				PrintWriter writer=new PrintWriter(stringwriter);
				e.printStackTrace(writer);
				stringwriter.close();
			} catch(IOException ex) {
			}
		 	traceback = stringwriter.toString();
			int i = traceback.indexOf('\n');
			// Searching again from i finds the same newline, so only the first line (the
			// exception's own header) is dropped; the getStackTrace frame itself stays at the top
			// of the result.
			i = traceback.indexOf('\n', i);
			i++;
		 	traceback = traceback.substring(i);
			return traceback;
		}
	}
	public static void dumpThreads() {
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		Thread[] threadList = new Thread[tg.activeCount()];
		tg.enumerate(threadList);
		for (int i = 0; i < threadList.length; i++) {
			debugPrintln("\tThread: "+threadList[i].toString());
		}
	}

	/**
	 *	Gets last known directory where a dataset was loaded.
	 ***************************************************************************/
	public static File getLastDatasetDir() {
		String dir = CGlobals.getProperty("gc.location.last_dataset_dir");
		// Falls back to the startup default directory, then to the global preferences directory.
		if (dir == null)            
			dir=CGlobals.getProperty("gc.startup.default_directory");
		if (dir == null)            
			dir=CGlobals.kGlobalPrefsDir;
		return new File(dir);
	}
	public static void setLastDatasetDir(String aDir) {
		CGlobals.setProperty("gc.location.last_dataset_dir", aDir);
	}

	/**
	 *	Gets last known directory where a dataset was loaded, so it can be
	 *	used to open a file.
 	 ***************************************************************************/
	public static File getLastImageFileDir() {
	    // This reads and writes the same property as the dataset directory, so setting either one
	    // moves both.
	    String dir = CGlobals.getProperty("gc.location.last_dataset_dir");
		if (dir == null)            
			dir=CGlobals.getProperty("gc.startup.default_directory");
		if (dir == null)            
			dir=CGlobals.kGlobalPrefsDir;
		return new File(dir);
	}
	public final static void setLastImageFileDir(File file) {
		if (file.isDirectory()) {
			setLastImageFileDir(file.getAbsolutePath());
		}
		else {
			// For a file, its parent directory is stored.
			setLastImageFileDir(file.getParent());
		}
	}
	public static void setLastImageFileDir(String aDir) {
		CGlobals.setProperty("gc.location.last_dataset_dir", aDir);
	}

	public static Dimension getMax(Dimension aDims[]) {
		int maxWidth = Integer.MIN_VALUE;
		int maxHeight = Integer.MIN_VALUE;
		int i;

		// An empty array leaves both dimensions at Integer.MIN_VALUE.
		for (i = 0; i < aDims.length; i++ ) {
			maxWidth = Math.max(aDims[i].width, maxWidth);
			maxHeight = Math.max(aDims[i].height, maxHeight);
		}
		return new Dimension(maxWidth, maxHeight);
	}

	/**
	 *	Forces a menu frame to update, either by repainting the frame or by
	 *	jiggling one of its components by a pixel and back.
	 ***************************************************************************/
	final static int kRepaintUpdate = 0;
	final static int kJiggleUpdate = 1;
	public static void jiggle(Component c) {
		if ( c != null ) {
			// Moving by one pixel and back leaves the location unchanged but makes the component
			// update.
			Point p = c.getLocation();
			p.x++;
			c.setLocation(p);
			p.x--;
			c.setLocation(p);
		}
	}
	public static void menuUpdateBug(JFrame menuFrame, Component c, int whichUpdate) {
		// Any value other than kRepaintUpdate or kJiggleUpdate does nothing.
		switch (whichUpdate) {
			case kRepaintUpdate :
				menuFrame.repaint();
				break;
			case kJiggleUpdate :
				jiggle(c);
				break;
		}
	}
	public static void menuUpdateBug(JFrame menuFrame, Component c) {
		menuUpdateBug(menuFrame, c, kRepaintUpdate);
	}
	public static void menuUpdateBug(JFrame menuFrame) {
		menuUpdateBug(menuFrame, null, kRepaintUpdate);
	}

	void printSizes( Component c ) {
		Dimension s1 = c.getSize();
		Dimension pS1 = c.getPreferredSize();
		Dimension minS1 = c.getMinimumSize();
		Dimension maxS1 = c.getMaximumSize();
		debugPrintln("Component: "+c.toString());
		debugPrintln("  Size: "+s1.toString());
		debugPrintln("  Preferred Size: "+pS1.toString());
		debugPrintln("  Min Size: "+minS1.toString());
		debugPrintln("  Max Size: "+maxS1.toString());
	}
  
  /**
    * Searches the option array for an occurence of the given flag, but only within
    * the option string consumed up to a "--" marker or the end of the array. If
    * such a flag is matched, this method returns True; otherwise, it returns False.
    * In addition, the corresponding option entry in the option array is cleared.  In
    * case of an illegal option specified, an IllegalArgumentException is thrown.

    *@return true if flag found
    *@exception IllegalArgumentException if illegal option specified.
    */
  public static boolean getFlag(char flag, String options[]) throws IllegalArgumentException
  {
    if (options == null)
      return(false);

    for (int i = 0; i < options.length; i++)
    {
      if ((options[i].length() > 1) && (options[i].charAt(0) == '-'))
      {
        // Can parse the token as a negative number?
        try
        {
          // A token such as "-3" or "-0.5" parses as a number and is treated as an ordinary
          // argument, not as a flag.
          Double.valueOf(options[i]);
          // Ignore, record as ordinary argument

        }
        // No, so parse it as an option
        catch (NumberFormatException e)
        {
          // Only single-letter flags are accepted; any other non-numeric token of the form "-xy"
          // throws, even when it lies after the one being searched for.
          if (options[i].length() > 2)
          {
            throw new IllegalArgumentException("Illegal option: " + options[i]);
          }

          // Does it match the given flag?
          if (options[i].charAt(1) == flag)
          {
            // Clearing the entry to "" keeps later calls from matching it again; cleared entries
            // have length 0 and are skipped.
            options[i] = "";
            return(true);

          }

          // This should not be classified as an option
          if (options[i].charAt(1) == '-')
            return(false);
        }
      }
    }

    return(false);
  }

  /**
    * Searches the option array for an occurence of the given flag, but only
    * within the option string consumed up to a "--" marker or the end of the
    * array. If such a flag is matched and followed by an argument, this method
    * returns that argument, and the corresponding option string and the
    * argument in the option array are cleared.  In case of an illegal
    * option specified, an IllegalArgumentException is thrown.
    *@return the value of the option or an empty string.
    *@exception IllegalArgumentException if illegal option specified.
    */
  public static String getOption(char flag, String options[]) throws IllegalArgumentException
  {
    if (options == null)
      return("");

    for(int i=0; i<options.length; i++)
    {
      if ( options[i].length() > 1 && options[i].charAt(0) == '-')
      {
        // Can parse the token as a negative number?
        try
        {
          Double.valueOf(options[i]);
          // Ignore, record as an ordinary argument. i.e. do nothing

        }
        // No, so parse it as an option
        catch (NumberFormatException e)
        {
          if (options[i].length( ) > 2)
          {
            throw new IllegalArgumentException("Illegal option: " + options[i]);
          }

          // Does it match the given flag?
          if ( options[i].charAt(1) == flag )
          {
            // Check for further arguments
            if ( i + 1 == options.length)
            {
              throw new IllegalArgumentException("No value given for -" + flag + " option.");
            }

            // Both the flag and the following value are cleared. Example: {"-n","5"} returns "5"
            // and leaves {"",""}. The value is taken as is, even if it starts with '-'.
            options[i] = "";
            String newString = new String(options[i + 1]);
            options[i + 1] = "";
            return(newString);
          }
          // This should not be classified as an option
          if ( options[i].charAt(1) == '-' )
            return("");
        }
      }
    }

    return("");
  }  
  public static void reverseInPlace(Object[] aArr) {
    int last = aArr.length-1;
    int first = 0;
    // An odd-length array keeps its middle element in place.
    while ( last > first ) {
      // swap
      Object tmp = aArr[first];
      aArr[first] = aArr[last];
      aArr[last] = tmp;
      last--;
      first++;
    }
  }

  /**
   * One of these classes will be created for a table.
   */
  static class CProxySorter {
    private TableModel fTableModel;
    private int fSortCol;
    private CRow[] fRows;
    private boolean fSorted = false;
    
    private class CRow implements Comparable {
      public int fInd;
      public CRow(int aInd) {
        fInd = aInd;
      }
      public int compareTo(Object o) {
        CRow r2 = (CRow)o;
        Object a = fTableModel.getValueAt(fInd, fSortCol);
        Object b = fTableModel.getValueAt(r2.fInd, fSortCol);
        // Values that are not Comparable fall back to the original model order. Arrays.sort on
        // objects is stable, so equal keys also keep model order.
        if (a instanceof Comparable) {
          return ((Comparable)a).compareTo(b);
        }
        else {
          return fInd-r2.fInd; 
        }
      }
    }
    
    public CProxySorter(TableModel tm) {
      fTableModel = tm;
      int numRows = fTableModel.getRowCount();
      fRows = new CRow[numRows];
      for (int i=0;i<numRows;i++) {
        fRows[i] = new CRow(i);
      }
    }
    public boolean isSorted() {
      return fSorted;
    }
    public void sort(int aColInd, boolean aSortAsc) {
      // fSorted is false while the sort runs and true once fRows is in ascending order.
      fSorted = false;
      fSortCol = aColInd;
      Arrays.sort(fRows);
      fSorted = true;
      // Descending order is the ascending result reversed, so rows with equal keys come out in
      // reverse model order.
      if (!aSortAsc) {
        reverseInPlace(fRows);
      } 
    }
    /**
     * Maps a displayed row to its model row. The row count is fixed when the sorter is built.
     */
    public int getRowInd(int aRow) {
      return fRows[aRow].fInd;
    }
  }
  
  /**
   * A mouse listener that causes the given table to be sorted when the user
   * clicks on a column header.
   *
   */
  static class CSortColumnListener extends SafeMouseInputAdapter {

    protected JTable fTable;
    protected IColumnSorter fTableModel;
    boolean fSortAsc = true;
    int fSortCol = 0;

    /**
     * Tells the listener to sort the given table by the clicked column when
     * the table header is clicked.
     */
    public CSortColumnListener(JTable t) {
      fTable = t;
      // The table's model must implement IColumnSorter, or this cast throws ClassCastException.
      fTableModel = (IColumnSorter)(fTable.getModel());
    }

    public void doMouseClicked(MouseEvent e) {
      int colInd = fTable.columnAtPoint(e.getPoint());
      int modInd = fTable.convertColumnIndexToModel(colInd);
      // A negative index means the click was not over a column.
      if (modInd < 0) return;

      // Clicking the current sort column flips the direction; clicking another column keeps the
      // current direction.
      if ( fSortCol == modInd ) {
        fSortAsc = !fSortAsc;
      }
      else {
        fSortCol = modInd;
      }
      fTableModel.sort(fSortCol, fSortAsc);
    }
  }
  
  /**
   * A table model that presents the rows of another model in sorted order.
   */
  static class CSortFilterModel extends AbstractTableModel {
    private TableModel fTableModel;
    int fSortCol;
    private CRow[] fRows;
    private boolean fSorted = false;
    
    private class CRow implements Comparable {
      public int fInd;
      public CRow(int aInd) {
        fInd = aInd;
      }
      public int compareTo(Object o) {
        CRow r2 = (CRow)o;
        Object a = fTableModel.getValueAt(fInd, fSortCol);
        Object b = fTableModel.getValueAt(r2.fInd, fSortCol);
        if (a instanceof Comparable) {
          return ((Comparable)a).compareTo(b);
        }
        else {
          return fInd-r2.fInd; 
        }
      }
    }
    
    public CSortFilterModel(TableModel tm) {
      fTableModel = tm;
      int numRows = fTableModel.getRowCount();
      fRows = new CRow[numRows];
      for (int i=0;i<numRows;i++) {
        fRows[i] = new CRow(i);
      }
    }
    
    public void sort(int aColInd, boolean aSortAsc) {
      fSortCol = aColInd;
      Arrays.sort(fRows);
      if (!aSortAsc) {
        reverseInPlace(fRows);
      }
      fireTableDataChanged();
    }
    
    public void addMouseListener(JTable aTable) {
      aTable.getTableHeader().addMouseListener(new SafeMouseInputAdapter() {
        int colInd = 0;
        boolean dir = true;
        JTable table;
        // The anonymous adapter has no constructor, so init stores the table and returns the
        // adapter so it can be built and registered in one expression.
        public SafeMouseInputAdapter init(JTable aTable) {
          table = aTable;
          return this;
        }
        public void doMouseClicked(MouseEvent e) {
          colInd = table.getTableHeader().columnAtPoint(e.getPoint());
           // Every click flips the direction, whichever column was clicked.
           dir = !dir;
          sort(colInd, dir);
        }
      }.init(aTable));
    }
    public Object getValueAt(int aRowInd, int aColInd) {
     // View rows are mapped through fRows to model rows; columns pass through unchanged.
     return fTableModel.getValueAt(fRows[aRowInd].fInd, aColInd);
    }
    public boolean isCellEditable(int aRowInd, int aColInd) {
      return fTableModel.isCellEditable(fRows[aRowInd].fInd, aColInd);
    }
    public void setValueAt(Object aValue, int aRowInd, int aColInd) {
      fTableModel.setValueAt(aValue, fRows[aRowInd].fInd, aColInd);
    }
   
  // from the abstract table model.
    public int getRowCount() {
      return fTableModel.getRowCount();
    }
    public int getColumnCount() {
      return fTableModel.getColumnCount();
    }
    public String getColumnName(int c) {
      return fTableModel.getColumnName(c);
    }
    public Class getColumnClass(int c) {
      return fTableModel.getColumnClass(c);
    }
  }

  static final NumberFormat fFormat = NumberFormat.getInstance();
  static int float_precision = 2; // config here.
  public static final String createFloat(float f) {
 	// The precision is set on every call so a change to float_precision takes effect. Grouping
 	// follows the default locale, e.g. 1234.567f gives "1,234.57" in an English locale.
 	fFormat.setMaximumFractionDigits(float_precision);
	return fFormat.format(f);
  }

  static class CTableFloat {
  }


  static class SerialiazableArrayList extends ArrayList {
  	public SerialiazableArrayList() {
  		super();
  	}
  	public SerialiazableArrayList(int init_capacity) {
  		super(init_capacity);
  	}
  	public SerialiazableArrayList(Collection collection) {
  		super(collection);
  		testForNotSerializables(collection, 0);
  	}
  	private final void testForNotSerializables(Collection collection, int start) {
  		Iterator iterator = collection.iterator();
  		for (int i = 0; i < start; i++) {
  			iterator.hasNext();
  			iterator.next();
  		}
  		while (iterator.hasNext()) {
  			isSerializable(iterator.next());
  		}
  	}
  	private final void isSerializable(Object obj) {
  		// Null elements are allowed. The check only asserts or prints; a non-serializable element
  		// is still added.
  		if (obj == null) return;
  		Assert.asssert(
  			!(obj instanceof Thread) && 
  			!(obj instanceof Image) && 
  			!(obj instanceof Font) && 
  			!(obj instanceof File), 
  			"Cannot serialize " + obj.getClass());
  		if (!(obj instanceof Serializable) && !(obj instanceof Externalizable)) {
  			System.out.println("This object is not serializable " + obj.getClass());
  		} 
  	}
  	public void add(int index, Object element) {
  		isSerializable(element);
  		super.add(index, element);
  	}
  	public boolean add(Object o) {
  		isSerializable(o);
  		return super.add(o);
  	}
  	public boolean addAll(Collection c) {
  		testForNotSerializables(c, 0);
  		return super.addAll(c);
  	}
  	public boolean addAll(int index, Collection c) {
  		testForNotSerializables(c, 0);
  		return super.addAll(index, c);
  	}
  	public Object set(int index, Object element) {
  		isSerializable(element);
  		return super.set(index, element);
  	}
  }
}
