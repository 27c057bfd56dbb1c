/*
 * Swing window in which the user picks a test dataset, a predictor and class assignments, then
 * queues a prediction job and stores its finished result. The nested panel holds the input widgets
 * and listens to the object manager. startProcess reads those widgets through createJob, gives the
 * configured predictor to the run panel and the job queue, and registers the frame as its
 * listener. When the job finishes, algEnd builds a prediction-results object and adds it to the
 * same object manager fOM that the getters use.
 */
package com.torranex.genecluster;

import com.torranex.util.Startable;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Category;

public class UIApplyPredictorFrame extends JFrame implements IAlgListener, Startable {

	static Category fCat = Category.getInstance(UIApplyPredictorFrame.class);
    ApplyPredictorPanel apPanel = new ApplyPredictorPanel(this);
    JButton bQueue = CMJAUI.
        createButton("Run", "Adds the current job to the job queue.");
    UIRunPanel runPanel = new UIRunPanel(this, new int[] {
        0, 2,
        1});
    CObjectManager fOM;

    public UIApplyPredictorFrame() {
        super();
        CMJAUtil.debugPrintln("constructing UIApplyPredictorFrame");
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        // The input panel sits in row 0 with vertical weight 1.0, so it takes any extra height.
        // The run panel below it spans two columns and keeps its preferred height.
        cp.add(apPanel, new GBCWrapper(0, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTH, 1, new Insets(0, 0, 0, 0),
            0, 0));
        cp.add(runPanel, new GBCWrapper(0, 1, 2, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, 1, new Insets(0, 5, 0, 0),
            0, 0));
        setTitle("Apply Predictor");
        setResizable(true);
        pack();
        setLocation(CMJAUI.getCenter(getBounds()));
        runPanel.setGeneralLabel("Idle:");
        runPanel.setSpecificLabel("");
        // The run panel starts idle and disabled; startProcess later attaches each queued job to
        // it with setAlg.
        runPanel.doDisable();
        fOM = CGlobals.getObjectManager();
        // Registering the input panel means any object-manager message makes it repack this frame.
        fOM.addListener(apPanel);
    }

    public void startProcess() {
        /* Add current to the jobqueue */
        IRunnableAlg theAlg = createJob();
        runPanel.setAlg(theAlg);
        CThreads.addJob(theAlg);
    }

    /* return the name given to the results */
    public String getName() {
        // Returned exactly as typed; algEnd passes it through getUniqueName before using it as a
        // result name.
        return apPanel.tfName.getText();
    }

    public CDataset getDataset() {
        // The object manager resolves the combo's current selection; createJob treats a null
        // result as no dataset chosen.
        return fOM.getDataset(apPanel.datasetChoices);
    }

    public IPredictorAlg getPredictorAlg() {
        Object obj = apPanel.predChoices.getSelectedItem();

        // The combo can hold entries that are not predictors, and selecting one yields null here.
        if (obj instanceof IPredictorAlg) {
            return (IPredictorAlg) obj;
        } else {
            return null;
        }
    }

    public CClassAssignments getClassAssignments(int numRandomAssignments) {
        // The count goes straight to the object manager; createJob supplies the test dataset's row
        // count.
        return fOM.
            getClassAssignments(apPanel.cbClassAssignments,
            numRandomAssignments);
    }

    public IPredictorAlg createJob() {
        CDataset tstDataset = null;
        IPredictorAlg predAlg = null;
        CClassAssignments ca = null;

        tstDataset = getDataset();
        predAlg = getPredictorAlg();
        // Both checks run before the assignments lookup, because that lookup needs the dataset's
        // row count.
        if (tstDataset == null || predAlg == null) {
            throw new IllegalStateException("No model or dataset choosen");
        }
        ca = getClassAssignments(tstDataset.getNumRows());

        if (ca == null) {
            throw new IllegalStateException("No Assignment choosen");
        }
        // The predictor object taken from the combo is configured in place and returned, so the
        // selected instance is the one that runs.
        predAlg.setRunMode(1);
        predAlg.setTestDataset(tstDataset);
        predAlg.setTestAssignments(ca);
        // Registering the frame is what lets algEnd see this job finish.
        predAlg.addAlgListener(this);
        // The selected model tab does not change the job: index 0 adds nothing and index 1 only
        // writes a debug message.
        if (apPanel.tpModels.getSelectedIndex() == 0) {

        } else if (apPanel.tpModels.getSelectedIndex() == 1) {
            fCat.debug(
                "UIApplyPredictorFrame::createJob, Support Vector Machines not implemented");
        }

        return predAlg;
    }

    /**
     * Begin, iteration and abort events are ignored, so an aborted job stores no results.
     */
    public void algBegin(CListenerParams p) {
    }

    public void algIterated(CListenerParams p) {
    }

    public void algAborted(CListenerParams aParams) {
    }

