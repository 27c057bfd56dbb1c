package com.torranex.graphics;

import com.torranex.util.RunLater;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A ListSelectionListener that runs doValueChanged and reports what it throws, so a listener never
 * kills the event thread.
 */
public abstract class AbstractListSelectionListener implements ListSelectionListener {
	/**
	 * Final, so subclasses put their handling in doValueChanged and every selection change goes
	 * through RunLater's reporting.
	 */
	public final void valueChanged(final ListSelectionEvent e) {
		new RunLater() {
			protected void runIt() throws Throwable {
				doValueChanged(e);
			}
		}.run();
	}

	protected abstract void doValueChanged(ListSelectionEvent e) throws Exception;
}
