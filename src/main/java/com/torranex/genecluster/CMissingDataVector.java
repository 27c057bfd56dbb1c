package com.torranex.genecluster;

import java.io.Serializable;

/**
 * Wraps a float vector in which NaN marks a missing entry, and derives the set of indices that
 * hold data.
 */
public class CMissingDataVector implements Serializable {

    //NaN value used to mark missing data
    public static final float kMissingFloatVal = 0.0f/0.0f;

    //Value set states
    final static int kNullState = 0, kFoundMissing=1;

   
    //contains the vector data
    // if a value is NaN then we assume it is missing
    float []fVec;
    
    //Contains a list of non-missing values used in this vector
    CGroup fValues;

    public CMissingDataVector(float []aVec) {
	fVec = aVec;
    }

    public final float [] getVector() {
	return fVec;
    }

    /**
     * NaN never equals itself, not even kMissingFloatVal, so missing entries can only be found
     * with this test, never with ==.
     */
    public static final boolean isMissingValue(float x) {
        // We define missing to be a NaN value
	return Float.isNaN(x);
    }
    
    public final CGroup getValueSet() {
	// Built on first call and cached, so later edits to the array given to the constructor (it is
	// kept, not copied) are not reflected. NaN at [1], [4], [5] of six entries gives "0,2-3"; an
	// empty or all-missing vector gives "".
	if (fValues == null) {
            int aBegin = 0;
            int aEnd = aBegin;
            // Starting as if a missing value was just seen makes leading NaNs only move aBegin
            // forward, without closing an empty range.
            int state = kFoundMissing;

	    StringBuffer indBuf  = new StringBuffer(1024);
	    
            //collect the ranges of non missing data in the vector
	    for (int i =0; i < fVec.length;++i) {
		if (isMissingValue(fVec[i])) {
		    if (state == kFoundMissing) {
			aBegin = i+1;
			aEnd = aBegin;
			
		    } else {
			//first missing value after a range, so end the current range
			CGroup.appendRange(indBuf, aBegin, aEnd);
			indBuf.append(",");
			aBegin = i+1;
			aEnd  = aBegin;
			state = kFoundMissing;
		    }
		} else {
		    aEnd = i;
		    state = kNullState;
		}
		
	    }
	    // Closes a range that runs to the end of the vector; without it a vector with no missing
	    // values would give "" instead of "0-5".
	    if (state == kNullState) {
		CGroup.appendRange(indBuf, aBegin, aEnd);
		indBuf.append(",");
	    }

	    //remove last comma;
	    if (indBuf.length() > 0) {
		indBuf.setLength(indBuf.length()-1);
	    }
	    
	    //init the value set
	    fValues = new CGroup(indBuf.toString());
	}
	return fValues;
    }
	    
    public static void test()  {
        float []vec= new float [6];
        CMissingDataVector mdVec = new CMissingDataVector(vec);
        CGroup g = mdVec.getValueSet();
        String s = g.toString();
        
        CMJAUtil.reportVerbose("Test Case of no missing values: " + s);
        CMJAUtil.report(s.equals("0-5"), "CMissingDataVector Test 0");
        
        float []vec1= new float [6];
        vec1[0] = Float.NaN;vec1[1] = Float.NaN;vec1[2] = Float.NaN;
        vec1[3] = Float.NaN;vec1[4] = Float.NaN;vec1[5] = Float.NaN;
        CMissingDataVector mdVec1 = new CMissingDataVector(vec1);
        CGroup g1 = mdVec1.getValueSet();
        String s1 = g1.toString();
        
        CMJAUtil.reportVerbose("Test Case of all missing values: " + s1);
        CMJAUtil.report(s1.equals(""), "CMissingDataVector Test 1");
        
        float []vec2= new float [6];
        vec2[0] = Float.NaN;
        vec2[5] = Float.NaN;
        CMissingDataVector mdVec2 = new CMissingDataVector(vec2);
        CGroup g2 = mdVec2.getValueSet();
        String s2 = g2.toString();
        
        CMJAUtil.reportVerbose("Test Case of missing  [0], [5]: " + s2);
        CMJAUtil.report(s2.equals("1-4"), "CMissingDataVector Test 2");
        
        float []vec3= new float [6];
        vec3[1] = Float.NaN;vec3[2] = Float.NaN;vec3[3] = Float.NaN;
        vec3[4] = Float.NaN;
        CMissingDataVector mdVec3 = new CMissingDataVector(vec3);
        CGroup g3 = mdVec3.getValueSet();
        String s3 = g3.toString();
        
        CMJAUtil.reportVerbose("Test Case of missing  [1], [2], [3], [4]: " + s3);
        CMJAUtil.report(s3.equals("0,5"), "CMissingDataVector Test 3");
        
        float []vec4= new float [6];
        vec4[1] = Float.NaN;vec4[4] = Float.NaN;vec4[5] = Float.NaN;
        CMissingDataVector mdVec4 = new CMissingDataVector(vec4);
        CGroup g4 = mdVec4.getValueSet();
        String s4= g4.toString();
        
        CMJAUtil.reportVerbose("Test Case of missing  [1], [4], [5]: " + s4);
        CMJAUtil.report(s4.equals("0,2-3"), "CMissingDataVector Test 4");
    }
    
}
