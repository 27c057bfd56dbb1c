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

	public static void indexSort(int[] aInds, float[] aKeys) {
		sort(aInds, (a, b) -> Float.compare(aKeys[a], aKeys[b]));
	}

	public static void indexSort(int[] aInds, double[] aKeys) {
		sort(aInds, (a, b) -> Double.compare(aKeys[a], aKeys[b]));
	}

	/**
	 * With aInit the indices are first set to 0..n-1.
	 */
	public static void indexSort(int[] aInds, int[] aKeys, boolean aInit) {
		if (aInit)
			CVector.iota(aInds);
		sort(aInds, (a, b) -> Integer.compare(aKeys[a], aKeys[b]));
	}

	private static void sort(int[] aInds, Comparator<Integer> aComp) {
		Integer[] boxed = new Integer[aInds.length];
		for (int i = 0; i < aInds.length; i++)
			boxed[i] = aInds[i];
		Arrays.sort(boxed, aComp);
		for (int i = 0; i < aInds.length; i++)
			aInds[i] = boxed[i];
	}
}
