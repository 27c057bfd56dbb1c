package com.torranex.genecluster;

/**
* interface to be implemented by a class that can sort the columns of a
* data set
*/
public interface IColumnSorter {
    /**
     * 
     * @param aNumSortItems number of items to be sorted
     * @param aIsRow If true employ row sort else use column sort?
     */
    abstract public void sort(int aNumSortItems, boolean aIsRow); 
} // IColumnSorter
