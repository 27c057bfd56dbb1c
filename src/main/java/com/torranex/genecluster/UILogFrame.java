/*
 * A log window whose text area is changed only through appendMsg. Appending and showing are both
 * posted to the Swing event thread with invokeLater, so callers on any thread may use them.
 * Messages appear in call order, with no newline added.
 */
package com.torranex.genecluster;

import com.torranex.util.RunLater;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Log window: a read-only text area that messages from any thread are appended to.
 */
public class UILogFrame extends JFrame {

	JTextArea fText = new JTextArea(20, 60);

	public UILogFrame(String aTitle) {
		super(aTitle);
		fText.setEditable(false);
		getContentPane().add(new JScrollPane(fText));
		pack();
	}

	public void appendMsg(final String aMsg) {
		SwingUtilities.invokeLater(new RunLater() {
			protected void runIt() {
				fText.append(aMsg);
			}
		});
	}

	public void showFrame() {
		SwingUtilities.invokeLater(new RunLater() {
			protected void runIt() {
				setVisible(true);
				toFront();
			}
		});
	}
}
