/*
 * Background algorithm task that writes one Serializable object to a file with Java serialization;
 * a write failure is shown in an error dialog and ends the run with EThreadStopped.
 */
package com.torranex.util;

import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.CRunnableAlgImp;
import com.torranex.genecluster.EThreadStopped;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer extends CRunnableAlgImp {
  private File file;
  private Serializable serializable;
  public final static String EXTENSION = ".ser";

  public Serializer(Serializable serializable,File file) {
    // Appends .ser unless the name already ends with it in any letter case: "model" becomes
    // "model.ser", while "A.SER" is kept.
    if(!file.getName().toLowerCase().endsWith(EXTENSION)) {
      file = new File(file.getAbsolutePath().concat(EXTENSION));
    }
    this.file = file;
    this.serializable = serializable;
  }

/* (non-Javadoc)
 * @see com.torranex.genecluster.CRunnableAlgImp#doRun()
 */
public void doRun() throws Exception {
  try {
    write();
  }
  catch(IOException e) {
    String msg = "IOException: could not write the file, " + file + ".\n" + e.getMessage();
    CMJAUI.showError(null, msg);
    throw new EThreadStopped(msg);
  }
  
}
private final void write() throws IOException {
  FileOutputStream fos = new FileOutputStream(file);
  ObjectOutputStream out = new ObjectOutputStream(fos);
  out.writeObject(serializable);
  out.close();
}

}