    /*
     * Alg has finished, create PredictionResults and put into objectmanager
     */
    public void algEnd(CListenerParams aParams) {

        Object o = aParams.getObject();
        // Events whose object is not a predictor are ignored.
        if (o instanceof IPredictorAlg) {
        	fCat.debug("algEnd");
            IPredictorAlg predAlg = (IPredictorAlg) o;
            CDataset tstDataset = predAlg.getTestDataset();
            CClassAssignments trueClasses = predAlg.getTestAssignments();
            CClassAssignments resultClasses = predAlg.getApplyResults();
            // Pairs the predicted assignments with the true test assignments, so both are kept in
            // one results object.
            CPredictionResults predResults = new CPredictionResults(predAlg,
                resultClasses, trueClasses);
            // The name is read from the text field when the job ends, not when it was queued. If
            // the user types "run2" after queueing a job named "tstResults", the result is named
            // from "run2".
            predResults.setName(CObjectManager.getUniqueName(getName()));
            predResults.setDataset(tstDataset);
            fOM.add(predResults);
            UIGlobals.fUIPredictionResultsFrame.showFrame();
            // Removes the current element through the iterator carried in the params, which the
            // Iterator contract allows while that collection is being walked.
            aParams.getIterator().remove();

        }
    }
    
    public void stateChanged(CListenerParams p) {}


    /**
     * Input form for the frame. The frame's getters read its combo boxes and text field directly,
     * and the form repacks the owning frame whenever the object manager reports a change.
     */
    static class ApplyPredictorPanel extends JPanel implements
        IObjectManagerListener {
        JLabel nameLabel;
        JTextField tfName;
        String[] classVectorChoices = new String[] {
                                      "(none loaded)", "Random Assignments"};
        JComboBox datasetChoices;
        JComboBox cbClassAssignments;
        JComboBox predChoices;
        JLabel dsLabel;
        JLabel predLabel;
        JLabel caLabel;
        JLabel lText;
        JLabel wText;
        JLabel wText1;
        JTabbedPane tpModels;
        UIBuildPredictorFrame.OrigPanel imPanel;

        private final UIApplyPredictorFrame frame;

        public ApplyPredictorPanel(UIApplyPredictorFrame applyPredictorFrame) {
        	super();
        	frame = applyPredictorFrame;
            nameLabel = CMJAUI.createLabel("Object Name",
                                           "Name to refer to results of this processing.");
            tfName = CMJAUI.createInputText("tstResults");
            dsLabel = CMJAUI.createLabel("Test Dataset");
            predLabel = CMJAUI.createLabel("Predictor");
            caLabel = CMJAUI.createLabel("Assignments");
            lText = CMJAUI.createLabel(
                "Only Weighted Voting supported for apply.");
            wText = CMJAUI.createLabel(
                "WARNING: The dataset used to build the model must have");
            wText1 = CMJAUI.createLabel(
                "exactly the same feature set as the dataset used to test the model");
            tpModels = new JTabbedPane();
            imPanel = new UIBuildPredictorFrame.OrigPanel();
            Border eb = BorderFactory.createEtchedBorder(getBackground().
                brighter(), getBackground().darker());
            // The transform label and combo are taken out of the borrowed build-predictor panel,
            // and the weighted-voting notice is placed at its grid origin.
            imPanel.remove(imPanel.lTransforms);
            imPanel.remove(imPanel.cbTransforms);
            imPanel.add(lText,
                        new GBCWrapper(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, 1, new Insets(5, 3, 0, 0), 0, 0));
            CObjectManager om = CGlobals.getObjectManager();
            // The three combos are filled by the object manager from its separate lists; these are
            // the widgets the frame's getters read.
            datasetChoices = om.createChoices(0);
            predChoices = om.createChoices(2);
            cbClassAssignments = om.createChoices(1);
            setBorder(new TitledBorder(eb, "Apply Predictor",
                                       TitledBorder.CENTER,
                                       TitledBorder.TOP, CMJAUI.
                                       displayFont, Color.black));
            setLayout(new GridBagLayout());
            // Labels go in column 0 and inputs in column 1, starting at row 3. The rows above are
            // empty here, and GridBagLayout gives empty rows no height.
            add(nameLabel, new GBCWrapper(0, 3, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST, 1, new Insets(0, 3, 0,
                    0), 0, 0));
            add(tfName, new GBCWrapper(1, 3, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST, 1, new Insets(0, 3, 0, 0), 0, 0));
            add(dsLabel, new GBCWrapper(0, 4, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST, 1, new Insets(5, 3, 0, 0), 0, 0));
            add(datasetChoices, new GBCWrapper(1, 4, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, 1, new Insets(5, 3, 0, 0), 0, 0));
            add(predLabel,
                new GBCWrapper(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               1, new Insets(5, 3, 0, 0), 0, 0));
            add(predChoices, new GBCWrapper(1, 5, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.WEST, 1, new Insets(5, 3, 0, 0), 0, 0));
            // Horizontal weight 1.0 on this label gives column 0 any extra width.
            add(caLabel,
                new GBCWrapper(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                               1, new Insets(5, 3, 0, 0), 0, 0));
            add(cbClassAssignments,
                new GBCWrapper(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               1, new Insets(5, 3, 0, 0), 0, 0));
        }

        public void stateChanged(ChangeEvent e) {
        }

        /* Any object manager message: relayout the frame */
        public void objectManagerMessage(int whichMsg, Object o) {
            // A repack lets the frame resize to fit combo contents that the object manager may
            // have changed.
            frame.pack();
        }

        /**
         * These two notifications do nothing; the repack happens only in objectManagerMessage.
         */
        public void objectManagerListEmpty(int which_list) {
        }

        public void objectManagerListFirstAdded(int which_list, Object obj) {
        }
    }





}
