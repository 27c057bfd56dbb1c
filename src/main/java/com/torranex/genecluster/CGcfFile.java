/*
 * Loads a feature list from a text file whose first line is the feature count and whose following
 * lines are one feature each. Construction checks that the file exists and wraps this object in a
 * CRunnableAlgImp whose doRun calls back into this class's doRun. The IRunnableAlg methods forward
 * to that wrapper, so running, thread, labels, priority and listeners live there. doRun fills
 * fFeatures, updates progress and notifies listeners after each line, and sets fInited only when
 * the line count matches the header.
 */
package com.torranex.genecluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.DataFormatException;

class CGcfFile extends CFeatureSet
							implements	IRunnableAlg,
										Serializable
{
	File fFile;
	/**
	 * Characters counted so far, plus one per line for the line break that readLine removes.
	 */
	long fBytesRead;
	/**
	 * A fraction of the file length, set to 1.0 after a successful read.
	 */
	double fPercentComplete;
	boolean fInited=false;
	private CRunnableAlgImp fParams;

	void auxInit(File aFile)
				throws FileNotFoundException
	{
		if (aFile==null)
		{
			throw new NullPointerException("CGcfFile constructor");
		}
		
		if (!aFile.exists())
			throw new FileNotFoundException("File not found: "+aFile.getPath());

		fFile = aFile;
		
		// The anonymous subclass forwards doRun to the enclosing instance; this class already
		// extends CFeatureSet, so it holds the runner as a field instead of extending it.
		fParams = new CRunnableAlgImp("Reading .gcf file",
									aFile.getName(),
									this)
		{
			public void doRun()
					throws java.lang.Exception
			{	CGcfFile.this.doRun();}
		};
		setName(fFile.getName());
	}
	
	CGcfFile(File aFile)
				throws java.io.FileNotFoundException
	{
		super(null);
		auxInit(aFile);
	}
	
	CGcfFile(String aFn) throws java.io.FileNotFoundException
	{
		super(null);
		fFile = new File(aFn);
		auxInit(fFile);
	}
	
	boolean isInited()
	{	return fInited; }
	
	public void doRun()
					throws EThreadStopped
	{
		BufferedReader inFile=null;
		String curLine="";
		try
		{
			// Cleared at the start, so a failed run leaves the object marked not ready.
			fInited=false;
			fPercentComplete=0.0;
			inFile = new BufferedReader(new FileReader(fFile));
			
			curLine=inFile.readLine();
			if (curLine==null)
				throw new DataFormatException("File is empty.");
			// For example, a first line "3" counts as 2 bytes.
			fBytesRead+=curLine.length()+1;
			fPercentComplete=(double)fBytesRead/(double)fFile.length();
			fParams.notifyListeners(1);
			
			// A non-numeric header throws NumberFormatException, which is handled by its own catch
			// below.
			int numFeatures = Integer.parseInt(curLine);
			CMJAUtil.debugPrintln("NumFeatures: "+numFeatures);
			fFeatures = new String[numFeatures];
			int dataInd=0;
			curLine=inFile.readLine();
			
			while (curLine!=null)
			{
				// Checked before the store, so an extra line raises a format error instead of
				// overrunning the array.
				if (dataInd>=numFeatures)
					throw new DataFormatException("Header specifies "+
							Integer.toString(numFeatures)+" features. But file contains more features.");
				fFeatures[dataInd] = curLine;

				fBytesRead+=curLine.length()+1;
				fPercentComplete=(double)fBytesRead/(double)fFile.length();
				fParams.notifyListeners(1);

				dataInd++;
				curLine=inFile.readLine();
			}
			// Fewer lines than the header states is also a format error.
			if (dataInd!=numFeatures)
				throw new DataFormatException("Header specifies "+
						Integer.toString(numFeatures)+" features. But file contains "+
						Integer.toString(dataInd)+" features.");
			
			fPercentComplete=1.0;
			fParams.notifyListeners(1);
			fInited=true;
			
			if(inFile!=null)
				inFile.close();
		}
		catch(IOException e)
		{
			// Each catch shows the message together with the last line read, then rethrows it as
			// EThreadStopped so the run stops. For an empty file curLine is null.
			String mesg="IOException: "+e.getMessage()+" reading "+
							fFile.getPath()+" at line:\t"+curLine;
			CMJAUI.showError(null,mesg);
			throw new EThreadStopped(mesg);
		}
		catch(DataFormatException e)
		{
			String mesg="DataFormatException: "+e.getMessage()+" reading "+
							fFile.getPath()+" at line:\t"+curLine;
			CMJAUI.showError(null,mesg);
			throw new EThreadStopped(mesg);
		}
		catch(NumberFormatException e)
		{
			String mesg="NumberFormatException: "+e.getMessage()+" reading "+
							fFile.getPath()+" at line:\t"+curLine;
			CMJAUI.showError(null,mesg);
			throw new EThreadStopped(mesg);
		}
		finally
		{
			// Closes the reader on every exit path; an error while closing is ignored.
			if(inFile!=null)
			{
				try
				{	inFile.close(); }
				catch(IOException e)
				{}
			}
		}
	}
	

	public double getPercentComplete()
	{	return fPercentComplete; }
	
	/**
	 * Listeners added here register on fParams, which doRun notifies.
	 */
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
