/*
 * Multiclass classification by error-correcting output codes: buildPredictor fixes a code matrix
 * whose rows are class codewords and whose columns are binary tasks, then trains one
 * cross-validated binary predictor per column into fOptimalResults. applyPredictor runs those
 * predictors on one row, and computeClass picks the class whose codeword has the highest margin.
 * applyCodeMatrix instead retrains each column predictor on ftrainRows for the rows it is given.
 * Per-row scores go into the shared fMargins array, which PredictorTableModel reads for display.
 * buildPredictor must run before any apply call, and fFeatureSet should be set before it because
 * buildCodeMatrix and the column searches use its feature counts.
 */
package com.torranex.genecluster;

import com.torranex.graphics.BaseTable;
import com.torranex.graphics.VerticalLabelUI;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 *
 * CECCAlg implements error-correcting output codes (ECC) classification.
 *
 *
 *
 * The input for CECCAlg is a single IPredictorAlg.  This algorithm
 *
 * is used to perform the binary classification tasks.
 *
 *
 *
 * The codebook for the ecc algorithm is specified as an nclasses x ncodeLength
 *
 * integer array.  The columns of the array represent binary vectors.
 *
 * The elements of the array can have values -1, 0, or 1.  A value of -1 indicates
 *
 * "don't care".
 *
 *
 *
 * Classification is performed by matching the vector produced by
 *
 * the binary classifiers to the rows of the codebook.
 *
 */
public class CECCAlg extends CPredictorAlgImp implements IAlgListener, Serializable {
    /**
     * These codes do two jobs: createBinaryPredictor maps them to a binary predictor, and
     * buildPredictor compares fMultiMethod against them to choose the code matrix scheme.
     */
    static final int bOriginalMarkers = 0;
    static final int bInformativeMarkers = 1;
    static final int bMissingBayes = 2;
    static final int bNaiveBayes = 3;
    static final int bKnn = 4;
    /**
     * createBinaryPredictor has no case for bSVM, so it throws for this code. As an fMultiMethod
     * value, bKnn and bSVM both fall into buildPredictor's default branch, which searches for a
     * code matrix.
     */
    static final int bSVM = 5;

    /**
     * Template predictor that is never trained itself. Every column task gets a shallowClone of
     * it, built with that column's binary assignments.
     */
    IPredictorAlg fPredictorAlg; //classifier for binary classification
    /**
     * Starts from the constructor argument and is then reset by the constructor, initCodeMatrix,
     * buildCodeMatrix and buildPredictor to match the matrix actually in use.
     */
    int fCodeLength; //length of binary codes
    /**
     * Passed unchanged as the cutoff argument of CCodeVector.Margin whenever a codeword is scored.
     */
    float fCutoff = 0;
    /**
     * Compared in buildPredictor against bOriginalMarkers, bInformativeMarkers and bMissingBayes.
     * Any other value takes the buildCodeMatrix route.
     */
    int fMultiMethod;

    int fNumClasses; //number of classes
    /**
     * When false, buildPredictor passes its hand-built matrix through initCodeMatrix. When true,
     * the matrix comes from buildCodeMatrix.
     */
    boolean buildcodemat = true; // set true if codematrix needs to be built.
    CCodeMatrix fCodeMatrix; //code matrix (fNumClasses x fCodeLength)
    /**
     * Filled in buildPredictor from the code-matrix iterator, one string per column.
     * PredictorTableModel appends them to its column names.
     */
    String[] fCodeStrs; //labels for columns of codeMatrix
    /**
     * Copied from aRows in buildPredictor. buildCodeMatrix and applyBinaryPredictor read it, so
     * neither can run before it is set.
     */
    CGroup ftrainRows;
    /**
     * Set by applyCodeMatrix to the rows being classified. applyBinaryPredictor predicts these
     * rows.
     */
    CGroup ftestRows;
    CGroup fCols;
    /**
     * Its items are used as feature counts: each one is passed to setNumFeatures in the search
     * loops and handed to CFeatureLoopAlg.
     */
    CGroup fFeatureSet;
    /**
     * One trained binary predictor per code column, indexed by column. applyPredictor(float[],
     * int[], int) and getFeatureSet need it filled by buildPredictor.
     */
    IPredictorAlg[] fOptimalResults;
    /**
     * Indexed by dataset row. applyCodeMatrix stores one score per class in a row, while
     * applyPredictor(float[], int[], int) stores one signed confidence per code column.
     * PredictorTableModel reads the entries as per-column values.
     */
    float[][] fMargins; //margins for all data in for each binary classifier

    /**
     * Raised during buildPredictor as columns finish and set to 1.0 by applyPredictor(float[],
     * int[], int). Listeners read it through getPercentComplete.
     */
    double fPercentDone;
    public double getPercentComplete() {
        return fPercentDone;
    }

    /**
     *
     * Creates an ECC classifier.
     *
     * @param aAlg IPredictorAlg used to perform binary classification task.
     *
     * This algorithm is cloned while the ECC algorithm is building the code
     *
     * matrix.
     *
     * @param aCodeLength length of error-correcting codes to be used.  If
     *
     * 2^aCodeLength is less than the number of classes, then aCodeLength is reset
     *
     * to the number of classes.  For two classes the code length is 1.
     *
     */
    CECCAlg(CDataset d, CClassAssignments ca, IPredictorAlg aAlg, int aCodeLength, float aCutoff, int aMultiMethod) {
        // Fields from the superclass receive the training data, so every later build and apply
        // call works against this dataset.
        fTrnDataset = d;
        fTrnAssignments = ca;
        fPredictorAlg = aAlg;
        fCodeLength = aCodeLength;
        fCutoff = aCutoff;
        fMultiMethod = aMultiMethod;

        // Set number of classes.
        fNumClasses = ca.getNumClasses();
        // Each column task has exactly two labels, 0 and 1, so a k-nearest-neighbour template is
        // told it has two classes.
        if (fPredictorAlg instanceof CKnnAlg) ((CKnnAlg)fPredictorAlg).setNumClasses(2);

        // Set code length.  A code too short to distinguish all classes
        // is replaced by the identity representation.

        if (Math.log(fNumClasses) > Math.log(2)*fCodeLength ) {
            // 2^fCodeLength codes are too few for the classes. For example, 5 classes with a code
            // length of 2 gives log 5 ≈ 1.609 > 2·log 2 ≈ 1.386, so the length becomes 5. With 3
            // classes, log 3 ≈ 1.099 is not larger, so the length stays 2.
            fCodeLength = fNumClasses;
        }
        // Two classes need only one binary task, whatever length was asked for.
        if (fNumClasses == 2) fCodeLength = 1;

        setType("Ecc");

        // Only the outer array is allocated here, with one slot per dataset row. The inner arrays
        // are filled in later by the apply methods.
        fMargins = new float[d.getNumRows()][];
    }

    CECCAlg( CDataset d, CClassAssignments ca, int aBinClassMethod, int aCodeLength, int abinarymethod, int amultimethod ) {
        // Builds the binary predictor from abinarymethod and uses a cutoff of 0. Any error from
        // createBinaryPredictor surfaces here as IllegalArgumentException.
        this( d, ca, createBinaryPredictor( d, ca, abinarymethod ), aCodeLength, 0, amultimethod );
    }

    // the binary predictor named by a b* constant; there is no SVM predictor
    static IPredictorAlg createBinaryPredictor( CDataset d, CClassAssignments ca, int aMethod ) {
        switch( aMethod ) {
        case bOriginalMarkers: return new COriginalMarkers( d, ca );
        case bInformativeMarkers: return new CInformativeMarkersAlg( d, ca );
        case bMissingBayes: return new CMissingBayesAlg( d, ca );
        case bNaiveBayes: return new CNaiveBayesAlg( d, ca );
        case bKnn: return new CKnnAlg( d, ca );
        default: throw new IllegalArgumentException( "CECCAlg: no binary predictor for method " + aMethod );
        }
    }

    CECCAlg( CDataset d, CClassAssignments ca, int aBinClassMethod ) {
        // The same code is used both for the binary predictor and as abinarymethod, with a code
        // length of 0 and multi method 0. With 0, the constructor raises the length to the class
        // count (or 1 for two classes), and bOriginalMarkers later makes buildPredictor use the
        // identity matrix.
        this( d, ca, aBinClassMethod, 0, aBinClassMethod, 0 );
    }

    public int getNumClasses() {
        return fNumClasses;
    }

    public void setNumFeatures( int aNumFeatures ) {
        // Also forwards to the template, which every column clone is made from.
        fNumFeatures = aNumFeatures;
        fPredictorAlg.setNumFeatures(aNumFeatures);
    }

    public void setFeatureSet( CGroup fs ) {
	fFeatureSet = fs;
    }

    public void setFeatureSelectorAlg( IFeatureSelectorAlg fsAlg ) {
	fPredictorAlg.setFeatureSelectorAlg(fsAlg);
    }

