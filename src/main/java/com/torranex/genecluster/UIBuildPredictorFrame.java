package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.AbstractItemListener;
import com.torranex.util.RunLater;
import com.torranex.util.Serializer;
import com.torranex.util.Startable;
import com.torranex.util.SwingWorker;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Build Predictor window: builds, cross-validates, split-validates or permutation-tests a predictor
 * on a dataset and class vector, or builds the final model and puts it in the object manager.
 */
public class UIBuildPredictorFrame extends JFrame implements Startable {

	// Predictor kinds, in the order of the predictor combo box.
	static final int kWeightedVotePredictor = 0;
	/**
	 * These values are combo box indices, so they must stay in step with kPredictorStrs.
	 */
	static final int kOriginalMarkers = 1;
	static final int kNaiveBayesPredictor = 2;
	static final int kMissingBayesPredictor = 3;
	static final int kKernelBayesPredictor = 4;
	static final int kRatioBayesPredictor = 5;
	static final int kKNNPredictor = 6;
	static final int kECCPredictor = 7;
	static final String[] kPredictorStrs = {"Weighted Voting", "Original Markers", "Naive Bayes",
		"Naive Bayes w/ Transduction", "Kernel Bayes", "Ratio Bayes", "KNN", "ECC (multi-class)"};

	// ECC binary predictors, indexed by the CECCAlg b* constants (bSVM has no class).
	static final String[] kBinaryStrs = {"Original Markers", "Weighted Voting",
		"Naive Bayes w/ Transduction", "Naive Bayes", "KNN"};
	/**
	 * Parallel to kBinaryStrs: the cbBinary index picks the predictor kind here. ECC itself is
	 * never a binary kind, so createPredictor recurses only once.
	 */
	static final int[] kBinaryKinds = {kOriginalMarkers, kWeightedVotePredictor,
		kMissingBayesPredictor, kNaiveBayesPredictor, kKNNPredictor};
	// ECC codes: CECCAlg.buildPredictor reads 0 as one vs all, 1 as all pairs, 3 as a built code.
	static final String[] kCodeStrs = {"One vs All", "All Pairs", "Error-Correcting Code"};
	/**
	 * Parallel to kCodeStrs; code 2 is not offered.
	 */
	static final int[] kCodeMethods = {0, 1, 3};

	// Feature selection methods.
	static final int kSNRRanking = 0;
	static final int kRandomRanking = 1;
	static final int kManualRanking = 2;

	// Validation methods.
	static final int kLeaveOut = 0;
	static final int kKFold = 1;
	static final int kSplitVal = 2;
	static final int kBuildFinal = 3;

	UIRunPanel runPanel = new UIRunPanel(this, new int[] {0, 1});
	ModelInputPanel miPanel = new ModelInputPanel();
	PredictorPanel pPredictor = new PredictorPanel();
	ValPanel valPanel = new ValPanel();
	JButton bTest = CMJAUI.createButton("Test", "Runs the current job on this thread.");
	JLabel lTest = CMJAUI.createLabel("");

