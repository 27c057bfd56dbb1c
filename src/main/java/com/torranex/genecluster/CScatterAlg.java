/*
 * Measures how well class assignments separate a dataset by computing three scatter traces with a
 * chosen distance function. St is the summed squared distance of points to the global mean, and Sw
 * is the summed squared distance of points to their class means. Sb is the summed squared distance
 * of class means to the global mean, each weighted by class size. doRun computes the means once,
 * then the three traces in that order, relabelling the run before each and advancing shared
 * progress by fixed fractions. getStat reports Sb/(Sb+Sw), and CResults snapshots the traces for a
 * summary panel.
 */
package com.torranex.genecluster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class CScatterAlg
    extends CRunnableAlgImp
    implements ILoopableClassAssignmentsAlg, ISummaryPanel, Serializable {

    static Category fCat = Category.getInstance(CScatterAlg.class);


    static boolean kDebug = false;

    CDataset fDataset;
    CClassAssignments fCa;
    IDistanceFunc fDistanceFunc;

    /*
     share of the progress given to each of the three trace computations.
     */
    float kComputeStFraction = .30f;
    /**
     * The three shares sum to 1.0, so a full doRun moves fFinePercent up by about 1 from where
     * before left it; float rounding means it may not land exactly on 1.
     */
    float kComputeSwFraction = .40f;
    float kComputeSbFraction = .30f;

    float fTraceSt;
    float fTraceSw;
    float fTraceSb;

    /**
     * Derives a name from the dataset name that the global object manager makes unique, then sets
     * the labels. The label setters notify listeners, but none can be registered yet.
     */
    void auxInit(CDataset aDataset, CClassAssignments aCa, IDistanceFunc aFunc) {
        fDataset = aDataset;
        fCa = aCa;
        fDistanceFunc = aFunc;
        String name = "Scatter_" + fDataset.getName();
        name = CGlobals.getObjectManager().getUniqueName(name);
        setName(name);
        setGeneralLabel("Calculating Scatter Matrix");
        setSpecificLabel("");
    }
    /**
     * The implicit no-argument superclass constructor makes this object the algorithm whose doRun
     * is executed.
     */
    CScatterAlg(CDataset aDataset, CClassAssignments aCa,
                IDistanceFunc aFunc)
    {
        auxInit(aDataset, aCa, aFunc);
    }

    public JPanel createSummaryPanel() {
        CResults theResults = new CResults(this);
        return theResults.createSummaryPanel();
    }

    CResults getResults() {
        return new CResults(this);
    }

    /**
     * computes for each class the variance of the distances of its
     * points from the class mean.
     */
    public float[] computeWithinVariance(float[][] aData, CClassAssignments aCa,
                                         float[][] aMeans) {
        int numClasses = aCa.getNumClasses();
        CGroup[] classGroups = aCa.getClassGroups();
        float[] varWithin = new float[numClasses];
        // Always uses Euclidean distance, whatever fDistanceFunc holds; doRun does not call this
        // method.
        IDistanceFunc distFunc = new CVector.L2DistanceFunc();
        for(int i = 0; i < numClasses; ++i) {
            CGroup classGroup = classGroups[i];
            // Sized to the class's member count, so curInd fills it exactly. A class of three
            // points at distances 1, 2 and 3 from its mean yields the variance of {1, 2, 3}.
            float[] theDists = new float[classGroup.getNumItems()];
            // compute the distances from the mean for all points in
            // class.
            int curInd = 0;
            CGroup.Iterator ii = classGroup.begin();
            while(ii.hasNext()) {
                int j = ii.nextInd();
                theDists[curInd] = distFunc.getDistance(aData[j], aMeans[i]);
                ++curInd;
            }
            // compute the variance in the distances
            varWithin[i] = CVector.getVar(theDists);
        }
        return varWithin;
    }
    public float computeTraceSw(float[][] aData, CClassAssignments aCa,
                                IDistanceFunc aDistFunc)
        throws EThreadStopped
    {
        // This overload recomputes the class means; doRun calls the other overload with means it
        // already has.
        float[][] classMeans = CVector.getMeans(aData, aCa);
        return computeTraceSw(aData, aCa, classMeans, aDistFunc);
    }

    public float computeTraceSw(float[][] aData, CClassAssignments aCa,
                                float[][] aClassMeans, IDistanceFunc aDistFunc)
        throws EThreadStopped
    {
        int numData = aCa.getNumData();
        // Each assigned point adds 0.40/numData to progress, so 200 points add 0.002 each. With no
        // data the loop is skipped and the infinite step is never added.
        float itInc = kComputeSwFraction * 1.0f / numData;
        float traceSw = 0;

        for(int i = 0; i < numData; ++i) {
            // i walks assignment entries, not matrix rows. getDataID maps entry i to its row in
            // aData, and getClassID picks the mean it is measured against.
            int dataInd = aCa.getDataID(i);
            int classInd = aCa.getClassID(i);
            float dist = aDistFunc.getDistance(aData[dataInd], aClassMeans[classInd]);
            traceSw += (dist * dist);

            fFinePercent += itInc;
            notifyListeners(1);
            // After every point, listeners see the new progress, the run state is checked and the
            // thread yields, so a long loop does not hold the processor.
            CThreads.checkRunState();
            Thread.yield();
        }
        return traceSw;
    }

    public float computeTraceSb(float[][] aData, CClassAssignments aCa,
                                IDistanceFunc aDistFunc)
        throws EThreadStopped
    {
        // Rebuilds class means and a global mean over the assignments' data group before
        // delegating.
        float[][] classMeans = CVector.getMeans(aData, aCa);
        CGroup dataGroup = aCa.getDataGroup();
        float[] globalMean = CVector.getMean(aData, dataGroup);
        return computeTraceSb(aCa.getClassCounts(), classMeans, globalMean, aDistFunc);
    }
    public float computeTraceSb(int[] aClassCounts,
                                float[][] aClassMeans,
                                float[] aGlobalMean, IDistanceFunc aDistFunc)
        throws EThreadStopped
    {
        // The class count comes from aClassCounts, so aClassMeans needs at least that many rows.
        int numClasses = aClassCounts.length;
        float itInc = kComputeSbFraction * 1.0f / numClasses;
        float traceSb = 0;

        for(int i = 0; i < numClasses; ++i) {

            float dist = aDistFunc.getDistance(aClassMeans[i], aGlobalMean);
            // Each class weighs in by its size: counts {2, 3} with mean distances 1 and 2 give 2*1
            // + 3*4 = 14.
            traceSb += (aClassCounts[i] * dist * dist);

            fFinePercent += itInc;
            notifyListeners(1);
            CThreads.checkRunState();
            Thread.yield();
        }
        return traceSb;
    }

    public float computeTraceSt(float[][] aData, CGroup aDataGroup,
                                float[] aGlobalMean,
                                IDistanceFunc aDistFunc)
        throws EThreadStopped
    {
        // Progress step is 0.30 divided by the group's size.
        float itInc = kComputeStFraction * 1.0f / aDataGroup.getNumItems();
        float traceSt = 0;

        // Only rows in aDataGroup count; in doRun this is the assignments' data group, so other
        // rows do not affect St.
        CGroup.Iterator ii = aDataGroup.begin();
        while(ii.hasNext()) {
            int i = ii.nextInd();
            // distance from the global mean, using the given distance
            // function.
            float dist = aDistFunc.getDistance(aData[i],aGlobalMean);
            traceSt += dist * dist;

            fFinePercent += itInc;
            notifyListeners(1);
            CThreads.checkRunState();
            Thread.yield();
        }
        return traceSt;
    }
    public float computeTightness() {
        return 0;
    }

    public void setClassAssignments(CClassAssignments ca) {
        // The next doRun uses these assignments and recomputes the means from them; the stored
        // traces keep their old values until then.
        fCa = ca;
    }
    public float getStat() {
        // The share of scatter lying between classes: Sb 30 and Sw 10 give 0.75. If both are zero,
        // float division yields NaN.
        return fTraceSb / (fTraceSb + fTraceSw);
    }

    public void doRun() throws Exception {
        float[][] theData = fDataset.getMatrix().getData();

        // use only the data covered by the class assignments.
        CGroup dataGroup = fCa.getDataGroup();

        // Both means are computed once and shared by the three trace steps, which therefore must
        // come after this.
        float[] globalMean = CVector.getMean(theData, dataGroup);
        float[][] classMeans = CVector.getMeans(theData, fCa);
        
        // Each label change notifies listeners with the name of the trace about to be computed.
        setSpecificLabel("St");
        fTraceSt = computeTraceSt(theData, dataGroup, globalMean, fDistanceFunc);
        setSpecificLabel("Sw");
        fTraceSw = computeTraceSw(theData, fCa, classMeans, fDistanceFunc);
        setSpecificLabel("Sb");
        fTraceSb = computeTraceSb(fCa.getClassCounts(), classMeans, globalMean, fDistanceFunc);
        // With Euclidean distance and the same points, St equals Sw + Sb, so the log prints that
        // sum beside St. The ratio labelled Sb / St is computed as Sb/(Sw+Sb).
        fCat.debug("\n\tSt: " + fTraceSt + " Sw: " + fTraceSw + " Sb: " + fTraceSb +
                   "\n\t\tSw + Sb: " + Float.toString(fTraceSw + fTraceSb) +
                   "\n\t\tSb / St: " + Float.toString(fTraceSb / (fTraceSw + fTraceSb)));

        // One last iteration event once all three traces are stored.
        notifyListeners(1);
        CThreads.checkRunState();
        Thread.yield();
    }



    static void auxTest(int[] aTstCounts, double aTrueValue, int aTstNum) {
    }
    public static void test() {
        int[] tstCounts = new int[] {10,0,10,0};
        auxTest(tstCounts, 1, 1);
        int[] tstCounts2 = new int[] {4,4,4,4};
        auxTest(tstCounts2, 1, 2);
        int[] tstCounts3 = new int[] {6,2,3,7};
        auxTest(tstCounts3, .1534, 3);
        int[] tstCounts4 = new int[] {6,2,3,3};
        auxTest(tstCounts4, .5804, 4);
    }



    static class UIDistFuncPanel
        extends JPanel {
        JLabel  lDistFunc = CMJAUI.createLabel("Distance Function");
        JComboBox cbDistFuncs = CMJAUI.createComboBox(CVector.kDistFuncs);

        public UIDistFuncPanel() {
            setLayout(new GridBagLayout());
            // The label column keeps its width, and weightx 1.0 gives the combo box all extra
            // space.
            add(lDistFunc, new GBCWrapper(0, 0, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,3,0,0), 0, 0));
            add(cbDistFuncs, new GBCWrapper(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,3,0,0), 0, 0));
        }

        IDistanceFunc getDistanceFunc() {
            // The combo lists CVector.kDistFuncs and the index goes to createDistanceFunc, so the
            // two must stay in the same order.
            return CVector.createDistanceFunc(cbDistFuncs.getSelectedIndex());
        }

        public void setDefault(int i) {
            cbDistFuncs.setSelectedIndex(i);
        }
    } // class UIDistFuncPanel

    /**
     * Copies the traces and name at construction and holds no reference to the algorithm, so a
     * rerun does not change an existing snapshot.
     */
    static class CResults
        implements ISummaryPanel, Serializable {
        float fTraceSt;
        float fTraceSw;
        float fTraceSb;
        String fName;

        public CResults(CScatterAlg aAlg) {
            fTraceSt = aAlg.fTraceSt;
            fTraceSw = aAlg.fTraceSw;
            fTraceSb = aAlg.fTraceSb;
            fName = aAlg.toString();
        }
        public String getName() { return fName; }
        public String toString() { return fName; }
        public JPanel createSummaryPanel() {
            return new SummaryPanel(this);
        }

        static class SummaryPanel
            extends JPanel {
            CMJAUI.CFormattedFloat fTraceSt;
            CMJAUI.CFormattedFloat fTraceSw;
            CMJAUI.CFormattedFloat fTraceSb;
            CMJAUI.CFormattedFloat fSbSt;

            // labels for variables
            JLabel lName = CMJAUI.createLabel("Name");
            JLabel lTraceSt = CMJAUI.createLabel("Total Variance");
            JLabel lTraceSb = CMJAUI.createLabel("Between Variance");
            JLabel lTraceSw = CMJAUI.createLabel("Within Variance");
            JLabel lSbSt    = CMJAUI.createLabel("Explained Variance (Sb / St)");

            // labels for values
            JLabel lNameStr;
            JLabel lTraceStStr;
            JLabel lTraceSbStr;
            JLabel lTraceSwStr;
            JLabel lSbStStr;

            public SummaryPanel(CResults aResults) {
                fTraceSt = new CMJAUI.CFormattedFloat(aResults.fTraceSt);
                fTraceSw = new CMJAUI.CFormattedFloat(aResults.fTraceSw);
                fTraceSb = new CMJAUI.CFormattedFloat(aResults.fTraceSb);
                // Divides by St, while getStat divides by Sb + Sw; the two agree whenever St = Sw
                // + Sb.
                fSbSt    = new CMJAUI.CFormattedFloat(aResults.fTraceSb / aResults.fTraceSt);
                lNameStr = CMJAUI.createLabel(aResults.getName());
                lTraceStStr = CMJAUI.createLabel(fTraceSt.toString());
                lTraceSbStr = CMJAUI.createLabel(fTraceSb.toString());
                lTraceSwStr = CMJAUI.createLabel(fTraceSw.toString());
                lSbStStr = CMJAUI.createLabel(fSbSt.toString());

                setLayout(new GridBagLayout());

                // Five rows are laid out as a caption in column 0 and a value in column 1 that
                // takes the extra width: name, St, Sb, Sw, then the ratio.
                add(lName, new GBCWrapper(
                    0, 0, 1, 1, 0.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0,0,0,0), 0, 0));
                add(lNameStr, new GBCWrapper(
                    1, 0, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,0), 0, 0));
                add(lTraceSt, new GBCWrapper(
                    0, 1, 1, 1, 0.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0,0,0,0), 0, 0));
                add(lTraceStStr, new GBCWrapper(
                    1, 1, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,0), 0, 0));
                add(lTraceSb, new GBCWrapper(
                    0, 2, 1, 1, 0.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0,0,0,0), 0, 0));
                add(lTraceSbStr, new GBCWrapper(
                    1, 2, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,10), 0, 0));
                add(lTraceSw, new GBCWrapper(
                    0, 3, 1, 1, 0.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0,0,0,0), 0, 0));
                add(lTraceSwStr, new GBCWrapper(
                    1, 3, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,10), 0, 0));
                add(lSbSt, new GBCWrapper(
                    0, 4, 1, 1, 0.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0,0,0,0), 0, 0));
                add(lSbStStr, new GBCWrapper(
                    1, 4, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,10), 0, 0));
            } // public SummaryPanel(CResults aResults)
        } // static class SummaryPanel
    } // static class CResults

}