    public IFeatureSelectorAlg.CFeatureSet getFeatureSet() {
	// Reports the feature set of the first column's predictor only, so buildPredictor must have
	// filled fOptimalResults.
	return fOptimalResults[0].getFeatureSet();
    }

    public IPredictorAlg shallowClone( CDataset aTrnDataset, CClassAssignments aTrnAssignments ) {
        // The constructor reruns with the clone's assignments and shares the same template
        // predictor object. It recomputes fNumClasses and fCodeLength, and the next lines
        // overwrite the class count with this one's.
        CECCAlg newAlg = new CECCAlg(aTrnDataset, aTrnAssignments, fPredictorAlg, fCodeLength, fCutoff, fMultiMethod );
        newAlg.assignFrom( this );
	newAlg.fNumClasses = fNumClasses;
	newAlg.fNumFeatures = fNumFeatures;
        // These are reference copies. The code matrix, the code strings, the margins array and the
        // row groups are shared with this object until one side reassigns a field, for example
        // when applyPredictor grows fMargins with Arrays.copyOf.
        newAlg.buildcodemat = buildcodemat;
        newAlg.fCodeMatrix = fCodeMatrix;
        newAlg.fCodeStrs = fCodeStrs;
        newAlg.fMargins = fMargins;
	newAlg.ftrainRows = ftrainRows;
	newAlg.ftestRows = ftestRows;
	newAlg.fCols = fCols;
	newAlg.fFeatureSet = fFeatureSet;
        return newAlg;
    }

    public void doRun() throws Exception {
        // Training happens in buildPredictor, not here. This only prints a debug line.
        CMJAUtil.debugPrintln( "Unimplemented doRun() called in " + getClass() );
    }

    public int getCodeLength() {return fCodeLength;}

    //initialize the binary code matrix
    void initCodeMatrix(int[][] codematrix){
        // The array's own dimensions override the stored class count and code length. It needs at
        // least one row, because row 0 is read to get the width.
        if (codematrix.length != fNumClasses) fNumClasses = codematrix.length;
        if (codematrix[0].length != fCodeLength) { fCodeLength = codematrix[0].length;}
        fCodeMatrix = new CCodeMatrix(fNumClasses, fCodeLength);
        fCodeMatrix.setMatrix(codematrix);
    }

