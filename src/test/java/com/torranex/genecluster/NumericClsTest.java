package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torranex.graphics.ClassifierDialog;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A .cls file with numeric labels and no names line, opened through File > Open, asks for
 * the class names in ClassifierDialog.
 */
public class NumericClsTest {
	@Rule public TemporaryFolder fTmp = new TemporaryFolder();

	/** The typed names become the class names (OK) or the numbers stay (Cancel); each run writes a fixed copy. */
	@Test public void namesComeFromTheDialog() throws Exception {
		File cls = new File(fTmp.getRoot(), "numeric.cls");
		// Copied so the fixed copies are written beside it in the temporary folder.
		Files.copy(Jobs.data("numeric.cls").toPath(), cls.toPath());

		// numeric.cls holds "1 1 1 0 0 0": class 1 appears first
		CClassAssignments named = open(cls, "ok", "normal", "tumor  type");
		// Names go by number, not by order of appearance: field class0 names label 0 even though
		// label 1 comes first. The two typed spaces become one underscore.
		assertArrayEquals(new String[] {"normal", "tumor_type"}, named.getClassNames());
		assertEquals(1, named.getClassID(0));
		assertEquals(0, named.getClassID(5));
		// The fixed copy gains a "#" line with the names after the header; the data line is kept
		// as it was.
		assertEquals("6 2 1\n# normal tumor_type\n1 1 1 0 0 0\n", read(new File(fTmp.getRoot(), "numeric_fixed.cls")));

		// Opening the same source again keeps numeric_fixed.cls, and the new copy is named
		// numeric_fixed1.cls.
		CClassAssignments numbered = open(cls, "cancel", "a", "b");
		assertArrayEquals(new String[] {"0", "1"}, numbered.getClassNames());
		assertEquals("6 2 1\n# 0 1\n1 1 1 0 0 0\n", read(new File(fTmp.getRoot(), "numeric_fixed1.cls")));
	}

	/** A file whose labels span two lines keeps both lines in the fixed copy. */
	@Test public void fixedCopyKeepsEveryDataLine() throws Exception {
		File cls = new File(fTmp.getRoot(), "lines.cls");
		Files.write(cls.toPath(), "6 2 1\n1 1 1\n0 0 0\n".getBytes());
		open(cls, "ok", "normal", "tumor");
		assertEquals("6 2 1\n# normal tumor\n1 1 1\n0 0 0\n", read(new File(fTmp.getRoot(), "lines_fixed.cls")));
	}

	/** Opens the file, types the names of class 0 and 1 into the dialog, presses the button, closes the notice. */
	private static CClassAssignments open(File aFile, final String aButton, final String aName0, final String aName1)
			throws Exception {
		Jobs w = new Jobs();
		UIGlobals.fUIMainFrame.getOpenAction().openFile(aFile, w);
		final ClassifierDialog d = (ClassifierDialog)Jobs.window(ClassifierDialog.class);
		// Swing components are changed on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JTextField)Jobs.named(d, "class0")).setText(aName0);
			((JTextField)Jobs.named(d, "class1")).setText(aName1);
		}});
		// Pressed later, because the dialog is modal.
		Jobs.press((AbstractButton)Jobs.named(d, aButton));
		w.await();
		assertTrue(w.fEnded);
		// Compared by identity: the job's object must be the newest class vector in the object
		// manager.
		assertSame(w.fObject, Jobs.last(CObjectManager.kClassAssignments));
		// Waits for the notice so that closeDialogs finds it and closes it before the next step.
		Jobs.inDialog(JOptionPane.class); // "Fixed version of class file saved as"
		Jobs.closeDialogs();
		return (CClassAssignments)w.fObject;
	}

	private static String read(File aFile) throws Exception {
		// Line breaks are turned into "\n" so the expected text holds on any platform.
		return new String(Files.readAllBytes(aFile.toPath())).replace(System.lineSeparator(), "\n");
	}
}
