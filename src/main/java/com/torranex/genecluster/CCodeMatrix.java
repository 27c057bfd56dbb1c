/*
 * Holds an integer code matrix. Rows are compared by Hamming distance, and each column relabels
 * the classes of a CClassAssignments. BuildRandomMatrix fills the matrix with random 0/1 entries,
 * then greedily sets 2x2 submatrices, guided by MinRowDist and MaxColDist, and keeps the best
 * result over many restarts. The inner Iterator walks the columns in order and maps a
 * CClassAssignments through each one, using the per-column class counts cached in fNumClasses.
 * Only the int[][] constructor fills that cache, so getNumClasses and Iterator.next need a matrix
 * built that way.
 */
package com.torranex.genecluster;

import java.io.Serializable;
import java.util.List;

public class CCodeMatrix
    implements Serializable {
  public CCodeMatrix(int aRows, int aCols) {
    // fNumClasses is left null here, so getNumClasses and Iterator.next need a matrix from the
    // int[][] constructor instead.
    Alloc(aRows, aCols);

  }

  /**
   * Replaces fData with a new zero-filled array; earlier contents are not carried over.
   */
  void Alloc(int aRows, int aCols) {
    fNumRows = aRows;
    fNumCols = aCols;
    fData = new int[fNumRows][fNumCols];
  }

  public CCodeMatrix(int[][] aData) {
    if (aData != null) {
      fNumRows = aData.length;
      // Reading aData[0] requires at least one row, and every row is assumed to be as long as the
      // first. The array is kept by reference, so setters and the caller share the same storage.
      fNumCols = aData[0].length;
      fData = aData;

      fNumClasses = new int[fNumCols];
      for (int i = 0; i < fNumClasses.length; ++i) {
        // Caches, per column, what countClasses reports for it; later setters do not refresh this
        // cache.
        fNumClasses[i] = CClassAssignments.countClasses(getCol(i));

      }

    }

  }

  /**
   * Builds a random 0/1 code matrix, repeatedly flipping 2x2 submatrices
   * to increase the minimum row distance and keep column distances near half.
   */
  public void BuildRandomMatrix() {
    boolean improvable = true;
    int [][]intersect = new int[2][2];//store the intersections of 2 rows at 2 cols.
    int [][]trueData = new int[fNumRows][fNumCols];
    int [][]oldData = new int[fNumRows][fNumCols];
    int []aarray = new int[3];
    // maxrowdist and mincoldist describe the best matrix kept in trueData across all restarts.
    // They start at 0 and rows/2, the worst values each can take.
    int maxrowdist = 0;
    int mincoldist = fNumRows / 2;

    int i,j;
    for(i=0;i<=fNumRows-1;i++){
      for(j=0;j<=fNumCols-1;j++){
        trueData[i][j] = 0;
      }
    }

    // Runs fNumIterations random restarts; each one re-randomizes fData and climbs from there.
    for(int n=0;n<=fNumIterations-1;n++){
      for(i=0;i<=fNumRows-1;i++){
        for(j=0;j<=fNumCols-1;j++){
          double rval = Math.random();
          // Each entry becomes 0 or 1 with probability one half.
          if(rval<0.5){
            fData[i][j] = 0;
          }else{
            fData[i][j] = 1;
          }
        }
      }
      improvable = true;
      // oldrowdist and oldcoldist hold the distances measured before the last accepted flip in
      // this restart.
      int oldrowdist = 0;
      int oldcoldist = fNumRows / 2;
      //while still improvable, optimize.
      while(improvable){
        // MinRowDist gives {row a, row b, distance} for the closest row pair; MaxColDist gives
        // {col a, col b, deviation} for the column pair furthest from rows/2 apart.
        aarray = MinRowDist();

        int row1ind = aarray[0];
        int row2ind = aarray[1];
        int rowdist = aarray[2];

        aarray = MaxColDist();
        int col1ind = aarray[0];
        int col2ind = aarray[1];
        int coldist = aarray[2];

        intersect[0][0] = fData[row1ind][col1ind];
        intersect[0][1] = fData[row1ind][col2ind];
        intersect[1][0] = fData[row2ind][col1ind];
        intersect[1][1] = fData[row2ind][col2ind];

        // Taken together, the distance tests require rowdist >= oldrowdist and coldist <=
        // oldcoldist, with at least one strictly better. Example with 8 rows on the first pass
        // (old values 0 and 4): rowdist 2, coldist 1 passes. Also, at least one row or column of
        // the 2x2 intersection must differ in fewer than 2 places.
        if( ((Math.abs(intersect[0][0]-intersect[1][0])+
              Math.abs(intersect[0][1]-intersect[1][1]))<2 ||
             (Math.abs(intersect[0][0]-intersect[0][1])+
              Math.abs(intersect[1][0]-intersect[1][1]))<2) &&
            !(rowdist<oldrowdist) && !(coldist>oldcoldist) &&
            !((rowdist<=oldrowdist) && (coldist>=oldcoldist))){

          //Flip 01 submatrix, rows are row1ind and row2ind, columns are col1ind and col2ind.
          //Save old fData as oldData;
          improvable = true;

          // Snapshots the matrix before the flip, so oldData matches oldrowdist and oldcoldist,
          // which were measured on this same pre-flip state.
          for(i=0;i<=fNumRows-1;i++){
            for(j=0;j<=fNumCols-1;j++){
              oldData[i][j] = fData[i][j];
            }
          }
          //New data matrix
          fData[row1ind][col1ind] = 0;
          fData[row1ind][col2ind] = 1;
          fData[row2ind][col1ind] = 1;
          fData[row2ind][col2ind] = 0;

          oldrowdist = rowdist;
          oldcoldist = coldist;

        }else{
          improvable = false;
          // Keeps this restart's result when the row distance is strictly larger and the column
          // deviation no worse, or when the row distance is no smaller and the column deviation
          // strictly less.
          if( (( oldrowdist>maxrowdist  )&&( oldcoldist<=mincoldist )) ||
              (( oldrowdist>=maxrowdist )&&( oldcoldist<mincoldist   ))){
            for(i=0;i<=fNumRows-1;i++){
              for(j=0;j<=fNumCols-1;j++){
                trueData[i][j] = oldData[i][j];
              }
            }
            maxrowdist = oldrowdist;
            mincoldist = oldcoldist;
          } //end of if

        } //end of if

      }//end of while loop

      // Restores the best matrix so far. The next restart overwrites fData with random values, so
      // only the copy after the final restart remains. If no restart was ever recorded, fData ends
      // all zeros.
      for(i=0;i<=fNumRows-1;i++){
        for(j=0;j<=fNumCols-1;j++){
          fData[i][j] = trueData[i][j];
        }
      }
    } // end of n for loop.
  }

  int fNumRows, fNumCols;
  /**
   * Number of random restarts BuildRandomMatrix performs.
   */
  int fNumIterations = 1000;
  int[][] fData;
  /**
   * Class count per column, indexed by column; see the int[][] constructor.
   */
  int[] fNumClasses;

  public int getNumRows() {
    return fNumRows;
  }

  public int getNumCols() {
    return fNumCols;
  }

  /**
   * Returns the backing array itself, so writes to it change this matrix.
   */
  public int[][] getMatrix() {
    return fData;
  }

  /**
   * The vector wraps the row array itself rather than a copy, so writes through it reach the
   * matrix.
   */
  public CCodeVector getRowVec(int aRowInd){
    return new CCodeVector(fData[aRowInd]);
  }

  /**
   * Returns a fresh copy, unlike getRowVec.
   */
  public int[] getRow(int rowInd){
    int[] theRow = new int[fNumCols];
    for(int i=0;i<=fNumCols-1;i++){
      theRow[i] = fData[rowInd][i];
    }
    return theRow;
  }

  /**
   * Rows come out in the order of rowInds; a repeated index yields a repeated row.
   */
  public int[][] getRows(int[] rowInds){
    int[][] theRows = new int[rowInds.length][fNumCols];
    for(int i=0;i<=rowInds.length-1;i++){
      for(int j=0;j<=fNumCols-1;j++){
        theRows[i][j] = fData[rowInds[i]][j];
      }
    }
    return theRows;
  }

  public int[] getCol(int colInd){
    int[] theCol = new int[fNumRows];
    for(int i=0;i<=fNumRows-1;i++){
      theCol[i] = fData[i][colInd];
    }
    return theCol;
  }

  /**
   * The result has fNumRows rows and colInds.length columns, laid out row-major like the matrix.
   */
  public int[][] getCols(int[] colInds){
    int[][] theCols = new int[fNumRows][colInds.length];
    for(int i=0;i<=fNumRows-1;i++){
      for(int j=0;j<=colInds.length-1;j++){
        theCols[i][j] = fData[i][colInds[j]];
      }
    }
    return theCols;
  }

  //How many classes are denoted by a column?
  public int getNumClasses(int aColInd) {
    return fNumClasses[aColInd];
  }

  public int getEntry(int rowInd, int colInd){
    return fData[rowInd][colInd];
  }

  /**
   * On a length mismatch it only prints a message and leaves the matrix unchanged.
   */
  public void setRow(int rowInd, int[] row){
    if(row.length != fNumCols){
      System.out.println("Error: the row size should equal to codelength.\n");
      return;
    }
    for(int i=0;i<=fNumCols-1;i++){
      fData[rowInd][i] = row[i];
    }
  }

  public void setRows(int[] rowInds, int[][] rows){
    // Only the first supplied row is length-checked; rows[i] is used for rowInds[i].
    if(rows[0].length != fNumCols){
      System.out.println("Error: the row size should equal to codelength.\n");
      return;
    }
    for(int i=0;i<=rowInds.length-1;i++){
      for(int j=0;j<=fNumCols-1;j++){
        fData[rowInds[i]][j] = rows[i][j];
      }
    }
  }

  public void setCol(int colInd, int[] col){
    if(col.length != fNumRows){
      System.out.println("Error: the column size should equal to the number of classes.\n");
      return;
    }
    for(int i=0;i<=fNumRows-1;i++){
      fData[i][colInd] = col[i];
    }
  }

  /**
   * cols must be shaped like getCols output, fNumRows by colInds.length; only its outer length is
   * checked.
   */
  public void setCols(int[] colInds, int[][] cols){
    if(cols.length != fNumRows){
      System.out.println("Error: the column size should equal to the number of classes.\n");
      return;
    }
    for(int i=0;i<=colInds.length-1;i++){
      for(int j=0;j<=fNumRows-1;j++){
        fData[j][colInds[i]] = cols[j][i];
      }
    }
  }

  public void setEntry(int rowInd, int colInd, int val){
    fData[rowInd][colInd] = val;
  }

  public void setMatrix(int[][] matrix){
    // Only the row count and the first row's length are checked before copying.
    if(matrix.length != fNumRows){
      System.out.println("Error: the column size should equal to the number of classes.\n");
      return;
    }
    if(matrix[0].length != fNumCols){
      System.out.println("Error: the row size should equal to the code length.\n");
      return;
    }
    for(int i=0;i<=fNumRows-1;i++){
      for(int j=0;j<=fNumCols-1;j++){
        fData[i][j] = matrix[i][j];
      }
    }
  }

  /**
     when the number of columns is not the dimension.
     use this function
  */
  public void setMatrix(int[][] matrix, int aNumRows, int aNumCols){
    // Copies the top-left aNumRows by aNumCols block without any size check; the rest of fData
    // keeps its values.
    for(int i=0;i<=aNumRows-1;i++){
      for(int j=0;j<=aNumCols-1;j++){
        fData[i][j] = matrix[i][j];
      }
    }
  }

  //implementation for row distance. each element with each element
  public int[] MinRowDist(){
    // Returns {i, j, distance} for the closest pair of rows. The strict < keeps the earliest pair
    // in scan order on ties. Starting from fNumCols means fewer than two rows gives {0, 1,
    // fNumCols}. Positions holding -1 never count, per HammingDist.
    int[] minrowdist = new int[3];
    int[] row1mat;
    CCodeVector row1;
    int[] row2mat;
    CCodeVector row2;
    minrowdist[0] = 0;
    minrowdist[1] = 1;
    minrowdist[2] = fNumCols;
    int dist;
    for(int i=0;i<=fNumRows-2;i++){
      for(int j=i+1;j<=fNumRows-1;j++){
        row1mat=getRow(i);
        row1 = new CCodeVector(fNumCols, row1mat);
        row2mat=getRow(j);
        row2 = new CCodeVector(fNumCols, row2mat);
        if((dist=row1.HammingDist(row2))<minrowdist[2]){
          minrowdist[0] = i;
          minrowdist[1] = j;
          minrowdist[2] = dist;
        }
      }
    }
    return minrowdist;
  }

  public int[] MaxColDist(){
    // Scores each column pair by |distance - rows/2| using integer division. Example with 6 rows:
    // columns differing in 5 places score |5 - 3| = 2. If every pair scores 0, the result stays
    // {0, 1, 0}.
    int[] maxcoldist = new int[3];
    int[] col1mat;
    CCodeVector col1;
    int[] col2mat;
    CCodeVector col2;
    maxcoldist[0] = 0;
    maxcoldist[1] = 1;
    maxcoldist[2] = 0;
    int dist;
    for(int i=0;i<=fNumCols-2;i++){
      for(int j=i+1;j<=fNumCols-1;j++){
        col1mat=getCol(i);
        col1 = new CCodeVector(fNumRows, col1mat);
        col2mat=getCol(j);
        col2 = new CCodeVector(fNumRows, col2mat);
        dist=col1.HammingDist(col2);
        int hdeltadist = Math.abs(dist-fNumRows/2);
        if((hdeltadist)>maxcoldist[2]){
          maxcoldist[0]=i;
          maxcoldist[1]=j;
          maxcoldist[2]=hdeltadist;
        }
      }
    }
    return maxcoldist;
  }

  public void Copy(CCodeMatrix source){
    // Copies into the existing fData without reallocating, so this matrix must already be at least
    // as large as source; the row and column counts are taken from source.
    fNumRows = source.getNumRows();
    fNumCols = source.getNumCols();
    int[][] dest = source.getMatrix();
    for(int i=0;i<=fNumRows-1;i++){
      for(int j=0;j<=fNumCols-1;j++){
        fData[i][j] = dest[i][j];
      }
    }
  }

  public CGroup getSubset(CGroup aRows, CClassAssignments ca) {
    // Keeps the indices of aRows whose class ID in ca is 0 or more, dropping those with negative
    // IDs, in iteration order.
    List al = CMJAUtil.createList(aRows.getNumItems());
    CGroup.Iterator ii = aRows.begin();
    while (ii.hasNext()) {
      int i = ii.nextInd();
      if (ca.getClassID(i) >= 0) {
        al.add(new Integer(i));
      }

    }

    return new CGroup(al);
  }

  public Iterator begin(CClassAssignments ca) {
    return new Iterator(this, ca);
  }

  /**
   * Non-static inner iterator over columns; fCurCol moves forward only through next().
   */
  class Iterator {
    public Iterator(CCodeMatrix cm, CClassAssignments ca) {
      fCodeMatrix = cm;
      fCa = ca;
      fCurCol = 0;
    }

    public boolean hasNext() {
      // Runs out once fCurCol reaches the column count.
      if (fCurCol == fCodeMatrix.getNumCols()) {
        return false;
      } else {
        return true;
      }
    }

    public int getColInd() {
      return fCurCol;
    }

    public String getCodeStr() {
      // Concatenates the current column's entries; for example {0,1,1} gives "011". Call it before
      // next(), which advances the column.
      int[] codeVec = fCodeMatrix.getCol(fCurCol);
      StringBuffer buf = new StringBuffer(64);
      for (int i = 0; i < codeVec.length; ++i) {
        buf.append(Integer.toString(codeVec[i]));
      }

      return buf.toString();
    }

    public CClassAssignments next() {

      int[] classMap = fCodeMatrix.getCol(fCurCol);
      // Maps ca through the current column and the cached class count for that column, then
      // advances to the next column.
      CClassAssignments newCa = fCa.mapClasses(classMap,
                                               fCodeMatrix.getNumClasses(
          fCurCol));
      ++fCurCol;
      return newCa;
    }

    CCodeMatrix fCodeMatrix;
    CClassAssignments fCa;
    int fCurCol;

  }

}