    //build the binary code matrix
    public void buildCodeMatrix(int mincodedist) throws EThreadStopped{
        //mincodedist = minumum hamming distance for a code matrix

        int[] partition= new int[fNumClasses];  //partition for classes

        // Candidate columns put between 1 and 3 classes on the "one" side. Raising this increases
        // both the partition count and the counter range N.
        int num_ones_in_partition = 3;  //maximum number of classes to put in the first partition

        // Holds the number of candidate subsets, C(n,1)+C(n,2)+C(n,3). For 4 classes that is 4+6+4
        // = 14. Every ranking array below is sized by it.
        int MAXNUMPARTITIONS = 0;  //number of possible partitions
        for(int i=1;i<=num_ones_in_partition;i++){
            MAXNUMPARTITIONS = MAXNUMPARTITIONS + CMath.combination(fNumClasses,i);
        }
        String sst = "max num of partitions = " + MAXNUMPARTITIONS;
        System.out.println(sst);

        // For each ranked partition, slot 0 holds the number of ones and slots 1..3 hold the class
        // indices of those ones.
        int[][] partitionind = new int[MAXNUMPARTITIONS][num_ones_in_partition+1]; //index of partition
        float[] margins= new float[MAXNUMPARTITIONS];  // margins on training data for each partition

        int numData=fTrnDataset.getNumRows();
        int numtrainData = ftrainRows.getNumItems();

        int[] labels = new int[numData];  //auxiliary array of labels
        int[] trainind = new int[numtrainData];
        int numfilled = 0;  //num partitions so far

        int[] digits= new int[num_ones_in_partition];

        int[] err = new int[MAXNUMPARTITIONS];
        int[] poserr = new int[MAXNUMPARTITIONS];
        int[] negerr = new int[MAXNUMPARTITIONS];

        float[] cconf = new float[numData];
        // Indexed [dataset position][partition rank] and kept parallel to err and margins when
        // entries are shifted during insertion.
        float[][] conf = new float[numData][MAXNUMPARTITIONS];

        int[] numbinfeatures = new int[MAXNUMPARTITIONS];

        // Recomputed on every counter value. A 1 marks a class with no training row; that class
        // becomes -1 ("don't care") in every column and cannot appear on the ones side.
        int[] exclasses = new int[fNumClasses];

        Arrays.fill(labels, 0);
        // A two-class assignment object reused for every partition. setClassIDs overwrites its
        // labels before each classifier clone is made.
        CClassAssignments allca = new CClassAssignments(2,1,labels);

        CClusterData bresult = new CClusterData();

        int i, j, k;
        int N=1;
        // N = (n+1)^3. Each counter value 0..N-1 encodes three base-(n+1) digits, and each digit
        // minus one is either -1 (empty slot) or a class index.
        for(i=1; i<=num_ones_in_partition;i++) N = N * (fNumClasses+1);



        //trainind
        i=0;
        // Copies the training row indices into an array, so rows can be left out by position in
        // the leave-one-out loop.
        CGroup.Iterator ii = ftrainRows.begin();
        while( ii.hasNext() ) {
            trainind[i] = ii.nextInd();
            i++;
        }

        int numOnes;  //number of ones in the current partition
        int tempval, term;

        // get all columns
        CGroup allCols = new CGroup(fCols);
        String s;

        for(int n=0; n<N; n++) {  // n is used to find all partitions

            // find indices of ones in the partition
            for(i=0;i<=num_ones_in_partition-1;i++) {
                // Extracts digit i by subtracting the lower digits times their place values and
                // dividing by the base i times. For 4 classes, base 5, counter 11 = 1 + 2·5 + 0·25
                // gives raw digits 1, 2, 0. The lower digits are still raw here because the
                // minus-one step comes after this loop.
                tempval = n;
                term = 1;
                if (i!=0) {
                    for(j=0;j<i;j++) {
                        term = digits[j];
                        for (k=0;k<j;k++) {
                            term = term * (fNumClasses+1);
                        }
                    //compute subtractand
                    tempval = tempval - term;
                    }

                    //result = quotient
                    for(j=0;j<i;j++) {
                        tempval = tempval/(fNumClasses+1);
                    }
                    digits[i] = tempval % (fNumClasses+1);
                }
                else {
                    digits[i] = n%(fNumClasses+1);
                }
            }

            // subtract 1 to get valid partition indices
            for (i=0;i<=num_ones_in_partition-1;i++) {
                // Raw digit 0 becomes -1 (empty slot). Raw digits 1..n become class indices
                // 0..n-1. The example digits 1, 2, 0 become 0, 1, -1.
                digits[i] = digits[i]-1;
            }

            // mark classes without training data for exclusion
            for (i=0; i<=fNumClasses-1; i++) exclasses[i] = 1;
            for (i=0; i<=numtrainData-1; i++) {
                exclasses[ fTrnAssignments.getClassID(trainind[i]) ] = 0;
            }

            // check if partition is valid & compute number of ones in partition

            numOnes = 0;
            // find first -1 in digits

            for (i=0; i<=num_ones_in_partition-1; i++) {
                // i ends at the first empty slot, or at 3 when all slots are used. It becomes the
                // number of ones if the digits pass both checks below.
                if (digits[i] == -1) break;
            }

            // A digit pattern is accepted only if empty slots come last and the class indices
            // strictly increase. This way each subset of 1 to 3 classes is taken once: 0, 1, -1
            // passes, while 1, 0, 1 fails the order check. Counter 0 (all empty) gives no ones and
            // is skipped.
            boolean valid = true;
            // check if all remaining digits are -1
            for (j=i+1; j<=num_ones_in_partition-1; j++) {
                if (digits[j] > -1) {
                    valid = false;
                    break;
                }
            }

            if (valid) {
                // check if ones are in increasing order
                for (j=0; j<i-1; j++) {
                    if (digits[j]>=digits[j+1]) {
                         valid = false;
                         break;
                    }
                }
            }

            if (valid) {
                numOnes =i;
                for(j=0; j<=fNumClasses-1; j++) partition[j] = 0;
                for(j=0; j<=numOnes-1; j++) {
                    partition[digits[j]] = 1;
                }
            }
            else {
                numOnes = 0;
            }

            //check if a class is specified both for excluding and inclusion
            if (numOnes>0) {
                // A subset that contains a class with no training data is dropped by setting its
                // count of ones to 0.
                for (j=0; j<=fNumClasses-1; j++) {
                    if ( (partition[j] == 1) && ( exclasses[j]==1) ) {
                        numOnes = 0;
                        break;
                    }
                }
            }

            for (j=0; j<=fNumClasses-1; j++) {
                if (exclasses[j] == 1) partition[j] = -1;
            }

            if (numOnes > 0) {
                float[] fcconf = new float[numData];

                // Every dataset row is labelled 1 if its class is on the ones side and 0
                // otherwise, excluded classes included. Only training rows are used for fitting
                // below.
                for(i=0; i<=numData-1; i++) {
                    if (partition[fTrnAssignments.getClassID(i)]>0 ) {
                        labels[i] = partition[fTrnAssignments.getClassID(i)];
                    }
                    else labels[i] = 0;
                }

                allca.setClassIDs(labels);

                IPredictorAlg classifier = fPredictorAlg.shallowClone(
                    fTrnDataset,
                    allca
                );

                // Starts at numData and is replaced only by a strictly smaller count, so the
                // earliest feature count with the fewest errors is kept.
                int errcnt = numData;
                float cmargin = 0;
                int poserrcnt = numData;
                int negerrcnt = numData;
                int numfeatures = fNumFeatures;

                CGroup.Iterator jj = fFeatureSet.begin();
                while( jj.hasNext() ) {
                    int m = jj.nextInd();

                    // For each candidate feature count, leave-one-out runs over the training rows:
                    // train on all but row i, then predict row i.
                    classifier.setNumFeatures(m);

                    // do cross validation, i.e. classify ith
                    //   point correctly w/ out using ith point in
                    //   training
                    float fcmargin = 0;
                    int ferrcnt = 0;
                    int fposerrcnt = 0;
                    int fnegerrcnt = 0;
                    // Sized for one fewer training row. The two inner loops copy the rows before
                    // and after position i into it.
                    int[] xvaltrainind = new int[numtrainData-1];
                    for (i=0; i<=numtrainData-1;i++) {
                        for (j=0; j<i;j++) xvaltrainind[j] = trainind[j];
                        for (j=i+1; j<=numtrainData-1;j++) xvaltrainind[j-1] = trainind[j];

                        CGroup xvalGroup = new CGroup(xvaltrainind);

                        classifier.buildPredictor(xvalGroup, allCols, null);
                        bresult = classifier.applyPredictor(fTrnDataset.getRow(trainind[i]), fTrnDataset.getColLabels());
                        // The term is conf × (+1 or −1 for the predicted label) × (+1 or −1 for
                        // the true label). It adds conf when the prediction is right and subtracts
                        // it when wrong, for example 0.8 × (−1) × (+1) = −0.8.
                        fcmargin += bresult.getConf()* (2*bresult.getClassID() - 1)* (2*allca.getClassID(trainind[i]) - 1);
                        if (bresult.getClassID() != allca.getClassID(trainind[i])) {
                            ferrcnt = ferrcnt+1;
                            if (allca.getClassID(trainind[i])==1) {
                                fposerrcnt++;
                            }
                            else {
                                fnegerrcnt++;
                            }
                        }
                        // Indexed by position in trainind rather than by dataset row.
                        fcconf[i] = bresult.getConf()*(2*bresult.getClassID() -1)*(2*allca.getClassID(trainind[i])-1);
                    }

                    if (ferrcnt < errcnt) {
                        errcnt = ferrcnt;
                        cmargin = fcmargin;
                        for (i=0; i<=numData-1; i++) cconf[i] = fcconf[i];
                        numfeatures = m;
                        poserrcnt = fposerrcnt;
                        negerrcnt = fnegerrcnt;
                    }
                }


                // find correct place for current partition, errcnt and cmargin

                for (j=0; j<=numfilled-1; j++) {
                    // Finds the first ranked entry with more errors, which keeps the list in
                    // ascending error order with ties after earlier entries. For err = [2, 5] and
                    // errcnt = 3, j = 1.
                    if (err[j] > errcnt) break;
                }

                // Shifts every parallel array up one slot from j, so the example becomes [2, _, 5]
                // before 3 is written at index 1.
                for (k=numfilled-1; k>=j; k--) {
                    margins[k+1] = margins[k];
                    err[k+1]= err[k];
                    poserr[k+1] = poserr[k];
                    negerr[k+1] = negerr[k];
                    for (int l=0; l<=num_ones_in_partition; l++) {
                        partitionind[k+1][l] = partitionind[k][l];
                    }
                    for (int l=0; l<=numData-1; l++) {
                        conf[l][k+1] = conf[l][k];
                    }
                    numbinfeatures[k+1] = numbinfeatures[k];
                }

                margins[j] = cmargin;
                err[j] = errcnt;
                poserr[j]= poserrcnt;
                negerr[j] = negerrcnt;

                // Stores the count of ones and the three shifted digits. Trailing -1 digits are
                // stored too but are never read, because readers stop at the count.
                partitionind[j][0] = numOnes;
                for(k=1; k<=num_ones_in_partition; k++) {
                    partitionind[j][k] = digits[k-1];
                }

                for(k=0; k<=numData-1; k++) conf[k][j] = cconf[k];

                numbinfeatures[j] = numfeatures;

                numfilled++;

                int[] temppart = new int[fNumClasses];

                // Rebuilds the column as -1 for excluded classes, 1 for the subset and 0
                // otherwise, and prints it with its margin, error counts and chosen feature count.
                for(i=0; i<=fNumClasses-1; i++) {
                    if (exclasses[i]==1) { temppart[i] = -1;}
                    else {temppart[i]=0;}
                }
                for(i=1; i<=numOnes; i++) { temppart[partitionind[j][i]] = 1;}

                s = "(";
                for(i=0; i<=fNumClasses-1; i++){
                    s = s + temppart[i] + " ";
                }
                s = s + "),(" + cmargin + "," + errcnt  + "," + poserrcnt + "," + negerrcnt + "," + numfeatures + ")";
                System.out.println(s);
            }
        }

        int MAXNUMCOLUMNS = MAXNUMPARTITIONS;  //number of columns in code matrix is number of columns in partition matrix
        int[][] codemat = new int[fNumClasses][MAXNUMCOLUMNS]; // code matrix
        // Greedy growth: partitions are appended in rank order, fewest errors first, until
        // MinRowDist's third value reaches mincodedist or every ranked partition has been used.
        boolean improvable = true;
        int codelength = 0;
        int[] aarray = new int[3];


        // append the best partitions until the minimum row distance is reached
        while (improvable) {
            // append best partition to codemat
            for(i=0; i<=fNumClasses-1; i++) {
                // Column codelength uses the same -1/0/1 encoding as the candidate partition of
                // the same rank.
                if (exclasses[i] ==1) codemat[i][codelength] = -1;
                else codemat[i][codelength] = 0;
            }
            for(i=1;i<=partitionind[codelength][0];i++) {
                codemat[ partitionind[codelength][i]][codelength]=1;
            }

            codelength++;

            CCodeMatrix codematrix = new CCodeMatrix(fNumClasses, codelength);
            codematrix.setMatrix(codemat, fNumClasses, codelength);

            aarray = codematrix.MinRowDist();
            // codelength never goes past MAXNUMCOLUMNS, because the loop stops once it reaches
            // that value. The first branch below therefore always applies.
            if (aarray[2] < mincodedist && codelength < MAXNUMCOLUMNS) {
                improvable = true;
            }
            else {
                improvable = false;
            }
        }

        if (codelength <= MAXNUMCOLUMNS) fCodeLength = codelength;
        else fCodeLength = MAXNUMCOLUMNS;

        // Only the first fCodeLength columns of codemat are passed to setMatrix along with the
        // dimensions. The unused columns of the oversized array are left behind.
        fCodeMatrix = new CCodeMatrix(fNumClasses, fCodeLength);
        fCodeMatrix.setMatrix(codemat, fNumClasses, fCodeLength);

        // print codematrix
        s="codematrix:\n";
        for(i=0; i<=fNumClasses-1; i++) {
            for(j=0; j<=fCodeLength-1; j++) {
                s = s + codemat[i][j] + " ";
            }
            s = s + "\n";
        }

        System.out.println(s);
        // also print error matrix

        s="error rate:\n";

        // Prints each chosen column next to its leave-one-out errors, its positive and negative
        // errors, its margin and its feature count, all taken from the same rank index.
        for(i=0; i<=fCodeLength-1; i++) {
            s=s+"( ";
            for (j=0;j<=fNumClasses-1;j++) {
                s = s + codemat[j][i] + " ";
            }
            s = s + "), (" + err[i] + ", " + poserr[i] + ", " + negerr[i] + ", " + margins[i] +  "," + numbinfeatures[i] + ")\n";
        }
        System.out.println(s);

        return;
    }

