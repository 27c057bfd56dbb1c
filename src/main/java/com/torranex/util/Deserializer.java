/*
 * Loads a serialized algorithm object from a file as a runnable job, registers the global object
 * manager as its listener, then calls done() on it. Reading goes through a class filter, and each
 * failure is shown as an error dialog and rethrown to stop the job.
 */
package com.torranex.util;

import com.torranex.genecluster.CGlobals;
import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.CRunnableAlgImp;
import com.torranex.genecluster.EThreadStopped;
import com.torranex.genecluster.IRunnableAlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public class Deserializer extends CRunnableAlgImp {
	/**
	 * Set once by the constructor and read by read().
	 */
	private File file;

	public Deserializer(File file) {
		this.file = file;
	}
	
	@Override
	public void doRun() throws Exception {
		try {
			IRunnableAlg data = read();
			System.out.println("Deserialized-" + data);
			data.addAlgListener(CGlobals.getObjectManager());
			data.done();
		} catch (IOException e) {
			String msg = "Problems reading in the file, " + file + ".\n" + e.getMessage();
			CMJAUI.showError(null, msg);
			throw new EThreadStopped(msg);
		} catch (ClassNotFoundException e) {
			String msg = "could not deserialize file, " + file + ".\n" + e.getMessage();
			CMJAUI.showError(null, msg);
			throw new IllegalStateException(msg);
		} catch (ClassCastException e) {
			String msg = "Error: wrong type of file, " + file + ".\n" + e.getMessage()
			+ "\nNot a GeneCluster Data Object file.";
			CMJAUI.showError(null, msg);
			throw new EThreadStopped(msg);
		}
	}
	
	private final IRunnableAlg read() throws IOException, ClassNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		ObjectInputStream in = new ObjectInputStream(fis);
		// Only the program's own classes and the library types they hold are read; a table model
		// on display also carries its Swing table along.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.torranex.**;java.lang.*;java.util.*;"
			+ "java.io.File;java.math.*;java.text.*;java.beans.*;java.awt.**;javax.swing.**;sun.swing.**;!*"));
		// The filter's trailing !* rejects any class not matched earlier, where .** covers
		// subpackages but .* covers one package only.
		IRunnableAlg data = (IRunnableAlg)in.readObject();
		in.close();
		return data;
	}
}
