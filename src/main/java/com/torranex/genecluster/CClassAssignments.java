/*
 * Holds one class label per row of cluster data, kept as an array of CClusterData rows sized by
 * memberships times data points, and scores predicted labels against those labels. Constructors
 * and setClassIDs size or grow the array through checkStorage, which rebuilds it only when
 * fStorageChanged is set. mapClasses, subset and getRandomAssignments build copies or new
 * instances in that way. Counting and grouping methods read rows through a CGroup of row indices
 * and assert that each class ID lies in 0..fNumClasses-1. computePerformance fills a
 * CPerformanceSummary, two static builders make instances from arrays or from a string of class
 * names, and SummaryPanel shows the counts in Swing.
 */
package com.torranex.genecluster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CClassAssignments implements ISummaryPanel, java.io.Serializable {

    static final long serialVersionUID = -8071591114446281033L;

    /**
     * Per-row outcome codes that computePerformance writes into CPerformanceSummary.fDataOutcomes.
     */
    public static final int kCorrect = 1;
    public static final int kIncorrect = 0;
    public static final int kNotClassified = -1;

    int fNumClasses = 2;
    int fNumAssignments = 1;
    int fNumData;
    /**
     * Only the array-based buildCClassAssignments sets this to true; every constructor leaves it
     * false.
     */
    boolean fInited=false;
    public boolean isInited(){
       return(fInited);
    };
    /**
     * One CClusterData per row, fNumAssignments*fNumData entries once allocated; null until
     * checkStorage or a growing setClassIDs allocates it.
     */
    CClusterData[] fClasses;
    /**
     * Class names indexed by class ID; null unless the array-based builder sets them or a copy
     * takes them from another instance.
     */
    String[] fNames;


    /**
     * Starts true so that the first checkStorage call allocates the rows.
     */
    boolean fStorageChanged = true;

    String fName;
    
    
    /**
     * Delegates with a null assignment array, so fNumData stays 0 and fClasses stays null.
     */
    CClassAssignments(){
    	this(2,1,(int[])null);
    }
    
    CClassAssignments(int aNumClasses, int aNumAssignments){
    	this(aNumClasses,aNumAssignments,(int[])null);
    }

    /**
     * Allocates aNumAssignments*aNumData empty rows at once through checkStorage.
     */
    CClassAssignments(int aNumClasses, int aNumAssignments, int aNumData) {
        fNumClasses = aNumClasses;
        fNumAssignments = aNumAssignments;
        fNumData = aNumData;
        checkStorage();
    }

    /**
     * With a null array nothing is allocated; otherwise setClassIDs grows storage to hold at least
     * one row per entry.
     */
    CClassAssignments(int aNumClasses, int aNumAssignments, int[] aAssignments) {
        fNumClasses = aNumClasses;
        fNumAssignments = aNumAssignments;
        if (aAssignments != null)
            setClassIDs(aAssignments);
    }

    CClassAssignments(int aNumClasses){
    	this(aNumClasses,1,(int[])null);
    }
    
    /**
     * Allocates fresh rows from ca's counts and fills each from ca's matching row with initFrom,
     * so neither instance holds the other's CClusterData objects; fNames is a cloned array whose
     * strings are shared.
     */
    CClassAssignments(CClassAssignments ca) {
        this(ca.fNumClasses,ca.fNumAssignments,ca.fNumData);
        // ca's rows must fit in storage sized from ca's counts, which holds when ca's array was
        // allocated from those same counts.
        for (int i=0; i < ca.fClasses.length; i++) {
            this.fClasses[i].initFrom(ca.fClasses[i]);
        }
        this.fName = (ca.fName == null) ? null : new String(ca.fName);
        if (ca.fNames != null)
            this.fNames = ca.fNames.clone();
    }
    /**
     * Prints the class to standard output, then serializes the non-transient fields by default.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
            System.out.println("Serializing: " + this.getClass());
            out.defaultWriteObject();
    }
    
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        System.out.println("Deserializing: " + this.getClass());
        in.defaultReadObject();
    }       
    

    /**
     * Replacing the array drops every existing row, so fStorageChanged should be set only where
     * losing the current labels is intended.
     */
    void checkStorage() {
        if (fStorageChanged) {
            fClasses = new CClusterData[fNumAssignments * fNumData];
            for (int i=0; i < fClasses.length; i++) {
                fClasses[i] = new CClusterData();
            }
            fStorageChanged = false;
        }
    }

    /**
     * Counts distinct non-negative values, each of which must be below aClassMap.length because it
     * indexes used; for {1,-1,0,1} the result is 2.
     */
    public static int countClasses(int[] aClassMap){
        int numClasses = 0;
        int[] used = new int[aClassMap.length];
        for (int i=0; i < aClassMap.length; i++){
            if (aClassMap[i]>=0 && used[aClassMap[i]] == 0){
                numClasses++;            
                used[aClassMap[i]]++;
            }
        }
        return(numClasses);
    }

    /**
     * Convert class assignments based on the remappings in aClassMap.
     * For each data point the class ID is selected from aClassMap 
     * with the index of the old class
     * @param aClassMap An array of length numClasses, indicating new
     * class indices which classes should be moved to.
     * Use -1 to indicate class to be removed.
     *
     */
    public void mapClasses(int[] aClassMap){
        // Only the remapped class IDs are written back, so confidences and data IDs stay as they
        // were; rows of a removed class remain, with class -1.
        int numClasses = countClasses(aClassMap);
        CClassAssignments newCa = mapClasses(aClassMap, numClasses);
        for (int i = 0; i < fClasses.length; i++) {
            fClasses[i].setClassID(newCa.getClassID(i));
        }
        fNumClasses = numClasses;
    }

    
    /**
     * Each row's old class ID indexes aClassMap, so every row must hold an ID in
     * 0..aClassMap.length-1. With map {1,0,-1}, class 0 becomes 1, class 1 becomes 0 and class 2
     * becomes -1. aNumClasses is stored as given, without a check.
     */
    public CClassAssignments mapClasses(int[] aClassMap, int aNumClasses) {
    	CClassAssignments newCa = new CClassAssignments(this);
        for (int i = 0; i < fClasses.length; i++) {
            int oldClass = fClasses[i].getClassID();
            newCa.fClasses[i].setClassID(aClassMap[oldClass]);
        }    	
        newCa.fNumClasses = aNumClasses;
        return newCa;
    }
    /**
     * Unlike mapClasses, drops rows whose new class is negative and returns a single-membership
     * instance holding only the kept rows, in their original order.
     */
    public CClassAssignments mapClasses1(int[] aClassMap, int aNumClasses) {
        int[] classCounts = getClassCounts();
        int newNumClasses=0;
        int newNumData=0;
        // newNumData sums the current counts of the kept classes, so it equals the number of rows
        // copied below; for counts {5,3,2} and map {0,-1,1}, 2 classes and 7 rows are kept.
        for (int i1=0; i1 < aClassMap.length; i1++){
            if (aClassMap[i1] >= 0){
                newNumClasses++;
                newNumData += classCounts[i1];
            }
        }
        Assert.asssert(aNumClasses == newNumClasses);
        CMJAUtil.debugPrintln("CClassAssignments::mapClasses\tnewNumData: " + newNumData);
        CClassAssignments newCa = new CClassAssignments(newNumClasses,1,newNumData);
        
        int curInd=0;
        for (int i=0; i < fClasses.length; i++) {
            int oldClass = fClasses[i].getClassID();
            int newClass = aClassMap[oldClass];
            if (newClass >= 0){
                // The target row is filled from the source row before its class ID is replaced
                // with the new one.
                newCa.fClasses[curInd].initFrom(fClasses[i]);
                newCa.fClasses[curInd].setClassID(newClass);
                curInd++;
            }
        }
        return newCa;
    }

    /**
     * Lists every row as " (dataID classID)" and ends with a newline; two rows give " (0 1) (1
     * 0)\n".
     */
    public String getClassStr() {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < fClasses.length; i++) {
            sb.append(" (");
            sb.append(Integer.toString(fClasses[i].getDataID()));
            sb.append(" ");
            sb.append(Integer.toString(fClasses[i].getClassID()));
            sb.append(")");
        }
        sb.append("\n");
        return sb.toString();
    }

    public static String getDefaultInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append("(?? Datapoints)");
        return(sb.toString());
    }

    /**
     * Reports fNumData, the count of data points, not of rows; with two memberships the allocated
     * storage holds twice this many rows.
     */
    public String getInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(Integer.toString(this.getNumData()));
        sb.append(" Datapoints)");
        return(sb.toString());
    }

    public String getName() {return fName;}

    /**
     * Returns null when no names are set; otherwise i must be a valid index into fNames.
     */
    public String getClassName(int i) {
        if (fNames != null)
           return (fNames[i]);
        else
           return null;
    }

    /**
     * Returns the stored array itself, so a caller's edits change this instance's names.
     */
    public String[] getClassNames() {
       return(fNames);
    }

    public void setName(String aStr) {fName = aStr;}
    public String toString() {return fName;}

    /**
     * Counts over a CGroup built from the row count, used as the group of rows to count.
     */
    public int[] getClassCounts() {
        return getClassCounts(new CGroup(fClasses.length));
    }

    /**
     * Carries only the class IDs of the chosen rows, in iteration order, into a new instance;
     * setClassIDs sets each new row's other parameters, and fName and fNames are not carried over.
     */
    public CClassAssignments subset(CGroup aInds){
    	int[] caArr = new int[aInds.getNumItems()];
    	CGroup.Iterator ii = aInds.begin();
    	int ind=0;
    	while (ii.hasNext()){
    		int i = ii.nextInd();
    		caArr[ind] = getClassID(i);
    		ind++;
    	}
    	return(new CClassAssignments(fNumClasses,fNumAssignments,caArr));
    }
    
    /**
     * Collects each row's data ID in row order into a new group.
     */
    public CGroup getDataGroup(){
       int[] dataIDs = new int[fClasses.length];
       for (int i=0; i < fClasses.length; i++) {
          dataIDs[i] = fClasses[i].getDataID();
       }
       return (new CGroup(dataIDs));
    }

    public CGroup[] getClassGroups(){
        return getClassGroups(new CGroup(fClasses.length));
    }

    /**
     * Returns one CGroup per class listing the row indices from aRows that carry that class, in
     * aRows's iteration order. A class outside 0..fNumClasses-1 is logged and passed to
     * Assert.asssert as false.
     */
    public CGroup[] getClassGroups(CGroup aRows) {
        List[] alArr = new List[fNumClasses];
        for (int i=0; i < alArr.length; i++) {
            alArr[i] = CMJAUtil.createList();
        }
        CGroup.Iterator ii = aRows.begin();
        while (ii.hasNext()) {
            int i = ii.nextInd();
            int classInd = this.getClassID(i);
            if (classInd < 0 || classInd >= alArr.length){
                String msg = "CClassAssignments::getClassCounts\tData: " + i + " Class: " + classInd + " NumClasses: " + fNumClasses;
                CMJAUtil.debugPrintln(msg);
                Assert.asssert(false,msg);
            }
            alArr[classInd].add(new Integer(i));
        }
        CGroup[] gArr = new CGroup[fNumClasses];
        for (int i=0; i < gArr.length; i++) {
            gArr[i] = new CGroup(alArr[i]);
        }
        return gArr;
    }

    /**
     * Same range rule as getClassGroups, but tallies rows per class and ignores rows outside
     * aRows; rows {0,1,2} with classes {1,1,0} and two classes give {1,2}.
     */
    public int[] getClassCounts(CGroup aRows) {
        int[] counts = new int[fNumClasses];
        CGroup.Iterator ii = aRows.begin();
        while (ii.hasNext()) {
            int i = ii.nextInd();
            int classInd = this.getClassID(i);
            if (classInd < 0 || classInd >= counts.length){
                CMJAUtil.debugPrintln("CClassAssignments::getClassCounts\tData: " + i + " Class: " + classInd + " NumClasses: " + fNumClasses);
                Assert.asssert(false);
            }
            counts[classInd]++;
        }
        return counts;
    }

    public int getNumClasses() {
        return fNumClasses;
    }

    public int getNumMemberships() {
        return fNumAssignments;
    }

    public int getNumData() {
        return fNumData;
    }

    /**
     * Returns a new array, so editing it leaves the rows unchanged until it is written back with
     * setClassIDs.
     */
    public int[] getAssignmentArray() {
        int[] theAssignments = new int[fClasses.length];
        for (int i=0; i < fClasses.length; i++) {
            theAssignments[i] = fClasses[i].getClassID();
        }
        return theAssignments;
    }

    public int[] getClassIDs() {
      return getAssignmentArray();
    }
    
    public final int getClassID(int i) { return fClasses[i].getClassID();}
    public final CClusterData getClusterData(int i){ return(fClasses[i]);}
    /**
     * Returns the internal array, not a copy; swapping or editing its entries changes this
     * instance.
     */
    public final CClusterData[] getAllClusterData(){ return(fClasses);}
    public final int getDataID(int i) { return fClasses[i].getDataID();}
    public final float getConf(int i) { return fClasses[i].getConf();}

    /**
     * Fills row i from d[i] for each i, so d must not be longer than the row array.
     */
    public void setClusterData(CClusterData[] d) {
       for (int i=0; i<d.length; i++) {
          setClusterData(d[i],i);
       }
    }

    /**
     * Fills the row object already held here with initFrom rather than placing d in the array.
     */
    public void setClusterData(CClusterData d, int i){
	    fClasses[i].initFrom(d);
	}

    public void setClassIDs(int[] aIDs) {
        setClassIDs(aIDs,null);
    }
    
    /**
     * Sets the class ID for each row specified by aRows
     * as well as for each data point in each row.
     * @param aRows An array of indices to set the class ID of.  Each
     * index refers to individual rows of the cluster data array
     * (individual class memberships) --not (complete datapoints)
     */
    public void setClassIDs(int[] aIDs, CGroup aRows) {
        Assert.asssert(aIDs != null,"array of class ID's is null");
        // With no row group, a CGroup of aIDs.length is used, which matches the length assert
        // below.
        if (aRows == null) aRows = new CGroup(aIDs.length);
        int numItems = aRows.getNumItems();
        // Grows storage only when more rows are addressed than fit. The division rounds up, so
        // with 2 memberships and 7 rows, fNumData becomes 4, giving room for 8 rows. The flag is
        // set so that checkStorage rebuilds, which discards the existing rows.
        if (numItems > fNumData*fNumAssignments){
            fNumData = (numItems + fNumAssignments - 1)/fNumAssignments;
            fStorageChanged = true;
            checkStorage();
        }
        // Checked after growth: the number of IDs must equal the number of rows addressed.
        Assert.asssert(aIDs.length == numItems);
        CGroup.Iterator ii = aRows.begin();
        int curRow=0;
        while(ii.hasNext()){
            int i = ii.nextInd();
            // Each addressed row takes its ID from aIDs in iteration order, with 1f and its own
            // row index i as the other setParams arguments, so earlier values for those are
            // replaced.
            fClasses[i].setParams(aIDs[curRow],1f,i);
            curRow++;
        }
    }
    /**
     * Swaps object references, so each CClusterData moves with its own data ID and confidence.
     */
    public void swapRows(int i, int j){
        if (i != j){
            CClusterData tmp = fClasses[i];
            fClasses[i]= fClasses[j];
            fClasses[j] = tmp;
        }
    }

    /**
     * Swaps aSize consecutive pairs; with aSrcInd 0, aDstInd 4 and aSize 2, rows 0 and 4, then
     * rows 1 and 5, are exchanged.
     */
    public void swapBlock(int aSrcInd, int aDstInd, int aSize){
        for (int i=0; i < aSize; i++) {
            swapRows(aSrcInd+i, aDstInd+i);
        }
    }


    public float getAveConf(CClusterData[] aRes) {
        return 0f;
    }

    public float getAvePerf(CClusterData[] aRes, int[] aAssignments){
        return 0f;
    }
    /**
     * Holds the results of one computePerformance call; its arrays are sized by class count and
     * row count here and are filled in place through the getters.
     */
    static class CPerformanceSummary implements java.io.Serializable{
        /**
         * Indexed [true class][predicted class]; abstaining rows are counted here too.
         */
        float[][] fConfusionMatrix;
        /**
         * Per true class, the scored rows that did not abstain.
         */
        float[] fClassCounts;
        float[] fClassErrorRates;
        float[] fClassNumRights;
        float[] fClassNumAbstains;
        int[] fDataOutcomes;
        float fRealErrorRate;
        float fOverallErrorRate;
        float fAbstainRate;

        public CPerformanceSummary(int aNumClasses, int aNumData){
            fClassCounts = new float[aNumClasses];
            fClassErrorRates = new float[aNumClasses];
            fClassNumRights = new float[aNumClasses];
            fClassNumAbstains = new float[aNumClasses];
            fDataOutcomes = new int[aNumData];
            fConfusionMatrix = new float[aNumClasses][aNumClasses];
        }
        public float[][] getMatrix(){return fConfusionMatrix;}
        /**
         * Fraction of rows of the true class predicted as aPredClassInd; the divisor excludes
         * abstentions while the matrix includes them, and a zero divisor gives a non-finite float.
         */
        public float getClassErrorRate(int aTrueClassInd, int aPredClassInd){
            return(fConfusionMatrix[aTrueClassInd][aPredClassInd]/fClassCounts[aTrueClassInd]);
        }
        public int[] getDataOutcomes(){return fDataOutcomes;}
        public float[] getClassCounts(){ return fClassCounts;}
        public float[] getClassErrorRates(){ return fClassErrorRates;}
        public float[] getClassNumRights(){ return fClassNumRights;}
        public float[] getClassNumAbstains(){ return fClassNumAbstains;}
        /**
         * Sums the per-class right counts and truncates the sum to int.
         */
        public int getNumRight(){
            float sum = CVector.getSum(fClassNumRights);
            return((int)sum);
        }
        /**
         * Rows that computePerformance left out as invalid are in neither subtracted sum, so they
         * are counted here as well.
         */
        public int getNumWrong(){
            return(fDataOutcomes.length - getNumRight() - getNumAbstain());
        }
        public int getNumAbstain(){
            float sum = CVector.getSum(fClassNumAbstains);
            return(int)sum;
        }
        public float getRealErrorRate(){ return fRealErrorRate;}
        public float getOverallErrorRate(){ return fOverallErrorRate;}
        public float getAbstainRate(){ return fAbstainRate;}
        public void setParams(float aRealErrorRate, float aOverallErrorRate, float aAbstainRate){
            fRealErrorRate = aRealErrorRate;
            fOverallErrorRate = aOverallErrorRate;
            fAbstainRate = aAbstainRate;
        }
        public void setRealErrorRate( float f)
        { fRealErrorRate = f;};
        public void setOverallErrorRate( float f)
        { fOverallErrorRate = f;};
    }
    /**
     * Compute the performance of a set of predicted assignments versus the
     * known class labels held here.
     */
    public CPerformanceSummary computePerformance(CClusterData[] aPredClasses){
        return computePerformance(aPredClasses,0f);
    }
    public CPerformanceSummary computePerformance(CClassAssignments aPredClasses, float aConf){
        return computePerformance(aPredClasses.fClasses,aConf);
    }

    /**
     * Scores predicted rows against the labels held here. Each predicted row's data ID indexes the
     * true label; a row left unpredicted (class and data ID -1) is not looked up. A row whose predicted
     * or true class is negative is left out of every count and lowers validRows. A row whose
     * confidence is below aConf counts as an abstention.
     */
    public CPerformanceSummary computePerformance(CClusterData[] aPredClasses, float aConf){
        // Counts every predicted row, invalid ones included; the abstain rate divides by this.
        int numData = aPredClasses.length;
        int numClasses = this.getNumClasses();
        float numAbstain = 0;
        float numRight = 0;
        float numWrong = 0;
        
        CPerformanceSummary ps = new CPerformanceSummary(numClasses,numData);
        float[][] confusionMatrix = ps.getMatrix();
        float[] classNumRights = ps.getClassNumRights();
        float[] classNumAbstains = ps.getClassNumAbstains();
        float[] classErrorRates = ps.getClassErrorRates();
        int[] dataOutcomes = ps.getDataOutcomes();
        float[] classCounts = ps.getClassCounts();
        
        // Starts at the full row count and drops by one per invalid row; it is the base of the
        // overall error rate.
        int validRows = numData;
        for (int i=0; i < numData; i++){
            CClusterData cd = aPredClasses[i];
            int dataID = cd.getDataID();
            int classID = cd.getClassID();
            // The true label is looked up only when the predicted class is 0 or more, so a row
            // with class -1 never uses its data ID as an index.
            int trueClassID = classID >= 0 ? getClassID(dataID) : -1;
            
            if (classID >= 0 && trueClassID >= 0){
                // Counted first, then taken back for an abstention, so classCounts ends up holding
                // only rows with a prediction of enough confidence.
                classCounts[trueClassID]++;
                if (cd.getConf() < aConf){
                    numAbstain++;
                    classNumAbstains[trueClassID]++;
                    classCounts[trueClassID]--;
                    dataOutcomes[i] = kNotClassified;
                }
                else if (classID == trueClassID){
                    numRight++;
                    classNumRights[trueClassID]++;
                    dataOutcomes[i] = kCorrect;
                }
                else{
                    numWrong++;
                    dataOutcomes[i] = kIncorrect;
                }
                // Recorded for every valid row, abstentions included.
                confusionMatrix[trueClassID][classID]++;
            }
            else{
                // Invalid rows keep their dataOutcomes entry at the array default 0, which equals
                // kIncorrect.
                validRows--;
            }
        }
        float cumClassError = 0f;
        float curNumRight = 0f;
        for (int i=0; i < numClasses; i++){
            // A class with no non-abstaining rows gets 0, which realErrorRate then treats as that
            // class being fully wrong.
            if (classCounts[i] == 0){
                classErrorRates[i] = 0f;
                CMJAUtil.logMsg("Warning: no examples in class " + Integer.toString(i));
            }
            else
                classErrorRates[i] = classNumRights[i]/classCounts[i];
           cumClassError+=classErrorRates[i];
           curNumRight+=classNumRights[i];
        }
        // Cross-checks that the per-class right counts add up to the running total.
        Assert.asssert((int)curNumRight == numRight);
        // Example: 10 rows, 1 invalid, 2 abstentions, 6 right and 1 wrong give validRows 9 and
        // 1-6/7, about 0.143. If every valid row abstains, the divisor is 0.
        float overallErrorRate = 1f-(numRight/(validRows-numAbstain));
        // Divides by all rows, invalid ones included; 2 abstentions in 10 rows give 0.2.
        float abstainRate = numAbstain/numData;
        // One minus the mean per-class fraction right; class fractions 1.0 and 0.667 over 2
        // classes give about 0.167.
        float realErrorRate = 1f-(cumClassError/numClasses);
        ps.setParams(realErrorRate, overallErrorRate, abstainRate);
        return ps;

    }

    /**
     * Copies this instance, permutes its class IDs in place and writes them back, so class counts
     * stay the same while labels move between rows at random; setClassIDs also resets each row's
     * other parameters.
     */
    public CClassAssignments getRandomAssignments(){
        CClassAssignments ca = new CClassAssignments(this);
        int[] classIDs = ca.getClassIDs();
        CMath.permuteInPlace(classIDs);
        ca.setClassIDs(classIDs);
        ca.setName(CObjectManager.getUniqueName("random"));
        return(ca);
    }
    
    /**
     * The default constructor allocates nothing, so the fields are set directly and storage is
     * forced through fStorageChanged. classnames must not be longer than aNumClasses, and
     * assgnarray not longer than aNumData*aNumAssignments. Entry i becomes row i with data ID i
     * and confidence 1.
     */
    public static CClassAssignments buildCClassAssignments (int aNumClasses, int aNumData, int aNumAssignments,  String classnames[], int[] assgnarray){
        CClassAssignments ca=new CClassAssignments();
        ca.fNumData=aNumData;
        ca.fNumClasses=aNumClasses;
        ca.fNumAssignments=aNumAssignments;
        ca.fStorageChanged=true;
        ca.checkStorage();
        ca.fNames=new String[ca.fNumClasses];
        for (int i=0; i < classnames.length; i++)
           ca.fNames[i]=classnames[i];
        for (int i=0; i < assgnarray.length; i++) {
           // Echoes each assignment to standard output.
           System.out.println(assgnarray[i]);
           CClusterData newd=new CClusterData();
           newd.fClassID=assgnarray[i];
           newd.fDataID=i;
           newd.fConf=1;
           ca.setClusterData(newd,i);
        }
        ca.fInited=true;
        return ca;
   }

   public static CClassAssignments buildCClassAssignments(String str) {
      // Create a table with the tokens and insert the class name into it. Then iterate over it, grabbing the class names
      StringTokenizer tok = new StringTokenizer(str, " \t\n");
      // Only the key set matters: its size gives the number of distinct names, and the stored
      // values are never read.
      Hashtable tmpHT = new Hashtable();
      while(tok.hasMoreElements()) {
         tmpHT.put((String) tok.nextToken(), new Integer(0));
      }
      int tNumClasses = tmpHT.size();
      // now that we have a list of the class names we can tokenize again and build the array of class labels for the given data
      int classCount = 0, dataInd = 0;

      // The second pass numbers names by first appearance; "b a b c" gives b=0, a=1, c=2, labels
      // {0,1,0,2} and names {b,a,c}.
      tok = new StringTokenizer(str, " \t\n");
      HashMap tClassNameMap = new HashMap(2*tNumClasses);
      String[] tClassNameVec = new String[tNumClasses];
      int tAssgnArray[] = new int[tok.countTokens()];
      while (tok.hasMoreTokens()) {
         String className = tok.nextToken();
         Integer iClassInd = (Integer) tClassNameMap.get(className);
         if (iClassInd == null) {
            iClassInd = new Integer(classCount);
            tClassNameMap.put(className, iClassInd);
            tClassNameVec[classCount] = className;
            classCount++;
         }
         tAssgnArray[dataInd] = iClassInd.intValue();
         dataInd++;
      }
      // dataInd equals the token count; an empty or all-whitespace string gives zero classes and
      // zero rows.
      CClassAssignments tmpAssign = buildCClassAssignments(tNumClasses, dataInd, 1, tClassNameVec, tAssgnArray);
      return tmpAssign;
   }

    public JPanel createSummaryPanel(){
        return new SummaryPanel(this);
    }
    /**
     * Read-only Swing view of the name, data count, class count, class names and membership count,
     * filled once at construction.
     */
    static class SummaryPanel extends JPanel {
        JLabel lName = CMJAUI.createLabel("Name: ");
        JLabel lNumData = CMJAUI.createLabel("Num Data: ");
        JLabel lNumClasses = CMJAUI.createLabel("Num Classes: ");
        JLabel lNumMems = CMJAUI.createLabel("Num Memberships: ");

        JLabel lNameValue;
        JLabel lNumDataValue;
        JLabel lNumClassesValue;
        JLabel lNumMemsValue;

    SummaryPanel(CClassAssignments ca){
        lNameValue = CMJAUI.createLabel(ca.toString());
        lNumDataValue = CMJAUI.createLabel(Integer.toString(ca.getNumData()));
        lNumClassesValue = CMJAUI.createLabel(Integer.toString(ca.getNumClasses()));
        lNumMemsValue = CMJAUI.createLabel(Integer.toString(ca.getNumMemberships()));
        String[] names = ca.getClassNames();
        // Shows a placeholder entry when no class names are set.
        if (names == null){
            names = new String[]{"[No class labels defined]"};
        }
        JList list = new JList(names);
        JScrollPane scrollp = new JScrollPane(list);
        list.setVisibleRowCount(3);

        //***** create panel *****

        JPanel cp = this;
        cp.setLayout(new GridBagLayout());

        // r is the grid row and is advanced by each value's constraint, so each label and its
        // value share a row; the class-name list takes its own row in column 1, spans two columns
        // and has no caption.
        int r=0;
        cp.add(lName, new GBCWrapper(0,r,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        cp.add(lNameValue, new GBCWrapper(1,r++,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        
        cp.add(lNumData, new GBCWrapper(0,r,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        cp.add(lNumDataValue, new GBCWrapper(1,r++,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        
        cp.add(lNumClasses, new GBCWrapper(0,r,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        cp.add(lNumClassesValue, new GBCWrapper(1,r++,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        
        cp.add(scrollp, new GBCWrapper(1,r++,2,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

        cp.add(lNumMems, new GBCWrapper(0,r,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        cp.add(lNumMemsValue, new GBCWrapper(1,r++,1,1,0d,0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
    }
    }
}
