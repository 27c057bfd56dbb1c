/*
 * Stores a set of integer indices as inclusive ranges kept in the parallel arrays fStartInds and
 * fEndInds, built from strings such as "1-3,7", from index arrays or lists, or from bounds.
 * Iterator walks the ranges in order and yields each index, and omit, getInds, getArrayList,
 * addInPlace and randomSubset all rely on it. BlockIterator shuffles the indices and deals them
 * into near-equal sorted blocks. Several operations assume the ranges are ascending and
 * non-overlapping: getMin, getMax and the merge walk in omit(CGroup). fCurInd picks one range for
 * the current-group getters.
 */
package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

//=================================================================
public class CGroup implements java.io.Serializable{
	static final long serialVersionUID=4274877216885414434L;
	int fSize=0;
	int fNumGroups=0;
	int fCurInd=0;
	/**
	 * Only the first fNumGroups entries count; omit(int) can leave spare slots past that.
	 */
	int[] fStartInds;
	int[] fEndInds;
	//------------------------------------
	void Alloc(int aNumGroups){
		fNumGroups=aNumGroups;
		fStartInds=new int[fNumGroups];
		fEndInds=new int[fNumGroups];
	}
	final class Iterator implements java.io.Serializable{
		CGroup fGroup;
		int fInd;
		int fCurPanel;
		Iterator(CGroup g){
			fGroup=g;
			fCurPanel=0;
			if (fNumGroups>0)
				fInd=g.fStartInds[0];
			else
			fInd=-1;
		}
		/**
		 * Returns the current index and then advances, jumping to the next range's start once the
		 * end of the current range is passed; for ranges [2-3],[7-7] it yields 2, 3, 7 and then
		 * sets fInd to -1.
		 */
		int nextInd(){
			int ind=fInd;
			fInd++;
			if (fInd>fGroup.fEndInds[fCurPanel]){
				fCurPanel++;
				if (fCurPanel>=fNumGroups)
					fInd=-1;
				else
					fInd=fGroup.fStartInds[fCurPanel];
			}
			return ind;
		}
		/**
		 * A negative fInd is the end marker, so indices must not be negative.
		 */
		boolean hasNext(){
			if (fInd>=0)
				return true;
			else
				return false;
		}
	}
	Iterator begin(){return new Iterator(this);}
	final class BlockIterator implements java.io.Serializable{
		CGroup [] fGroups;
		int fInd;
		BlockIterator(CGroup g,float f){
			int numItems=g.getNumItems();
			// The block count is 1/f rounded, and the items are split evenly across the blocks.
			int numGroups=Math.round(1.0f/f);
			int numPerGroup=numItems/numGroups;
			// The remainder goes one item each to the first blocks: with 53 items and 10 blocks,
			// blocks 0-2 get 6 items and the rest get 5.
			int extra=numItems-numPerGroup*numGroups;
			int[] curNums=new int[numGroups];
			int[] rndInds=new int[numItems];
			int curInd=0;
			Iterator ii=g.begin();
			while (ii.hasNext()){
				int i=ii.nextInd();
				rndInds[curInd]=i;
				curInd++;
			}
			// The shuffle makes block membership random, and sorting each block afterwards keeps
			// it ascending so omit(CGroup) can take it.
			CMath.permuteInPlace(rndInds);
			//--------
			fGroups=new CGroup[numGroups];
			curInd=0;
			for (int i=0;i<numGroups;i++){
				int tmpNum=numPerGroup;
				if (extra>0){
					tmpNum++;
					extra--;
				}
				int[] tmpInds=new int[tmpNum];
				for (int j=0;j<tmpNum;j++){
					tmpInds[j]=rndInds[curInd];
					curInd++;
				}
				Arrays.sort(tmpInds);
				fGroups[i]=new CGroup(tmpInds);
			}
			fInd=0;
			if (numGroups==0)
				fInd=-1;
		}
		/**
		 * Marks the end after handing out the last block, so hasNext must be checked before each
		 * call.
		 */
		CGroup next(){
			int ind=fInd;
			fInd++;
			if(fInd==fGroups.length)
				fInd=-1;
			return fGroups[ind];
		}
		boolean hasNext(){
			if (fInd>=0)return true;
			else return false;
		}
	}
	BlockIterator beginBlock(float f){return new BlockIterator(this,f);}
	/**
	 * Turns a block size into a fraction, giving about numItems/i blocks of about i items each.
	 */
	BlockIterator beginBlock(int i){float f = ((float)i)/(getNumItems());return new BlockIterator(this,f);}
	class SubsetIterator implements java.io.Serializable{
		CGroup fGroup;
		int fSubsetInd;
		int fCurPanel;
		float fNumSubsets;
		/**
		 * Counts subsets of size aSize as the binomial coefficient, computed as a float product.
		 * Using the symmetry C(n,k)=C(n,n-k) keeps the loop short; for n=5, k=2 the product is
		 * 5/1*4/2=10.
		 */
		SubsetIterator (CGroup g, int aSize){
			fGroup=g;fCurPanel=0;
			fSubsetInd=0;
			int numItems=g.getNumItems();
			if (aSize>numItems/2)
				aSize=numItems-aSize;
			fNumSubsets=1;
			for (int i=0;i<aSize;i++){
				fNumSubsets*=((float)(numItems-i))/(i+1);
			}
		}
		CGroup next(){
			fSubsetInd++;
			return new CGroup();
		}
		boolean hasNext(){
			if(fSubsetInd<fNumSubsets)
				return true;
			else
				return false;
		}
	}
	SubsetIterator beginSubsets(int aSize){return new SubsetIterator(this,aSize);}
	class BootstrapIterator implements java.io.Serializable{
		BootstrapIterator(CGroup g, int aNumBoostraps){
			
		}
	}
	//BootstrapIterator isn't supported yet!
	BootstrapIterator beginBoostraps(int aNum){ return new BootstrapIterator(this, aNum);}
	/**
	 * Tests the inclusive bounds of each range in turn and stops at the first match.
	 */
	boolean hasElement(int aElement)
	{
		boolean result = false;
		for (int p=0;p<fNumGroups;p++){
			int groupStart=fStartInds[p];
			int groupEnd=fEndInds[p];
			if (aElement >= groupStart && aElement  <= groupEnd){
				result=true;
				break;
			}
		}
		return result;
	}
	/**
	 * Splits on commas, then on dashes: "1-3, 7" gives starts {1,7} and ends {3,7}. A token that
	 * does not give one or two numbers throws.
	 */
	public void Init(String aStr){
		StringTokenizer commaTok = new StringTokenizer(aStr,",");
		fNumGroups = commaTok.countTokens();
		Alloc(fNumGroups);
		int i=0;
		while(commaTok.hasMoreTokens()){
			StringTokenizer dashTok = new StringTokenizer(commaTok.nextToken().trim(),"-");
			if (dashTok.countTokens()==2){
				fStartInds[i]=Integer.parseInt(dashTok.nextToken().trim());
				fEndInds[i]=Integer.parseInt(dashTok.nextToken().trim());
			}
			else if (dashTok.countTokens()==1){ // single gene
				fStartInds[i]=Integer.parseInt(dashTok.nextToken().trim());
				fEndInds[i]=fStartInds[i];
			}
			else
				throw new IllegalArgumentException("Wrong format in the number "+i+" element ("+dashTok.nextToken()+")");
			i++;
		}
	}
	public CGroup(){}
	/**
	 * Each index becomes a single-item range, so the array order is kept and duplicates stay.
	 */
	public CGroup(int[]aInds){
		fSize=aInds.length;
		Alloc(fSize);
		for (int i=0;i<fSize;i++){
			fStartInds[i]=aInds[i];
			fEndInds[i]=fStartInds[i];
		}
	}
	public CGroup(List aInds){
		fSize=aInds.size();
		Alloc(fSize);
		for (int i=0;i<fSize;i++){
			fStartInds[i]=((Integer)aInds.get(i)).intValue();
			fEndInds[i]=fStartInds[i];
		}
	}
	/**
	 * fSize is taken from the caller; the item count is still derived from the ranges by
	 * getNumItems.
	 */
	public CGroup(List aStarts,List aEnds,int aSize){
		fSize=aSize;
		Alloc(aStarts.size());
		for (int i=0;i<aStarts.size();i++){
			fStartInds[i]=((Integer)aStarts.get(i)).intValue();
			fEndInds[i]=((Integer)aEnds.get(i)).intValue();
		}
	}
	public CGroup(int aMin, int aMax){
		Alloc(1);
		fStartInds[0]=aMin;
		fEndInds[0]=aMax;
	}
	/**
	 * "*" means the whole span aMin..aMax; any other string is parsed by Init.
	 */
	public CGroup(String aStr, int aMin, int aMax){
		if (aStr.equals("*")){
			Alloc(1);
			fStartInds[0]=aMin;
			fEndInds[0]=aMax;
		} 
		else{
			Init(aStr);
		}
	}
	public CGroup(String aStr){
		Init(aStr);
	}
	/**
	 * Covers 0..aNumItems-1 as one range.
	 */
	public CGroup(int aNumItems){
		Alloc(1);
		fStartInds[0]=0;
		fEndInds[0]=aNumItems-1;
	}
	public CGroup(CGroup aGroup){
		Alloc(aGroup.fNumGroups);
		fCurInd=aGroup.fCurInd;
		for (int p=0;p<fNumGroups;p++){
			fStartInds[p]=aGroup.fStartInds[p];
			fEndInds[p]=aGroup.fEndInds[p];
		}
	}
	//=================================================================
	private void writeObject(ObjectOutputStream out) throws IOException {
		System.out.println("Serializing: "+getClass());
		out.defaultWriteObject();
		
	}
	//-----------------------------------------------------------------
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		System.out.println("Deserializing: "+getClass());
		
