/*
 * Holds the progress of reading a text file: bytes, line number, non-comment lines and the current
 * line. Those values are set by the reader through the setters, and the total size is taken from
 * the file's length.
 */
package com.torranex.genecluster;

import java.io.File;
import java.io.Serializable;

class CReadStats implements Serializable
{
  int fBytesRead, fLineNum, fNonCommentLinesRead;
  String fCurLine;
  File fFile;
  
  public CReadStats(String aFn)
  {
    fFile = new File(aFn);
  }
  
  /**
   * Drops the file reference when the object is finalized.
   */
  public void finalize()
  {
    fFile = null;
  }

  public int getBytesRead()
  {
    return fBytesRead;
  }
  
  public int getLineNum()
  {
    return fLineNum;
  }
  
  public String getCurLine()
  {
    return fCurLine;
  }
  
  public int getNonCommentLinesRead()
  {
    return fNonCommentLinesRead;
  }
  
  public int getTotalBytes()
  {
    // Each call queries the file length again, so the total follows the file's current size.
    return (int)(fFile.length());
  }
  
  public int getTotalLines()
  {
    return 0;
  }
    
    public void setBytesRead(int i)
    {
      fBytesRead = i;
    }
    
    public void setLineNum(int i)
    {
      fLineNum = i;
    }
    
    public void setCurLine(String s)
    {
      fCurLine = s;
    }
}
