/*
 * Loads class assignments from a .cls text file. The file has a header of counts (data points,
 * classes and optionally assignments), an optional '#' line of class names, then
 * whitespace-separated class values on one or more lines. read() sizes storage from the header,
 * then takes names from the '#' line and numeric indices from the data lines. Without a '#' line
 * it tries numeric indices first. If a value is not a number, it reopens the file and treats the
 * values as arbitrary names. After a numeric file without names, the user supplies labels in a
 * dialog and a "_fixed" copy is written. The thread, label, priority, listener and lifecycle
 * methods forward to a CRunnableAlgImp delegate.
 */
package com.torranex.genecluster;

import com.torranex.graphics.ClassifierDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

/**
*
* Class assignments read from a classifier (.cls) file. The file is read when this
* object is run as an algorithm.
* <p>
* If the file has no classifier line, the user is asked for class labels and a fixed
* copy of the file is written next to the original.
*
*
*/
public class CClassAssignmentsFile extends CClassAssignments implements IRunnableAlg, Serializable
  {
  /**
   * Suffix that createNewName looks for in the old path and appends to the fixed copy's name.
   */
  public final static String EXTENSION=".cls";

  File fFile;
  /**
   * Running count of characters parsed; each line adds its length plus one for the line break, and
   * the total is divided by file_length to estimate progress.
   */
  transient long fBytesRead;
  /**
   * Fraction of the file parsed so far: 0 when read starts and 1 once parsing succeeds.
   */
  transient double fPercentComplete;
  /**
   * Delegate that owns the thread, labels, priority and listeners; its doRun calls back into this
   * object's doRun, so running the delegate parses this file.
   */
  private CRunnableAlgImp fParams;
  /**
   * Held as a double so that fBytesRead/file_length divides in floating point; for example, 50
   * characters of a 200-byte file gives 0.25 rather than 0.
   */
  private transient double file_length;
  /**
   * Shared by the parsing helpers, each of which stores the line it is working on so that the
   * catch blocks in read can quote that line in the error message.
   */
  private final transient CurrentLine current=new CurrentLine();

  CClassAssignmentsFile(String aFn) throws FileNotFoundException
    {
    this(new File(aFn));
    }

  /**
   * A null file or a path that does not exist is rejected before anything else is set up; the file
   * length is captured here once and reused for all progress figures.
   */
  CClassAssignmentsFile(File aFile) throws FileNotFoundException
    {
    if (aFile==null)
      throw new NullPointerException("In constructor, file cannot tbe null");
    if (!aFile.exists())
      throw new FileNotFoundException("File not found: "+aFile.getPath());
    fParams=new CRunnableAlgImp("Reading .cls file",aFile.getName(),this)
      {
      public void doRun() throws Exception
        {
        CClassAssignmentsFile.this.doRun();
        }
      };
    this.setName(aFile.getName());
    fFile=aFile;
    file_length=aFile.length();
    }

  /**
   * A new reader is opened on each call; read uses this to restart from the top for the string
   * fallback and again to copy the data lines into the fixed file.
   */
  private final BufferedReader getReader(File file) throws FileNotFoundException
    {
    return new BufferedReader(new FileReader(file));
    }

  public void doRun() throws Exception
    {
    read();
    }

  /**
   * fInited is false while parsing and becomes true only after a full successful parse. Any
   * IOException, DataFormatException or RuntimeException is shown to the user and rethrown as
   * EThreadStopped. The fix-up step after the try block runs only when numeric data was read
   * without a classifier line.
   */
  void read() throws EThreadStopped
    {
    BufferedReader inFile=null;
    String header_line="", classifier_line, data_line;
    int[] classIndices=null;
    try
      {
      fInited=false;
      fPercentComplete=0;
      inFile=getReader(fFile);
      current.line=header_line=inFile.readLine();

      // Process Header -- containing number of data points, number of classifications
      processHeader(header_line);

      // Trimming lets a '#' line with leading blanks still be recognised; when there is no '#'
      // line, this trimmed text is also the first data line written to the fixed copy.
      current.line=classifier_line=inFile.readLine().trim();
      if (isClassifier(classifier_line))
        {
        processClassifier(classifier_line);
        current.line=data_line=inFile.readLine();
        // With a '#' line present, a non-numeric value is not caught here; it reaches the
        // RuntimeException handler as an error.
        processData(data_line, inFile);
        }
      else //No classifier line given; the second line is already data.
        {
        data_line=classifier_line;
        try
          {
          classIndices=processData(data_line, inFile);
          }
        catch (NumberFormatException ex)
          {
          // The failed numeric pass has already consumed lines, so the file is reopened and the
          // header read again to restart at the first data line.
          inFile.close();
          inFile=getReader(fFile);
          current.line=inFile.readLine(); //skip header(already got it)
          current.line=data_line=inFile.readLine();
          // Names are numbered in order of first appearance, so no dialog or fixed copy is needed
          // on this path and classIndices stays null.
          fNames=processDataAsArbitraryStrings(data_line, inFile);
          }
        }
      fPercentComplete=1;
      fInited=true;
      fParams.notifyListeners(1);
      if (inFile != null)
        inFile.close();
      }
    catch (IOException e)
      {
      String msg="Classifier file error: "+e.getMessage()+
          "\nreading " +fFile.getPath()+" line: \""+current.line+"\"";
      CMJAUI.showError(null, msg); // Display to user
      throw new EThreadStopped(msg);
      }
    catch (DataFormatException e)
      {
      String msg ="Classifier file error: "+e.getMessage()+
          "\nreading " +fFile.getPath()+" line: \""+current.line+"\"";
      CMJAUI.showError(null, msg); // Display to user
      throw new EThreadStopped(msg);
      }
    catch (RuntimeException e)
      {
      String msg ="Classifier file error: "+e.getMessage()+
          "\nreading " +fFile.getPath()+" line: \""+current.line+"\"";
      CMJAUI.showError(null, msg); // Display to user
      throw new EThreadStopped(msg);
      }
    // classIndices is non-null only when the numeric pass succeeded without a '#' line, which is
    // the only case where labels must come from the user.
    if (classIndices != null)
      {
      try
        {
        getClassifiersFromUser(classIndices);
        classifier_line=createClassifiersLine();
        File new_file=createNewName(fFile);
        // Every data line is written back, so a file whose data spans several lines keeps all of
        // them in the fixed copy.
        StringBuffer data=new StringBuffer(data_line);
        // The file is read a second time to collect the data lines that follow the first, joined
        // with the platform line separator.
        BufferedReader dataFile=getReader(fFile);
        dataFile.readLine(); // skip header
        dataFile.readLine(); // skip first data line, already in data_line
        String line;
        while ((line=dataFile.readLine()) != null)
          data.append(System.getProperty("line.separator")).append(line);
        dataFile.close();
        saveClassifer(header_line, classifier_line, data.toString(), new_file);
        }
      catch (IOException e)
        {
        String msg="Error Writting Classifier file:\n"+e.getMessage();
        CMJAUI.showError(null, msg);
        CMJAUtil.logWarning(msg);
        }
      }
    }

  /**
   * For example, a header of "100 3 1" gives 100 data points, 3 classes and 1 assignment. A first
   * or second number of zero or less is rejected. A missing or non-positive third number only logs
   * a warning.
   */
  private final void processHeader(String header_line)
                                          throws IOException, DataFormatException
    {
    fBytesRead+=header_line.length()+1;
    fPercentComplete=fBytesRead/file_length;
    fParams.notifyListeners(1);
    char theDelim= CMJAUtil.getDelim(header_line);
    // Slots keep their initial 0 unless splitInts fills them, and the checks below treat 0 as a
    // missing field.
    int[] hdrInts=new int[3];
    try
      {
      CMJAUtil.splitInts(header_line, theDelim, hdrInts);
      }
    catch (NumberFormatException e)
      {
      throw new DataFormatException("Format error: Header line element '"
                                  +e.getMessage()+"' is not a number!");
      }
    if (hdrInts[0] > 0)  //Contains num of datapts field.
      {
      int numData=hdrInts[0];
      if (hdrInts[1] > 0)  //Contains num of classses field.
        {
        fNumClasses=hdrInts[1];
        if (hdrInts[2] > 0)  //Contains num of assignments field.
          fNumAssignments=hdrInts[2];
        else
          CMJAUtil.logWarning("Classifiers file format: Header line missing"
                            + " third number, num assignments");
        // fNumData and fNumClasses must both be set before checkStorage, because the data parsers
        // index fClasses by data point and check values against fNumClasses.
        fNumData=numData;
        fStorageChanged=true;
        checkStorage(); //set up class array
        CMJAUtil.debugPrintln("CClassAssignmentsFile::run "+" NumData: "
                      +numData+"  NumClasses: "+fNumClasses);
        }
      else
        throw new DataFormatException("Format error:\n"
                       +"Header line missing second number, num classes");
      }
    else
      throw new DataFormatException("Format error:\n"
                     +"Header line missing first number, num data");
    }

  /**
   * A line counts as a classifier only if it starts with '#' and has more than two characters: "#
   * a" qualifies, but "#" or "#a" alone is treated as data.
   */
  private final boolean isClassifier(String classifier_line)
    {
    return (classifier_line!=null && classifier_line.length()>2 && classifier_line.startsWith("#"));
    }

  /**
   * The text after the first '#' is split on whitespace and must give exactly fNumClasses names;
   * for example, "# tumor normal" with 2 classes sets fNames to {tumor, normal}.
   */
  private final void processClassifier(String classifier_line)
                           throws DataFormatException
    {
    fBytesRead+=classifier_line.length()+1;
    fPercentComplete=fBytesRead/file_length;
    fParams.notifyListeners(1);
    classifier_line=classifier_line.substring(classifier_line.indexOf('#')+1);
    StringTokenizer st=new StringTokenizer(classifier_line);
    if (st.countTokens() != fNumClasses)
      throw new DataFormatException("first line specifies "+fNumClasses
          +" classes,\n"+"but found "+st.countTokens()+"!");
    fNames=new String[fNumClasses];
    int ic=0;
    while (st.hasMoreTokens())
      {
      fNames[ic]=st.nextToken();
      ic++;
      }
    }

  /**
   * Values are spread over successive data points across all remaining lines, each with confidence
   * 1, and must lie in 0..fNumClasses-1. classIndices lists the distinct classes in order of first
   * appearance: "2 0 2 1" with 3 classes gives [2,0,1]. The totals of points and distinct classes
   * must then match the header.
   */
  private final int[] processData(String data_line, BufferedReader inFile)
              throws IOException, DataFormatException, NumberFormatException
    {
    if (data_line == null)
      throw new DataFormatException("Error:\n"
          + "Missing data (numbers seperated by spaces) in 3rd line");
    try
      {
      boolean[] class_used=new boolean[fNumClasses];
      int classCount=0;
      int dataInd=0;
      HashMap fClassNameMap=new HashMap(2*fNumClasses);
      int[] classIndices=new int[fNumClasses];
      do
        {
        current.line=data_line;
        fBytesRead+=data_line.length()+1;
        fPercentComplete=fBytesRead/file_length;
        fParams.notifyListeners(1);
        StringTokenizer st= new StringTokenizer(data_line);
        while (st.hasMoreTokens())
          {
          String className=st.nextToken().trim();
          int index=Integer.parseInt(className);
          if (index >= fNumClasses || index < 0)
            throw new DataFormatException("Header specifies "+fNumClasses
                +" classes."+"\nBut data line contains a "+index
                +", a value that is too "+(index < 0 ? "small" : "large")+".\n"
                +"All data values for this file must be in the range "
                +"0-"+(fNumClasses-1)+".");
          if (!class_used[index])
            {
            class_used[index]=true;
            classIndices[classCount]=index;
            classCount++;
            }
          fClasses[dataInd].setClassID(index);
          fClasses[dataInd].setConf(1);
          fClasses[dataInd].setDataID(dataInd);
          dataInd++;
          }
        }
      while ((data_line=inFile.readLine()) != null);
      if (dataInd != fNumData)
        throw new DataFormatException("Header specifies "+fNumData
             +" datapoints."+" But file contains "+dataInd+" datapoints.");
      if (classCount != fNumClasses)
        throw new DataFormatException("Header specifies "+fNumClasses
            +" classes."+" But file contains "+classCount+" classes.");
      return classIndices;
      }
    catch (NumberFormatException ex)
      {
      // Replaced with a general message; read catches this type on the no-'#' path to switch to
      // string parsing.
      throw new NumberFormatException(
          "All data on the data line(s) (3rd and subsequent lines) must be numbers!");
      }
    }

  /**
   * Each new name gets the next index: "B A B C" with 3 classes maps B=0, A=1, C=2 and returns
   * [B,A,C]. A name beyond fNumClasses distinct ones fails at once, and the header totals are
   * checked at the end as in processData.
   */
  private final String[] processDataAsArbitraryStrings(String data_line, BufferedReader inFile)
                                  throws IOException, DataFormatException
    {
    if (data_line == null)
      throw new DataFormatException("Error:\n"
                            + "Missing data (numbers seperated by spaces) in 3rd line");
    int classCount=0;
    int dataInd=0;
    HashMap fClassNameMap=new HashMap(2*fNumClasses); // class name -> class index
    String [] classNameVec=new String[fNumClasses];
    do
      {
      current.line=data_line;
      fBytesRead+=data_line.length()+1;
      fPercentComplete=fBytesRead/file_length;
      fParams.notifyListeners(1);
      StringTokenizer st= new StringTokenizer(data_line);
      while (st.hasMoreTokens())
        {
        String className=st.nextToken().trim();
        Integer iClassInd=(Integer)fClassNameMap.get(className);
        if (iClassInd==null)
          {
          if (classCount>=fNumClasses)
            throw new DataFormatException("Header specifies "+fNumClasses
               +" classes."+" But file contains at least "+(classCount+1)+" different "
               +" classes.");
          iClassInd=new Integer(classCount);
          fClassNameMap.put(className, iClassInd);
          classNameVec[classCount]=className;
          classCount++;
          }
        fClasses[dataInd].setClassID(iClassInd.intValue());
        fClasses[dataInd].setConf(1);
        fClasses[dataInd].setDataID(dataInd);
        dataInd++;
        }
      }
    while ((data_line=inFile.readLine()) != null);
    if (dataInd != fNumData)
      throw new DataFormatException("Header specifies "+fNumData
           +" datapoints."+" But file contains "+dataInd+" datapoints.");
    if (classCount != fNumClasses)
      throw new DataFormatException("Header specifies "+fNumClasses
          +" classes."+" But file contains "+classCount+" classes.");
    return classNameVec;
    }


  /**
   * The labels are read from the dialog as soon as show returns and replace fNames in full.
   */
  private final void getClassifiersFromUser(int[] classIndices)
    {
    ClassifierDialog dialog=new ClassifierDialog(null,classIndices);
    dialog.show();
    fNames= dialog.getClassLabels();
    }

  /**
   * Writes '#' followed by each name after a space, so names {a,b} give "# a b", which
   * isClassifier accepts and processClassifier splits back into the same names.
   */
  private final String createClassifiersLine()
    {
    StringBuffer sb=new StringBuffer("#");
    int limit=fNames.length;
    for (int i=0; i<limit; i++)
      {
      sb.append(" ");
      sb.append(fNames[i]);
      }
    return sb.toString();
    }

  /**
   * For example, /d/x.cls becomes /d/x_fixed.cls, then /d/x_fixed1.cls, /d/x_fixed2.cls and so on
   * while those exist. A path without ".cls" keeps its whole name before "_fixed.cls".
   */
  private final File createNewName(File file)
    {
    String old_name= file.getAbsolutePath();
    int ext=old_name.lastIndexOf(EXTENSION);
    if (ext < 0) // no .cls extension; keep the whole name
      ext=old_name.length();
    String new_name= old_name.substring(0,ext)+"_fixed";
    File new_file=new File(new_name+EXTENSION);
    int i=1;
    while (new_file.exists())
      {
      new_file=new File(new_name+i+EXTENSION);
      i++;
      }
    return new_file;
    }

  /**
   * The third argument may itself span several lines; each argument is written followed by a line
   * break, and the user is then told where the file went.
   */
  private final void saveClassifer(String first, String second, String third, File file)
                                   throws IOException
    {
    PrintWriter out=new PrintWriter(new BufferedWriter(new FileWriter(file)));
    out.println(first);
    out.println(second);
    out.println(third);
    out.close();
    CMJAUI.showInfo(null,"Fixed version of class file saved as:\n"+file);
    }

  /**
   * Read from this object's own field rather than from the delegate, since only the parser updates
   * it.
   */
  public double getPercentComplete()
    {
    return fPercentComplete;
    }

  public void addAlgListener(IAlgListener l)
    {
    fParams.addAlgListener(l);
    }

  public void removeAlgListener(IAlgListener l)
    {
    fParams.removeAlgListener(l);
    }

  public Thread getThread()
    {
    return fParams.getThread();
    }

  public String getGeneralLabel()
    {
    return fParams.getGeneralLabel();
    }
  public String getSpecificLabel()
    {
    return fParams.getSpecificLabel();
    }

  public int getPriority()
    {
    return fParams.getPriority();
    }

  public final void done()
    {
    fParams.done();
    }
  public final void run()
    {
    fParams.run();
    }
  public void before()
    {
    fParams.before();
    }
  public void after()
    {
    fParams.after();
    }
  public void setThread(Thread t)
    {
    fParams.setThread(t);
    }
  public void setPriority(int i)
    {
    fParams.setPriority(i);
    }
  public void setGeneralLabel(String aStr)
    {
    fParams.setGeneralLabel(aStr);
    }
  public void setSpecificLabel(String aStr)
    {
    fParams.setSpecificLabel(aStr);
    }

  /**
   * Mutable holder, so one final instance can carry the latest line between methods.
   */
  static class CurrentLine
    {
    public String line;
    }
  } //end of class
