/*
 * Loads a dataset and a class assignment file from fixed relative paths, then filters the dataset.
 * It then runs leave-one-out cross-validation of a CECCAlg predictor, printing the true class,
 * predicted class and confidence for each held-out row, then the error total. The binary method,
 * the multiclass method and the feature count come from three integer command-line arguments and
 * are kept in static fields. The filtered dataset and the class assignments are handed to both the
 * SNR feature selector and the predictor, so filtering must happen before either is built.
 */
package com.torranex.genecluster;

import java.io.FileNotFoundException;

public class CMMRTest {
	static int fBinaryMethod;
	static int fMultiMethod;
	static int fNumFeatures;

	
	
	public CMMRTest(String[] args) throws FileNotFoundException, EThreadStopped {
		
   		IRunnableAlg fileAlg = null;
   		IRunnableAlg classFileAlg = null;

   		// args must hold at least three integer strings, or parseInt or the array access throws
   		// before any file is read.
   		fBinaryMethod = Integer.parseInt(args[0]);
		fMultiMethod = Integer.parseInt(args[1]);
		fNumFeatures = Integer.parseInt(args[2]);
		
		String fileName = "../../data/GCM7/GCM_7_6800.res";
		String classFileName = "../../data/GCM7/GCM_7_6800_2.cls";
		
		System.out.println(fileName);
		fileAlg = new CWicgrFile(fileName);
		fileAlg.run();

		// The reader object itself serves as the dataset, so the cast throws ClassCastException if
		// CWicgrFile is not a CDataset.
		CDataset fDataset = (CDataset) fileAlg;
        
        System.out.println(fDataset.getInfo());

		// filter params
		CFilterParams fp = new CFilterParams();
		String[] paramStrs;
		paramStrs = new String[2];
		paramStrs[0] = "20";
		paramStrs[1] = "16000";
        // Filters are registered in the order threshold, exclude, transpose, each with its
        // parameters given as strings.
        fp.addFilter( CFilterParams.kThreshold, paramStrs );
		paramStrs = new String[4];
		paramStrs[0] = "15";
		paramStrs[1] = "100";
		paramStrs[2] = "0";
		paramStrs[3] = "0";
        fp.addFilter( CFilterParams.kExclude, paramStrs );
		paramStrs = new String[0];
		fp.addFilter( CFilterParams.kTranspose, paramStrs );

        System.out.println(classFileName);
		classFileAlg = new CClassAssignmentsFile(classFileName);
		classFileAlg.run();
		
		// Every later step uses newDataset, so row and column counts refer to the filtered data,
		// not fDataset.
		CDataset newDataset = fDataset.Filter(fp);
        System.out.println(newDataset.getInfo());

        CFeatureLoopAlg batchFsAlg = new CFeatureLoopAlg( 
        		newDataset.getNumCols(), 
        		(CClassAssignments) classFileAlg);
		
        batchFsAlg.setNumFeatures(5);
        batchFsAlg.setConfidence( (float) 0);
        
        CSNRFeatureSelectorAlg fsAlg = new CSNRFeatureSelectorAlg(newDataset, (CClassAssignments) classFileAlg);

        IPredictorAlg predAlg = null;
		predAlg = new CECCAlg(
				newDataset, 
				(CClassAssignments) classFileAlg, 
				0, 
				14, 
				fBinaryMethod,
				fMultiMethod
			);
		predAlg.setName("CMMRTest");
		predAlg.setNumFeatures(fNumFeatures);
		predAlg.setFeatureSelectorAlg(fsAlg);

		// Only values 0 and 1 print a label; any other method number prints nothing here.
		if(fBinaryMethod == 0) {System.out.print("Weighted voting, ");}
		else if(fBinaryMethod == 1) {System.out.println("KNN, 5 neighbors, 1/k weighting, ");}

		if(fMultiMethod == 0) {System.out.print("one-vs-all, ");}
		else if(fMultiMethod == 1) {System.out.print("all-pairs, ");}

		System.out.print(fNumFeatures + " features.\n\n");
				
		CGroup allRows = new CGroup(newDataset.getNumRows());
		CGroup allCols = new CGroup(newDataset.getNumCols());
		
		String s3;
		int numerror=0;
		// leave-one-out cross validation over all rows
		for(int i=0; i<=allRows.getNumItems()-1; i++){
			CGroup xvalGroup = allRows.omit(i);
			s3 = "Number of items = ";

			predAlg.buildPredictor(xvalGroup, allCols, null);
			CClusterData cl = predAlg.applyPredictor(newDataset.getRow(i), newDataset.getColLabels());
			CClassAssignments tp = new CClassAssignments((CClassAssignments) classFileAlg);
			s3 = "class["+i+"]="+tp.getClassID(i)+
			" pred["+i+"]="+cl.getClassID()+" conf["+i+"]="+cl.getConf();
			System.out.println(s3);
			// An error is a mismatch between the file's class ID and the predicted ID; three
			// mismatches print "3 errors.".
			if(tp.getClassID(i)!=cl.getClassID()){numerror++;}
		}
		s3 = "" + numerror + " errors.";
		System.out.println(s3);
		
		System.out.println("Done with processing");
		
	}

}
