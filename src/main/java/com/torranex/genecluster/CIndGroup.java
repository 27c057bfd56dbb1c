/*
 * Holds indices as a flat array fInds instead of ranges, along with a group count and size
 * supplied by the caller. Its own fNumGroups, fSize, fCurInd and Alloc hide the CGroup versions.
 * Inherited methods that are not overridden here, such as begin and hasElement, still read
 * CGroup's range fields, which these constructors leave at their defaults.
 */
package com.torranex.genecluster;

import java.util.List;

//=================================================================
public class CIndGroup extends CGroup implements java.io.Serializable{
	int fNumGroups=0;
	int fSize=0;
	int fCurInd=0;
	int[] fInds;
	//------------------------------------
	void Alloc(int aNumItems){
		fInds=new int[aNumItems];
	}
	//---------------------------------------------------------------
	public CIndGroup(CIndGroup g){}
	//-----------------------------------------------------------------
	public CIndGroup(List aInds,int aNumGroups,int aSize){
		fNumGroups=aNumGroups;
		fSize=aSize;
		Alloc(aInds.size());
		for (int i=0;i<aInds.size();i++){
			fInds[i]=((Integer)aInds.get(i)).intValue();
		}
	}
	//-----------------------------------------------------------------
	public CGroup omit(int i){
		List inds=new java.util.ArrayList();
		for (int j=0;j<fInds.length;j++){
			if (fInds[j]!=i) inds.add(Integer.valueOf(fInds[j]));
		}
		CIndGroup newGroup=new CIndGroup(inds,fNumGroups,fSize);
		return newGroup;
	}
	//-----------------------------------------------------------------
	public CGroup Map(){
		CIndGroup newGroup=new CIndGroup(this);
		return newGroup;
	}
	//-----------------------------------------------------------------
	public void setCurrentGroup(int aInd){
		fCurInd=aInd;
	}
	//-----------------------------------------------------------------
	public int getNumGroups(){
		return fNumGroups;
	}
	//-----------------------------------------------------------------
	public int getSize(){
		return fSize;
	}
	//-----------------------------------------------------------------
	public int getNumCols(){
		return getNumItems();
	}
	//-----------------------------------------------------------------
	public int getNumItems(){
		return fInds.length;
	}
	//-----------------------------------------------------------------
	public String toString(){
		StringBuffer buf=new StringBuffer(fNumGroups*12);
		return buf.toString();
	}
};
