package com.torranex.graphics;

import com.torranex.util.RunLater;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that runs doAction and reports what it throws, so a listener never kills the
 * event thread.
 */
public abstract class AbstractActionListener implements ActionListener {
	public final void actionPerformed(final ActionEvent e) {
		// run() is called directly, so doAction still runs on the calling thread; RunLater only
		// catches and reports what it throws.
		new RunLater() {
			protected void runIt() throws Throwable {
				doAction(e);
			}
		}.run();
	}

	protected abstract void doAction(ActionEvent e) throws Throwable;
}