    //called from applyBinaryPredictor
    CClusterData[] applyBinaryPredictor( CGroup aRows, CCodeMatrix codemat, int colInd, boolean changenumfeatures ) throws EThreadStopped {
        // Reads ftrainRows and ftestRows rather than aRows, so applyCodeMatrix sets ftestRows
        // before calling this.
        int codelen = codemat.getNumCols();
        CClusterData[] bresult = null;
        int i;
        //build training class assignments
        int numtrainData = ftrainRows.getNumItems();
        CClassAssignments trainca = fTrnAssignments.subset(ftrainRows);

        //build test class assignments
        int numtestData = ftestRows.getNumItems();
        CClassAssignments testca = fTrnAssignments.subset(ftestRows);

        // Row r of this matrix is paired with the r-th row produced by iterating ftrainRows in the
        // loop below.
        int[][] bcamat = multi_to_binary_assignments(codemat, trainca); //binary class assignments for training data

        int[] trainlabel = new int[numtrainData];  //unpermuted label array
        int[] trainind = new int[numtrainData];    //unpermuted train indices
        i=0;
        CGroup.Iterator ii = ftrainRows.begin();
        while( ii.hasNext() ) {
            trainind[i] = ii.nextInd();
            trainlabel[i] = fTrnAssignments.getClassID(trainind[i]);
            i++;
        }

        //build binary train matrix
        int numsubtrainData=0;
        // Training rows whose code entry is -1 ("don't care") for this column are left out of the
        // binary training group.
        for (int r=0;r<numtrainData;r++) {
            if (bcamat[r][colInd] != -1 ) numsubtrainData++;
        }

        // Sized to the whole dataset so labels can be indexed by dataset row. Rows in neither
        // group keep label 0.
        int[] subtrainlabel = new int[fTrnDataset.getNumRows()];  //unpermuted binary label array, sized to hold any row in dataset
        int[] subtrainind = new int[numsubtrainData];    //unpermuted subtrain indices
        int j = 0;
        for(int r = 0;r<=subtrainlabel.length -1;r++){ subtrainlabel[r]=0; }
        for (int r=0;r<numtrainData;r++) {
            if (bcamat[r][colInd] != -1 ) {
                subtrainlabel[trainind[r]]=bcamat[r][colInd];
                subtrainind[j]= trainind[r];
                j++;
            }
        }

        //build binary test matrix
        int[] testlabel = new int[numtestData];  //unpermuted binary label array
        int[] testind = new int[numtestData];    //unpermuted test indices
        CGroup.Iterator testIt = ftestRows.begin();
        int testIdx = 0;
        while( testIt.hasNext() ) {
            testind[testIdx] = testIt.nextInd();
            testlabel[testIdx] = fTrnAssignments.getClassID(testind[testIdx]);
            testIdx++;
        }

        // Test rows' binary labels are written into the same dataset-indexed label array, so a
        // test row that is also a training row carries its own binary label.
        int[][] testBcamat = multi_to_binary_assignments(codemat, testca); //binary class assignments for test data
        for (int t=0;t<=numtestData-1;t++) {
            if (testBcamat[t][colInd] != -1) subtrainlabel[testind[t]] = testBcamat[t][colInd];
        }


        CClassAssignments subtrainca = new CClassAssignments(2,1,subtrainlabel);
        // Holds only the training rows kept for this column, in the order they were found.
        CGroup allRows = new CGroup( subtrainind );

        // get all columns
        CGroup allCols = new CGroup(fCols);


        // loop over the feature counts
        CGroup.Iterator jj = fFeatureSet.begin();
        // Each pass over fFeatureSet replaces bresult, so the returned array comes from the last
        // feature count. If fFeatureSet is empty, null is returned.
        while( jj.hasNext() ) {
            int numFeatures = jj.nextInd();

            IPredictorAlg classifier = fPredictorAlg.shallowClone(
                fTrnDataset,
                subtrainca
            );

            // In plain mode, one predictor is trained on all kept training rows and applied to
            // every test row, don't-care rows included.
            if( !changenumfeatures ) {
                classifier.setNumFeatures(numFeatures);
                classifier.buildPredictor( allRows, allCols, null );
                bresult = new CClusterData[numtestData];

                for (int t=0; t<numtestData; t++) {
                    bresult[t] = classifier.applyPredictor( fTrnDataset.getRow(testind[t]), fTrnDataset.getColLabels());
                    bresult[t].setDataID( testind[t] );
                }
            }
            else{
                float maxmargin = 0;
                int minerrorcnt = numtestData;
                int minposerrorcnt = 0;
                int minnegerrorcnt = 0;
                // Starts at numtestData. The weighted error is at most (ones+zeros)/2, which is
                // below that, so the first feature count with any labelled test row is always
                // accepted.
                float minweightederrcnt = numtestData;
                int numones = 0;
                int numzeros = 0;
                bresult = new CClusterData[numtestData];
                CClusterData[] tempbresult = new CClusterData[numtestData];
                float cmargin=0;

                for (int t=0;t<numtestData;t++) {
                    if (testBcamat[t][colInd]==1) numones++;
                    else if (testBcamat[t][colInd] == 0) numzeros++;
                }

                for(int t=0;t<=numtestData-1;t++) {
                    bresult[t]= new CClusterData();
                }

                // find how many features to use
                CGroup.Iterator kk = fFeatureSet.begin();
                while( kk.hasNext() ) {
                    int feat = kk.nextInd();

                    classifier.setNumFeatures(feat);
                    cmargin = 0;
                    int errorcnt = 0;
                    int poserrorcnt = 0;
                    int negerrorcnt = 0;
                    float weightederrcnt=0;

                    for (int u=0;u<numtestData;u++) {
                        if (testBcamat[u][colInd]!=-1) {
                            int k;
                            // Finds the test row's position among the kept training rows so that
                            // row can be left out. If the row is not there, k ends at
                            // numsubtrainData.
                            for (k=0; k<numsubtrainData; k++) {
                                if (subtrainind[k]==testind[u]) break;
                            }

                            CGroup xvalGroup = allRows.omit(k);
                            classifier.buildPredictor(xvalGroup,allCols,null);
                            tempbresult[u] = classifier.applyPredictor(fTrnDataset.getRow(testind[u]), fTrnDataset.getColLabels());
                            // Uses the same signed-confidence margin as buildCodeMatrix: it adds
                            // conf for a correct binary prediction and subtracts it for a wrong
                            // one.
                            cmargin += (2*testBcamat[u][colInd]-1)*(2*tempbresult[u].getClassID()-1)*tempbresult[u].getConf();
                            if (testBcamat[u][colInd] != tempbresult[u].getClassID()) {
                                errorcnt = errorcnt + 1;
                                if (testBcamat[u][colInd]==1) {
                                    poserrorcnt++;
                                }
                                else {
                                    negerrorcnt++;
                                }
                            }
                        }
                    }
                    // Each side's errors are weighted by the other side's size, so errors on the
                    // rarer label cost more. With 10 ones, 30 zeros, 2 positive and 3 negative
                    // errors: (2·30 + 3·10)/40 = 2.25. If no test row is labelled for this column,
                    // 0/0 gives NaN, the comparison below fails, and the results stay empty
                    // CClusterData objects.
                    weightederrcnt = (float)(poserrorcnt*numzeros + negerrorcnt*numones)/(float)(numones+numzeros);

                    if (weightederrcnt < minweightederrcnt) {
                        maxmargin = cmargin;
                            minerrorcnt = errorcnt;
                            minweightederrcnt = weightederrcnt;
                            minposerrorcnt = poserrorcnt;
                            minnegerrorcnt = negerrorcnt;

                            // Labelled rows copy the chosen leave-one-out prediction. Don't-care
                            // rows get class -1 with confidence 1.
                            for (int u=0;u<=numtestData-1;u++) {
                                if (testBcamat[u][colInd] != -1) {
                                    bresult[u].setDataID(testind[u]);
                                    bresult[u].setClassID(tempbresult[u].getClassID());
                                    bresult[u].setConf(tempbresult[u].getConf());
                                }
                                else {
                                    bresult[u].setDataID(testind[u]);
                                    bresult[u].setClassID(-1);
                                    bresult[u].setConf(1);
                                }
                            }
                    }
                }


                String s = "";
                s = s + "classifier " + colInd + ": ";
                int[] col = new int[fNumClasses];
                col = codemat.getCol(colInd);
                s = s + "( ";
                for (int t=0; t<=fNumClasses-1; t++) {
                    s = s + col[t] + " ";
                }
                s = s + ")";
                s = s + ", numfeatures=" + numFeatures;
                s = s + ", minerrorcnt=" + minerrorcnt;
                s = s + ", minposerrorcnt=" + minposerrorcnt;
                s = s + ", minnegerrorcnt=" + minnegerrorcnt;
                s = s + ", minweightederrcnt=" + minweightederrcnt;
                s = s + ", margin=" + maxmargin;
                System.out.println(s);
            }
        }

        return bresult;
    }


