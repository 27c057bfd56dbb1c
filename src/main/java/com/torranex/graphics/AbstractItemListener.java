package com.torranex.graphics;

import com.torranex.util.RunLater;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * An ItemListener that runs doItemChanged and reports what it throws, so a listener never kills
 * the event thread.
 */
public abstract class AbstractItemListener implements ItemListener {
	public final void itemStateChanged(final ItemEvent e) {
		// run() is called directly, so doItemChanged still runs on the calling thread; RunLater
		// only catches and reports what it throws.
		new RunLater() {
			protected void runIt() throws Throwable {
				doItemChanged(e);
			}
		}.run();
	}

	protected abstract void doItemChanged(ItemEvent e) throws Exception;
}
