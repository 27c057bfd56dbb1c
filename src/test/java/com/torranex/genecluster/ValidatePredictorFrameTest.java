package com.torranex.genecluster;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Tools > Evaluate Predictor...: the Fisher test on the results of a leave-one-out cross-validation. */
public class ValidatePredictorFrameTest {
	/** Leave-one-out KNN on 10 signal-to-noise features, made by the Build Predictor window; returns the results. */
	static CPredictionResults crossValidate(String aData, String aClasses) throws Exception {
		// Transposed so that samples are rows, as the predictor needs.
		CDataset d = Jobs.transposed((CDataset)Jobs.open(aData).fObject);
		CClassAssignments ca = (CClassAssignments)Jobs.open(aClasses).fObject;
		CFeatureLoopAlg loop = (CFeatureLoopAlg)PredictorTest.job(UIBuildPredictorFrame.kKNNPredictor, d, ca, UIBuildPredictorFrame.kLeaveOut, "10");
		PredictorTest.run(loop, CObjectManager.kPredictorResults);
		return loop.getOptimalResults();
	}

	/** Presses Run on the Fisher Test tab for the results and returns the run label once the job is over. */
	static String fisher(final CPredictionResults aPr) throws Exception {
		final UIValidatePredictorFrame.PredictorEvalPanel p = ((UIValidatePredictorFrame)UIGlobals.fUIMainFrame.fTools[7]).pEval;
		SwingUtilities.invokeAndWait(() -> {
			UIGlobals.fUIMainFrame.fToolItems[7].doClick();
			p.pFisher.cbResults.setSelectedItem(aPr);
			assertTrue(p.runPanel.start_button.isEnabled());
			// Cleared so that the wait below cannot match a label left by an earlier run.
			p.runPanel.specificTaskLabel.setText("");
			p.runPanel.start_button.doClick();
		});
		// A run ends with either a p-value or a warning.
		Jobs.waitFor(() -> p.runPanel.specificTaskLabel.getText().matches("p-value=.*|Warning.*"));
		return p.runPanel.specificTaskLabel.getText();
	}

	/** All 12 samples called right gives the table {6,0,0,6}, p = 2/924; three classes give no 2x2 table. */
	@Test
	public void fisherTest() throws Exception {
		CPredictionResults pr = crossValidate("two.gct", "two.cls");
		assertArrayEquals(new float[][] {{6, 0}, {0, 6}}, pr.getPerformanceSummary().getMatrix());
		String label = fisher(pr);
		assertTrue(label, label.startsWith("p-value="));
		// substring(8) skips "p-value="; 924 = C(12,6) tables share these margins, and {6,0,0,6}
		// and {0,6,6,0} are each 1/924, so the two-sided p is 2/924.
		assertEquals(2.0 / 924, Double.parseDouble(label.substring(8)), 1e-9);

		pr = crossValidate("three.gct", "three.cls");
		// Three classes give a 3x3 matrix, which the test does not take.
		assertEquals("Warning: not a 2x2 matrix", fisher(pr));
		SwingUtilities.invokeAndWait(() -> {
			UIGlobals.fUIMainFrame.fTools[7].setVisible(false);
			UIGlobals.fUIPredictionResultsFrame.setVisible(false);
		});
	}
}
