/*
 * Groups vector functors that each implement IVectorFunctor. apply(v) returns a new transformed
 * vector. apply(v, inds) builds a vector by picking entries of v through an index map, where a
 * negative index gives NaN. applyInPlace overwrites v. CMap only copies or picks, CLog10 takes
 * logarithms, CLog10NormColumns also shifts and scales each output position, and CRatio divides
 * pairs of entries. The private constructor keeps the holder class from being instantiated.
 */
package com.torranex.genecluster;

import com.torranex.util.IVectorFunctor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class CFunctors
{
	
	private CFunctors()
	{}
	
	static class CMap implements IVectorFunctor, Serializable
	{
	
		public CMap()
		{}
	
		/**
		 * Entry i takes v1[aInds[i]]; a negative index marks an absent value. For example, v1
		 * {1,2,3} with inds {2,-1} gives {3, NaN}.
		 */
		public float[] apply(	float[] v1			,
							    int[] aInds)
		{
			float[] newVec = new float[aInds.length];
			
			for (int i=0;i<aInds.length;i++)
			{
				int j=aInds[i];
				if (j>=0)
					newVec[i] = v1[j];
				else
					newVec[i] = Float.NaN;
			}
			return newVec;
		}
	
		public float[] apply(float[] v1)
		{
			float[] newVec = new float[v1.length];
			System.arraycopy(v1, 0, newVec, 0, v1.length);
			return newVec;
		}
	
		/**
		 * Identity: the same array comes back with no change.
		 */
		public float[] applyInPlace(float[] v1)
		{
			return v1;
		}
	}

	static class CLog10 implements IVectorFunctor, Serializable
	{
	
		public CLog10()
		{}
	
		public float[] apply(	float[] v1)
		{
			float[] newVec = new float[v1.length];
			for (int i=0;i<v1.length;i++)
			{
				// Math.log gives -Infinity for zero and NaN for a negative value, and these pass
				// into the result.
				newVec[i] = (float)(Math.log(v1[i])/CMath.kLn10);
			}
			return newVec;
		}

		
		public float[] apply(	float[] v1			,
							    int[] aInds)
		{
			float[] newVec = new float[aInds.length];
			for (int i=0;i<aInds.length;i++)
			{
				int j=aInds[i];
				if (j>=0)
					newVec[i] = (float)(Math.log(v1[j])/CMath.kLn10);
				else
					newVec[i] = Float.NaN;
			}
	
			return newVec;
		}


		public float[] applyInPlace(float[] v1)
		{
			for (int i=0;i<v1.length;i++)
				v1[i] = (float)(Math.log(v1[i])/CMath.kLn10);
			
			return v1;
		}
	}
	
	
	
	
	static class CLog10NormColumns implements IVectorFunctor, Serializable
	{
		/**
		 * Output position i subtracts fOffsets[i] from the log and multiplies the difference by
		 * fScales[i]; both arrays are held by reference, not copied.
		 */
		float[] fOffsets;
		float[] fScales;
	
		public CLog10NormColumns(	float[] aOffsets	,
									float[] aScales)
		{
			fOffsets = aOffsets;
			fScales = aScales;
		}
	
		/**
		 * Position i of v1 uses offset and scale i, so both arrays must be at least as long as v1.
		 */
		public float[] apply(	float[] v1)
		{
			float[] newVec = new float[v1.length];
			for (int i=0;i<v1.length;i++)
				newVec[i] = (float)(fScales[i]*
								((Math.log(v1[i])/CMath.kLn10)-fOffsets[i]));
			
			return newVec;
		}

		
		public float[] apply(	float[] v1			,
							    int[] aInds)
		{
			// Offsets and scales belong to output positions, not source indices, hence the length
			// checks against aInds.
			Assert.asssert(fOffsets.length==aInds.length);
			Assert.asssert(fScales.length==aInds.length);

			float[] newVec = new float[aInds.length];
			for (int i=0;i<aInds.length;i++)
			{
				int j=aInds[i];
				if (j>=0)
					newVec[i] = (float)(fScales[i] * 
										((Math.log(v1[j])/CMath.kLn10)-fOffsets[i]));
				else
					newVec[i] = Float.NaN;
			}

			return newVec;
		}

		public float[] applyInPlace(float[] v1)
		{
			for (int i=0;i<v1.length;i++)
				v1[i] = (float)(fScales[i]*
								((Math.log(v1[i])/CMath.kLn10)-fOffsets[i]));

			return v1;
		}
	}
	

	/**
	 * Has two modes. The label constructor fills fNums and fDens for apply(v1, labels). The index
	 * constructor fills fInds for the other apply and applyInPlace. The fields of the unused mode
	 * stay null.
	 */
	static class CRatio implements IVectorFunctor, Serializable
	{
		int[] fInds;
		String[] fNums;
		String[] fDens;
		
		/**
		 * Each label is split at its first tab, so "A\tB" means A divided by B. A label with no
		 * tab makes indexOf return -1, and substring(0,-1) then throws
		 * StringIndexOutOfBoundsException.
		 */
		public CRatio(String[] aLabels)
		{
			fNums = new String[aLabels.length];
			fDens = new String[aLabels.length];
			
			for (int i=0;i<aLabels.length;i++)
			{
				int ind = aLabels[i].indexOf('\t');
				fNums[i] = aLabels[i].substring(0,ind);
				fDens[i] = aLabels[i].substring(ind+1);
			}
		}
	
		/**
		 * fInds holds pairs: fInds[2i] is the numerator position and fInds[2i+1] the denominator
		 * position.
		 */
		public CRatio(int[] aInds)
		{	fInds=aInds;}
	
		public float[] apply(float[] v1)
		{	return null;}

		public float[] apply(	float[] v1, 
								String[] aLabels)
		{
			
			// Maps each label to its position so that numerator and denominator names resolve to
			// indices into v1; with duplicate labels the last position wins.
			HashMap hMap = new HashMap(aLabels.length);
			for (int i=0;i<aLabels.length;i++)
				hMap.put(aLabels[i],new Integer(i));
			
			int numData = fNums.length;
			float[] newVec = new float[numData];
			// When either name is missing, that output entry keeps its default of 0.
			for (int i=0;i<numData;i++)
			{
				Integer tmpInt = (Integer)hMap.get(fNums[i]);
				if (tmpInt!=null)
				{
					int numInd = tmpInt.intValue();
					tmpInt = (Integer)hMap.get(fDens[i]);
					if (tmpInt!=null)
					{
						int denInd = tmpInt.intValue();
						newVec[i] = (v1[numInd])/(v1[denInd]);
					}
				}
			}
			return newVec;
		}

		
		public float[] apply(	float[] v1			,
							    int[] aInds)
		{
			// Pair positions are mapped through aInds before v1 is read, and a negative mapped
			// index leaves NaN. For example, fInds {0,1} with aInds {3,5} gives output[0] =
			// v1[3]/v1[5].
			int numData = fInds.length/2;
			float[] newVec = new float[numData];
			
			boolean[] newMask = new boolean[numData];
			Arrays.fill(newMask,false);
			Arrays.fill(newVec,Float.NaN);
			for (int i=0;i<numData;i++)
			{
				int numInd = aInds[fInds[2*i]];
				if (numInd>=0)
				{
					int denInd = aInds[fInds[2*i+1]];
					if (denInd>=0)
					{
						newVec[i] = (v1[numInd]/v1[denInd]);
						newMask[i] = true;
					}
				}
			}
			return newVec;
		}

		public float[] applyInPlace(float[] v1)
		{
			int numData = fInds.length/2;
			
			Assert.asssert(v1.length == numData);
			
			// src is a copy, so every ratio reads the original values even after earlier slots of
			// v1 have been overwritten.
			float[] src = v1.clone();
			for (int i=0;i<numData;i++)
			{
				v1[i] = (src[fInds[2*i]]/src[fInds[2*i+1]]);
			}
			return v1;
		}
	}
	
}
