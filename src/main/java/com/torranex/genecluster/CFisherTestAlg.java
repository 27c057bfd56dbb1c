/*
 * Computes a Fisher exact test p-value for a contingency table of counts. Every constructor ends
 * in auxInit, which stores the row sums, the column sums and a row-major int copy of the cells.
 * doRun picks a path from the table's shape. A 2x2 table goes to doRun2, which sums the exact
 * probabilities and writes fPValue; another 4-cell table gets 1.0; other shapes either throw or
 * run doRunGeneral's random walk over tables with the same margins. fPValue stays -1.0 until a
 * path sets it.
 */
package com.torranex.genecluster;

import java.io.Serializable;
import java.util.Arrays;

public class CFisherTestAlg extends CRunnableAlgImp implements Serializable
{
	/**
	 * Passed as the flag to the debugPrintln calls that take one.
	 */
	static boolean kDebug = false;
	
	/**
	 * fRowMargins[i] and fColMargins[j] are the sums of row i and column j.
	 */
	int[] fRowMargins;
	int[] fColMargins;
	/**
	 * Cell (i,j) is stored at index i*numCols+j.
	 */
	int[] fRefCellCounts;
	/**
	 * Number of steps in doRunGeneral's walk; the constructors that don't take it pass -1, so the
	 * walk takes no steps.
	 */
	int fNumPerms;
	double fPValue=-1.0;
	/**
	 * Set only when doRun rejects the table's shape; read through getMessage.
	 */
	private String error_message = "";


	/**
	 * The column count comes from row 0, so all rows are taken to have that length. Each float
	 * count is truncated by the int cast (2.9 becomes 2) before it is added to its row sum and
	 * column sum.
	 */
	void auxInit(float[][] aCellCounts, int aNumPerms)
	{
		fNumPerms = aNumPerms;
		
		// Guards the read of aCellCounts[0] just below.
		Assert.asssert(aCellCounts.length>0);
		int numCols = aCellCounts[0].length;
		int numRows = aCellCounts.length;
		
		fRowMargins = new int[numRows];
		fColMargins = new int[numCols];
		fRefCellCounts = new int[numRows*numCols];
		
		int curInd = 0;
		for (int i=0;i<numRows;i++)
		{
			for (int j=0;j<numCols;j++)
			{
				fRowMargins[i] += (int)aCellCounts[i][j];
				fColMargins[j] += (int)aCellCounts[i][j];
				fRefCellCounts[curInd] = (int)aCellCounts[i][j];
				curInd++;
			}
		}
		CMJAUtil.debugPrintln("Row Margins: \n\t"+
									CVector.toString(fRowMargins)+
									"\nCol Margins:\n\t"+
									CVector.toString(fColMargins),kDebug);
		
		CMJAUtil.debugPrintln("Cell Counts:\n\t"+
									CVector.toString(fRefCellCounts),kDebug);
	}
	
	CFisherTestAlg(int[] aCellCounts)
	{	this(aCellCounts, 2);}

	CFisherTestAlg(int[] aCellCounts, int aNumRows)
	{	this(aCellCounts, aNumRows, -1);}

	/**
	 * Rebuilds a table row by row from the flat array, so {6,2,3,7} with two rows gives {6,2} and
	 * {3,7}. numCols uses integer division, so with 2 rows and 5 cells numCols is 2 and the fifth
	 * cell is dropped.
	 */
	CFisherTestAlg(int[] aCellCounts, int aNumRows, int aNumPerms)
	{
		int numCols = aCellCounts.length/aNumRows;
		int curInd=0;
		float[][] theTable = new float[aNumRows][numCols];
		for (int i=0;i<aNumRows;i++)
		{
			for (int j=0;j<numCols;j++)
			{
				theTable[i][j] = aCellCounts[curInd];
				curInd++;
			}
		}

		auxInit(theTable, aNumPerms);
	}
	
	CFisherTestAlg(float[][] aCellCounts, int aNumPerms)
	{	auxInit(aCellCounts, aNumPerms); }

	/**
	 * Tests the matrix held by the performance summary of the prediction results.
	 */
	CFisherTestAlg(CPredictionResults aPr, int aNumPerms)
	{
		float[][] cellCounts = aPr.getPerformanceSummary().getMatrix();
		auxInit(cellCounts, aNumPerms);
	}
	
