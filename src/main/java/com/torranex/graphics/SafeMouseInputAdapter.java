package com.torranex.graphics;

import com.torranex.util.RunLater;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * A mouse and mouse-motion adapter whose handlers run through SafeRun's error reporting;
 * subclasses override the do... methods they need.
 */
public abstract class SafeMouseInputAdapter extends MouseInputAdapter {
	/**
	 * The handlers are final; subclasses override the do... methods, which do nothing by default.
	 */
	public final void mousePressed(final MouseEvent e) {
		new RunLater() {
			protected void runIt() throws Throwable {
				doMousePressed(e);
			}
		}.run();
	}

	public final void mouseClicked(final MouseEvent e) {
		new RunLater() {
			protected void runIt() throws Throwable {
				doMouseClicked(e);
			}
		}.run();
	}

	/**
	 * mouseDragged, mouseReleased, mouseEntered and mouseExited are not wrapped and keep
	 * MouseInputAdapter's empty bodies.
	 */
	public final void mouseMoved(final MouseEvent e) {
		new RunLater() {
			protected void runIt() throws Throwable {
				doMouseMoved(e);
			}
		}.run();
	}

	protected void doMousePressed(MouseEvent e) throws Exception {
	}

	protected void doMouseClicked(MouseEvent e) throws Exception {
	}

	protected void doMouseMoved(MouseEvent e) throws Exception {
	}
}
