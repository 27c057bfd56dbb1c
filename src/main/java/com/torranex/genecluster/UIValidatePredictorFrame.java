/*
 * Builds a window for evaluating prediction results with statistical tests. A tabbed pane always
 * offers a Fisher test tab, and adds permutation and Naive Bayes tabs only when CGlobals.DEBUG is
 * set. createJob turns the Fisher tab's selected prediction results into a CFisherTestAlg and
 * registers the panel as its listener. startProcess hands that job to the run panel and queues it
 * on CThreads. algEnd and algAborted post the job's p-value or message to the run panel's label on
 * the Swing event thread.
 */
package com.torranex.genecluster;

import com.torranex.util.RunLater;
import com.torranex.util.Startable;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class UIValidatePredictorFrame extends JFrame {
FileDialog SaveFileDialog;
CSomAlg fSomAlg;

	static int kSomAlg = 0;
	static int kAutoclassAlg = 1;
	static int kFisherAlg = 0;
	static int kPermutationAlg = 1;
	static int kKnnAlg = 2;
	
	PredictorEvalPanel pEval = new PredictorEvalPanel();
	
	class PredictorEvalPanel extends JPanel implements Startable, IAlgListener {

		JLabel lResults;
		JLabel lClassVec;

		JTabbedPane tpAlgs;
		FisherTestPanel pFisher;
		PermutationPanel pPerm;
		JPanel knnPanel;
		UIRunPanel runPanel;
		
		public PredictorEvalPanel() {
			lResults = CMJAUI.createLabel("Prediction Results:","Outcomes to evaluate.");
			lClassVec = CMJAUI.createLabel("Class Vector:","Vector of assignments for data each point.");
			tpAlgs = new JTabbedPane();
			pFisher = new FisherTestPanel();
			pPerm = new PermutationPanel();
			knnPanel = new JPanel();
			runPanel = new UIRunPanel(this, new int[]{3});

			Border	eb = BorderFactory.createEtchedBorder(
				getBackground().brighter(), getBackground().darker());
   			setBorder(new TitledBorder(eb, "Evaluate Classes",
				TitledBorder.CENTER, 
				TitledBorder.TOP, CMJAUI.displayFont, Color.black));
			setLayout(new GridBagLayout());
			
			// row += 2 places the tabs on row 2 and the run panel on row 3. The tabs take extra
			// space in both directions, while the run panel takes it only horizontally.
			int row = 0;
			add(tpAlgs, new GBCWrapper(0, row += 2,
				2,1, 1,1, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

			add(runPanel, new GBCWrapper(0, ++row,
				2, 1, 1., 0.,
				GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

			tpAlgs.add(pFisher,"Fisher Test");
			// Without CGlobals.DEBUG the Fisher tab is the only tab, and since it was added first
			// it is the selected one.
			if(CGlobals.DEBUG) {
				tpAlgs.add(pPerm,"Permutation Test");
				tpAlgs.add(knnPanel,"Naive Bayes");
			}
			tpAlgs.setFont(CMJAUI.labelFont);

			runPanel.setGeneralLabel("Evaluating Predictor:");
		}
		
		public void startProcess() {
			IRunnableAlg theAlg = createJob();
			runPanel.setAlg(theAlg);
			CThreads.addJob(theAlg);
		}
		
		/**
		 * Reads the permutation tab's field even when that tab is not shown, because the tab panel
		 * is always constructed; non-numeric text throws NumberFormatException.
		 */
		public int getNumPermutations() {
			return Integer.parseInt(pPerm.tfNumPerms.getText());
		}
		
		/**
		 * Only the Fisher tab yields a job. With any other tab selected, this throws
		 * IllegalStateException naming that tab's title, so nothing reaches the run panel or
		 * CThreads.
		 */
		public IRunnableAlg createJob() {
			IRunnableAlg theAlg = null;
			int tab_index = tpAlgs.getSelectedIndex();
			if(tab_index == kFisherAlg) {
				CPredictionResults pr = pFisher.getResults();
				// getResults returns null when nothing is selected or the selection is not a
				// CPredictionResults, and job creation stops here in either case.
				if(pr == null) {
					throw new IllegalStateException("no prediction results");
				}
				theAlg = new CFisherTestAlg(pr, 1000);
				// Registers this panel as the job's listener, so algEnd and algAborted below can
				// receive the Fisher job's events.
				theAlg.addAlgListener(this);
				return theAlg;
			}
			String tab_name = tpAlgs.getTitleAt(tab_index);
			throw new IllegalStateException("Cannot run "+tab_name+
				" algothithm!\n"+
				"No other Validate Predictor algs implemented.");
		}
		
		public void algBegin(CListenerParams p) {
		}
		
		public void algIterated(CListenerParams aParams) {
			Object p = aParams.getObject();
			if(p instanceof CBatchSomAlg) {
				CBatchSomAlg alg = (CBatchSomAlg)p;
			}
		}
		
		public void stateChanged(CListenerParams p) {
			
		}
		
		public void stateChanged(ChangeEvent e) {
			
		}
		
		public void objectManagerMessage(int whichMsg, Object o) {
			switch(whichMsg) {
			default:
				break;
			}
		}
		
		/**
		 * Swing components must be updated on the event thread, so the label change is posted with
		 * invokeLater. fishAlg is final so that the anonymous RunLater can capture it.
		 */
		public void algAborted(CListenerParams aParams) {
			Object p = aParams.getObject();
			if(p instanceof CFisherTestAlg) {
				final CFisherTestAlg fishAlg = (CFisherTestAlg)p;
				SwingUtilities.invokeLater(new RunLater() { public void runIt() {
					runPanel.setSpecificLabel(fishAlg.getMessage());
				}});
			}
		}
		
		/**
		 * Shows the result as a label such as "p-value=0.042", built by concatenating getPValue,
		 * and posts it to the event thread in the same way as the abort message.
		 */
		public void algEnd(CListenerParams aParams) {
			Object p = aParams.getObject();
			if(p instanceof CFisherTestAlg) {
				final CFisherTestAlg fishAlg = (CFisherTestAlg)p;
				SwingUtilities.invokeLater(new RunLater() { public void runIt() {
					runPanel.setSpecificLabel("p-value="+fishAlg.getPValue());
				}});
			}
		}
	}

	class FisherTestPanel extends JPanel {
		JLabel lResults;
		JComboBox cbResults;
		final int[] NEEDED_TYPES = {3};
		
		FisherTestPanel() {
			lResults = CMJAUI.createLabel("Prediction Results:","Results to evaluate using fisher test.");
			cbResults = CGlobals.getObjectManager().createChoices(3);
			setLayout(new GridBagLayout());
			int row = 0;
			add(lResults, new GBCWrapper(0, row,
				1, 1, 0.,0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(cbResults, new GBCWrapper(1, row,
				1, 1, 0., 0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));

		}
		
		/**
		 * instanceof is false for null, so both an empty combo box and a non-result item give null
		 * here.
		 */
		CPredictionResults getResults() {
			Object o = cbResults.getSelectedItem();
			if(!(o instanceof CPredictionResults)) {
				return null;
			}
			return (CPredictionResults)o;
		}
	}

	class PermutationPanel extends JPanel {
		JLabel filterSchemeLabel;
		JLabel numPermsLabel;
		JTextField tfNumPerms;

		PermutationPanel() {
			filterSchemeLabel = CMJAUI.createLabel("Filter Scheme:","Filtering scheme to use on the randomized data.");
			numPermsLabel = CMJAUI.createLabel("Num Permutations:","Number of permuted datasets to cluster.");
			tfNumPerms = CMJAUI.createInputText("400");
			setLayout(new GridBagLayout());
			int row = 0;
			add(filterSchemeLabel, new GBCWrapper(0, row,
				1, 1, 0., 0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(numPermsLabel, new GBCWrapper(0, ++row,
				1, 1, 0., 0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(tfNumPerms, new GBCWrapper(1, row,
				1, 1, 1., 0.,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

		}
	}
	
	/**
	 * After pack the width is raised to at least 400, then the frame is centered by hand. For
	 * example, with a 1920x1080 screen and 400x300 bounds, the integer halves give (960-200,
	 * 540-150) = (760, 390).
	 */
	public UIValidatePredictorFrame() {
		CMJAUtil.debugPrintln("constructing UIValidatePredictorFrame");
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		cp.add(pEval, new GBCWrapper(1, 0,
			1, 1, 1.,1.,
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		setTitle("Evaluate Predictor");
		setResizable(true);
		pack();
		int min_width = 400;		
		if(getWidth() < min_width) {
			setSize(min_width,getHeight());
		}
		java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Rectangle b = getBounds();
		setLocation((d.width/2)-(b.width/2), (d.height/2)-(b.height/2));		
	}

}
