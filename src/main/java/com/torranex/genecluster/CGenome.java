package com.torranex.genecluster;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each dataset label to its index, renaming duplicate labels so every key is unique.
 */
public class CGenome implements Serializable {

        final public static int ROW_LABELS = 0;
        final public static int COLUMN_LABELS = 1;

	static boolean DEBUG = false;

	List fNames;

        /**
         * Map used to uniquely identify each feature with its index
         */
	HashMap fMap;

	public CGenome( CDataset d ) {
	    // default to column labels (i.e. markers become our labels)
	    this( d, COLUMN_LABELS );
	}

	public CGenome( CDataset d, int whichLabels) {
	    boolean foundDup = false;
	    String theKey;
	    String[] theLabels = null;

	    Assert.asssert( (d != null), "Dataset cannot be null!" );

	    if ( whichLabels == ROW_LABELS ) {
	        theLabels = d.getRowLabels( );
	    } else if ( whichLabels == COLUMN_LABELS ) {
	        theLabels = d.getColLabels( );
	    } else {
	        throw new IllegalArgumentException( "whichlabel must indicate row or column! " + whichLabels + " is unkown" );
	    }

		fMap = new HashMap( theLabels.length );

        /**
         * We take care of any dups that are in the input dataset by appending
         * a running number to the label until the key is unique.
         */

		for ( int i = 0; i < theLabels.length; i++ ){
		    theKey = theLabels[i];
	        // The suffix starts at 1: labels A, A, A become keys A, A1, A2. A later real label A1
	        // then becomes A11.
	        int curInd = 0x1;
	        while ( fMap.containsKey( theKey ) ) {
	            // for some reason we've found a duplicate!
	            if ( !foundDup ) {
	                int j = ((Integer)fMap.get( theKey )).intValue();
	                CMJAUtil.logMsg( "CGenome::CGenome automatic handling of duplicate feature names, Old: " + j + " New: " + i + " Label: " + theKey );
	                foundDup = true;
	            }
	            theKey = theLabels[i] + Integer.toString( curInd );
	            curInd++;
	        }

			fMap.put( theKey, new Integer( i ));
		}
		CMJAUtil.debugPrintln( "CGenome::CGenome fMap.size() " + fMap.size() + " theLabels.length " + theLabels.length, DEBUG);
	}
    /**
     * Looks up the overall index of a feature label, or -1 if it is unknown.
     */
	int getInd( String aFeature ) { 
		// A renamed duplicate is found only by its suffixed key, never by its raw label.
		Integer aInt = (Integer)fMap.get( aFeature );
		int result = -1;
		if ( aInt != null ) {
			result = aInt.intValue();
		}
		return result;
	}

    /**
     * Expensive Array creating operation which makes the feature labels
     * be indexed by the genome indices.
     */
	int[] createIndArr( String[] aLabels ) {
		// Result is indexed by genome index and holds the position in aLabels, or -1 if absent; a
		// label repeated in aLabels keeps its last position.
		int[] inds = new int[fMap.size()];
		CMJAUtil.debugPrintln( "CGenome::createIndArr inds.length " + inds.length, DEBUG);
		Arrays.fill( inds, -1 );
		for( int i=0; i<aLabels.length; i++ ) {
				int mapInd = getInd( aLabels[i] );
				if ( mapInd >= inds.length ) {
				    CMJAUtil.debugPrintln( "CGenome::createIndArr\t" + "Out of range Ind[" + i + "] MapInd[" + mapInd + "]: " + aLabels[i], DEBUG );
				} else if ( mapInd >= 0 ) {
					inds[mapInd] = i;
				}
		}
		return inds;
	}
	
    /**
	 * Creates an array of genome indices for the input labels.
	 * Array only contains labels that are part of the mapping.
	 */
	int[] createIndices( String[] aLabels ) {
		// Keeps aLabels order and drops unknown labels. For x, A, y with only A known, the result
		// has one element.
		int[] inds = new int[aLabels.length];
		int mapInd;
		int curInd = 0;
		for( int i=0; i<aLabels.length; i++ ) {
				mapInd = getInd( aLabels[i] );
				if ( mapInd >= 0 ) {
					inds[curInd] = mapInd;
					curInd++;
				}
		}
		// Trims to the found count only when labels were dropped.
		if ( curInd < aLabels.length ) { 
			int[] tmpInds = new int[curInd];
			System.arraycopy( inds, 0, tmpInds, 0, curInd ); 
			inds = tmpInds; 
		}	
		return inds;
	}
}
