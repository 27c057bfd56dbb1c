package com.torranex.genecluster;

import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
* This class starts the application.
*/
public class GeneCluster extends JApplet {

/**
 * Applet lifecycle hooks only log; the program starts through main.
 */
public void start() {
  System.out.println("GeneCluster::start called");
}

public void init() {
	System.out.println("GeneCluster::init called");
} // init

/**
 * cleanup should always be called before exiting GC
 */
public final static void cleanup() throws IOException {
	CGlobals.saveProperties();
	CThreads.stopThreads();
}

/**
 * Run GeneCluster as a java program, test or Gui mode.
 * <pre>
 * usage: java GeneCluster -t
 * eg:    java GeneCluster -t &gt; output.txt
 * -t              test mode
 * </pre>
 * <tt>-t</tt> outputs tests used during development
 * @param argv program argument (only option is <tt>-t</tt>),
 */
public final static void main(String[] argv) {
	System.out.println("Cglobals.DEBUG = " + CGlobals.DEBUG);
	String jsv = System.getProperty("java.specification.version");
	System.out.println("java.specification.version=" + jsv);
	String jvsv = System.getProperty("java.vm.specification.version");
	System.out.println("java.vm.specification.version=" + jvsv);
	String jvv = System.getProperty("java.vm.version");
	System.out.println("java.vm.version=" + jvv);
	String jv = System.getProperty("java.version");
	System.out.println("java.version=" + jv);
	boolean show_error = false;
	try {
		// A missing or unparsable version, or one below 1.3, triggers the warning.
		if(jsv == null || Float.parseFloat(jsv) < 1.3f) {
			show_error = true;
		} else if(Float.parseFloat(jsv) == 1.3f) { // must be 1.3.x
			// Takes the fifth character, the update digit of a 1.3.x version. Example: 1.3.0
			// warns, 1.3.1 does not.
			String sub_version = jv.substring(4, 5);
			show_error = sub_version.equals("0");
		}
	} catch(NumberFormatException ex) {
		show_error = true;
	}
	if(show_error) {
		String install = System.getProperty("java.home");
		JTextArea area = new JTextArea(
			"You need to upgrade your Java to run GeneCluster 2.0\n"
			+ "Java version 1.3.1 or greater is required.\n"
			+ "You are using Java " 
			+ jv
			+ " installed in:\n" 
			+ install
			+ "\n\n"
			+ "To upgrade Java point your browser to:\n"
			+ "http://java.sun.com/\n\n"
			+ "Do You want to continue anyway?"
		);
		area.setEditable(false);
		int option = JOptionPane.showConfirmDialog(null, area);
		// Yes returns 0 and closing the dialog returns -1, so both continue; No and Cancel exit.
		if(option > 0) {
			System.exit(1);
		}
	}
	
	try {
		boolean bTest = CMJAUtil.getFlag('t', argv);
		CMJAUtil.getOption('o', argv);
		if(bTest) {
		    CTests.testSom(null);
			// Only test mode calls cleanup here.
			cleanup();
		} else {
			UIGlobals.fUIMainFrame.setVisible(true);
		} // else
	} // try
	catch(Throwable e) {
		e.printStackTrace();
		CMJAUtil.logMsg("Internal Error: Prevented GeneCluster from running\n" + e);
		System.exit(1);
	} // catch
} // main

} // GeneCluster
