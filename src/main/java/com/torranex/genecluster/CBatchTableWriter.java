/*
 * Writes one or more table models into a single tab-separated text file as a background task,
 * counting lines written for progress. The constructor stores the tables, target file and optional
 * per-table headers, then auxInit counts the expected lines and estimates the output size. doRun
 * writes each table in turn as an optional header line, a dimension line, a column-name line and
 * one line per row. Every line is built in the shared buffer fBuf, so the line-building methods
 * must not run concurrently.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.table.AbstractTableModel;

class CBatchTableWriter extends CRunnableAlgImp implements Serializable {
   long fBytesWritten = 0, fTotalBytes;
   int fNumRows, fCurRow = 0;
   File fFile;
   String[] fHdrs = null;
   StringBuffer fBuf = new StringBuffer(4096);
   AbstractTableModel[] fTables;

   void auxInit() {
      setGeneralLabel("Writing table file");
      setSpecificLabel(fFile.getName());

      // Each table adds its rows plus 3 lines for header, dimensions and column names, so tables
      // of 5 and 7 rows give 18.
      Assert.asssert(fTables.length > 0);
      fNumRows = 0;
      for (int i = 0; i < fTables.length; i++)
         fNumRows += (fTables[i].getRowCount() + 3);

      // The size estimate uses only the first table's column count.
      final int numCols = fTables[0].getColumnCount();
      if (fFile == null)
         throw new NullPointerException("CBatchTableWriter constructor");

      //get a close estimate of bytes output + 10 for -0.00000e-000 + some for \tab, \n
      fTotalBytes = ((fNumRows * numCols * 10) + (fNumRows * 30) + (numCols * 15));

   }

   CBatchTableWriter(final AbstractTableModel[] aTms, final File aFile,
                     final String[] aHdrs) {
      fHdrs = aHdrs;
      fFile = aFile;
      fTables = aTms;
      auxInit();
   }

   public double getPercentComplete() {
      // Lines written divided by expected lines; it reaches 1.0 only if every table's header is
      // written.
      return ((double) fCurRow) / fNumRows;
   }

   public String getDimensionLine(final int aRows, final int aCols) {
      // Clearing the reused buffer keeps earlier lines out, and toString returns a separate String
      // that later calls do not change.
      fBuf.setLength(0);
      fBuf.append(aRows);
      fBuf.append('\t');
      fBuf.append(aCols);
      return (fBuf.toString());
   }

   public String getColLine(final AbstractTableModel aTm) {
      fBuf.setLength(0);
      // Column 0 is written before the loop so tabs fall only between names.
      fBuf.append(aTm.getColumnName(0));
      for (int i = 1; i < aTm.getColumnCount(); i++) {
         fBuf.append('\t');
         fBuf.append(aTm.getColumnName(i));
      }

      return (fBuf.toString());
   }

   public String getDataLine(final int i, final AbstractTableModel aTm) {
      fBuf.setLength(0);
      final int numCols = aTm.getColumnCount();
      fBuf.append(aTm.getValueAt(i, 0));
      for (int j = 1; j < numCols; j++) {
         fBuf.append('\t');
         fBuf.append(aTm.getValueAt(i, j));
      }

      return (fBuf.toString());
   }

   public void doRun() throws Exception {

      BufferedWriter outFile = null;
      try {
         // open file
         outFile = new BufferedWriter(new FileWriter(fFile));

         //initialization
         fBytesWritten = 0;
         fCurRow = 0;

         for (int i = 0; i < fTables.length; i++) {
            final AbstractTableModel tm = fTables[i];
            final int numRows = tm.getRowCount();
            final int numCols = tm.getColumnCount();
            String outStr = null;
            if (fHdrs != null) {
               // Headers are matched to tables by index, and a null entry skips that table's
               // header line.
               outStr = fHdrs[i];
               if (outStr != null) {
                  outFile.write(outStr);
                  outFile.newLine();
                  // Counts the line's characters plus one for the line break.
                  fBytesWritten += (outStr.length() + 1);
                  fCurRow++;
               }
            }
            outStr = getDimensionLine(numRows, numCols);
            outFile.write(outStr);
            outFile.newLine();
            fBytesWritten += (outStr.length() + 1);
            fCurRow++;

            outStr = getColLine(tm);
            outFile.write(outStr);
            outFile.newLine();
            fBytesWritten += (outStr.length() + 1);
            fCurRow++;
            // Listeners hear one step for the column line, then one per data row.
            notifyListeners(1);

            for (int j = 0; j < numRows; j++) {
               outStr = getDataLine(j, tm);
               outFile.write(outStr);
               outFile.newLine();
               fBytesWritten += (outStr.length() + 1);
               fCurRow++;

               //update listeners
               notifyListeners(1);
               // Checked after each row so a stop request takes effect between rows.
               CThreads.checkRunState();
            }
         }
         outFile.close();
      } catch (final IOException ex) {
         // The I/O failure is shown to the user, then rethrown as a thread stop.
         final String msg = (new StringBuffer()).append(fFile).append(
               " was not written due to error:\n").append(ex.getMessage())
               .toString();
         CMJAUI.showError(null, msg);
         throw (new EThreadStopped(msg));
      } finally {
         try {
            if (outFile != null) {
               // Closing again after a successful close has no effect, so this only matters when
               // writing failed.
               outFile.close();
            }
         } catch (final IOException e) {
            CMJAUtil.ignoredException(e);
         }
      }
   }
}
