/*
 * Holds one data item's clustering result: its class id, a confidence, the item's index and a
 * distance. sortByDistance orders arrays of these by ascending distance through a shared
 * comparator. Serialization prints a message and then uses the default field form.
 */
package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public final
    class CClusterData implements Serializable {
    
    /**
     * A fixed id keeps already serialized instances readable while it stays unchanged.
     */
    static final long serialVersionUID = 6033170067404568492L;
    /**
     * Both ids start at -1 until set.
     */
    int  fClassID  = -1;
    float fConf  = 0;
    int    fDataID = -1;
    float	fDistance = 0;

    CClusterData() {  
    }
    private void writeObject(ObjectOutputStream out) throws IOException { 
	System.out.println("Serializing: " + getClass());
	out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
	
	System.out.println("Deserializing: " + getClass());
	in.defaultReadObject();
    }

    /**
     * A null source leaves this object unchanged. Otherwise all four fields are copied.
     */
    public void initFrom(CClusterData d) {
	if (d == null) return;
	fClassID = d.fClassID;
	fDataID = d.fDataID;
	fConf = d.fConf;
	fDistance = d.fDistance;
    }

    /**
     * Distance is left as it was.
     */
    public void	setParams(int aClassID,float aConf,int aDataID) {
	fClassID  = aClassID;
	fConf  = aConf;
	fDataID = aDataID;
    }
    public void setClassID(int aClass) {
	fClassID = aClass;
    }
    public void setDataID(int i) {
	fDataID = i;
    }
    public void setConf(float f) {
	fConf = f;
    }
    public void setDistance(float f) {
	fDistance = f;
    }
    public int getClassID() {
	return fClassID;
    }
    public int getDataID() {
	return fDataID;
    }
    public float getConf() {
	return fConf;
    }
    public float getDistance() {
	return fDistance;
    }
    /**
     * Distance is not included in the text.
     */
    public String	toString()	{ 
	return "[" + Integer.toString(fDataID) + "] Class: " + Integer.toString(fClassID) + " Conf: " + Float.toString(fConf);
    }
    /**
       Sort this data array by distance.
    */
    public static void sortByDistance(CClusterData[] aData) {
	// Object array sorting is stable, so items with equal distance keep their order.
	Arrays.sort(aData, fDistanceComparator);
    }

    static final CDistanceComparator fDistanceComparator = new CDistanceComparator();
    /**
       Simple class for sorting.
    */
    static class CDistanceComparator implements Comparator {
	/**
	 * Arrays.sort calls this form, and the casts throw ClassCastException for other element types.
	 */
	public int compare(Object o1, Object o2) {
	    CClusterData d1 = (CClusterData)o1;
	    CClusterData d2 = (CClusterData)o2;
	
	    return compare(d1, d2);
	}

	public int compare(CClusterData o1, CClusterData o2) {
	    // A NaN distance passes neither test and so compares equal to every value.
	    if (o1.fDistance < o2.fDistance) return -1;
	    else if (o1.fDistance > o2.fDistance) return 1;
	    else return 0;
	}
    }
} // End class CClusterData
