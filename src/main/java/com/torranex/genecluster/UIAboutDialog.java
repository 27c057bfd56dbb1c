/*
 * Builds an About dialog with GridBagLayout: a stack of credit labels, each pairing a 64x64 image
 * with a line of text, then an HTML notes pane and an Ok button. createLabel loads and scales each
 * image, and addLab places each label in its own row with the text side alternating. Closing the
 * window or pressing Ok disposes the dialog.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.Logo;
import com.torranex.graphics.SafeWindowAdapter;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class UIAboutDialog extends JDialog {

	/**
	 * Disposes the dialog on window close, but only when the event comes from the UIAboutDialog
	 * this adapter was built with.
	 */
	static class SymWindow extends SafeWindowAdapter {
		private final UIAboutDialog theObject;
		SymWindow(UIAboutDialog aObject) {
			theObject = aObject;
		}

		/**
		* Invoked when the dialog is being closed; disposes it.
		*/
		public void doWindowClosing(WindowEvent event) {
			Object object = event.getSource();
			if(object == theObject) {
				theObject.dispose();
			}
		}
	}

	/**
	 * Loads aUrlStr through this class's loader and scales it to 64x64; aName becomes the icon
	 * description and tooltip, and aDesc the label text.
	 */
	JLabel createLabel(String aUrlStr, String aName, String aDesc) {
		JLabel theLabel = null;
		ClassLoader cl = this.getClass().getClassLoader();
		URL theUrl = cl.getResource(aUrlStr);
		if(theUrl != null) {
			ImageIcon theIcon = new ImageIcon(theUrl);
			//Resize the image
			Image scaledImage = theIcon.getImage().getScaledInstance(64,64,Image.SCALE_DEFAULT);
			ImageIcon scaledIcon = new ImageIcon(scaledImage);
			scaledIcon.setDescription(aName);
			theLabel = CMJAUI.createLabel(aDesc, scaledIcon, SwingConstants.LEFT);
		}
		else {
			// A missing resource still yields a label, with an icon built from a blank buffer, so
			// theLabel is set before the tooltip call on both paths.
			byte[] nullBytes = new byte[4096];
			ImageIcon scaledIcon = new ImageIcon(nullBytes);
			theLabel = CMJAUI.createLabel(aDesc, scaledIcon, SwingConstants.LEFT);
		}
		theLabel.setToolTipText(aName);
		return theLabel;
	}

	public UIAboutDialog() {
		JEditorPane notes = new JEditorPane();
		notes.setPreferredSize(new Dimension(500, 100));
		// The footer comes from the system class loader, unlike the images; if setPage throws
		// IOException, a warning is logged and the dialog is still built without the footer text.
		URL url = ClassLoader.getSystemResource("com/torranex/resources/footer.html");
		try {
		notes.setPage(url);
		} catch(IOException ex) {
			CMJAUtil.logWarning("Example Genome Research Center\nsupport@lab.example\n" + Logo.VERSION_STUFF);
		}
		notes.setEditable(false);
		setTitle("About GeneCluster 2.0");
		notes.setEditable(false);
		notes.setBackground(getBackground());

		JButton bOk = new JButton("Ok");
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		JLabel lDb = createLabel("images/Brook_Dana.gif","Dana Brook","Dana Brook: Lead Software Developer; Software Design, Implementation");
		JLabel lLc = createLabel("images/lc.jpg","Lee Carver","Lee Carver: Lead Technical; Product Management; Software Design and Documentation");
		JLabel lRh = createLabel("images/Hale_Robin.gif","Robin Hale","Robin Hale: Software Developer and Design");
		JLabel lSf = createLabel("images/Finch_Sam.gif","Sam Finch","Sam Finch: Software Developer, Algorithm Developer and Documentation");
		JLabel lJp = createLabel("images/Price_Jordan.gif","Jordan Price","Jordan Price: Senior Software Engineer, Group Leader; Cancer Genomics Informatics");
		JLabel lCm = createLabel("images/Moor_Casey.gif","Casey Moor","Casey Moor: Principal Computational Biologist; Director, Bioinformatics and Computational Biology");
		JLabel lMv = createLabel("images/Vale_Morgan.gif","Morgan Vale","Morgan Vale: Director, Cancer Genomics Program; Software Concepts");
		JLabel lTq = createLabel("images/tq.jpg", "Taylor Quinn","Taylor Quinn: Former Lead Software Developer; Software Design, Implementation and Documentation");

		// r counts grid rows from 0, and left flips after each label, so the first is placed with
		// left false, the second with left true, and so on.
		int r = 0;
		boolean left = false;
		addLab(cp, r++, lDb, left);
		left = !left;
		addLab(cp, r++, lLc, left);
		left = !left;
		addLab(cp, r++, lRh, left);
		left = !left;
		addLab(cp, r++, lSf, left);
		left = !left;
		addLab(cp, r++, lJp, left);
		left = !left;
		addLab(cp, r++, lCm, left);
		left = !left;
		addLab(cp, r++, lMv, left);
		left = !left;
		addLab(cp, r++, lTq, left);
		left = !left;
		// After the eight labels r is 8; the notes pane takes that row, spans the remaining
		// columns and fills its cell both ways.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridy = r++;
		cp.add(notes, gbc);

		// Ok goes in row 9 with weightx 1.0, anchored NORTH, with 10 px above it and 50 px on each
		// side.
		cp.add(bOk, new GBCWrapper(0, r++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 50, 0, 50), 0, 0));

		pack();

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		ActionListener listener = new AbstractActionListener() {
		    protected void doAction(ActionEvent event) throws Exception {
				Object object = event.getSource();
				if(object == bOk) {
					UIAboutDialog.this.dispose();
				}
		    }
		};
		bOk.addActionListener(listener);
	}

	/**
	 * Anchors each label opposite its text side: left true puts the text left of the icon and the
	 * cell EAST; left false puts the text right and the cell WEST.
	 */
	private final void addLab(Container cp, int row, JLabel lab, boolean left) {
	  lab.setHorizontalTextPosition(left ? SwingConstants.LEFT : SwingConstants.RIGHT);
	  cp.add(lab, new GBCWrapper(0, row, 1, 1, 0.0, 0.0, !left ? GridBagConstraints.WEST : GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

}