	public double getPValue()
	{	return fPValue; }
	
	public String getMessage()
	{	return error_message; }

	/**
	 * Sorts aRndCellCounts in place, so the caller's array is reordered. Each cell's difference
	 * from the reference picks the score it adds to, and the result is true when rndScore exceeds
	 * refScore.
	 */
	boolean lessLikely(int[] aRndCellCounts, int[] aRefCellCounts)
	{
		double refScore=0.0, rndScore=0.0;
		Arrays.sort(aRndCellCounts);
		for (int i=0;i<aRefCellCounts.length;i++)
		{
			int numFactors = aRndCellCounts[i]-aRefCellCounts[i];
			if (numFactors>0)
				rndScore += CMath.factorial(aRndCellCounts[i],numFactors);
			else
				refScore += CMath.factorial(aRefCellCounts[i],-numFactors);

		}
		boolean isLessLikely = (rndScore>refScore);
		CMJAUtil.debugPrintln("Rnd Counts: "+isLessLikely+
								" rndScore: "+rndScore+" refScore: "+refScore+"\t"+
								CVector.toString(aRndCellCounts));
		return (rndScore>refScore);
	}
	
	/**
	 * A flat index's row is index/aNumCols; in a 2x3 table, indices 3 and 5 are both in row 1.
	 */
	boolean sameRow(int i1, int i2, int aNumRows, int aNumCols)
	{
		return i1/aNumCols == i2/aNumCols;
	}
	
	boolean sameCol(int i1, int i2, int aNumRows, int aNumCols)
	{
		return i1%aNumRows == i2%aNumRows;
	}
	
	int lowerLeft(int i1, int i2, int aNumRows, int aNumCols)
	{
		// Putting the smaller index first makes the result the same for either argument order.
		if (i1>i2)
		{
			int iTmp=i1;
			i1=i2;
			i2=iTmp;
		}
		int r1 = i1/aNumCols;
		int c1 = i1%aNumRows;
		int r2 = i2/aNumCols;
		int c2 = i2%aNumRows;
		
		return r2*aNumCols+c1;
	}
	
	int upperRight(int i1, int i2, int aNumRows, int aNumCols)
	{
		if (i1>i2)
		{
			int iTmp=i1;
			i1=i2;
			i2=iTmp;
		}
		int r1 = i1/aNumCols;
		int c1 = i1%aNumRows;
		int r2 = i2/aNumCols;
		int c2 = i2%aNumRows;
		
		return r1*aNumCols+c2;
	}	
	
	// log probability of the table given its row and column margins
	double logProbTable(int[] aCellCounts, int[] aRowMargins, int[] aColMargins)
	{
		double logPtable=0.0;
		
		// Adds log(r!) for each row sum as a sum of log j from 2 upward; starting at 2 skips log 1
		// = 0, so a sum of 0 or 1 adds nothing.
		for (int i=0;i<aRowMargins.length;i++)
			for (int j=2;j<=aRowMargins[i];j++)
				logPtable += Math.log(j);
		
		for (int i=0;i<aColMargins.length;i++)
			for (int j=2;j<=aColMargins[i];j++)
				logPtable += Math.log(j);
		
		// sum ends as the table total N. With log n! taken off for each cell and log N! taken off
		// below, the result is log(product of margin factorials / (product of cell factorials *
		// N!)).
		int sum =0;
		for (int i=0;i<aCellCounts.length;i++)
		{
			sum += aCellCounts[i];
			for (int j=2;j<=aCellCounts[i];j++)
				logPtable -= Math.log(j);
		}

		for (int i=2;i<=sum;i++)
			logPtable -= Math.log(i);
			
		return logPtable;
	}
	
	
	
	void doRun2Random() throws EThreadStopped
	{
	}
	
