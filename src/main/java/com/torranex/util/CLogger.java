/*
 * Three ILogger implementations: one discards messages, one prints each to standard output, and
 * one writes each as a line to a file it empties on construction.
 */
package com.torranex.util;

import com.torranex.genecluster.CMJAUI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CLogger {

  public static class CNullLogger implements ILogger {
    public void logMsg(String aMsg) {
       //do nothing
		}
  }
  public static class CConsoleLogger implements ILogger {
  	  public void logMsg(String aMsg) {
  	    System.out.println(aMsg);
		}
	}
	public static class CFileLogger implements ILogger {
		
	  File fFile; 
	    BufferedWriter fOutFile;
	  
		public CFileLogger(String filename) throws IOException {
			
			fFile = new File(filename);
			fOutFile = new BufferedWriter(new FileWriter(fFile));
		}
		public void logMsg(String aMsg) {
			
			//flush at end of newline.
			try {
				fOutFile.write(aMsg);
				fOutFile.newLine();
				// Flushing after each message keeps the file current; write failures go to an
				// error dialog, not the caller.
				fOutFile.flush();
			} catch (IOException e) {
				CMJAUI.showError(null, "Error: Cannot write the log!\n"+e);
			}
		}
	}

}