    //computes the total margin for one column of a code matrix given the corresponding predicted labels
    float computemargins(CCodeMatrix codematrix, CClassAssignments labelca, CClusterData[] predictca, int colInd) {
        // Sums signed confidences over the rows labelled in column colInd. Rows with -1 in that
        // column add nothing.
        int numData = labelca.getNumData();
        int codelength = codematrix.getNumCols();

        // On a length mismatch it prints a message and returns -1 instead of a sum.
        if( predictca.length != numData ) {
            System.out.println("Error: the number of data in label and predicted assignments should be the same.\n");
            return -1;
        }
        int[][] bcamat = multi_to_binary_assignments(codematrix, labelca);

        float cmargin = 0;
        for(int i=0;i<=numData-1;i++){
            if (bcamat[i][colInd] != -1 ) {
                // A prediction of 1 keeps its confidence and a prediction of 0 negates it. The
                // sign is then flipped again when the true binary label is 0.
                float conf = predictca[i].getConf() * (2*predictca[i].getClassID() - 1);
                cmargin += (2*bcamat[i][colInd] - 1)*conf;
            }
        }
        return cmargin;
    }

    //computes the total margins for each column of a code matrix for given predicted labels
    float[] computemargins(CCodeMatrix codematrix, CClassAssignments labelca, CClusterData[][] predictca) {
        int codelength = codematrix.getNumCols();
        float[] cmargins = new float[codelength];

        // Column i of the matrix is scored against predictca[i], so predictca needs one result
        // array per column, in column order.
        for (int i=0;i<=codelength-1; i++) {
            cmargins[i] = computemargins(codematrix, labelca, predictca[i], i);
        }
        return cmargins;
    }

    /**
     *
     * Applies the binary predictors for every column of aCodeMatrix to the
     *
     * current test rows.
     *
     * @param aRows Group of data to be classified.
     *
     * @return one array of CClusterData per column of aCodeMatrix.
     *
     */
    CClusterData[][] applyBinaryPredictor(CGroup aRows, CCodeMatrix aCodeMatrix, boolean changenumfeatures) throws EThreadStopped {
        int codeLen = aCodeMatrix.getNumCols();
        CClusterData[][] bresults = new CClusterData[codeLen][];

        CMJAUtil.debugPrintln( "CECCAlg::applyBinaryPredictor\n" );
        for (int i=0; i<codeLen; i++) {
            // Results are indexed [column][test row position]. applyCodeMatrix reads them in that
            // order.
            bresults[i] = applyBinaryPredictor( aRows, aCodeMatrix, i, changenumfeatures );
            CMJAUtil.debugPrint( "\tCodeVec[" + i + "]:" );
            for( int k=0; k<aCodeMatrix.getNumRows(); k++ ) {
                CMJAUtil.debugPrint( " " + Integer.toString( aCodeMatrix.getEntry( k, i ) ) );
            }
            CMJAUtil.debugPrintln(null);
            for( int k=0; k<bresults[i].length; k++ ) {
                CMJAUtil.debugPrintln( "\t" + bresults[i][k].toString() );
            }
        }

        return bresults;
    }

    /**
     *
     * Classifies the data in aRows using fCodeMatrix and stores the
     *
     * margin scores of each row in fMargins.
     *
     * @param aRows Group of data to be classified.
     *
     * @return Array of CClusterData in the iteration order of aRows.
     *
     */
    CClusterData[] applyCodeMatrix(CGroup aRows) throws EThreadStopped {
        CMJAUtil.debugPrintln("CECCAlg::applyCodeMatrix");

        int numData = aRows.getNumItems();
        // Must be set before applyBinaryPredictor runs, because that method predicts exactly these
        // rows.
        ftestRows = new CGroup(aRows); //setting ftestRows for later

        // Apply binary predictors for all columns...but don't change # features
        CClusterData[][] binpredca;
        // Passing false skips the per-column feature search. Each column is retrained on
        // ftrainRows, with the returned array taken from the last feature count in fFeatureSet.
        binpredca=applyBinaryPredictor(aRows, fCodeMatrix, false);

        // Create vector representation of code matrix for easy computation
        // with CClusterData vector.
        CCodeVector[] codewords;
        // One codeword per class, taken from fCodeMatrix's rows. The row count is fNumClasses.
        codewords= new CCodeVector[fNumClasses];
        for( int i=0; i<fNumClasses; i++ ) {
            codewords[i] = new CCodeVector(fCodeLength, fCodeMatrix.getRow(i) );
        }

        // Create vector representation of inferred class.
        //inferred class
        CCodeVector bresult = new CCodeVector(fCodeLength);

        // Initialize scoring array.
        CClusterData[] predca;
        predca = new CClusterData[numData];
        for( int i=0; i<numData; i++ ) predca[i] = new CClusterData();

        // Match CClusterData produced by classifiers to code matrix.
        int[] indMap = new int[numData];

        // indMap[i] holds the dataset row index of the i-th row in aRows. It is used to place that
        // row's scores in fMargins.
        int curInd = 0;
        CGroup.Iterator ii = aRows.begin();
        while( ii.hasNext() ) {
            int rowInd = ii.nextInd();
            indMap[curInd] = rowInd;
            curInd++;
        }

        float[] confvec = new float[fCodeLength];
        int j;

        // The same CCodeVector is reused for every row. Each of its entries is overwritten before
        // the row is scored.
        for (int i = 0;i<numData;i++) {
            for (j=0; j<fCodeLength; j++) {
                CClusterData acl = binpredca[j][i];
                bresult.setData( j, acl.getClassID() );
                confvec[j] = acl.getConf();
            }

            float[] marginScores = new float[fNumClasses];
            int[] marginInds = new int[fNumClasses];
            for (j=0; j<fNumClasses; j++){
                // use fCutoff for loss function
                marginScores[j]= bresult.Margin( codewords[j], confvec, fCutoff )/(float)fCodeLength;
                // Each class score is its codeword's Margin divided by fCodeLength. For example, a
                // raw margin of 2.4 with 4 columns scores 0.6.
                marginInds[j] = j;
            }

            System.out.println(" *** Assigning fMargins[" + indMap[i] + "]" );
            // Row indexes must be below fMargins.length, which the constructor sets to the
            // dataset's row count. This path does not grow the array.
            fMargins[indMap[i]] = marginScores;

            // Find best score, note that our best predca[] is stored last.
            CArrays.indexSort( marginInds, marginScores);
            // The last index after sorting is taken as the best class, and that class's score
            // becomes the confidence.
            int bestInd = marginInds[fNumClasses-1];
            predca[i].setClassID(bestInd);
            predca[i].setConf(marginScores[bestInd]);

            for (int k=0; k<fNumClasses; k++) {
                int classInd = marginInds[k];
                float tmpScore = marginScores[classInd];
            }
        }

        return predca;
    }

    //transform multiclass labels into binary labels using CCodeMatrix
    int[][] multi_to_binary_assignments(CCodeMatrix m, CClassAssignments ca){
        int numData = ca.getNumData();
        int codelength = m.getNumCols();
        int nummulticlass = m.getNumRows();

        // Each label is used as a row index into the code matrix, so every class ID must be in
        // 0..rows−1.
        int[] aarray = ca.getAssignmentArray();
        int[][] bcamat = new int[numData][codelength];

        int i,j;
        for(i=0;i<numData;i++){
            int label = aarray[i];
            // Each data row receives its class's full codeword. With an identity matrix for 3
            // classes, label 2 gives [0, 0, 1].
            int[] row = m.getRow(label);
            for(j=0;j<codelength;j++){
                bcamat[i][j]=row[j];
            }
        }

        return bcamat;
    }



    /**
     *  Intended to fill aCodeMatrix with blocks of aSubsetSize ones per row;
     *  currently it leaves aCodeMatrix unchanged.
     *  @param aCodeMatrix Array to be filled.
     *  @param aNumClasses number of rows in aCodeMatrix.
     *  @param aSubsetSize size of the "block" of 1's in each vector of aCodeMatrix.
     *  @param aRowInd Specifies the row of aCodeMatrix to be filled.
     *  @param aColInd Specifies the next column of aCodeMatrix to be filled.
     */

    public void fillBySubset( int[][] aCodeMatrix, int aNumClasses, int aSubsetSize, int aRowInd, int aColInd ) {
        if( aNumClasses == 2 ) {
            int num = 0;
        }
    }

    /**
     *  Recurses down to the last class and sets a single entry of aCodeMatrix to 1.
     *  @param aCodeMatrix Array to be filled.
     *  @param aNumClasses number of rows in aCodeMatrix.
     *  @param aRowInd maintained internally.  Specifies the row of aCodeMatrix to be filled.
     *  @param aColInd maintained internally.  Specifies the column of aCodeMatrix to be filled.
     */

    public void allPairsFull( int[][] aCodeMatrix, int aNumClasses, int aRowInd, int aColInd ) {
        // Trace for 3 classes starting at (0, 0): num = 1, which leads to (2 classes, row 1, col
        // 1); then num = 0, which leads to (1 class, row 2, col 1), and entry [2][1] is set to 1.
        if( aNumClasses == 1 ) {
            aCodeMatrix[aRowInd][aColInd]  =1;
        }
        else {
            // Recurse on aNumClasses-1, adding 1 to aRowInd
            // and (aNumClasses-1)*(aNumClasses-2)/2 to aColInd
            int num = (aNumClasses-1)*(aNumClasses-2)/2;
            allPairsFull( aCodeMatrix, aNumClasses-1, aRowInd+1, aColInd+num );
        }
    }

