/*
 * Reports the currently selected cluster as an int.
 */
package com.torranex.genecluster;

public interface ISelectableCluster {
    public int getSelectedCluster();
} // ISelectableCluster
