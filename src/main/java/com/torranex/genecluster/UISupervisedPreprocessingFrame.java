/*
 * Builds a Swing window where the user picks a dataset and class assignments, chooses ratio or
 * rank subsampling with a feature count, and starts a background job that ranks features with
 * CSNRFeatureSelectorAlg and derives a smaller dataset. ModelInputPanel holds the inputs, and the
 * frame reads them through small accessors. startProcess wraps them in a CRunRatio or CRunRank,
 * registers the frame as listener, hands the job to the run panel and queues it with CThreads.
 * When algEnd reports one of these jobs, its new dataset is added to the global object manager.
 * The run panel starts disabled and is switched by integer codes that arrive through doCallback.
 */
package com.torranex.genecluster;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.AbstractItemListener;
import com.torranex.util.Startable;

/**
 * UISupervisedPreprocessing Frame.
 * <p>
 * A GUI interface for creating subsampled dataset.
 */
public class UISupervisedPreprocessingFrame extends JFrame
    implements IAlgListener, Startable
{
    // Predictor constants.
    public static final int kOriginalMarkers = 0;
    public static final int kKNNPredictor = 1;
    public static final int kNaiveBayesPredictor = 2;
    public static final int kWeightedVotePredictor = 3;
    public static final int kLinearSVMPredictor = 4;

    // Sub-sampling method.
    public static final int kPairedRanking = 0;
    public static final int kAbsoluteRanking = 1;
    public static final int kRandomRanking = 2;
    public static final int kManualRanking = 3;

    // Weighting methods.
    public static final int kSNRWeighting = 0;
    public static final int kUniformWeighting = 1;
    public static final int kSNRErrorWeighting = 2;
    public static final int kMarkovWeighting = 3;

    /**
     * Panel for holding dataset and trial selection components.
     */
    static class ModelInputPanel extends JPanel
	implements IObjectManagerListener, ICallback
    {
	/**
	 * Select dataset.
	 */
	CDataset.DatasetSelectorPanel pDatasetSelector;

	JLabel lPredictorName;
	JTextField tfName;
	JButton bCreateName;

	/**
	 * Grouping the two radio buttons makes them exclusive, but neither starts selected, so
	 * startProcess throws until the user picks one.
	 */
	ButtonGroup bgXval;
	JRadioButton rbRatio;
	JTextField tfRatio;
	JRadioButton rbRank;
	JTextField tfRank;

	/**
	 * Back-reference used by doCallback to reach the frame's run panel.
	 */
	UISupervisedPreprocessingFrame frame;

	/**
	 * ICallback implementation; enables or disables the run panel.
	 */
	public void doCallback(Object o) {
	    // Non-Integer arguments are ignored, as are codes outside 4 to 7; codes 4 and 7 enable the
	    // run panel, 5 and 6 disable it.
	    if (o instanceof Integer) {
		int theAction = ((Integer)o).intValue();

		switch (theAction) {
		case 4 :
		    frame.runPanel.doEnable();
		    break;

		case 5 :
		    frame.runPanel.doDisable();
		    break;

		case 6 :
		    frame.runPanel.doDisable();
		    break;

		case 7 :
		    frame.runPanel.doEnable();
		    break;
		}
	    }
	}

	public ModelInputPanel(UISupervisedPreprocessingFrame frame) {
	    super();
	    this.frame = frame;
	    // The selector receives this panel, which implements ICallback and IObjectManagerListener.
	    pDatasetSelector = new CDataset.DatasetSelectorPanel(this);
	    lPredictorName = CMJAUI.createLabel("Predictor Name",
                                                "Name to refer to results of this processing.");
	    tfName = CMJAUI.createInputText("predictor");
	    bCreateName = CMJAUI.createButton("Create Name",
                                              "Creates name based on training set.");

	    bgXval = new ButtonGroup();
	    rbRatio = new JRadioButton("Ratio Dataset");
	    // Both counts default to "50"; the text is parsed only when a run starts, so bad input
	    // surfaces there.
	    tfRatio = CMJAUI.createInputText("50");

	    rbRank = new JRadioButton("Rank Dataset");
	    tfRank = CMJAUI.createInputText("50");

	    CMJAUtil.debugPrintln("\tconstructing ModelInputPanel");

	    Border eb = BorderFactory.createEtchedBorder(getBackground().brighter(),
							 getBackground().darker());
	    setBorder(new TitledBorder(eb, "Inputs", TitledBorder.CENTER, TitledBorder.TOP,
				       CMJAUI.displayFont, Color.black));

	    setLayout(new GridBagLayout());

	    // Add dataset selector and subsampling options to panel.
	    add(pDatasetSelector,
		new GBCWrapper(0, 0, 2, 1,
			       1.0, 0.0,
			       GridBagConstraints.WEST, GridBagConstraints.BOTH,
			       new Insets(0, 0, 0, 0), 0, 0));

	    add(rbRatio, new GBCWrapper(0, 4, 1, 1, 1.0, 0,
				      GridBagConstraints.WEST, GridBagConstraints.BOTH,
				      new Insets(0, 3, 0, 0), 0, 0));
	    add(tfRatio, new GBCWrapper(1, 4, 1, 1, 1.0, 0,
				      GridBagConstraints.WEST, GridBagConstraints.BOTH,
				      new Insets(0, 3, 0, 0), 0, 0));

	    add(rbRank, new GBCWrapper(0, 5, 1, 1, 0, 0,
				      GridBagConstraints.WEST, GridBagConstraints.BOTH,
				      new Insets(3, 3, 0, 0), 0, 0));
	    add(tfRank, new GBCWrapper(1, 5, 1, 1, 0, 0,
				      GridBagConstraints.WEST, GridBagConstraints.BOTH,
				      new Insets(3, 3, 0, 0), 0, 0));

	    ItemListener mil = new AbstractItemListener() {
		protected void doItemChanged(ItemEvent e) throws Exception {
		    Object source = e.getItemSelectable();

		    if (source == rbRatio) {
		    } else if (source == rbRank) {
		    }
		}
	    };
	    rbRatio.addItemListener(mil);
	    rbRank.addItemListener(mil);

	    // Register event handlers.
	    ActionListener bpal = new AbstractActionListener() {
		protected void doAction(ActionEvent actionEvent) throws Exception {
		    Object object= actionEvent.getSource();
		    if (object == bCreateName) {
			createName(actionEvent);
		    }
		}
	    };
	    bCreateName.addActionListener(bpal);

	    // Registers with the global object manager so objectManagerMessage and the list hooks
	    // receive its events.
	    CGlobals.getObjectManager().addListener(this);

	    bgXval.add(rbRatio);
	    bgXval.add(rbRank);
	}


	/**
	 * Creates name based on training and trial properties.
	 * @param aEvent   Command event.
	 */
	void createName(ActionEvent aEvent) {
	    // Without a selected dataset the field is set to "untitled"; otherwise it gets the dataset
	    // name as reduced by CMJAUtil.getToken.
	    CDataset d = pDatasetSelector.getSelectedDataset();

	    String baseName = "untitled";

	    // With no selected dataset the base name stays "untitled".
	    if (d != null) {
		baseName = CMJAUtil.getToken(d.getName());
	    }
	    tfName.setText(baseName);

	}


        public void stateChanged(ChangeEvent e) {
        }

	/**
	 * Messages 0 and 1 are only logged; any other code is ignored.
	 */
	public void objectManagerMessage(int whichMsg, Object o) {
	    switch (whichMsg) {
	    case 0 :
		CMJAUtil.debugPrintln("UISupervisedPreprocessingFrame::kDataset message.");
		break;

	    case 1 :
		CMJAUtil.debugPrintln("UISupervisedPreprocessingFrame::kClassAssignments message.");
		break;
	    }
	}

	public void objectManagerListEmpty(int which_list) { }
	public void objectManagerListFirstAdded(int which_list, Object obj) { }
    }

    /**
     * Returns name for current input configuration.
     * @return   Name of predictor.
     */
    public String getName() {
	// Overrides Component.getName, so any caller asking this frame for its name gets the current
	// predictor-name text.
	return miPanel.tfName.getText();
    }


    /**
     * Follows the radio button directly; doRatio and doRank are both false until one is chosen.
     */
    boolean doRatio() {
	return miPanel.rbRatio.isSelected();
    }

    boolean doRank() {
	return miPanel.rbRank.isSelected();
    }

    /**
     * Number of features per class for the subsampled dataset
     * @return   Number of features.
     */
    int getRatioFeatures() {
	// Integer.valueOf throws NumberFormatException for text such as "", "abc" or " 50"; zero or
	// negative values pass through unchecked.
	return Integer.valueOf(miPanel.tfRatio.getText()).intValue();
    }


    /**
     * Number of features per class for the subsampled dataset
     * @return   Number of features.
     */
    int getRankFeatures() {
	// Same parsing rules as getRatioFeatures, applied to the rank field.
	return Integer.valueOf(miPanel.tfRank.getText()).intValue();
    }


    /**
     * Routine for creating ratio set of datasets.
     */
    static class CRunRatio extends CRunnableAlgImp implements Serializable {
	CDataset fDataset;
	CClassAssignments fCa;
	int fTopFeatures;
	/**
	 * doRun sets only 0.33 and 0.66, reported through notifyListeners(1) after each stage.
	 */
	double fPercentComplete;
	/**
	 * Null until doRun reaches its last steps.
	 */
	CDataset fRatioDataset;
	UISupervisedPreprocessingFrame frame;

	public CRunRatio(UISupervisedPreprocessingFrame frame, CDataset d, CClassAssignments ca, int aTopFeatures) {
	    super();

	    this.frame = frame;	    
	    fDataset = d;
	    fCa = ca;
	    fTopFeatures = aTopFeatures;
	}


	/**
	 * Features must be ranked before createRatioDataset, which takes the selector and keeps
	 * fTopFeatures of them. Between stages the job calls CThreads.checkRunState and yields the
	 * thread. A dataset named "liver" yields "liver_ratio", passed through
	 * CObjectManager.getUniqueName before being set.
	 */
	public void doRun() throws Exception {
	    CSNRFeatureSelectorAlg fsAlg = new CSNRFeatureSelectorAlg(fDataset, fCa);

	    fPercentComplete = 0.33;
	    notifyListeners(1);
	    CThreads.checkRunState(); Thread.yield();

	    fsAlg.rankFeatures(null);
	    fPercentComplete = 0.66;
	    notifyListeners(1);
	    CThreads.checkRunState(); Thread.yield();

	    // Create ratio dataset.
	    CDataset.CRatioReturn ret = CDataset.createRatioDataset(fDataset, fTopFeatures, fsAlg);
	    fRatioDataset = ret.getDataset();

	    // Assign unique name to ratio dataset.
	    String name = fDataset.getName() + "_ratio";
	    fRatioDataset.setName(CObjectManager.getUniqueName(name));
	}


	/**
	 * Returns null if called before doRun has finished.
	 */
	CDataset getRatioDataset() {
	    return fRatioDataset;
	}


	public double getPercentComplete() {
	    return fPercentComplete;
	}
    }


    /**
     * Routine for creating rank set of datasets.
     */
    static class CRunRank extends CRunnableAlgImp implements Serializable {
	CDataset fDataset;
	CClassAssignments fCa;
	int fTopFeatures;
	double fPercentComplete;
	/**
	 * Null until doRun reaches its last steps.
	 */
	CDataset fRankDataset;
	UISupervisedPreprocessingFrame frame;

	public CRunRank(UISupervisedPreprocessingFrame frame, CDataset d, CClassAssignments ca, int aTopFeatures) {
	    super();
	    
	    this.frame = frame;
	    fDataset = d;
	    fCa = ca;
	    fTopFeatures = aTopFeatures;
	}


	/**
	 * Mirrors CRunRatio.doRun but ranks with rankFeaturesByComplements and builds via
	 * createRankDataset, which also returns a CRatioReturn. A source named "liver" becomes
	 * "liver_rank" before the unique-name step.
	 */
	public void doRun() throws Exception {
	    CSNRFeatureSelectorAlg fsAlg = new CSNRFeatureSelectorAlg(fDataset, fCa);

	    fPercentComplete = 0.33;
	    notifyListeners(1);
	    CThreads.checkRunState(); Thread.yield();

	    fsAlg.rankFeaturesByComplements(null);
	    fPercentComplete = 0.66;
	    notifyListeners(1);
	    CThreads.checkRunState(); Thread.yield();

	    // Create rank dataset.
	    CDataset.CRatioReturn ret = CDataset.createRankDataset(fDataset, fTopFeatures, fsAlg);
	    fRankDataset = ret.getDataset();

	    // Assign unique name to rank dataset.
	    String name = fDataset.getName() + "_rank";
	    fRankDataset.setName(CObjectManager.getUniqueName(name));
	}


	/**
	 * Returns null if called before doRun has finished.
	 */
	CDataset getRankDataset() {
	    return fRankDataset;
	}


	public double getPercentComplete() {
	    return fPercentComplete;
	}
    }


    public void startProcess() {
	// The selection is passed on as is, even if nothing is selected.
	CDataset d = miPanel.pDatasetSelector.getSelectedDataset();
	CClassAssignments ca = miPanel.pDatasetSelector.getSelectedAssignments();
	IRunnableAlg theAlg;
	// Ratio is checked first; the button group allows at most one selection. A bad feature count
	// throws here before any job is built.
	if (doRatio())
	    theAlg = new CRunRatio(this, d, ca, getRatioFeatures());
	else if (doRank())
	    theAlg = new CRunRank(this, d, ca, getRankFeatures());
	else
	    throw new IllegalStateException("Choose Ratio Dataset or Rank Dataset");
	// The listener is attached before the job is queued so algEnd from the job reaches this frame.
	theAlg.addAlgListener(this);
	runPanel.setAlg(theAlg);
	CThreads.addJob(theAlg);
    }

    /**
     * IAlgListener implementation.
     */
    public void algBegin(CListenerParams p) { }
    public void algIterated(CListenerParams p) { }

    public void algAborted(CListenerParams aParams) { }

    /**
     * For predictor algorithms the run panel is cleared and this listener detached; for the two
     * subsampling jobs the result dataset is added to fOM.
     */
    public void algEnd(CListenerParams aParams) {
	Object o = aParams.getObject();

	// Remove listener from predictor algorithm.
	if (o instanceof IPredictorAlg) {
	    IPredictorAlg predAlg = (IPredictorAlg)o;
	    runPanel.clearAlg(predAlg);
	    predAlg.removeAlgListener(this);
	} else if (o instanceof CRunRatio) {
	    fOM.add(((CRunRatio)o).getRatioDataset());
	} else if (o instanceof CRunRank) {
	    fOM.add(((CRunRank)o).getRankDataset());
	}
    }

    public void stateChanged(CListenerParams p) { }


    /**
     * Field initializers run in declaration order before the constructor body, so runPanel is
     * still null while ModelInputPanel's constructor runs.
     */
    ModelInputPanel miPanel = new ModelInputPanel(this);
    UIRunPanel runPanel = new UIRunPanel(this, null);
    /**
     * The same global object manager that ModelInputPanel registers with.
     */
    CObjectManager fOM = CGlobals.getObjectManager();


    /**
     * Default constructor.
     */
    public UISupervisedPreprocessingFrame() {
	CMJAUtil.debugPrintln("constructing UISupervisedPreprocessingFrame");

	Container cp = getContentPane();
	cp.setLayout(new GridBagLayout());

	// Inputs sit in grid row 0 and the run panel in row 1; both stretch horizontally with weightx
	// 1.0.
	cp.add(miPanel, new GBCWrapper(0, 0, 1, 1, 1.0, 0.0,
				       GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				       new Insets(0, 3, 0, 0), 0, 0));

	// The 50-pixel left and right insets narrow the run panel relative to the inputs.
	cp.add(runPanel, new GBCWrapper(0, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.BOTH,
					new Insets(0, 50, 0, 50), 0, 0));

	setTitle("Supervised Preprocessing");
	setResizable(true);
	pack();
	// pack runs first so the bounds used for centring reflect the packed size.
	setLocation(CMJAUI.getCenter(this.getBounds()));

	// The run panel is labelled idle until a job is set on it.
	runPanel.setGeneralLabel("Idle:");
	runPanel.setSpecificLabel("");
	// Run follows the dataset selector's callbacks alone, which turn it off on a mismatch.
	runPanel.doDisable();
    }
}