    /**
     *
     * Computes class assignment for aClassCandidates.  aClassCandidates should have
     *
     * one row for each column of fCodeMatrix.
     *
     * @param aClassCandidates  CClassAssignment for inferred class, one entry for
     *
     * each column of fCodeMatrix.
     *
     * @param aMargins filled with the margin score of each class.
     *
     * @param aConfVec filled with the signed confidences of the votes.
     *
     * @return computed class assignment.
     *
     */

    public CClusterData computeClass( CClusterData[] aClassCandidates, float[] aMargins, float[] aConfVec ) {
        CMJAUtil.debugPrintln("CECCAlg::computeClass", false);
        // Create vector representation of inferred class.

		CCodeVector bresult = new CCodeVector(fCodeLength);
		// Copied per column from the candidates, so aClassCandidates needs at least fCodeLength
		// entries.
		float[] confvec = new float[fCodeLength];

		int[] classData = bresult.getData();
		for( int j=0; j<fCodeLength; j++ ) {
		    bresult.setData(j, aClassCandidates[j].getClassID() );
		    confvec[j] = aClassCandidates[j].getConf();


		    // aConfVec is the caller's array and receives the per-column confidences.
		    // applyPredictor later stores it in fMargins.
		    aConfVec[j] = confvec[j];

			// negate the confidence of nonzero votes
			if( classData[j] != 0 ) aConfVec[j] = -aConfVec[j];
		}

		CMJAUtil.debugPrintln( "CECCAlg::computeClass\tcode assignments: " + CVector.toString(classData) );

		// Compute the margin of each codeword to the inferred class.
		float[] marginScores = aMargins;
		// marginScores is the caller's aMargins array, so the class scores are written straight
		// into it. Its length must not exceed fNumClasses, the size of marginInds.
		int[] marginInds = new int[fNumClasses];


        // Each class's codeword from fCodeMatrix is scored against the predicted code vector.
        // fCodeMatrix must therefore come from buildPredictor.
        for (int j=0; j<marginScores.length; j++){
            // use fCutoff to separate loss/confidence functions
            marginScores[j]= bresult.Margin( fCodeMatrix.getRowVec(j), confvec, fCutoff )/(float)fCodeLength;
            marginInds[j] = j;
        }

        // Find best score, note that our best predca[] is stored last.
        CArrays.indexSort( marginInds, marginScores);
        // As in applyCodeMatrix, the last sorted index is the winning class, and its score becomes
        // the result's confidence.
        int bestInd = marginInds[fNumClasses-1];

        CClusterData result = new CClusterData();
        result.setClassID( bestInd );
        result.setConf( marginScores[bestInd] );

        for (int k=0; k<fNumClasses; k++) {
            int classInd = marginInds[k];
            float tmpScore = marginScores[classInd];
        }

		return result;
	}


    /**
     * Selects the CXvalAlg fraction in buildPredictor: 1 gives 0.10, 2 gives 0.25, and any other
     * value gives 0.
     */
    int fXvalOption = 0;
    /**
     * Column indexes used by PredictorTableModel.getValueAt. Columns from kErrorCol + 1 onward
     * show per-code-column values from fMargins.
     */
    public static final int kDataIDCol = 0;
    public static final int kPredClassCol = 1;
    public static final int kConfCol = 2;
    public static final int kTrueClassCol = 3;
    public static final int kErrorCol = 4;
    public void setXvalOption( int i ) {
	fXvalOption = i;
    }

