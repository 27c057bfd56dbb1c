/*
 * Static helpers for tab-separated table files, Swing file dialogs, file names and stream copying.
 * save writes a TableModel as tab-joined rows, and open loads raw lines back into column 0.
 * readData tokenizes tab-separated text and pushes each entry, line end and file end to a
 * DataSifter, along with running row and column positions.
 */
package com.torranex.util;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.zip.DataFormatException;

import javax.swing.JFileChooser;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class FileUtils {
    protected final static String TAB = "\t";
    public final static String SPACE = " ";

    public final static boolean OPEN_DLG = true;
    public final static boolean SAVE_DLG = false;

    private FileUtils() {
    }

    /**
     * Writes nothing when acc_file is null; otherwise each row becomes one line of cell strings
     * joined by tabs, with an optional first line of column names.
     */
    public static void save(TableModel tbl, File acc_file, boolean headers) throws IOException {
	if (null != acc_file) {
	    BufferedWriter out_buf = new BufferedWriter(new FileWriter(acc_file));
	    int row = 0;
	    int col = 0;
	    int num_rows = tbl.getRowCount();
	    int num_cols = tbl.getColumnCount();
	    // With zero columns it returns here, after the FileWriter has already created or emptied
	    // the file, so the file is left empty.
	    if (num_cols <= 0) {
		return;
	    }
	    char TAB = '\t';
	    if (headers) {
		out_buf.write(tbl.getColumnName(0));
		for (int i = 1; i < num_cols; i++) {
			out_buf.write(TAB);
			out_buf.write(tbl.getColumnName(i));
		}
		out_buf.newLine();
	    }

	    for (row = 0; row < num_rows; row++) {
		    Object obj = tbl.getValueAt(row, 0);
		    String txt = (null == obj) ? "" : (obj.toString());

		    out_buf.write(txt);
		    for (col = 1; col < num_cols; col++) {
			    out_buf.write(TAB);
			    obj = tbl.getValueAt(row, col);
			    txt = (null == obj) ? "" : (obj.toString());
			    out_buf.write(txt);
		    }
		    out_buf.newLine();
	    }
	    out_buf.flush();
	    out_buf.close();
	}
    }
        
    /**
     * Each line of the file is stored whole as a String in column 0, line n going to row n; the
     * model must accept those positions, and listeners are notified once after the file is closed.
     */
    public static void open(AbstractTableModel model, File acc_file) throws IOException {
	int row = 0;
	int col = 0;
	BufferedReader in_buf = new BufferedReader(new FileReader(acc_file));
	try {
	while (in_buf.ready()) {
	    String c_line = (String) in_buf.readLine();
	    model.setValueAt(c_line, row, col);
	    row++;
	}
	} finally {
	    in_buf.close();
	}
	model.fireTableDataChanged();
    }

    public static File getFileFromDialog(boolean open_dlg, Component parent, String file_name, File old_path) {
	JFileChooser file_dia = new JFileChooser((null != old_path) ? old_path : new File("."));
	file_dia.setFileSelectionMode(JFileChooser.FILES_ONLY);

	if (null != file_name) {
	    file_dia.setSelectedFile(new File(file_name));
	}

	int result = (open_dlg) ? file_dia.showOpenDialog(parent)
		: file_dia.showSaveDialog(parent);
	System.out.println("File is:" + file_dia.getSelectedFile());
	// Cancel or close returns null, so callers must check the result before using it.
	if (result == JFileChooser.APPROVE_OPTION) {
	    return file_dia.getSelectedFile();
	} else {
	    return null;
	}
    }

    /**
     * gets the path for the given file.
     */
    public final static File getPathAsFile(File file) {
	// Returns null when the path has no parent part, e.g. new File("a.txt").
	return file.getParentFile();
    }

    /**
     * Takes the file name out and removes the extension
     */
    public final static String getFileNameWithoutExt(File file) {
	String name = file.getName();
	// Cuts at the last dot: "data.tar.gz" gives "data.tar", "notes" is unchanged, and ".hidden"
	// gives an empty string.
	int pos = name.lastIndexOf('.');
	if (pos >= 0) {
	    name = name.substring(0, pos);
	}
	return name;
    }
    
    /**
     * gets a stream to a resource
     * @throws IOException if the resource is not found.
     */
    public final static InputStream getResource(String fname)
      throws IOException {
			// Looks the name up through the system class loader and turns a missing resource into
			// an IOException instead of a null return.
			InputStream in = ClassLoader.getSystemResourceAsStream(fname);
			if(null==in) {
				throw new IOException(
				"Unexpected error: could not get internal data:\n"+fname);
			}
			else {
				return in;
			}
  }
    
    /**
     * Copies every char to end of stream, then flushes and closes both writer and reader, so
     * callers must not reuse them.
     */
    public final static void copyReaderToWriter(Reader reader,Writer writer)
      throws IOException {
      int size = 8096;
      char[] buff = new char[size];
      int i=0;
      int count = 0;
      
      BufferedReader input = (reader instanceof BufferedReader)
          ? (BufferedReader)reader
          : new BufferedReader(reader,size);
      BufferedWriter output = (writer instanceof BufferedWriter)
          ? (BufferedWriter) writer
          : new BufferedWriter(writer,size);
      
      // read returns -1 only at end of stream; i is the count actually read, so a short final
      // chunk is written exactly.
      while((i=input.read(buff))>=0) {
      	output.write(buff,0,i);
      }
      output.flush();
      output.close();
      input.close();
    }
    public final static void copyInputToOutputStream(InputStream input,
      OutputStream output) throws IOException {
      int size = 8096;
      byte[] buff = new byte[size];
      int i=0;
      int count = 0;
      
      BufferedInputStream in = (input instanceof BufferedInputStream)
          ? (BufferedInputStream) input
          : new BufferedInputStream(input,size);
      BufferedOutputStream out = (output instanceof BufferedOutputStream)
          ? (BufferedOutputStream) output
          : new BufferedOutputStream(output,size);
      
      while((i=in.read(buff,0,size))>=0) {
      	out.write(buff,0,i);
      }
      out.flush();
      out.close();
      in.close();
    }
  /**
   * reads data using a simple tokenizer that parses a file into double or
   * string tokens and passes the information to a visitor sifter.
   * Tabs and line breaks separate the entries; spaces are part of a text entry.
   * Numbers are only parsed when parse_numbers is set.
   */
  public final static void readData(
      final DataSifter sifter,
      final BufferedReader in_buf,
      final boolean parse_numbers)
	  throws IOException, DataFormatException {
    	// Positions start at the sifter's origin; e.g. a start column of 1 makes the first entry
    	// on each line column 1.
    	int row = sifter.getStartRow();
    	int col = sifter.getStartColumn();
    	
    	// An input with nothing ready, such as an empty file, raises IOException instead of
    	// reaching endOfFile.
    	if (in_buf.ready()) {
  	    final StreamTokenizer tok = new StreamTokenizer( in_buf);
  	    
  	    //the default tokinzer is kind of weird so we set up our own
  	    tok.resetSyntax();
  	    tok.slashSlashComments(false);
  	    tok.slashStarComments(false);
  	    // Space through tilde are word characters, so digits, signs, periods and spaces join one
  	    // word; "a b" or "-1.5" arrives whole.
  	    tok.wordChars( 0x20, 0x7e);   // Normal ASCII chars
  	    tok.wordChars( 0xa1, 0xff);   // other chars accectable
  	    
  	    // Tab, line feed, vertical tab, form feed and carriage return separate entries; with eol
  	    // significant, line feed and carriage return also yield TT_EOL.
  	    tok.whitespaceChars( 0x9, 0xd);
  	    tok.wordChars(0x00,0x08);
  	    tok.wordChars(0x0e,0x1f);
  	    // control characters currently will be converted into words.
  	    tok.eolIsSignificant(true);
  	    // when parse_numbers is set, whole entries that are numbers
  	    // are passed on as numbers (see the word case below).
  	    int token_type;
  	    boolean done = false;
  	    boolean line_has_something = false;
  	    boolean hit_eol = false;
  	    while(!done) {
  	      switch (token_type = tok.nextToken()) {
  	        case StreamTokenizer.TT_EOF: {
  	          // After an EOL, row has already moved past the last data line, so it steps back:
  	          // with start row and column 0, lines "a\n" "b\n" end with endOfFile(1, 0), and
  	          // without the final newline with endOfFile(1, 1).
  	          if(hit_eol) row--;
  	          sifter.endOfFile(row, col);
  	          done=true;
  	          break;
  	        }
  	        case StreamTokenizer.TT_EOL: {
  	          // Blank or whitespace-only lines produce no endOfLine and leave row unchanged, so
  	          // rows count only lines that held an entry.
  	          if (line_has_something) {
  	            hit_eol = true;
  	            sifter.endOfLine(row++,col);
  	          }
  	          col = sifter.getStartColumn();
  	          line_has_something = false;
  	          // now line_has_something is a
  	          // a flag is set to false for the next line
  	          // and is set to true if there is anything
  	          // on the next line.
  	          break;
  	        }
  	        case StreamTokenizer.TT_WORD: {
  	          final String text = tok.sval.trim();
  	          // trim leading and trailing spaces.
  	          if(text.length() != 0) {
  	            // ignore blank words
  	            if (parse_numbers && text.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
  	              sifter.setNumber(Double.parseDouble(text),row,col++);
  	            } else {
  	              sifter.setText(text,row,col++);
  	            }
  	            line_has_something = true;
  	            hit_eol = false;
  	          }
  	          break;
  	        }
  	        case StreamTokenizer.TT_NUMBER: {
  	          final double data_num = tok.nval;
  	          sifter.setNumber(data_num,row,col++);
  	          line_has_something = true;
  	          hit_eol = false;
  	          break;
  	        }
  	        // Reached for characters the setup leaves ordinary, such as DEL or 0x80 to 0xa0, which
  	        // the tokenizer returns as their own token type.
  	        default : {
  	          throw new IOException(
  	            "Unknown token_type:\n token type = "+token_type+
  	            " which in ascii is '"+(char)token_type+"'"+
  	            "\nWhere TT_EOF = "+StreamTokenizer.TT_EOF+
  	            "\nTT_EOL = "+StreamTokenizer.TT_EOL+
  	            "\nTT_NUMBER = "+StreamTokenizer.TT_NUMBER+
  	            "\nTT_WORD = "+StreamTokenizer.TT_WORD+
  	            "\nAnd sval = "+tok.sval+
  	            "\nttype = "+tok.ttype+
  	            "\nnval = "+tok.nval+
  	            "\nrow="+row+
  	            "\ncol="+col+
  	            "\n"+tok.toString());
  	        }
  	      }
  	    }
    	} else {
    		throw new IOException(in_buf+" was not ready!");
    	}
    }
    
}
