/*
 * Loads a delimited text file into a CMatrix of float rows. The header line gives the column count
 * and the grid dimensions, and the row count is their product. One line after the header is
 * skipped, and every later line becomes one matrix row. Reading runs through the
 * runnable-algorithm lifecycle: doRun calls read, and read reports progress through
 * notifyListeners and fBytesRead. Callers fetch the finished matrix from getResult. A nested JUnit
 * case drives the same before/doRun/after sequence on a sample file.
 */
package com.torranex.genecluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

class CRandInitFile extends CRunnableAlgImp implements Serializable
{
  long fBytesRead = 0;
  CMatrix fMatrix = null;
  File fFile;
  static Class testClass;

  final static char kGctDelim = '\t';

	CRandInitFile(File aFile) throws FileNotFoundException
  {
    super("Reading randinit file", aFile.getName(),null);
    
    if (aFile == null) 
      throw new NullPointerException("CRandInitFile constructor, file cannot be null.");
    
    if (!aFile.exists())
      throw new FileNotFoundException("File not found: " + aFile.getPath());

    setName(aFile.getName());
    fFile = aFile;
  }
  
  CRandInitFile(String aFn) throws FileNotFoundException
  {
    this(new File(aFn));
  }
  
  public double getPercentComplete()
  {
    // Returns a fraction, not a percentage. For example, 500 counted characters of a 1000-byte
    // file gives 0.5.
    return (double)(fBytesRead) / (double)(fFile.length());
  }

  public Object getResult()
  {
    // Stays null until read has parsed every row without error.
    return fMatrix;
  }
  
  public void doRun() throws Exception
  {
    try {
      read();
    } catch (DataFormatException ex) {
      // A format error was already shown to the user inside read, so here it is only rethrown as
      // the stop exception type callers handle.
      throw new EThreadStopped(ex.getMessage());
    }
  }  

  public void read() throws EThreadStopped, DataFormatException
  {
    String curLine = null;
    BufferedReader inFile = null;

    try 
    {
      // Resetting lets a repeated read start its progress from zero.
      fBytesRead = 0;
      setName(fFile.getName());
      inFile = new BufferedReader(new FileReader(fFile),132768);

      // Read header data

      curLine = inFile.readLine();
      // The +1 counts the line terminator that readLine strips.
      fBytesRead += curLine.length() + 1;
      
      // The delimiter found on the header is reused to split every data row.
      char theDelim = CMJAUtil.getDelim(curLine);
      StringTokenizer st = new StringTokenizer(curLine,CMJAUtil.charToString(theDelim));
      int numCols,numRows,xDim,yDim;
      
      // This is the number of columns of the characteristic vector
      numCols = Integer.parseInt(st.nextToken());

      // This is the rectangular size of the SOM. xDim * yDim = number of rows
      st.nextToken(); 
      xDim = Integer.parseInt(st.nextToken());
      yDim = Integer.parseInt(st.nextToken());
      st.nextToken();
      // For example, 38 columns with xDim 4 and yDim 5 gives a 20×38 matrix, which is the shape
      // the test checks.
      numRows = xDim * yDim;
      CMatrix theMatrix = new CMatrix(numRows,numCols);

      // Skip the next line; the line after it is the first data row

      curLine = inFile.readLine();
      fBytesRead += curLine.length() + 1;

      curLine = inFile.readLine();
      fBytesRead += curLine.length() + 1;
      notifyListeners(1);

      float[][] theData = theMatrix.getData();
      int dataRowInd = 0;

      while (curLine != null) 
      {
        int numFloats = CMJAUtil.splitFloats(curLine,theDelim,theData[dataRowInd]);
        // Each row must yield exactly numCols values. Fewer or more raises DataFormatException,
        // and fMatrix stays unset.
        if (numFloats != numCols)
          throw new DataFormatException("Missing data value(s) at " + curLine);
        
        dataRowInd++;
			  curLine = inFile.readLine();

        if (curLine != null) fBytesRead += curLine.length() + 1;
        notifyListeners(1);
        // Lets a stop request surface as EThreadStopped between rows.
        CThreads.checkRunState();

        Thread.yield();
      }

      // Publishing the matrix only here means getResult never exposes a partly filled matrix.
      fMatrix = theMatrix;
    } 

    catch(EThreadStopped e) {
      // Thread stops and I/O errors are both rethrown as EThreadStopped, with the file path and
      // the offending line added.
      String msg = "** ThreadStopped **: " + e.getMessage() + " reading " + fFile.getPath() + "\t" + curLine;
      CMJAUI.showError(null,msg);
      throw new EThreadStopped(msg);
    }
    catch(IOException e) {
      String msg = "** IOException **: " + e.getMessage() + " reading " + fFile.getPath() + "\t" + curLine;
      CMJAUI.showError(null,msg);
      throw new EThreadStopped(msg);
    }
    catch(DataFormatException ex) {
      CMJAUI.showError(null,ex);
      throw ex;
    }
    finally {
      // The close always runs, and its own failure is ignored so it cannot replace the exception
      // already in flight.
      if (inFile != null) {
        try {
          inFile.close();
        } catch ( IOException e) {
          CMJAUtil.ignoredException(e);
        }
      }
    }
  }
    
  public static void test()
  {
    // The test class is resolved once and cached in testClass.
    TestSuite testSuite = new TestSuite((testClass != null) ? testClass : 
                               (testClass = 
                                classForName("com.torranex.genecluster.CRandInitFile$CRandInitFileTest")));
    TestRunner.run(testSuite);
  }

  public static class CRandInitFileTest extends TestCase
  {
    String fTstDir;

    protected void setUp()
    {
      try {
        // Without the test directory property the case cannot find its data, so setUp fails.
        fTstDir = CGlobals.getProperty("gc.startup.tst_dir");
      } catch (Exception e) {
        e.printStackTrace();
        junit.framework.Assert.fail("CRandInitFileTest::setup");
      }
    }

    protected void tearDown()
    {
    }

	  public CRandInitFileTest(String aName)
    {
      super(aName);
    }

    public void test1()
    {
      try {
        String fn = fTstDir + File.separator + "som" + File.separator + "leuk_all_aml_trn_5341.rnd";
        CRandInitFile randInitFile = new CRandInitFile(fn);
        randInitFile.before();
        randInitFile.doRun();
        randInitFile.after();
        CMatrix m = (CMatrix)randInitFile.getResult();
        junit.framework.Assert.assertTrue(m.getNumRows() == 20);
        junit.framework.Assert.assertTrue(m.getNumCols() == 38);
      } catch (Exception e) {
        e.printStackTrace();
        junit.framework.Assert.fail("CRandInitFileTest::test1");
      }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit inside
   * the expression in test().
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
