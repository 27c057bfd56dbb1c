/*
 * Builds a window for evaluating class assignments on a dataset. One titled panel holds a dataset
 * selector, a tabbed pane of job settings, and a run panel that is given the panel itself.
 * startProcess asks createJob for a job, either a scatter job or a label-permutation loop wrapped
 * around one. The job is built from the selected dataset, the selected assignments and the scatter
 * tab's distance function, then handed to the run panel and queued on CThreads. The selected tab
 * index picks the job, so the tab order must match the index constants. algEnd adds a finished
 * scatter job's results to the global object manager.
 */
package com.torranex.genecluster;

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
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class UIValidateClassesFrame extends JFrame {
FileDialog SaveFileDialog;
CSomAlg fSomAlg;

	/**
	 * createJob compares these with the selected tab index. Index 0 is the first tab added,
	 * Scatter Statistics, and index 1 is the second, Label Permutations, so reordering the tabs
	 * changes which job runs.
	 */
	static final int kSomAlg = 0;
	static final int kAutoclassAlg = 1;
	static final int kScatterAlg = 0;
	static final int kRndLabelsAlg = 1;
	static final int kRndDatasetsAlg = 2;
	
	/**
	 * Field initializers run before the frame constructor body, so this panel already exists when
	 * the constructor adds it to the content pane.
	 */
	ClassEvalPanel cePanel = new ClassEvalPanel();
	
	class ClassEvalPanel extends JPanel implements ICallback, Startable {
		CDataset.DatasetSelectorPanel pDatasetSelector;
		JLabel fsLabel;
		JLabel cvLabel;
		JLabel valLabel;
		String valChoices[];
		JComboBox valChoice;
		JTabbedPane tpAlgs;
		PutativePredictorPanel ppPanel;
		RandomLabelsPanel pRndLabels;
		ScatterPanel pScatter;
		JPanel knnPanel;
		UIRunPanel runPanel;
		
		public ClassEvalPanel() {
			pDatasetSelector = new CDataset.DatasetSelectorPanel(this);
			fsLabel = CMJAUI.createLabel("Feature Set:","Feature set to use for class finding.");
			cvLabel = CMJAUI.createLabel("Class Vector:","Vector of assignments for data each point.");
			valLabel = CMJAUI.createLabel("Rank By:","Method to rank classes found.");
			valChoices = new String[] {"Random Centroids", "Knn Analysis", "Weighted Votes"};
			valChoice = CMJAUI.createComboBox(valChoices);
			tpAlgs = new JTabbedPane();
			ppPanel = new PutativePredictorPanel();
			pRndLabels = new RandomLabelsPanel();
			pScatter = new ScatterPanel();
			knnPanel = new JPanel();
			runPanel = new UIRunPanel(this,
				new int[] {0, 1});

			Border	eb = BorderFactory.createEtchedBorder(
				getBackground().brighter(), getBackground().darker());
   			setBorder(new TitledBorder(eb, "Evaluate Classes",
				TitledBorder.CENTER, 
				TitledBorder.TOP, CMJAUI.displayFont, Color.black));
			setLayout(new GridBagLayout());
			
			// The selector takes row 0, and row += 2 puts the tabs on row 2 and the run panel on
			// row 3. Only the tabs have a vertical weight, so they take any extra height when the
			// frame is resized.
			int row = 0;
			add(pDatasetSelector, new GBCWrapper(0, row,
				2, 1, 0., 0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
			add(tpAlgs, new GBCWrapper(0, row += 2,
				2,1, 1,1, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

			add(runPanel, new GBCWrapper(0, ++row,
				2, 1, 1., 0.,
				GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

			tpAlgs.add(pScatter,"Scatter Statistics");
			tpAlgs.add(pRndLabels,"Label Permutations");
			tpAlgs.setFont(CMJAUI.labelFont);

			runPanel.setGeneralLabel("Evaluating Classes:");
		}
		
		/**
		 * The job is built first, so an IllegalStateException from createJob leaves the run panel
		 * and the job queue untouched.
		 */
		public void startProcess() {
			IRunnableAlg theAlg = createJob();
			runPanel.setAlg(theAlg);
			CThreads.addJob(theAlg);
		}
		
		public void doCallback(Object o) {
			if(o instanceof Integer) {

			}
		}
		
		/**
		 * Parses the threshold text; the default ".70" gives 0.7f, and non-numeric text makes
		 * Float.valueOf throw NumberFormatException.
		 */
		public float getConfidence() {
			return Float.valueOf(ppPanel.tfThresh.getText()).floatValue();
		}

		public int getNumFeatures() {
			return Integer.parseInt(ppPanel.tfNumFeatures.getText());
		}
		
		/**
		 * Goes through the frame's cePanel field, which is assigned only after this panel's
		 * constructor returns, so it must not be called during construction. The chooser is read
		 * at call time, so each new job uses the current selection.
		 */
		IDistanceFunc getDistanceFunc() {
			return UIValidateClassesFrame.this.cePanel.pScatter.getDistanceFunc();
		}
		
		/**
		 * Builds a fresh, unstarted job from the current selections on each call and adds the
		 * global object manager as its listener.
		 */
		public IRunnableAlg createJob() {
			IRunnableAlg theAlg = null;
			CDataset theDataset = pDatasetSelector.getSelectedDataset();
			CClassAssignments theCa = pDatasetSelector.getSelectedAssignments();
			// Missing either the dataset or its class assignments aborts job creation before any
			// job exists.
			if(theDataset == null || theCa == null)
				throw new IllegalStateException("No data selected or available");
			if(tpAlgs.getSelectedIndex() == kSomAlg) {
				theAlg = new CScatterAlg(theDataset, theCa, getDistanceFunc());
			} else if(tpAlgs.getSelectedIndex() == kAutoclassAlg) {
				// The count, 400 by default, and the assignments go to CClassAssignmentsLoopAlg,
				// which is given the scatter job through setAlg. The loop job, not the scatter
				// job, is the one returned and later queued.
				int numPerms = 		pRndLabels.getNumPerms();
				CScatterAlg scatterAlg = new CScatterAlg(theDataset, theCa, getDistanceFunc());
				CClassAssignmentsLoopAlg caAlg = new CClassAssignmentsLoopAlg(theCa, numPerms);
				caAlg.setAlg(scatterAlg);
				theAlg = caAlg;
			} else if(tpAlgs.getSelectedIndex() == kRndDatasetsAlg) {
			} else if(tpAlgs.getSelectedIndex() == 3) {
			} else if(tpAlgs.getSelectedIndex() == 4) {
				System.out.println("Knn test not implemented");
			}
			theAlg.addAlgListener(CGlobals.getObjectManager());
			return theAlg;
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
		
		public void algAborted(CListenerParams aParams) {
			
		}
		
		/**
		 * Only scatter jobs produce stored output here: their CResults object is added to the
		 * global object manager.
		 */
		public void algEnd(CListenerParams aParams) {
			Object p = aParams.getObject();
			if(p instanceof CSomAlg) {
				CSomAlg somAlg = (CSomAlg)p;				
			}
			else if(p instanceof CScatterAlg) {
				CScatterAlg sAlg = (CScatterAlg)p;
				CScatterAlg.CResults sResults = sAlg.getResults();
				CGlobals.getObjectManager().add(sResults);				
			}
		}
	}

	class PutativePredictorPanel extends JPanel {
		JLabel numFeaturesLabel;
		JTextField tfNumFeatures;
		JLabel methodLabel;
		JLabel tmpLabel;
		JLabel threshLabel;
		JTextField tfThresh;

		PutativePredictorPanel() {
			numFeaturesLabel = CMJAUI.createLabel("Num Features:","Number of features to use in the model.");
			tfNumFeatures = CMJAUI.createInputText("50");
			methodLabel = CMJAUI.createLabel("Method:", "Method to use to select features.");
			tmpLabel = CMJAUI.createLabel("Signal To Noise");
			threshLabel = CMJAUI.createLabel("Confidence Threshold:","Confidences below this are not classified.");
			tfThresh = CMJAUI.createInputText(".70");
			setLayout(new GridBagLayout());
			int row = 0;
			add(numFeaturesLabel, new GBCWrapper(0, row,
				1, 1, 0.,0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(tfNumFeatures, new GBCWrapper(1, row,
				1, 1, 1., 0.,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

			add(methodLabel, new GBCWrapper(0, ++row,
				1, 1, 0,0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(tmpLabel, new GBCWrapper(1, row,
				1, 1, 0,0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));

			add(threshLabel, new GBCWrapper(0, ++row,
				1, 1, 0,0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(tfThresh, new GBCWrapper(1, row,
				1, 1, 1,0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

		}
		
	}
	
	class RandomLabelsPanel extends JPanel {
		JLabel filterSchemeLabel;
		JLabel numPermsLabel;
		JTextField tfNumPerms;

		RandomLabelsPanel() {
			filterSchemeLabel = CMJAUI.createLabel("Filter Scheme:","Filtering scheme to use on the randomized data.");
			numPermsLabel = CMJAUI.createLabel("Num Permutations:","Number of permuted datasets to cluster.");
			tfNumPerms = CMJAUI.createInputText("400");
			setLayout(new GridBagLayout());
			int row = 1;
			add(numPermsLabel, new GBCWrapper(0, row,
				1, 1, 0., 0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,3,0,0),0,0));
			add(tfNumPerms, new GBCWrapper(1, row,
				1, 1, 1., 0.,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5,3,0,0),0,0));

		}

		/**
		 * The text is parsed anew on each call, so the count is whatever the field holds when the
		 * job is built; blank or non-numeric text throws NumberFormatException.
		 */
		int getNumPerms() {
			return Integer.parseInt(tfNumPerms.getText());
		}
	}
	
	class ScatterPanel extends JPanel {
		JLabel filterSchemeLabel;
		JLabel numPermsLabel;
		JTextField tfNumPerms;
		CScatterAlg.UIDistFuncPanel pDistFuncs;

		ScatterPanel() {
			filterSchemeLabel = CMJAUI.createLabel("Filter Scheme:","Filtering scheme to use on the randomized data.");
			numPermsLabel = CMJAUI.createLabel("Num Permutations:","Number of permuted datasets to cluster.");
			tfNumPerms = CMJAUI.createInputText("100");
			pDistFuncs = new CScatterAlg.UIDistFuncPanel();
			setLayout(new GridBagLayout());
			int row = 0;
			add(pDistFuncs, new GBCWrapper(0, row,
				1, 1, 1., 1.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0,0,0,0),0,0));
			pDistFuncs.setDefault(1);

		}

		IDistanceFunc getDistanceFunc() {
			return pDistFuncs.getDistanceFunc();
		}
	}
	
	/**
	 * pack sizes the frame to the panel's preferred size before centerWidget positions it.
	 */
	public UIValidateClassesFrame() {
		CMJAUtil.debugPrintln("constructing UIValidateClassesFrame");
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		cp.add(cePanel, new GBCWrapper(1, 0,
			1, 1, 1.,1.,
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		setTitle("Class Validation");
		setResizable(true);
		pack();
		CMJAUI.centerWidget(this);
	}

}
