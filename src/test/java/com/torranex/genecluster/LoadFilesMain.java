package com.torranex.genecluster;

import java.util.StringTokenizer;

/**
 * Test support, run in a child JVM: starts the program's globals, which open the files that
 * gc.startup.load_files names, waits for them, prints the object manager's contents and exits.
 */
public class LoadFilesMain {
	public static void main(String[] args) throws Exception {
		try {
			// One object is expected per comma-separated name. The wait gives up after a minute
			// and prints whatever arrived.
			final int n = new StringTokenizer(CGlobals.getProperty(CGlobals.LOAD_FILE_KEY), ",").countTokens();
			for (int i = 0; i < 600 && count() < n; i++)
				Thread.sleep(100);
			for (int type = 0; type < CObjectManager.getObjectTypeNames().length; type++)
				for (Object o : Jobs.objects(type))
					System.out.println("object " + type + " " + o);
		} finally {
			// Ends the JVM even if listing throws or Swing threads stay alive; the parent waits
			// for this exit.
			System.exit(0);
		}
	}

	static int count() throws Exception {
		int n = 0;
		for (int type = 0; type < CObjectManager.getObjectTypeNames().length; type++)
			n += Jobs.objects(type).size();
		return n;
	}
}
