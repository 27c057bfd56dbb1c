package com.torranex.util;

/**
 * Work done off the event thread: start() runs construct() on a new thread.
 */
public abstract class SwingWorker {
	/** The work itself; runs on the thread start() creates, or on the caller's if called directly. */
	public abstract Object construct();

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				// The returned value is dropped, and nothing waits for or reports on this thread.
				construct();
			}
		}).start();
	}
}
