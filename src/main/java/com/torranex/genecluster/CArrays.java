package com.torranex.genecluster;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Index sorts: reorder an array of indices so that the keys they point at ascend. The sorts are
 * stable, so equal keys keep their previous order.
 */
public final class CArrays {

	private CArrays() {
	}

	/**
	 * Float.compare puts NaN keys after every number. Each index in aInds must be a valid position
	 * in aKeys.
	 */
	public static void indexSort(int[] aInds, final float[] aKeys) {
		sort(aInds, new Comparator() {
			public int compare(Object a, Object b) { return Float.compare(aKeys[(Integer)a], aKeys[(Integer)b]); }
		});
	}

	public static void indexSort(int[] aInds, final double[] aKeys) {
		sort(aInds, new Comparator() {
			public int compare(Object a, Object b) { return Double.compare(aKeys[(Integer)a], aKeys[(Integer)b]); }
		});
	}

	/**
	 * With aInit the indices are first set to 0..n-1.
	 */
	public static void indexSort(int[] aInds, final int[] aKeys, boolean aInit) {
		if (aInit)
			CVector.iota(aInds);
		sort(aInds, new Comparator() {
			public int compare(Object a, Object b) { return Integer.compare(aKeys[(Integer)a], aKeys[(Integer)b]); }
		});
	}

	/**
	 * Indices are boxed because Arrays.sort on objects with a Comparator is a stable merge sort.
	 * Sorting the int[] directly gives no comparator.
	 */
	private static void sort(int[] aInds, Comparator aComp) {
		Integer[] boxed = new Integer[aInds.length];
		for (int i = 0; i < aInds.length; i++)
			boxed[i] = aInds[i];
		Arrays.sort(boxed, aComp);
		for (int i = 0; i < aInds.length; i++)
			aInds[i] = boxed[i];
	}
}
