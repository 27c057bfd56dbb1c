package com.torranex.genecluster;

import com.torranex.util.SwingWorker;

/** Background worker that runs the test and reports progress on the label */
class UIBuildPredictorFrame$4 extends SwingWorker {
	private final UIBuildPredictorFrame$3 listener;

	UIBuildPredictorFrame$4(UIBuildPredictorFrame$3 actionListener) {
		listener = actionListener;
	}

	public Object construct() {
		// The label shows Running... until test returns; if test throws, Done is never set.
		listener.testLabel.setText("Running...");
		listener.frame.test(listener.testLabel);
		listener.testLabel.setText("Done");
		return null;
	}
}
