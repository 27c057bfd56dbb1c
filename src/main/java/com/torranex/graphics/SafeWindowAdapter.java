package com.torranex.graphics;

import com.torranex.util.RunLater;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A WindowAdapter whose windowClosing runs doWindowClosing through SafeRun's error reporting.
 */
public abstract class SafeWindowAdapter extends WindowAdapter {
	/**
	 * Only windowClosing is wrapped; the other WindowAdapter methods stay empty.
	 */
	public final void windowClosing(final WindowEvent e) {
		new RunLater() {
			protected void runIt() throws Throwable {
				doWindowClosing(e);
			}
		}.run();
	}

	protected abstract void doWindowClosing(WindowEvent e) throws Exception;
}