		in.defaultReadObject();
			
	}
	/**
	 * Compares range by range, so the same indices split differently, such as [1-2] against
	 * [1],[2], compare unequal.
	 */
	public boolean equals(CGroup g){
		if(getNumItems()!=g.getNumItems())
			return false;
		if(fNumGroups!=g.fNumGroups)
			return false;
		for (int p=0;p<fNumGroups;p++){
			if(fStartInds[p]!=g.fStartInds[p] || fEndInds[p]!=g.fEndInds[p])
				return false;
		}
		return true;
	}
	//-----------------------------------------------------------------
	public CGroup omit(int i){
		CGroup newGroup=new CGroup(this);
		// One extra slot is allocated because removing an interior index splits a range in two.
		// For example, omitting 5 from [3-8] gives [3-4],[6-8].
		newGroup.Alloc(fNumGroups+1);
		int curInd=0;
		for (int p=0;p<fNumGroups;p++){
			int groupStart=fStartInds[p];
			int groupEnd=fEndInds[p];
			
			if (i==groupStart && i==groupEnd)
				continue;
			else if (i==groupStart && i<groupEnd){
				newGroup.fStartInds[curInd]=groupStart+1;
				newGroup.fEndInds[curInd]=groupEnd;
				curInd++;
			}
			else if (i>groupStart && i==groupEnd){
				newGroup.fStartInds[curInd]=groupStart;
				newGroup.fEndInds[curInd]=i-1;
				curInd++;
			}
			else if (i>groupStart && i<groupEnd){
				newGroup.fStartInds[curInd]=groupStart;
				newGroup.fEndInds[curInd]=i-1;
				curInd++;
				newGroup.fStartInds[curInd]=i+1;
				newGroup.fEndInds[curInd]=groupEnd;
				curInd++;
			}
			else	{// intact group
				newGroup.fStartInds[curInd]=groupStart;
				newGroup.fEndInds[curInd]=groupEnd;
				curInd++;
			}
		};
		// Trims the logical count to the ranges actually written, which also drops a range that
		// held only i.
		newGroup.fNumGroups=curInd;
		return newGroup;
	}
	//-----------------------------------------------------------------
	public void addInPlace(CGroup g){
		// Appends g's indices to this group's indices and sorts them. The result holds one
		// single-item range per index, and an index found in both groups appears twice.
		List al = getArrayList();
		Iterator ii = g.begin();
		while (ii.hasNext()){
			al.add(new Integer(ii.nextInd()));
		}
		Collections.sort(al);
		CGroup newGroup = new CGroup(al);
		this.fStartInds=newGroup.fStartInds;
		this.fEndInds=newGroup.fEndInds;
		this.fNumGroups=newGroup.fNumGroups;
		this.fSize=newGroup.fSize;
		}
	//-----------------------------------------------------------------
	// returns the items of this group that are not in g
	public CGroup omit(CGroup g){ 
		int numItems=getNumItems();
		
		int numOmit=g.getNumItems();
		int numInclude=numItems-numOmit;
		if (numOmit==0)
			return new CGroup(this);
		// At least one index must remain; omitting every item fails here.
		Assert.asssert(numInclude>0);
		int[] newInds=new int[numInclude];
		int curInd=0;
		Iterator ii=begin();
		Iterator jj=g.begin();
		int i;
		int j=jj.nextInd();
		while(ii.hasNext()){
			i=ii.nextInd();
			if (i==j){
				if (jj.hasNext())
					j=jj.nextInd();
				else
					j=Integer.MAX_VALUE;
			}
			else{
				newInds[curInd]=i;
				curInd++;
				// Stops early once the expected count is reached, because newInds has no room for
				// more.
				if (curInd==numInclude)
					break;
			}
		}
		return new CGroup(newInds);
	}
	//-----------------------------------------------------------------
	public int[] getInds(){
		int numElements=getNumItems();
		int newInds[]=new int[numElements];
		int curInd=0;
		Iterator ii=begin();
		while(ii.hasNext()){
			newInds[curInd]=ii.nextInd();
			curInd++;
		}
		return newInds;
	}
	//-----------------------------------------------------------------
	public List getArrayList(){
		List al=CMJAUtil.createList();
		Iterator ii=begin();
		while(ii.hasNext()){
			al.add(new Integer(ii.nextInd()));
		}
		return al;
	}
	//-----------------------------------------------------------------
	public CGroup randomSubset(int aNumSubset){
		int numElements=getNumItems();
		if (aNumSubset>numElements)
			return new CGroup(this);
		int[] refInds=getInds();
		int[] rndInds=CMath.randomSubset(aNumSubset,numElements);
		Arrays.sort(rndInds);
		int newInds[]=new int[aNumSubset];
		for (int i=0;i<newInds.length;i++){
			newInds[i]=refInds[rndInds[i]];
		}
		return new CGroup(newInds);
	}
	//-----------------------------------------------------------------
	public CGroup Map(){
		CGroup newGroup=new CGroup(this);
		int numCols=0;
		for (int p=0;p<fNumGroups;p++){
			int diff=fEndInds[p]-fStartInds[p];
			newGroup.fStartInds[p]=numCols;
			newGroup.fEndInds[p]=numCols+diff;
			numCols+=diff+1;
		}
		return newGroup;
	}
	//-----------------------------------------------------------------
	public void setCurrentGroup(int aInd){
		fCurInd=aInd;
	}
	//-----------------------------------------------------------------
	public int getMin(){
		return fStartInds[0];
	}
	//-----------------------------------------------------------------
	public int getMax(){
		return fEndInds[fNumGroups-1];
	}
	//-----------------------------------------------------------------
	public int getNumGroups(){
		return fNumGroups;
	}
	//-----------------------------------------------------------------
	public int getGroupStart(int aInd){
		return fStartInds[aInd];
	}
	//-----------------------------------------------------------------
	public int getGroupEnd(int aInd){
		return fEndInds[aInd];
	}
	//-----------------------------------------------------------------
	public int getCurrentGroupStart(){
		return fStartInds[fCurInd];
	}
	//-----------------------------------------------------------------
	public int getCurrentGroupEnd(){
		return fEndInds[fCurInd];
	}
	//-----------------------------------------------------------------
	public int getNumCols(){
		return getNumItems();
	}
	//-----------------------------------------------------------------
	public int getNumItems(){
		int numItems=0;
		for (int p=0;p<fNumGroups;p++){
			numItems+=fEndInds[p]-fStartInds[p]+1;
		}
		return numItems;
	}
	//-----------------------------------------------------------------
	public static void appendRange(StringBuffer aBuf,int aBegin,int aEnd){
		if (aBegin==aEnd){
			aBuf.append(aBegin);
	}
		else{
			aBuf.append(aBegin);
			aBuf.append("-");
			aBuf.append(aEnd);
		}
	}
	//-----------------------------------------------------------------
	public String toString(){
		// Joins the ranges with commas and drops the trailing comma; an empty group yields "".
		StringBuffer buf=new StringBuffer(fNumGroups*12);
		for (int i=0;i<fNumGroups;i++){
			appendRange(buf,fStartInds[i],fEndInds[i]);
			buf.append(",");
		}
		if (buf.length()>0)
			buf.setLength(buf.length()-1);
		return buf.toString();
	}
	//-----------------------------------------------------------------
	public static void test(){
		int inds1[]=new int[]{2,4,6,8,10,12,13};
		int inds2[]=new int[]{4,8};
		CGroup g1=new CGroup(inds1);
		CGroup g2=new CGroup(inds2);
		CGroup g3=g1.omit(g2);
		String s=g3.toString();
		CMJAUtil.reportVerbose("Test Case of omit: "+s);
		CMJAUtil.report(s.equals("2,6,10,12,13"),"CGroup Test 0");

		int curBlock=0;
		{
			// Blocks of about 2 items: 7 items give roughly 7/2 rounded blocks, each printed next
			// to its complement.
			CGroup.BlockIterator ii=g1.beginBlock(2);
			while(ii.hasNext()){
				CGroup g4=ii.next();
				CGroup g5=g1.omit(g4);
				CMJAUtil.debugPrintln("Block["+curBlock+"]: "+g4.toString()+" -- "+g5.toString());
				curBlock++;
			}
		}
		{
			int[] inds=CVector.seq(50);
			CGroup g=new CGroup(inds);
			curBlock=0;
			CGroup.BlockIterator ii=g.beginBlock(0.1f);
			while(ii.hasNext()){
				CGroup g4=ii.next();
				CGroup g5=g.omit(g4);
				CMJAUtil.debugPrintln("Block["+curBlock+"]: "+g4.toString()+" -- "+g5.toString());
				curBlock++;
			}
		}
		{
			int allInds[]=CVector.seq(50);
			int omitInds[]=new int[]{4,8};
			CGroup g1_1=new CGroup(allInds);
			CGroup g2_1=new CGroup(omitInds);
			CGroup g3_1=g1_1.omit(g2_1);
			int numPanels=g3_1.getNumGroups();
			for (int p=0;p<numPanels;p++){
				int colStart=g3_1.getGroupStart(p);
				int colEnd=g3_1.getGroupEnd(p);
				for (int k=colStart;k<=colEnd;k++){
					CMJAUtil.debugPrint(" "+k);
				}
			}
			CMJAUtil.debugPrintln(null);
			CGroup g4=new CGroup(g3_1);
			CMJAUtil.debugPrintln("g4: "+g4.toString());
			CMJAUtil.debugPrint("Iterating g4:");
			Iterator ii=g4.begin();
			while(ii.hasNext()){
				int i=ii.nextInd();
				CMJAUtil.debugPrint(" "+i);
			}
			CMJAUtil.debugPrintln(null);
		}
		{
			int allInds[]=CVector.seq(50);
			CGroup g1_1=new CGroup(allInds);
			CGroup g1_2=g1_1.randomSubset(10);
			CGroup g1_3=g1_1.randomSubset(12);
			CMJAUtil.debugPrintln("RandomSubset:\n\t"+g1_2.toString()+"\n\t"+g1_3.toString());
		}
	}
};