	void doRun2() throws EThreadStopped
	{
		double pVal=0.0;

		double logPref = logProbTable(fRefCellCounts, fRowMargins, fColMargins);

		// Moving one unit from cells 0 and 3 to cells 1 and 2, or back, keeps every margin.
		// theMaxDec is how far cells 0 and 3 can fall before one reaches zero, and theMaxInc is
		// how far cells 1 and 2 can fall. For {6,2,3,7} these are 6 and 2.
		int theMaxDec = Math.max(0,Math.min(fRefCellCounts[0], fRefCellCounts[3]));
		int theMaxInc = Math.min(fRefCellCounts[1], fRefCellCounts[2]);
		
		int[] rndCellCounts = new int[fRefCellCounts.length];
		
		// Starts at the table with the smallest possible cell 0; for {6,2,3,7} that is {0,8,9,1}.
		rndCellCounts[0] = fRefCellCounts[0]-theMaxDec;
		rndCellCounts[1] = fRefCellCounts[1]+theMaxDec;
		rndCellCounts[2] = fRefCellCounts[2]+theMaxDec;
		rndCellCounts[3] = fRefCellCounts[3]-theMaxDec;
		
		double logPnew = logProbTable(rndCellCounts, fRowMargins, fColMargins);
		// logPold holds the previous table's log probability, so each step is an incremental
		// update rather than a full logProbTable call.
		double logPold = logPnew;
		
		double totProb=0.0;
		
		do
		{
			CMJAUtil.debugPrintln("Vector: "+CVector.toString(rndCellCounts)+
									" logProb: "+logPnew+
									" prob: "+(Math.exp(logPnew)),kDebug);

			totProb += Math.exp(logPnew);
			double diff = logPref-logPnew;
			// Two-sided: a table counts when it is no more likely than the observed one. The walk
			// passes through the observed table itself, and the tolerance lets it count even
			// though its value was reached by incremental updates.
			if (diff>-1e-8) // tolerance for rounding errors
				pVal += Math.exp(logPnew);
			
			rndCellCounts[0]++;
			rndCellCounts[1]--;
			rndCellCounts[2]--;
			rndCellCounts[3]++;
			
			// The new cells 1 and 2 plus one are the old ones, so P_new = P_old * b_old * c_old /
			// (a_new * d_new). For example, {0,8,9,1} to {1,7,8,2} multiplies the probability by
			// 8*9/(1*2) = 36.
			logPnew = logPold + 
							Math.log(rndCellCounts[1]+1)+
							Math.log(rndCellCounts[2]+1)-
							Math.log(rndCellCounts[0])-
							Math.log(rndCellCounts[3]);
			logPold = logPnew;
		}
		while(rndCellCounts[0]<=fRefCellCounts[0]+theMaxInc);

		// fPValue gets the summed probability of the tables no more likely than the observed one.
		fPValue = pVal;
		CMJAUtil.debugPrintln("CFisherTestAlg::pVal "+pVal+" theMin: "+theMaxDec+
												" theMax: "+theMaxInc,kDebug);
		pVal /= totProb;
		CMJAUtil.debugPrintln("CFisherTestAlg::pVal "+pVal+" totProb: "+totProb+
												" logPref: "+logPref,kDebug);
	}
	
