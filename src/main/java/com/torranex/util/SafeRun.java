/*
 * Runnable template that calls before, runIt and after in order and turns any thrown failure into
 * log output and a stack trace instead of letting it escape the thread; subclasses supply the four
 * steps.
 */
package com.torranex.util;

import com.torranex.genecluster.AssertError;
import com.torranex.genecluster.CGlobals;
import com.torranex.genecluster.CMJAUtil;
import com.torranex.genecluster.EThreadStopped;
import com.torranex.genecluster.GcInternalException;

public abstract class SafeRun implements Runnable {
	public final void run() {
	  try {
	  	before();
	    runIt();
	    after();
	    return; //normal return
	  } catch(EThreadStopped ex) {
      String msg = ex.getMessage();
      if(null==msg || 0==msg.length()) {
        CMJAUtil.debugPrintln("EThreadStopped");
      }
      else {
        CMJAUtil.logWarning(msg);
        CMJAUtil.debugPrintln("EThreadStopped: "+msg);
      }
	  }
	  catch(IllegalStateException ex) {
	    CMJAUtil.logMsg("Error: "+ex.getMessage());
	    ex.printStackTrace();
	  }
	  catch(GcInternalException ex) {
	    // Debug runs log the full exception string with its class; otherwise only the message is
	    // shown.
	    if(CGlobals.DEBUG) {
		  CMJAUtil.logMsg("Internal error: "+ex);
	    } 
	    else {
		  //give nice message to any in the field
		  CMJAUtil.logMsg("Internal error: "+ex.getMessage());
		}
	    ex.printStackTrace();
	  }
	  catch(AssertError ex) {
	    if(CGlobals.DEBUG) {
		  CMJAUtil.logMsg("Internal error: "+ex);
	    } 
	    else {
	      //give nice message to any in the field
		  CMJAUtil.logMsg("Internal error: "+ex.getMessage());
		}
	    ex.printStackTrace();
	  }
	  //throwable catches Error and runtimeexception as well as any other
	  //exceptions
	  catch(Throwable t) {
	    CMJAUtil.logMsg("Internal error: "+t);
	    t.printStackTrace();

	  }
	  // Reached only after a caught failure, since the normal path returns above; when before or
	  // runIt throws, after is skipped and error runs instead.
	  error();
	}
	protected abstract void before();
	protected abstract void runIt() throws Throwable;
	protected abstract void after();
	protected abstract void error();
}
