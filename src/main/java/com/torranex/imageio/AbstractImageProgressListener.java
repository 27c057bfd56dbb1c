package com.torranex.imageio;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Shows a ProgressMonitor while an image file is written. A one-second Timer, started with the
 * image, moves the reported percentage into the dialog and watches for Cancel, which calls
 * abort().
 */
public abstract class AbstractImageProgressListener implements ActionListener {
	private final ProgressMonitor monitor;
	private Timer timer;
	private int amount_completed;

	public AbstractImageProgressListener(Component comp, String filename) {
		// Range 0 to 100 matches the percentage reported by the writer.
		monitor = new ProgressMonitor(getTopParent(comp), "Saving the " + filename + " image file", "", 0, 100);
		// Range 0 to 100 matches the writer's percentage.
		monitor.setProgress(0);
	}

	/**
	 * The nearest Window above comp, to own dialogs; comp itself when there is none.
	 */
	static Component getTopParent(Component comp) {
		Component c = comp;
		while (c != null && !(c instanceof Window))
			c = c.getParent();
		// comp itself when it sits in no Window, for instance before it is added to one.
		return c == null ? comp : c;
	}

	public void imageStarted(int imageIndex) {
		comment("imageStarted index=" + imageIndex);
		// javax.swing.Timer fires on the event thread every 1000 ms, so the dialog is only updated
		// there.
		timer = new Timer(1000, this);
		monitor.setProgress(1);
		timer.start();
	}

	/** percentageDone is on a 0 to 100 scale; the timer pushes it to the dialog. */
	public void imageProgress(float percentageDone) {
		// Truncated: 99.9 shows as 99. The dialog shows it only on the next tick, up to a second
		// later.
		amount_completed = (int)percentageDone;
	}

	public void imageComplete() {
		comment("imageComplete");
		done();
	}

	public void comment(String message) {
		monitor.setNote(message);
		System.out.println(message);
	}

	/** Closes the dialog and stops the timer; safe to call more than once, and before imageStarted. */
	void done() {
		monitor.close();
		// timer is still null before imageStarted.
		if (timer != null)
			timer.stop();
	}

	/** Stops the writing; called when the user cancels. */
	protected abstract void abort();

	public void actionPerformed(ActionEvent evt) {
		if (monitor.isCanceled()) {
			comment("User canceled");
			// Stops the timer first: isCanceled stays true, so each later tick would call abort
			// again.
			done();
			Toolkit.getDefaultToolkit().beep();
			abort();
		}
		else
			monitor.setProgress(amount_completed);
	}
}
