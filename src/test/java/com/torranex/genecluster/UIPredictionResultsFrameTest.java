package com.torranex.genecluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tools > Prediction Results on the results of a KNN leave-one-out cross-validation, run from the
 * Build Predictor window on two.gct transposed (samples as rows) and two.cls, with 2 and 4
 * features: the classes are well apart, so every sample is called right.
 */
public class UIPredictionResultsFrameTest {
	/**
	 * Shared by every test: one run builds the results, and each test picks one by index.
	 */
	static UIPredictionResultsFrame fFrame;
	/**
	 * In feature-count order, so index 0 holds the 2-feature results and index 1 the 4-feature
	 * ones.
	 */
	static List fResults;

	@BeforeClass
	public static void build() throws Exception {
		UIBuildPredictorFrame b = BuildPredictorFrameTest.frame(UIBuildPredictorFrame.kKNNPredictor, "prtest");
		// Counted before the run, so only the results objects this run adds are picked up.
		int before = Jobs.objects(CObjectManager.kPredictorResults).size();
		BuildPredictorFrameTest.run(b, UIBuildPredictorFrame.kLeaveOut, "2,4");
		// Two results are expected, one for each feature count in "2,4".
		fResults = Jobs.added(CObjectManager.kPredictorResults, before, 2);
		// Tools > Prediction Results...
		fFrame = (UIPredictionResultsFrame)UIGlobals.fUIMainFrame.fTools[6];
		SwingUtilities.invokeAndWait(() -> {
			b.setVisible(false);
			UIGlobals.fUIMainFrame.fToolItems[6].doClick();
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> fFrame.setVisible(false));
	}

	/**
	 * Selecting on the event thread drives the same listeners as a user's choice; the results
	 * object is returned for comparison.
	 */
	static CPredictionResults select(int aInd) throws Exception {
		CPredictionResults pr = (CPredictionResults)fResults.get(aInd);
		SwingUtilities.invokeAndWait(() -> fFrame.prChoices.setSelectedItem(pr));
		return pr;
	}

	/**
	 * Typing and pressing Update Calls run in one event task, so the click reads the new text.
	 */
	static void threshold(String aValue) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fFrame.psPanel.tfThreshold.setText(aValue);
			fFrame.psPanel.bUpdate.doClick();
		});
	}

	/** The summary shows the chosen results; Update Calls with a threshold above every confidence makes all no-calls. */
	@Test
	public void summaryAndUpdateCalls() throws Exception {
		CPredictionResults pr = select(1);
		UIPredictionResultsFrame.PredictorSummaryPanel s = fFrame.psPanel;
		// Resets the calls first, since a test run earlier may have left another threshold.
		threshold("0");
		assertEquals("prtest", s.nameStr.getText());
		assertEquals("4", s.featStr.getText());
		assertEquals("0.0", s.lAbsErrP.getText());
		// All 12 samples called right at threshold 0.
		assertEquals("( 12.0  Right; 0.0  Wrong)", s.lAbsErrRW.getText());
		assertSame(pr, fFrame.ptPanel.getModel());
		// 2 is above every confidence, so all 12 samples become no-calls and none counts as right
		// or wrong.
		threshold("2");
		assertEquals("( 12.0  Skipped )", s.lNoCallsN.getText());
		assertEquals("( 0.0  Right; 0.0  Wrong)", s.lAbsErrRW.getText());
		threshold("0");	// the other tests read these results with every call made
	}

	/** Confusion Matrix opens a window with each true class's calls per predicted class. */
	@Test
	public void confusionMatrix() throws Exception {
		select(0);
		threshold("0");
		JFrame f = (JFrame)Jobs.opens(fFrame.psPanel.bConfusion);
		assertEquals("Confusion Matrix", f.getTitle());
		JTable t = (JTable)Jobs.find(f.getContentPane(), JTable.class);
		assertEquals(2, t.getRowCount());
		// Each cell is the share of the true class's samples and, in brackets, their count: 6
		// samples per class.
		assertEquals(Arrays.asList("A", "1.0 (6)", "0.0 (0)"), row(t, 0));
		assertEquals(Arrays.asList("B", "0.0 (0)", "1.0 (6)"), row(t, 1));
		f.dispose();
	}

	static List row(JTable aT, int aRow) {
		List l = new ArrayList();
		for (int c = 0; c < aT.getColumnCount(); c++) l.add(aT.getValueAt(aRow, c).toString());
		return l;
	}

	/**
	 * Presses Save, answers its file dialog, waits for the write and returns the file's lines.
	 */
	static List save(javax.swing.JButton aButton, File aFile) throws Exception {
		Jobs.press(aButton);
		Jobs.answerFileDialog(aFile);
		Jobs.awaitWritten(aFile, "Writing table file");
		return Files.readAllLines(aFile.toPath());
	}

	/** Save writes the results table and its confusion matrix; Save All writes every results object in one file. */
	@Test
	public void saveAndSaveAll() throws Exception {
		CPredictionResults pr = select(0);
		threshold("0");
		File dir = Files.createTempDirectory("pr").toFile();
		List lines = save(fFrame.psPanel.bSave, new File(dir, "res.txt"));
		assertEquals(pr.toString(), ((String)lines.get(1)).split("\t")[0]);
		assertEquals("12\t" + pr.getColumnCount(), lines.get(2));
		for (int i = 4; i < lines.size(); i++) {
			String[] cells = ((String)lines.get(i)).split("\t");
			assertEquals("predicted = true", cells[1], cells[3]);
		}
		// The matrix goes to a sibling file whose ".txt" is replaced by "_conf_matrx.txt"; it is
		// written separately, so it is awaited on its own.
		File conf = new File(dir, "res_conf_matrx.txt");
		Jobs.awaitWritten(conf, "Writing table file");
		List c = Files.readAllLines(conf.toPath());
		// 2 rows by 3 columns: the class label plus one column per predicted class.
		assertEquals("2\t3", c.get(2));
		assertEquals("A\t1.0 (6)\t0.0 (0)", c.get(4));

		// Read before Save All, since that writes one block per item in the chooser.
		int n = fFrame.prChoices.getItemCount();
		List all = save(fFrame.bSaveAll, new File(dir, "all.txt"));
		int hdrs = 0;
		for (Object l : all) if (((String)l).startsWith("Model\tNum Data")) hdrs++;
		assertEquals(n, hdrs);
		// Every result of this run has the same line, since every sample is called right.
		for (Object r : fResults) assertTrue(all.contains(r + "\t12\t12\t0\t0.0\t0\t0.0\t0.0"));
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	/** A file that cannot be written is reported. */
	@Test
	public void unwritableFileReported() throws Exception {
		select(0);
		File dir = Files.createTempDirectory("pr").toFile();
		Jobs.press(fFrame.psPanel.bSave);
		// Answering with a directory makes the write fail.
		Jobs.answerFileDialog(dir);
		javax.swing.JOptionPane msg = (javax.swing.JOptionPane)Jobs.inDialog(javax.swing.JOptionPane.class);
		Jobs.closeDialogs();
		assertEquals(javax.swing.JOptionPane.ERROR_MESSAGE, msg.getMessageType());
		assertTrue(msg.getMessage().toString().startsWith(dir + " was not written"));
		// the confusion matrix still goes next to it
		File conf = new File(dir + "_conf_matrx.txt");
		Jobs.waitFor(() -> conf.exists());
		conf.delete();
		dir.delete();
	}

	/** The arrows step through the results, wrapping round at both ends. */
	@Test
	public void previousAndNext() throws Exception {
		int n = fFrame.prChoices.getItemCount();
		// Starting at the first item, Previous must wrap to the last, and Next from there back to
		// the first.
		SwingUtilities.invokeAndWait(() -> fFrame.prChoices.setSelectedIndex(0));
		SwingUtilities.invokeAndWait(() -> fFrame.cPanel.prevButton.doClick());
		assertEquals(n - 1, fFrame.prChoices.getSelectedIndex());
		// The summary panel follows the chooser's selection.
		assertSame(fFrame.prChoices.getSelectedItem(), fFrame.psPanel.fPr);
		SwingUtilities.invokeAndWait(() -> fFrame.cPanel.nextButton.doClick());
		assertEquals(0, fFrame.prChoices.getSelectedIndex());
		SwingUtilities.invokeAndWait(() -> fFrame.cPanel.nextButton.doClick());
		assertEquals(1, fFrame.prChoices.getSelectedIndex());
		assertSame(fFrame.prChoices.getSelectedItem(), fFrame.ptPanel.getModel());
	}
}