	public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aAuxDataset ) throws EThreadStopped{
        CMJAUtil.debugPrintln("CECCAlg::buildPredictor");
        // Progress restarts at 0 for each build.
        fPercentDone = 0;
        ftrainRows = null;
        // ftrainRows and fCols are set first because buildCodeMatrix reads both.
        ftrainRows=new CGroup(aRows);
        // A null column group means every column of the training dataset is used.
        if (aCols == null)
            fCols = new CGroup( fTrnDataset.getNumCols() );
        else
            fCols = new CGroup(aCols);

        int[][] codemat = null;
        int i,j;
        if( fMultiMethod == bOriginalMarkers ) {
            fCodeLength = fNumClasses;
            codemat = new int[fNumClasses][fCodeLength];
            buildcodemat = false;
            // Identity scheme: each column separates one class from the rest. For 3 classes:
            // [1,0,0], [0,1,0], [0,0,1].
            for(i=0; i<=fNumClasses-1; i++) {
                for (j=0; j<=fCodeLength-1; j++) codemat[i][j] = 0;
                codemat[i][i] = 1;
            }
        }
        else if( fMultiMethod == bInformativeMarkers ) {
            // One-versus-one scheme: one column per class pair, with n(n−1)/2 columns. For 3
            // classes the columns are (0 vs 1), (0 vs 2) and (1 vs 2). In each, the first class is
            // 1, the second is 0, and the class left out is -1 ("don't care").
            fCodeLength = fNumClasses*(fNumClasses-1)/2;
            codemat = new int[fNumClasses][fCodeLength];
            buildcodemat = false;
            for (i=0; i<=fNumClasses-1; i++) {
                for (j=0; j<=fCodeLength-1; j++) codemat[i][j] = -1;
            }

            int count = 0;
            for(i=0; i<=fNumClasses-2; i++) {
                for (j=i+1; j<=fNumClasses-1; j++) {
                    codemat[i][count]= 1;
                    codemat[j][count] = 0;
                    count++;
                }
            }
        }
        else if( fMultiMethod == bMissingBayes ) {
            // Even class counts get (n−1)(n−2)/2 columns. With 4 classes that is 3.
            if( CMath.isEven( fNumClasses ) )
                fCodeLength = (fNumClasses-1)*(fNumClasses-2)/2;

            else
                fCodeLength = fNumClasses*(fNumClasses-1)/2;

            codemat = new int[fNumClasses][fCodeLength];
            buildcodemat = false;

            // Only four classes are handled. Row 0 is all ones and rows 1–3 each have a single 1,
            // so the columns are [1,1,0,0], [1,0,1,0] and [1,0,0,1]. Column k pairs class 0 with
            // class k+1 against the other two.
            Assert.asssert( fNumClasses == 4 );
            Arrays.fill( codemat[0], 1 );
            codemat[1][0] = 1;
            codemat[2][1] = 1;
            codemat[3][2] = 1;
        }
        else { // default CODEMATRIX
            buildcodemat = true;
            // buildCodeMatrix reads ftrainRows and fCols, so both must be set before this call. In
            // this branch codemat is copied from the matrix that buildCodeMatrix builds.
            buildCodeMatrix( 25 );
            // Rows are copied from the searched matrix so that every branch continues from a plain
            // int array.
            codemat = new int[fNumClasses][];
            for (i=0; i<=fNumClasses-1; i++) codemat[i] = fCodeMatrix.getRow(i);
        }

        if( !buildcodemat )
            initCodeMatrix(codemat);

        // In every branch, fCodeMatrix is rebuilt from codemat here. fCodeStrs is then sized to
        // its column count.
        fCodeMatrix = new CCodeMatrix( codemat );
        fCodeStrs = new String[fCodeMatrix.getNumCols()];
        System.out.println(" *** Allocated fCodeStrs *** " + fCodeStrs.length);

        float kFold = 0;
        if( fXvalOption == 1 ) kFold = 0.10f;
	else if( fXvalOption == 2 ) kFold = 0.25f;
        // build error-correcting codes and train the binary predictors
        CCodeMatrix codeMatrix = new CCodeMatrix( codemat );
        // One slot per code column, filled by column index as the iterator goes.
        fOptimalResults = new IPredictorAlg[ codeMatrix.getNumCols() ];

        // The iterator yields one two-class assignment per column, derived from fTrnAssignments.
        // The column index and code string are read from it before next() is called.
        CCodeMatrix.Iterator ii = codeMatrix.begin( fTrnAssignments );
        int curInd = 0;
	int maxInd = codeMatrix.getNumCols() + 2;
        while( ii.hasNext() ) {
            int colInd = ii.getColInd();
            fCodeStrs[colInd] = ii.getCodeStr();
            CClassAssignments ca = ii.next();

            IPredictorAlg binPredAlg = fPredictorAlg.shallowClone( fTrnDataset, ca );
            // The training rows for this column are taken from aRows according to the column's
            // assignments.
            CGroup trnRows = codeMatrix.getSubset( aRows, ca );
            CMJAUtil.debugPrintln( "CECCAlg::buildPredictor\tclass map:" + ca.getClassStr() );
            CMJAUtil.debugPrintln( "CECCAlg::buildPredictor\taRows:" + aRows.toString() );
            CMJAUtil.debugPrintln( "CECCAlg::buildPredictor\ttrnRows:" + trnRows.toString() );

            // With this flag true, the feature count comes from a cross-validated loop over
            // fFeatureSet. The other branch uses a fixed 50 features.
            boolean selectByXval = true;
            IPredictorAlg pAlg = null;
	    CPredictionResults kpr = null;
            if( selectByXval ) {
		// fFeatureSet just used for CFeatureLoopAlg
                CXvalAlg xvalAlg = new CXvalAlg( binPredAlg, kFold, trnRows );
                xvalAlg.setName("binary_code[" + fCodeStrs[colInd] + "]");
                // Runs xvalAlg once for each feature count in fFeatureSet and keeps the best
                // result, which becomes the source of this column's predictor.
                CFeatureLoopAlg batchFsAlg = new CFeatureLoopAlg( fTrnDataset.getNumCols(), ca );
                batchFsAlg.setNumFeatures( fFeatureSet );
                batchFsAlg.setConfidence( 0 );
                batchFsAlg.setAlg( xvalAlg );
                batchFsAlg.setAddPredictors(false);
                // Runtime exceptions pass through unchanged. Checked ones are rethrown as
                // RuntimeException carrying only the message.
                try {
                    batchFsAlg.before();
                    batchFsAlg.doRun();
                    batchFsAlg.after();
                }
                catch( RuntimeException e ) {
                    throw e;
                }
                catch( Exception e ) {
                    throw new RuntimeException( e.getMessage() );
                }

                CMJAUtil.debugPrintln("CECCAlg::buildPredictor, training optimal predictor");
                kpr = batchFsAlg.getOptimalResults();

                // The chosen results are registered with the global object manager before their
                // predictor is retrained below.
                CGlobals.getObjectManager().add(kpr);
		pAlg = kpr.getPredictorAlg();
            }
            else {
                pAlg = binPredAlg;
                pAlg.setNumFeatures(50);
            }
	    // The chosen predictor is retrained on this column's training rows before it is stored.
	    pAlg.setRunMode( 0 );
            pAlg.setTrnRows(trnRows);
            try {
                pAlg.before();
                pAlg.doRun();
                pAlg.after();
            }
            catch( RuntimeException e ) {
                throw e;
            }
            catch( Exception e ) {
                throw new RuntimeException( e.getMessage() );
            }

            // Store the retrained optimal predictor.
            CMJAUtil.debugPrintln( "CECCAlg::buildPreditor\tassigning optimal predictor for index " + colInd );
            // Slots are filled by column index, so fOptimalResults lines up with fCodeMatrix's
            // columns.
            fOptimalResults[colInd] = pAlg;
	    curInd++;
	    // maxInd is the column count plus 2, so after the last column progress stands at
	    // cols/(cols+2), for example 3/5 = 0.6 with 3 columns. applyPredictor later sets 1.0.
	    fPercentDone = (double) curInd / maxInd;
	    notifyListeners(1);

	    // Do housekeeping, halt child thread if user has pushed "stop"
	    CThreads.checkRunState();
	    // checkRunState just before this is the point where a stop request ends the build through
	    // EThreadStopped.
	    Thread.yield();
        }
    }

    public CClusterData applyPredictor( float[] aDataVec, int[] aDataInds)throws EThreadStopped{
        // Callers need the overload that also takes a row index, which records margins for that
        // row.
        throw new UnsupportedOperationException(getClass() + " applyPredictor(float[] aDataVec, int[] aDataInds) not implemented");
    }

     public CClusterData[] applyPredictor(
          CDataset aTstDataset,
          CGroup aTstInds,
          String[] aLabels
      ) throws EThreadStopped
      {
          // Input column labels are mapped to column indexes once and reused for every row.
          int[] dataInds = createMap(aLabels);
          CClusterData[] tmpData = new CClusterData[aTstInds.getNumItems()];

          int curInd = 0;
          CGroup.Iterator ii = aTstInds.begin();
          while( ii.hasNext() ) {
              int i = ii.nextInd();
              // Results follow aTstInds' iteration order, and each one is tagged with its dataset
              // row index.
              tmpData[curInd] = applyPredictor( aTstDataset.getRow(i), dataInds, i );
              tmpData[curInd].setDataID( i );
              curInd++;
          }
          return tmpData;
      }

     public CClusterData applyPredictor(
     		float[] aDataVec,
     		int[] aDataInds,
     		int aRowInd
     ) throws EThreadStopped{
        CMJAUtil.debugPrintln("CECCAlg::applyPredictor(float[], int[], int)" + aRowInd );
     	float[] scores = new float[fNumClasses];
     	int fInd=0;
     	int cInd=0;

        Assert.asssert( aDataVec != null );
        CClusterData result = null;
        CClusterData[] cd = new CClusterData[ fOptimalResults.length ];
        // Each column's trained predictor votes on the row. fOptimalResults must be filled by
        // buildPredictor.
        for( int i=0; i<fOptimalResults.length; i++ ) {
            cd[i] = fOptimalResults[i].applyPredictor( aDataVec, aDataInds );
        }

        float[] marginScores = new float[fNumClasses];
        float[] confVec = new float[fCodeLength];

        // computeClass fills marginScores with the class scores and confVec with one confidence
        // per column.
        result = computeClass( cd, marginScores, confVec );

        // Grows fMargins so that row indexes beyond the training dataset fit. Copying leaves the
        // new slots null, and this object then no longer shares the array with its clones.
        if( aRowInd >= fMargins.length ) fMargins = Arrays.copyOf( fMargins, aRowInd + 1 );
        // Per-column confidences are stored here, not class scores. PredictorTableModel shows them
        // under the code-string columns.
        fMargins[aRowInd] = confVec;

        fPercentDone = 1.0;
        return result;
     }

    public CClusterData applyPredictor(
	    CDataset d,
	    int aRowInd,
	    CDataset aux
	    ) throws EThreadStopped {
	CMJAUtil.debugPrintln("CECCAlg::applyPredictor(CDataset, int, CDataset)");
	int[] grpInd= new int[1];
	grpInd[0] = aRowInd;
	CGroup aRows = new CGroup(grpInd);
	// applyCodeMatrix retrains the column predictors and reads row aRowInd from fTrnDataset. The
	// single-row group yields exactly one result.
	CClusterData[] predca = applyCodeMatrix(aRows);
	return predca[0];
    }


    public CClassAssignments applyPredictor(
	    CDataset d,
	    CGroup aRows,
	    CDataset aux
	    ) throws EThreadStopped {
	CMJAUtil.debugPrintln("CECCAlg::applyPredictor(CDataset, CGroup, CDataset)");
	CClusterData[] predca = applyCodeMatrix(aRows);
	// The result holds fNumClasses classes with one entry per predicted row. The loop pairs the
	// i-th prediction with the i-th row of aRows.
	CClassAssignments ca = new CClassAssignments(fNumClasses, 1, predca.length );

	// Copy the entries in the cluster data array to a class assignments
	// object.
	CGroup.Iterator ii = aRows.begin();
	int i=0;
	while( ii.hasNext() ) {
	    int rowInd = ii.nextInd();
	    ca.setClusterData(predca[i],rowInd);
	    i++;
	}
	return ca;
    }

    //***********************************************************
    //
    // CConfusionTableModel
    //
    //***********************************************************
    static class ConfusionTableModel extends AbstractTableModel
    {
	/**
	 * Can hold several results, but the table's size, names and cells are all taken from the first
	 * entry only.
	 */
	CPredictionResults[] fPr;
        CClassAssignments.CPerformanceSummary[] fPs;

	public ConfusionTableModel( CPredictionResults pr ) {
            fPr = new CPredictionResults[1];
            fPr[0] = pr;

            fPs = new CClassAssignments.CPerformanceSummary[1];
            fPs[0] = pr.getPerformanceSummary();
	}

        public ConfusionTableModel( CPredictionResults[] pr ) {
            fPr = pr;

            fPs = new CClassAssignments.CPerformanceSummary[ pr.length ];
            for( int i=0; i<fPr.length; i++ ) {
                fPs[i] = pr[i].getPerformanceSummary();
            }
        }

        /**
         * Column 0 holds the row labels, so column c names class c−1.
         */
        public String getColumnName( int col ) {
            if( col == 0 ) return "";
            return fPr[0].getTrue().getClassName(col-1);
        }

        public int getColumnCount() {
            return fPr[0].getNumClasses()+1;
        }


        public int getRowCount() {
            return fPr[0].getNumClasses();
        }

        /**
         * Column 0 shows the class name of the row. Other cells show that cell's error rate and,
         * in parentheses, its confusion count cut to an int.
         */
        public Object getValueAt( int row, int col ) {
            Object result = null;
            if( col == 0 )
                return getColumnName( row+1 );
            result =  fPs[0].getClassErrorRate( row, col-1 ) + " ("  + (int)fPs[0].getMatrix()[row][col-1]+ ")";
            return result;
        }
    }

    public AbstractTableModel createTableModel(
         CPredictionResults pr,
         float aThreshold
     )
     {
         Assert.asssert( pr != null );
         // This is the model PredictorTablePanel does not use. The confusion panels build their
         // own ConfusionTableModel.
         return new CECCAlg.PredictorTableModel( this, pr, aThreshold );
     }

     //*******************************************************************
     //
     // CPredictorTableModel
     //
     //*******************************************************************
     static class PredictorTableModel extends AbstractTableModel
     {
         CClassAssignments fPredResults;
         CClassAssignments fTrueResults;

         /**
          * Fixed headings for the first five columns, in the order of the k*Col constants.
          */
         String[] kColNames;
         String[] fRowNames;
         String[] fColNames;
         int fNumCols;
         float fThreshold;

         /**
          * Kept so getValueAt can read the algorithm's current fMargins, which includes rows
          * written after this model was made.
          */
         private final CECCAlg fAlg;

         public PredictorTableModel(CECCAlg aAlg,  CPredictionResults pr, float aThreshold) {
             this.fAlg = aAlg;
             fPredResults = null;
             fTrueResults = null;

	     kColNames = new String[] { "Datapoint", "Predicted Class", "Confidence", "True Class", "Error?" };
             fThreshold = aThreshold;

	     Assert.asssert( aAlg.fCodeStrs != null );
	     CMJAUtil.debugPrintln("CECCAlg::PredictorTableModel constructor" );
	     // buildPredictor must already have set fCodeStrs. The code-string names follow the five
	     // fixed headings.
	     fColNames = new String[ kColNames.length + aAlg.fCodeStrs.length ];
             System.arraycopy( kColNames, 0, fColNames, 0, kColNames.length );
             System.arraycopy( aAlg.fCodeStrs, 0, fColNames, kColNames.length, aAlg.fCodeStrs.length );

             fPredResults = pr.getPredicted();
             fTrueResults = pr.getTrue();

	     // Without a dataset, rows are labelled data_0, data_1, and so on.
	     if( pr.getDataset() == null ) {
		 fRowNames = new String[fPredResults.getNumData()];
		 for( int i=0; i<fRowNames.length; i++ ) {
		     fRowNames[i] = new String("data_");
		     fRowNames[i] = new StringBuffer().append(fRowNames[i]).append(Integer.toString( i ) ).toString();
		 }
	     }
	     else {
		 fRowNames = pr.getDataset().getRowLabels();
	     }

             // Without true classes, only the row name, predicted class and confidence columns are
             // counted. Otherwise the true-class and error columns are counted as well.
             if( fTrueResults == null )
                 fNumCols = 3;
             else
                 fNumCols = 5;
         }

         void setThreshold( float f ) {
             fThreshold = f;
         }

         public String getColumnName( int aCol ) {
             return fColNames[aCol];
         }

         public int getColumnCount() {
             return fNumCols;
         }

         public int getRowCount() {
             return fPredResults.getNumData();
         }

         public Object getValueAt( int aRow, int aCol ) {
             Object result = null;
             switch( aCol ) {
	     case kDataIDCol:
		 result = fRowNames[aRow];
		 break;
             case kPredClassCol:
                 result = new Integer( fPredResults.getClassID( aRow ) );
                 break;
             case kConfCol:
                 result = new Float( fPredResults.getConf( aRow ) );
                 break;
             case kTrueClassCol:
                 result = new Integer(fTrueResults.getClassID( aRow ) );
                 break;
             case kErrorCol:
                 // Rows whose confidence is below the threshold show " NC " whether or not they
                 // are right. Mismatches above it show " * ".
                 if( fPredResults.getConf( aRow ) < fThreshold ) {
                     return " NC ";
                 }
                 else {
                     if( fPredResults.getClassID( aRow ) != fTrueResults.getClassID(aRow) ) {
                         return " * ";
                     }
                     return new String( "   " );
                 }
             // Code-string columns read fMargins using the table row number directly as the
             // dataset row index.
             default:
		   Assert.asssert( fAlg.fMargins != null );
		   // Each out-of-range or null case prints a message and leaves result as null.
		   if( aRow >= fAlg.fMargins.length ) {
		       System.out.println("Row out of range: " + Integer.toString(aRow) + " " + Integer.toString(aCol));
               break;
		   }
		   else if( fAlg.fMargins[aRow] == null ) {
		       System.out.println("NULL fMargins: " + Integer.toString(aRow) + " " + Integer.toString(aCol));
                       break;
		   }
		   else if( aCol - kColNames.length >= fAlg.fMargins[aRow].length ) {
		       System.out.println("Col out of range: " + Integer.toString(aRow) + " " + Integer.toString(aCol));
                       break;
		   }
		   else
		       result = new Float( fAlg.fMargins[aRow][aCol-kColNames.length] );
             }
             return result;
         }
     }



    //***********************************************************
    //
    // CPredictorTablePanel
    //
    //***********************************************************
    static class PredictorTablePanel extends JPanel {
        /**
         * The table starts with BaseTable's own model, which the constructor replaces with a
         * ConfusionTableModel.
         */
        JTable pTable = new BaseTable(false);
  	JScrollPane scrollPane = new JScrollPane( pTable );

        public PredictorTablePanel(CPredictionResults pr){

	    // The "True" label runs vertically down the left side and "Predicted" sits above the
	    // table.
	    final JLabel true_label = CMJAUI.createLabel("True");
                  Font font = true_label.getFont();
                  // A bold copy of the label's font, shared by both labels.
                  font = new Font( font.getName(),
				  Font.BOLD,
				  font.getSize() );
                  true_label.setFont(font);

            true_label.setUI( new VerticalLabelUI() );

	    JLabel pred_label = CMJAUI.createLabel("Predicted");
            pred_label.setFont(font);

            setLayout( new GridBagLayout() );
            // Grid layout: "Predicted" at column 1, row 0; "True" at column 0, row 1; the table at
            // column 1, row 1. Only the table takes extra space in both directions.
            add( pred_label, new GBCWrapper(
        	  1, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
        	  new Insets( 0, 0, 0, 0 ), 0, 0 ) );
add( true_label, new GBCWrapper(
        	  0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        	  new Insets( 0, 0, 0, 0 ), 0, 0 ) );


            add( scrollPane, new GBCWrapper( 1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        	  new Insets( 0, 0, 0, 0 ), 0, 0 ) );


            pTable.setModel(new ConfusionTableModel(pr));
        }

      public ConfusionTableModel getConfusionMatrix(){
          // The cast holds as long as only the constructor and setResults set the model.
          return (ConfusionTableModel )pTable.getModel();
      }

        /**
         * Replaces the whole model and then sizes the columns to the new contents.
         */
        public void setResults( CPredictionResults[] pr ) {
            pTable.setModel(new ConfusionTableModel(pr));
            CMJAUtil.sizeColumns( pTable );
        }
  }

    //***********************************************************
    //
    // ConfusionPanel
    //
    //***********************************************************
    static class ConfusionPanel extends JPanel {
        public ConfusionPanel() {

        }
    }

    static class ConfusionFrame extends JFrame
    {
      //******************************************************
      //
      // instance vars
      //
      //******************************************************
      private final PredictorTablePanel predictor_tablemodel;

      //******************************************************
      //
      // ctor
      //
      //******************************************************
      ConfusionFrame(CPredictionResults pr) {
          super();
          Container cp = getContentPane();

          setTitle( "Confusion Matrix" );
          setResizable( true );

          cp.setLayout( new GridBagLayout() );

          int row = 0;
          // The table panel fills the frame's only grid cell. pack() then sizes the frame to it.
          predictor_tablemodel = new PredictorTablePanel(pr);
          cp.add( predictor_tablemodel,
    		  new GBCWrapper( 0, row++, 1, 1, 1, 1,
    				  GridBagConstraints.NORTH,
    				  GridBagConstraints.BOTH,
    				  new Insets( 0, 0, 0, 0 ), 0, 0 ) );
          pack();
      }

      public ConfusionTableModel getConfusionMatrix(){
          return  predictor_tablemodel.getConfusionMatrix();
      }

    }



    //*******************************************************************************
    //
    // IAlgListener implementation
    //
    //*******************************************************************************
     public void algIterated(CListenerParams aParams) {

         Object theAlg = aParams.getObject();

         if( theAlg instanceof IPredictorAlg ) {
         }
         // Every iteration event is passed on to this algorithm's listeners as code 1, whatever
         // kind of object sent it.
         notifyListeners( 1 );
     }

     public void algBegin(CListenerParams aAlg) {
     }

     public void algAborted(CListenerParams aParams) {
     }

     public void algEnd(CListenerParams aAlg) {
     }

     public void stateChanged(CListenerParams p) {
     }

    //*******************************************************************************
    //
    // End IAlgListener implementation
    //
    //*******************************************************************************



}