	/** Gives a panel the titled etched border of the sibling frames. */
	static void setBorderTitle(JPanel aPanel, String aTitle) {
		aPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
			aPanel.getBackground().brighter(), aPanel.getBackground().darker()), aTitle,
			TitledBorder.CENTER, TitledBorder.TOP, CMJAUI.displayFont, Color.black));
	}

	/** Adds a label and its field as one row of a GridBagLayout panel. */
	static void addRow(JPanel aPanel, int aRow, JComponent aLabel, JComponent aField) {
		aPanel.add(aLabel, new GBCWrapper(0, aRow, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		aPanel.add(aField, new GBCWrapper(1, aRow, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
	}

	/**
	 * Training dataset and class vector, and the name of the predictor and its results.
	 */
	class ModelInputPanel extends JPanel implements ICallback {
		CDataset.DatasetSelectorPanel pDatasetSelector = new CDataset.DatasetSelectorPanel(this);
		JLabel lPredictorName = CMJAUI.createLabel("Predictor Name",
			"Name to refer to results of this processing.");
		JTextField tfName = CMJAUI.createInputText("predictor");
		JButton bCreateName = CMJAUI.createButton("Create Name",
			"Creates name based on training set.");

		ModelInputPanel() {
			setBorderTitle(this, "Inputs");
			setLayout(new GridBagLayout());
			add(pDatasetSelector, new GBCWrapper(0, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			addRow(this, 1, lPredictorName, tfName);
			add(bCreateName, new GBCWrapper(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
			bCreateName.addActionListener(new CreateNameListener(this));
		}

		/** Dataset selector codes: 4 match and 7 selected enable Run, 5 mismatch and 6 cleared disable it. */
		public void doCallback(Object o) {
			if (o instanceof Integer) {
				int theAction = ((Integer)o).intValue();
				if (theAction == 4 || theAction == 7)
					runPanel.doEnable();
				else if (theAction == 5 || theAction == 6)
					runPanel.doDisable();
			}
		}

		/** Writes a name made from the training dataset's name into the name field. */
		void createName(ActionEvent aEvent) {
			CDataset d = CGlobals.getObjectManager().getDataset(pDatasetSelector.cbDatasets);
			String baseName = "untitled_";
			if (d != null)
				baseName = CMJAUtil.getToken(d.getName());
			tfName.setText(baseName + "pred");
		}
	}

	/**
	 * Data transform and multi-class method of the marker and Bayes predictors.
	 */
	public static class OrigPanel extends JPanel {
		JLabel lTransforms = CMJAUI.createLabel("Data Transform", "Transform applied to the data before building.");
		JComboBox cbTransforms = CMJAUI.createComboBox(COriginalMarkers.fTransformStrs);
		JLabel lMulti = CMJAUI.createLabel("Multi-Class Method", "How classes are compared; also how features are ranked.");
		JComboBox cbMulti = CMJAUI.createComboBox(COriginalMarkers.fMultiStrs);

		public OrigPanel() {
			setLayout(new GridBagLayout());
			// Complement classes by default, as the SNR selector and the Bayes predictors default to.
			cbMulti.setSelectedIndex(IFeatureSelectorAlg.kComplementClass);
			addRow(this, 0, lTransforms, cbTransforms);
			addRow(this, 1, lMulti, cbMulti);
		}
	}

	/**
	 * Predictor kind and its parameters, number of features, threshold and feature selection.
	 */
	class PredictorPanel extends JPanel {
		JComboBox cbPredictors = CMJAUI.createComboBox(kPredictorStrs);
		JTextField tfNumFeatures = CMJAUI.createInputText("10");
		JTextField tfThresh = CMJAUI.createInputText("0");
		OrigPanel pOrig = new OrigPanel();
		JComboBox cbBinary = CMJAUI.createComboBox(kBinaryStrs);
		JComboBox cbCode = CMJAUI.createComboBox(kCodeStrs);
		JTextField tfCodeLength = CMJAUI.createInputText("14");
		JComboBox cbSelection = CMJAUI.createComboBox(new String[] {"Signal To Noise", "Random", "Manual (Feature Set)"});
		JComboBox cbBalance = CMJAUI.createComboBox(new String[] {"Two Sided", "Magnitude"});
		JComboBox cbEstimate = CMJAUI.createComboBox(new String[] {"Mean", "Median"});
		JCheckBox cbTTest = CMJAUI.createCheckBox("Use t-test");
		JComboBox cbFeatureSets = CGlobals.getObjectManager().createChoices(7);

		PredictorPanel() {
			setBorderTitle(this, "Predictor");
			setLayout(new GridBagLayout());
			int row = 0;
			addRow(this, row++, CMJAUI.createLabel("Predictor", "Kind of predictor to build."), cbPredictors);
			addRow(this, row++, CMJAUI.createLabel("Num Features", "Number of features, or a range such as 1-10,20."), tfNumFeatures);
			addRow(this, row++, CMJAUI.createLabel("Confidence Threshold", "Confidences below this are not classified."), tfThresh);
			add(pOrig, new GBCWrapper(0, row++, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			addRow(this, row++, CMJAUI.createLabel("ECC Binary Predictor", "Predictor for each binary split of ECC."), cbBinary);
			addRow(this, row++, CMJAUI.createLabel("ECC Code", "Code matrix of ECC."), cbCode);
			addRow(this, row++, CMJAUI.createLabel("ECC Code Length"), tfCodeLength);
			addRow(this, row++, CMJAUI.createLabel("Feature Selection", "Method used to select features."), cbSelection);
			addRow(this, row++, CMJAUI.createLabel("Balance"), cbBalance);
			addRow(this, row++, CMJAUI.createLabel("Class Estimate"), cbEstimate);
			addRow(this, row++, CMJAUI.createLabel(""), cbTTest);
			addRow(this, row++, CMJAUI.createLabel("Feature Set", "Loaded feature set for manual selection."), cbFeatureSets);
			cbPredictors.addItemListener(new KindListener());
			// KNN is ECC's binary predictor
			cbBinary.setSelectedIndex(CECCAlg.bKnn);
		}

		/**
		 * Sets the multi-class method the chosen kind works with: All Pairs for Original Markers,
		 * Complement Classes for the others.
		 */
		class KindListener extends AbstractItemListener {
			protected void doItemChanged(ItemEvent e) {
				int kind = cbPredictors.getSelectedIndex();
				// Runs on every kind change, so it overrides a method the user picked by hand.
				pOrig.cbMulti.setSelectedIndex(kind == kOriginalMarkers
					? COriginalMarkers.kAllPairsMethod : IFeatureSelectorAlg.kComplementClass);
			}
		}
	}

	/**
	 * Validation choice, and saving of a built predictor to a .ser file.
	 */
	class ValPanel extends JPanel {
		JComboBox cbValidation = CMJAUI.createComboBox(new String[] {"Leave-k-Out Cross-Validation",
			"K-Fold Cross-Validation", "Split Validation", "Build Final Model"});
		JTextField tfLeaveOut = CMJAUI.createInputText("1");
		JTextField tfFolds = CMJAUI.createInputText("10");
		JTextField tfSplit = CMJAUI.createInputText(".7");
		JTextField tfNumSplits = CMJAUI.createInputText("10");
		JCheckBox cbPermute = CMJAUI.createCheckBox("Permute class vector", "Repeats the validation on permuted class vectors.");
		JTextField tfNumPerms = CMJAUI.createInputText("100");
		JComboBox cbModels = CGlobals.getObjectManager().createChoices(2);
		JButton bSaveModel = CMJAUI.createButton("Save Model...");

		ValPanel() {
			setBorderTitle(this, "Validation");
			setLayout(new GridBagLayout());
			int row = 0;
			addRow(this, row++, CMJAUI.createLabel("Method", "How the predictor is validated."), cbValidation);
			addRow(this, row++, CMJAUI.createLabel("Leave Out", "Rows left out per cross-validation block."), tfLeaveOut);
			addRow(this, row++, CMJAUI.createLabel("Folds"), tfFolds);
			addRow(this, row++, CMJAUI.createLabel("Training Fraction", "Fraction of each class used for training in a split."), tfSplit);
			addRow(this, row++, CMJAUI.createLabel("Num Splits"), tfNumSplits);
			addRow(this, row++, CMJAUI.createLabel(""), cbPermute);
			addRow(this, row++, CMJAUI.createLabel("Num Permutations"), tfNumPerms);
			addRow(this, row++, CMJAUI.createLabel("Model", "Built predictor to save."), cbModels);
			add(bSaveModel, new GBCWrapper(1, row, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
			bSaveModel.addActionListener(new SaveModelListener(this));
		}

		/** Writes the chosen predictor to a .ser file as a background job. */
		void saveModel() {
			Object o = cbModels.getSelectedItem();
			if (!(o instanceof IPredictorAlg))
				throw new IllegalStateException("No predictor chosen");
			JFileChooser fc = new JFileChooser(CMJAUtil.getLastDatasetDir());
			fc.setFileFilter(new ExampleFileFilter("ser", "GeneCluster Serialized Data Objects"));
			// A cancelled dialog leaves file null, and nothing is saved.
			File file = fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null)
				CThreads.addJob(new Serializer((Serializable)o, file), true);
		}
	}

	/** Sets a label's text on the event thread. */
	static class LabelText extends RunLater {
		JLabel fLabel;
		String fText;

		LabelText(JLabel aLabel, String aText) {
			fLabel = aLabel;
			fText = aText;
		}

		protected void runIt() {
			fLabel.setText(fText);
		}
	}

	/** Adapting action listener for message-passing to enclosing class */
	static class CreateNameListener extends AbstractActionListener {
		private final UIBuildPredictorFrame.ModelInputPanel modelInputPanel;

		CreateNameListener(UIBuildPredictorFrame.ModelInputPanel inputPanel) {
			modelInputPanel = inputPanel;
		}

		protected void doAction(final ActionEvent actionEvent) throws Exception {
			// Events from any source other than bCreateName are dropped without effect.
			if (actionEvent.getSource() == modelInputPanel.bCreateName) {
				modelInputPanel.createName(actionEvent);
			}
		}

	}

	/** Adapting action listener for message-passing to enclosing class */
	static class SaveModelListener extends AbstractActionListener {
		private final UIBuildPredictorFrame.ValPanel valPanel;

		SaveModelListener(UIBuildPredictorFrame.ValPanel panel) {
			valPanel = panel;
		}

		protected void doAction(final ActionEvent e) throws Exception {
			// Only bSaveModel triggers saveModel; events from any other source do nothing.
			if (e.getSource() == valPanel.bSaveModel) {
				valPanel.saveModel();
			}
		}
	}

	/** Adapting action for message-passing to enclosing class */
	static class TestListener extends AbstractActionListener {
		final JLabel testLabel;
		final UIBuildPredictorFrame frame;

		TestListener(final UIBuildPredictorFrame buildFrame, final JLabel label) {
			frame = buildFrame;
			testLabel = label;
		}

		protected void doAction(ActionEvent actionEvent) {
			// A fresh worker is created on every action; no worker instance is ever reused.
			new TestWorker(this).start();
		}
	}

	/** Background worker that runs the test and reports progress on the label */
	static class TestWorker extends SwingWorker {
		private final TestListener listener;

		TestWorker(TestListener actionListener) {
			listener = actionListener;
		}

		public Object construct() {
			// The label shows Running... until test returns; if test throws, Done is never set.
			listener.testLabel.setText("Running...");
			// The test runs on this worker thread, not the event thread.
			listener.frame.test(listener.testLabel);
			listener.testLabel.setText("Done");
			return null;
		}
	}

	public UIBuildPredictorFrame() {
		CMJAUtil.debugPrintln("constructing UIBuildPredictorFrame");
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		cp.add(miPanel, new GBCWrapper(0, 0, 2, 1, 1.0, 0.0,
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 3, 0, 3), 0, 0));
		cp.add(pPredictor, new GBCWrapper(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
		cp.add(valPanel, new GBCWrapper(1, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 3, 0, 3), 0, 0));
		cp.add(runPanel, new GBCWrapper(0, 2, 2, 1, 1.0, 0.0,
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 50, 0, 50), 0, 0));
		// The test button and its label exist only in debug builds.
		if (CGlobals.DEBUG) {
			bTest.addActionListener(new TestListener(this, lTest));
			cp.add(bTest, new GBCWrapper(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
			cp.add(lTest, new GBCWrapper(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		}
		setTitle("Build Predictor");
		setResizable(true);
		// Packed first, so the bounds used for centering are the real size.
		pack();
		setLocation(CMJAUI.getCenter(getBounds()));
		runPanel.setGeneralLabel("Idle:");
		runPanel.setSpecificLabel("");
	}

	/** Name given to the predictor and its results. */
	public String getName() {
		return miPanel.tfName.getText();
	}

	float getConfidence() {
		// Text that is not a number throws NumberFormatException to the caller.
		return Float.valueOf(pPredictor.tfThresh.getText()).floatValue();
	}

	public void startProcess() {
		IRunnableAlg theAlg = createJob();
		runPanel.setAlg(theAlg);
		// createJob throws IllegalStateException on bad input before any thread is made, so
		// nothing starts.
		CThreads.addJob(theAlg);
	}

	/** Creates a predictor of the given kind with the panel's transform and multi-class method. */
	IPredictorAlg createPredictor(int aKind, CDataset d, CClassAssignments ca) {
		PredictorPanel p = pPredictor;
		// Weighted voting and KNN take no multi-class method, so they ignore this choice.
		int multi = p.pOrig.cbMulti.getSelectedIndex();
		int transform = p.pOrig.cbTransforms.getSelectedIndex();
		switch (aKind) {
		case kWeightedVotePredictor:
			return new CInformativeMarkersAlg(d, ca, transform);
		case kOriginalMarkers:
			return new COriginalMarkers(d, ca, multi, transform);
		case kNaiveBayesPredictor:
			return new CNaiveBayesAlg(d, ca, multi, transform);
		case kMissingBayesPredictor:
			return new CMissingBayesAlg(d, ca, multi, transform);
		case kKernelBayesPredictor:
			return new CKernelBayesAlg(d, ca, multi, transform);
		case kRatioBayesPredictor:
			return new CRatioBayesAlg(d, ca, multi, transform);
		case kKNNPredictor:
			return new CKnnAlg(d, ca);
		default:
			IPredictorAlg binAlg = createPredictor(kBinaryKinds[p.cbBinary.getSelectedIndex()], d, ca);
			// Code length text that is not an integer throws NumberFormatException, which is not
			// turned into an IllegalStateException.
			return new CECCAlg(d, ca, binAlg, Integer.parseInt(p.tfCodeLength.getText().trim()), 0,
				kCodeMethods[p.cbCode.getSelectedIndex()]);
		}
	}

	/**
	 * Creates the chosen feature selector. It ranks as the predictor's multi-class method does
	 * (all pairs or complement classes), so the features it returns are the ones ranked.
	 */
	IFeatureSelectorAlg createFeatureSelector(CDataset d, CClassAssignments ca) {
		PredictorPanel p = pPredictor;
		int rank = p.pOrig.cbMulti.getSelectedIndex();
		switch (p.cbSelection.getSelectedIndex()) {
		case kRandomRanking:
			return new CRandomFeatureSelectorAlg(d, ca, rank);
		case kManualRanking:
			Object o = p.cbFeatureSets.getSelectedItem();
			if (!(o instanceof CFeatureSet))
				throw new IllegalStateException("No feature set chosen");
			CFeatureSet fs = (CFeatureSet)o;
			// The set's indices are mapped onto d's columns before they are read.
			fs.mapInds(new CGenome(d));
			// Every manually chosen feature gets the same weight, 1.0.
			float[] weights = new float[fs.getFeatureInds().length];
			Arrays.fill(weights, 1.0f);
			return new CManualFeatureSelectorAlg(d, new IFeatureSelectorAlg.CFeatureSet(fs.getFeatureInds(), weights));
		default:
			CSNRFeatureSelectorAlg snrAlg = new CSNRFeatureSelectorAlg(d, ca, rank,
				p.cbBalance.getSelectedIndex(), p.cbEstimate.getSelectedIndex());
			snrAlg.setTTest(p.cbTTest.isSelected());
			return snrAlg;
		}
	}

	/**
	 * Builds the job the window is set to: a feature loop over a cross-validation, split
	 * validation or class-vector permutation, or the predictor itself in build mode, which the
	 * object manager then files under Predictors.
	 */
	IRunnableAlg createJob() {
		CObjectManager om = CGlobals.getObjectManager();
		CDataset d = om.getDataset(miPanel.pDatasetSelector.cbDatasets);
		if (d == null)
			throw new IllegalStateException("No dataset chosen");
		CClassAssignments ca = om.getClassAssignments(miPanel.pDatasetSelector.cbClassVectors, d.getNumRows());
		if (ca == null)
			throw new IllegalStateException("No class vector chosen");
		// The class vector is fetched for the dataset's row count, yet it can still differ and is
		// rejected here.
		if (ca.getNumData() != d.getNumRows())
			throw new IllegalStateException("The class vector does not match the dataset");
		// Original Markers also gets All Pairs from KindListener, which needs exactly two classes.
		if (pPredictor.cbPredictors.getSelectedIndex() == kOriginalMarkers && ca.getNumClasses() > 2)
			throw new IllegalStateException("Original Markers takes a class vector of two classes");
		String name = getName();
		String range = pPredictor.tfNumFeatures.getText().trim();
		IFeatureSelectorAlg fsAlg = createFeatureSelector(d, ca);
		// Counts past the features there are (a manual set's, else the dataset's) are cut to that
		// number: the selectors and predictors give no more.
		int maxFeatures = fsAlg instanceof CManualFeatureSelectorAlg
			? ((CManualFeatureSelectorAlg)fsAlg).fFeatureSet.getNumFeatures() : d.getNumCols();
		List counts = CMJAUtil.createList();
		try {
			for (CGroup.Iterator ii = CMJAUtil.rangeToGroup(range, maxFeatures).begin(); ii.hasNext();) {
				// Counts are clipped and duplicates dropped, in entry order. With 15 columns,
				// "5,20,30" gives 5 and 15.
				Integer n = new Integer(Math.min(ii.nextInd(), maxFeatures));
				if (!counts.contains(n))
					counts.add(n);
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Bad number of features: " + range);
		}
		CGroup schedule = new CGroup(counts);
		IPredictorAlg predAlg = createPredictor(pPredictor.cbPredictors.getSelectedIndex(), d, ca);
		predAlg.setName(name);
		predAlg.setFeatureSelectorAlg(fsAlg);
		if (predAlg instanceof CECCAlg) {
			// ECC picks each binary predictor's feature count from the range by its own
			// cross-validation, so the outer loop runs once.
			((CECCAlg)predAlg).setFeatureSet(schedule);
			schedule = new CGroup(schedule.getMax(), schedule.getMax());
		}

		ValPanel v = valPanel;
		int method = v.cbValidation.getSelectedIndex();
		if (method == kBuildFinal) {
			// The final model is filed in the object manager, so its name must not clash with one
			// already there.
			predAlg.setName(CObjectManager.getUniqueName(name));
			// Built once, at the largest count in the schedule. For "1-10,20" on 15 columns that
			// is 15.
			predAlg.setNumFeatures(schedule.getMax());
			predAlg.setRunMode(IPredictorAlg.kBuildMode);
			// The object manager receives the built predictor and files it under Predictors.
			predAlg.addAlgListener(om);
			return predAlg;
		}
		IPredictorValAlg valAlg;
		if (method == kLeaveOut) {
			// Leave-k-out: k rows are left out per block.
			valAlg = new CXvalAlg(predAlg, Integer.parseInt(v.tfLeaveOut.getText().trim()));
			valAlg.setName(name);
		} else if (method == kKFold) {
			// K-fold is given as the fraction left out per fold; 10 folds gives 0.1.
			valAlg = new CXvalAlg(predAlg, 1.0f / Integer.parseInt(v.tfFolds.getText().trim()));
			valAlg.setName(name);
		} else {
			valAlg = new CSplitValAlg(predAlg, Float.parseFloat(v.tfSplit.getText().trim()),
				Integer.parseInt(v.tfNumSplits.getText().trim()));
			// Only split validation results are filed with the object manager, so only they need a
			// unique name.
			valAlg.setName(CObjectManager.getUniqueName(name));
			valAlg.addAlgListener(om);
		}
		CFeatureLoopAlg loopAlg = new CFeatureLoopAlg(d.getNumCols(), ca);
		loopAlg.setName(name);
		loopAlg.setNumFeatures(schedule);
		// Threshold text that is not a number throws NumberFormatException here, which is not
		// turned into an IllegalStateException.
		loopAlg.setConfidence(getConfidence());
		if (v.cbPermute.isSelected())
			loopAlg.setAlg(new CClassVecPermAlg(valAlg, Integer.parseInt(v.tfNumPerms.getText().trim())));
		else
			loopAlg.setAlg(valAlg);
		return loopAlg;
	}

	/**
	 * Runs the job the window is set to on the calling thread and leaves a short result on the
	 * label. The text is set on the event thread, after the worker's own "Done".
	 */
	void test(JLabel aLabel) {
		IRunnableAlg job = createJob();
		// This runs on the calling thread without CThreads, so checkRunState finds no state, and
		// pause and stop have no effect.
		job.run();
		String result = "No results";
		if (job instanceof CFeatureLoopAlg) {
			CFeatureLoopAlg loopAlg = (CFeatureLoopAlg)job;
			ILoopableFeaturesAlg valAlg = loopAlg.getAlg();
			CPredictionResults pr = loopAlg.getOptimalResults();
			// With no optimal result, the split or permutation summaries are tried in turn.
			if (pr != null)
				result = pr + " error rate " + pr.getPerformanceSummary().getRealErrorRate();
			else if (valAlg instanceof CSplitValAlg && ((CSplitValAlg)valAlg).fHist != null)
				result = valAlg + " mean error rate " + ((CSplitValAlg)valAlg).getMeanErrorRate();
			else if (valAlg instanceof CClassVecPermAlg && ((CClassVecPermAlg)valAlg).fHist != null)
				result = ((CClassVecPermAlg)valAlg).fHist.toString();
		} else {
			// Build mode: the job is the predictor itself, named by its toString.
			result = "Built " + job;
		}
		// Posted to the event thread, so it lands after the worker's "Done".
		SwingUtilities.invokeLater(new LabelText(aLabel, result));
	}
}