	void doRunGeneral() throws EThreadStopped
	{
		// Random walk over tables with the same margins:
		// Pick 2 random non-empty cells that are not in the same row or column.
		// Decrement them, increment the two cells at the other corners of
		// the rectangle they span, and update the log probability.
		// Notify listeners and yield after each step.
		
		int[] inds = CVector.seq(fRefCellCounts.length);
		int numDegrees = (fRowMargins.length-1)*(fColMargins.length-1);

		int[] rndCellCounts = new int[fRefCellCounts.length];
		System.arraycopy(fRefCellCounts, 0, rndCellCounts, 0,fRefCellCounts.length);
		double logPref = logProbTable(fRefCellCounts, fRowMargins, fColMargins);
		double logPold = logPref;	
		
		// now run the permutation test
		for (int n=0;n<fNumPerms;n++)
		{
			// Each pick is swapped to the tail and numEligible shrinks, so a cell is drawn at most
			// once per step. inds keeps its shuffled order from one step to the next.
			int numEligible = fRefCellCounts.length;
			int ind1=-1, ind2=-1;
			int rndInd=-1;

			CMJAUtil.debugPrintln("inds0: "+CVector.toString(inds),kDebug);
			do
			{
				rndInd = CMath.getRandomInt(0,numEligible);
				ind1 = inds[rndInd]; numEligible--;inds[rndInd]=inds[numEligible];inds[numEligible]=ind1;
				CMJAUtil.debugPrintln("inds1: "+CVector.toString(inds),kDebug);
			}
			while (rndCellCounts[ind1]==0);
				
			do
			{
				rndInd = CMath.getRandomInt(0,numEligible); numEligible--;
				ind2 = inds[rndInd]; inds[rndInd]=inds[numEligible];inds[numEligible]=ind2;
				CMJAUtil.debugPrintln("inds2: "+CVector.toString(inds),kDebug);
			}
			while ((rndCellCounts[ind2]==0)
					||
					(sameRow(ind1, ind2, fRowMargins.length, fColMargins.length))
					||
					(sameCol(ind1, ind2, fRowMargins.length, fColMargins.length)));

			// Both cells were chosen non-empty, so these decrements stay at zero or above.
			rndCellCounts[ind1]--;
			rndCellCounts[ind2]--;
			
			int ind3 = lowerLeft(ind1, ind2, fRowMargins.length, fColMargins.length);
			int ind4 = upperRight(ind1, ind2, fRowMargins.length, fColMargins.length);
			
			rndCellCounts[ind3]++;
			rndCellCounts[ind4]++;

			// The same ratio update as in doRun2: ind1 and ind2 each lost one and ind3 and ind4
			// each gained one.
			double logPnew = logPold + 
							Math.log(rndCellCounts[ind1]+1)+
							Math.log(rndCellCounts[ind2]+1)-
							Math.log(rndCellCounts[ind3])-
							Math.log(rndCellCounts[ind4]);
		
			CMJAUtil.debugPrintln(CVector.toString(rndCellCounts)+
									" pNew: "+logPnew);
			logPold = logPnew;

			// Reports one finished step to the listeners, once per walk step.
			this.notifyListeners(1);
			CThreads.checkRunState();
			Thread.yield();
		}		
	}


	public void doRun() throws Exception
	{
		// A 2x2 table runs the exact test. A 1x4 or 4x1 table has only one arrangement for its
		// margins, so its p-value is 1. Other sizes run the random walk only when CGlobals.DEBUG is set.
		if ( fRowMargins.length == 2 && fColMargins.length == 2)
			doRun2();
		else if ( fRefCellCounts.length == 4)
			fPValue = 1.0;
		else if ( !CGlobals.DEBUG ) {
			// Set before throwing so that getMessage can report the rejection after the run stops.
			error_message = "Warning: not a 2x2 matrix";
			throw new EThreadStopped( "Fisher test can only handle a matrix of 2x2 or 4 cells\n"+
                            "Currently the matrix has " + fRefCellCounts.length + " cells");
		}
		else
			doRunGeneral();
	}
	
	/**
	 * Builds a 2x2 table from four row-major counts and calls doRun2 directly, not doRun. It then
	 * reports whether the p-value is within 0.001 of the expected value.
	 */
	static void auxTest(int[] aTstCounts, double aTrueValue, int aTstNum)
								throws EThreadStopped
	{
		double delta = 0.001;
		CFisherTestAlg theAlg = new CFisherTestAlg(aTstCounts,2);
		theAlg.doRun2();
		CMJAUtil.reportVerbose("Test Case: "+CVector.toString(aTstCounts));
		CMJAUtil.report(
			CMath.equalDelta(	theAlg.getPValue()	, 
								aTrueValue				, 
								delta)	,
			"CFisherTestAlg Test "+aTstNum);
	}
	
	/**
	 * {10,0,10,0} has a zero column, so only one table fits its margins and p is 1. In {4,4,4,4}
	 * the observed table is the most likely, so every table counts and p is 1.
	 */
	public static void test()	throws EThreadStopped
	{
		
		int[] tstCounts = { 10, 0, 10, 0 };
		auxTest(tstCounts, 1.0, 1);

		int[] tstCounts1 = { 4, 4, 4, 4 };
		auxTest(tstCounts1, 1.0, 2);
		
		int[] tstCounts2 = { 6, 2, 3, 7 };
		auxTest(tstCounts2, 0.1534, 3);

		int[] tstCounts3 = { 6, 2, 3, 3 };
		auxTest(tstCounts3, 0.5804, 4);
		
	}



	
}
