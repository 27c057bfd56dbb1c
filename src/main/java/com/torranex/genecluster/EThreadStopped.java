/*
 * Unchecked exception that CWicgrWriter.doRun throws when a write fails.
 */
package com.torranex.genecluster;

	public class EThreadStopped extends RuntimeException {
		public	EThreadStopped() {
		}

		public	EThreadStopped(String s) {
			super(s);
		}
	}
