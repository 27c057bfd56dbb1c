package com.torranex.graphics;

import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.GBCWrapper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for one name per class of a class file that has numeric labels and no names
 * line. Each name is a single token; Cancel, closing the window or an empty field keep the class
 * number as its name.
 */
public class ClassifierDialog extends JDialog {
	private final int[] fClassIndices;
	private final JTextField[] fFields;
	private final String[] fLabels;

	/**
	 * @param classIndices the class indices in the order they first appear in the file; the text
	 *   field for class i is named "class" + i, the buttons "ok" and "cancel"
	 */
	public ClassifierDialog(Frame owner, int[] classIndices) {
		// Modal, so setVisible(true) returns only after OK, Cancel or closing disposes the dialog;
		// getClassLabels can be read right after.
		super(owner, "Name the classes", true);
		// Closing the window, like Cancel, skips readLabels, so every name stays its class number.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		fClassIndices = classIndices;
		int num = classIndices.length;
		fFields = new JTextField[num];
		fLabels = new String[num];

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		Insets insets = new Insets(3, 5, 3, 5);
		cp.add(CMJAUI.createLabel("The class file has no class names. Give each class a one-word name:"),
			new GBCWrapper(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		for (int i = 0; i < num; i++) {
			String number = Integer.toString(classIndices[i]);
			// Every label starts as its class number. classIndices must hold each of 0..num-1
			// exactly once: a larger value throws here, and a repeated one leaves a null label.
			fLabels[classIndices[i]] = number;
			fFields[i] = CMJAUI.createInputText(number);
			// Named by class number, not by position i: for indices {2, 0, 1} the first field is
			// "class2".
			fFields[i].setName("class" + number);
			cp.add(CMJAUI.createLabel("Class " + number + ":"),
				new GBCWrapper(0, i + 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			cp.add(fFields[i],
				new GBCWrapper(1, i + 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}

		JButton ok = CMJAUI.createButton("OK");
		ok.setName("ok");
		ok.addActionListener(new AbstractActionListener() {
			protected void doAction(ActionEvent e) {
				readLabels();
				dispose();
			}
		});
		JButton cancel = CMJAUI.createButton("Cancel");
		cancel.setName("cancel");
		cancel.addActionListener(new AbstractActionListener() {
			protected void doAction(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		cp.add(buttons,
			new GBCWrapper(0, num + 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		// Enter in any field presses OK, which reads the names.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Takes each field's text, trimmed and with inner whitespace turned into '_'. */
	private void readLabels() {
		for (int i = 0; i < fFields.length; i++) {
			// For example "  big  cell " becomes "big_cell", keeping each name a single token.
			String name = fFields[i].getText().trim().replaceAll("\\s+", "_");
			if (name.length() > 0)
				fLabels[fClassIndices[i]] = name;
		}
	}

	/** The class names, indexed by class index. */
	public String[] getClassLabels() {
		// This is the dialog's own array, not a copy.
		return fLabels;
	}
}
