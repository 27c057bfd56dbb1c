package com.torranex.util;

import java.util.zip.DataFormatException;

/**
 * data sifter is used to get data elements from a file as
 * found by the util method readData.
 *
 * The sifter does not need to know each entry type, and it
 * may ignore the even calls
 *
 */
public interface DataSifter {
     /**
      * invoked for each token if it is text
      */
     public void setText(String text,int row, int col)
	  throws DataFormatException;
     /**
      * invoked for each token if it is a number
      */
     public void setNumber(double number,int row, int col)
	   throws DataFormatException;
     //*** invoked at end of line
     public void endOfLine(int row,int col) throws DataFormatException;
     //**** invoked at end of file
     public void endOfFile(int row,int col) throws DataFormatException;
     
     /**
      * tells where the first data element of the file is.
      */
     public int getStartRow();
     /**
      * tells where the first data element of the file is.
      */
     public int getStartColumn();
}
