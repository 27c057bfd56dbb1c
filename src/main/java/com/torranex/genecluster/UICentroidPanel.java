package com.torranex.genecluster;

import com.torranex.graphics.SafeMouseInputAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class UICentroidPanel extends JPanel implements ISelectableCluster, IRunnableAlg {
  static final int kMeanCentroids	=0;
  static final int	kSomCentroids	=1;
  static final int kBothCentroids = 2;

  /**Parameters used to produce display */
  CSomAlg fSomAlg;

  String fName;

  int[] fX;
  int[] fY;

  int fCellWidth;
  int fCellHeight;

  /**Drawing style, kMeanCentroids, kSomCentroids or kBothCentroids*/
  int fMethod;

  /** Highlighted centroid cluster */
  int fHighlightedCentroid=0;

  /** Unhighlighted centroid cluster */
  int fUnhighlightedCentroid=-1;

  Dimension[]		fGridSizes;
  BufferedImage		fOffscreenImage;
  Graphics2D		fOffscreenGraphics;

  public void auxInit() {
    int aLen = fSomAlg.getMeanCentroids().getNumCols();

    //Set the cell size of the window
    fCellWidth=100;
    fCellHeight=100;

    int numCentroids=fSomAlg.getNumCentroids();
    fGridSizes=new Dimension[numCentroids];
    for(int i=0; i<numCentroids; i++) {
	fGridSizes[i]=new Dimension(fCellWidth, fCellHeight);
    }

    //Allocate coordinate arrays
    fY=new int[aLen];
    fX=new int[aLen];
    //Initialize x coordinate array
    for(int k=0;k<aLen;k++) {
	// This is only a first fill; computeXCoords overwrites fX with width-based positions before
	// each cell is drawn.
	fX[k]=(int)(10.0+k*(80.0/aLen));
    }

    //Allocate offscreen area for double buffering.
    int myWidth=fCellWidth*fSomAlg.getNumCols()+1;
    int myHeight=fCellHeight*fSomAlg.getNumRows()+1;
    fOffscreenImage=new BufferedImage(
      myWidth, myHeight, BufferedImage.TYPE_INT_ARGB);
    fOffscreenGraphics=(Graphics2D)fOffscreenImage.createGraphics();

    fName=createName();

    addMouseListener(new SafeMouseInputAdapter() {
	public void doMousePressed(MouseEvent e) {
	  Point offset=getLocationOnScreen();
	  //NOTUSED
	  offset.x+=e.getPoint().x;
	  offset.y+=e.getPoint().y;
	  //highlight centroid
	  int cInd=getCentroidIndex(e.getPoint());
	  //Unhide the previously highlighted centroid
	  setUnhighlightedCentroid(fHighlightedCentroid);
	  //Change highlighted centroid
	  //If the index is outside the valid range, clip it
	  if(cInd<0) {
	    cInd=0;
	  } else if(cInd>(fSomAlg.getNumCentroids()-1)) {
	    cInd=fSomAlg.getNumCentroids()-1;
	  }
	  System.out.println("highlighting centroid "+cInd);
	  setHighlightedCentroid(cInd);
	  //Redraw the offscreen image
	  try{
	    // Only the grid is redrawn here, not the centroids; this relies on the centroids already
	    // being in the offscreen image from loopRun.
	    drawGrid(fOffscreenGraphics, fGridSizes);
	  } catch(EThreadStopped ex) {
	    CMJAUtil.ignoredException(ex);
	  }
	  //Repaint the window
	  repaint();
	  //notify listeners
	  notifyListeners(5);
	}
      });

    //Set the background transparent, so the offscreen buffer is visible
    this.setOpaque(false);
  }

  public UICentroidPanel(CSomAlg aParams, int aMethod) {
    fSomAlg=aParams;
    fMethod=aMethod;
    auxInit();
  }

  public CSomAlg getSomParams() {
    return fSomAlg;
  }

  public String toString() {
    return fName;
  }

  public String createName() {
    String sMethod=null;
    if (fMethod==kSomCentroids) {
      sMethod="Som";
    } else if(fMethod==kMeanCentroids) {
      sMethod="Mean";
    } else if(fMethod==kBothCentroids) {
      sMethod="Both";
    }
    String sName="Clusters "+sMethod+" Centroids "+fSomAlg.toString();
    sName=CObjectManager.getUniqueName(sName);
    return sName;
  }

  public Dimension getPreferredSize() {
    int myWidth=fCellWidth*fSomAlg.getNumCols()+1;
    int myHeight=fCellHeight*fSomAlg.getNumRows()+1;
    //Be sufficiently wide and high to always draw something
    myWidth=Math.max(myWidth, fCellWidth+1);
    myHeight=Math.max(myHeight, fCellHeight+1);
    return new Dimension(myWidth, myHeight);
  }
  public Dimension getMinimumSize() {
    return new Dimension(fCellWidth+20, fCellHeight+20);
  }

  //Each cell is drawn in its own translated coordinates.

  /** Draws the centroid grid for the entire som panel. */
  void drawGrid(Graphics g, Dimension[] aGridSizes) throws EThreadStopped {
    int numSomRows=fSomAlg.getNumRows();
    int numSomCols=fSomAlg.getNumCols();
    //Draw grid
    Color saveColor=g.getColor();
    g.setColor(Color.black);
    for(int i=0;i<numSomRows;i++) {
      for(int j=0;j<numSomCols;j++) {
	int cInd=CSomAlg.getCentroidInd(numSomRows, numSomCols, i, j);
	int cellWidth=aGridSizes[cInd].width;
	int cellHeight=aGridSizes[cInd].height;
	//Translate the current graphics area
	g.translate(j*cellWidth,i*cellHeight);
	//Draw the rectangle in the translated graphics area
	if(cInd==fHighlightedCentroid) {
	  //Highlighted centroid
	  Color saveColor2=g.getColor();
	  g.setColor(Color.yellow);
	  // The double rectangle is inset by one and two pixels so the black outer border drawn at 0,0
	  // for other cells is not covered.
	  g.drawRect(1,1,cellWidth-2,cellHeight-2);
	  g.drawRect(2,2,cellWidth-4,cellHeight-4);
	  g.setColor(saveColor2);
	} else if(cInd==fUnhighlightedCentroid) {
	  //Unhighlight the given centroid
	  Color saveColor2=g.getColor();
	  // Painting in the background colour removes the former yellow border; it takes effect only
	  // once, because the next click overwrites fUnhighlightedCentroid.
	  g.setColor(getBackground());
	  g.drawRect(1,1,cellWidth-2,cellHeight-2);
	  g.drawRect(2,2,cellWidth-4,cellHeight-4);
	  g.setColor(saveColor2);
	} else {
	  //Normal unhighlighted centroid selection rectangle
	  g.drawRect(0,0,cellWidth,cellHeight);
	}
	//Untranslate the current graphics area
	g.translate(-j*cellWidth,-i*cellHeight);
	//Notify the progress bar
	notifyListeners(1);
      }
    }
  }

  /**Draws the panels of the dataset. */
  void DrawPanels(Graphics g, Dimension[] aGridSizes) throws EThreadStopped {
    int numSomRows=fSomAlg.getNumRows();
    int numSomCols=fSomAlg.getNumCols();

    int dimData=fSomAlg.getDimData();
    CGroup thePanels=fSomAlg.getDataset().getPanels();
    int numPanels=thePanels.getNumGroups();

    int startInd, endInd;
    int i,j,k;

    //Precompute local x coordinates
    int[] X=new int[dimData];

    Color saveColor=g.getColor();

    for(i=0;i<numSomRows;i++) {
      for(j=0;j<numSomCols;j++){
	int cInd=CSomAlg.getCentroidInd(numSomRows, numSomCols, i, j);
	int cellWidth=aGridSizes[cInd].width;
	int cellHeight=aGridSizes[cInd].height;
	//Compute x coordinates
	computeXCoords(cellWidth, X);
	//Translate the current graphics area
	g.translate(j*cellWidth,i*cellHeight);

	//Draw the panels
	for(k=0;k<numPanels;k++) {
	  // Panels alternate green and pink so that neighbouring panel boundaries can be told apart.
	  if (k%2==0) {
	    g.setColor(Color.green);
	  } else {
	    g.setColor(Color.pink);
	  }
	  startInd=thePanels.getGroupStart(k);
	  endInd=thePanels.getGroupEnd(k);
	  // Only the start of each panel is marked; endInd is read but not used in the drawing.
	  g.drawLine(X[startInd],2,X[startInd],cellHeight-4);
	  //Notify the progress bar
	  notifyListeners(1);
	  //Check to see if stopping
	  CThreads.checkRunState();
	  //Yield to other threads
	  Thread.yield();
	}
	//Untranslate the current graphics area
	g.translate(-j*cellWidth,-i*cellHeight);

      }
    }
    //Restore the color
    g.setColor(saveColor);
  }

  void computeXCoords(int aWidth, int[] X) {
    int dimData=fSomAlg.getDimData();
    Assert.asssert(X.length==dimData);
    int kPad=5;
    float gap=0;
    if(dimData>1) {
      // Spreads the points evenly between the two pads, e.g. width 100 and 5 points gives gap
      // (100-10)/4 = 22.5, so x = 5, 27, 50, 72, 95. With a single point the gap stays 0 and x is
      // 5.
      gap=(float)(aWidth-2*kPad)/(dimData-1);
    }
    for(int k=0;k<dimData;k++) {
      X[k]=(int)(kPad+k*gap);
    }
  }

  void computeYCoords(int aHeight,
		      float[] m, float[] v, float[] l, float[] u,
		      int[] Y, int[] lower, int[] upper) {
    int kTopPad=16;
    int kBotPad=4;

    for(int k=0; k<m.length; k++) {
      l[k]=m[k]-v[k];
      u[k]=m[k]+v[k];
    }
    float min=CVector.getMinValue(l);
    float max=CVector.getMaxValue(u);

    float scale=1;
    //avoid division by zero
    if(max-min>0) {
      scale=(aHeight-kTopPad-kBotPad)/(max-min);
    }
    for(int k=0; k<m.length;k++) {
      // Screen y grows downwards, so values are measured up from the bottom pad; min maps to
      // aHeight-4 and max to kTopPad, leaving 16 pixels at the top for the label.
      Y[k]=(int)(aHeight-kBotPad-scale*(m[k]-min));
      lower[k]=(int)(aHeight-kBotPad-scale*(l[k]-min));
      upper[k]=(int)(aHeight-kBotPad-scale*(u[k]-min));
    }
  }

  /**Draw the centroids for the entire som panel. */
  void DrawCentroids(Graphics g, Dimension[] aGridSizes,
		     int whichCentroids, boolean erase ) throws EThreadStopped {
    int numSomRows=fSomAlg.getNumRows();
    int numSomCols=fSomAlg.getNumCols();

    int dimData=fSomAlg.getDimData();
    CGroup thePanels=fSomAlg.getDataset().getPanels();
    int numPanels=thePanels.getNumGroups();
    //Remember the default color
    Color defaultColor=g.getColor();

    float[] uBuf=new float[dimData];
    float[] lBuf=new float[dimData];
    int[] upper=new int[dimData];
    int[] lower=new int[dimData];
    int[] scaledDev=new int[dimData];

    int[] tmpX=new int[dimData];
    int[]	tmpY=new int[dimData];
    int[] tmpLower=new int[dimData];
    int[] tmpUpper=new int[dimData];

    Color fillColor=Color.black;

    CMatrix mCentroids;
    CMatrix mSigmas;
    Color	mColor;
    Color	sColor;

    if(whichCentroids==kMeanCentroids) {
      mCentroids=fSomAlg.getMeanCentroids();
      mSigmas=fSomAlg.getMeanSigmas();
      mColor=Color.blue;
      sColor=Color.red;
    } else {
      mCentroids=fSomAlg.getSomCentroids();
      mSigmas=fSomAlg.getSomSigmas();
      mColor=Color.magenta;
      sColor=Color.darkGray;
    }
    //If erasing, use the background color
    if(erase) {
      mColor=getBackground();
      sColor=getBackground();
      fillColor=getBackground();
    }
    int i,j;
    for(i=0;i<numSomRows;i++) {
      for(j=0;j<numSomCols;j++) {
	int cInd=CSomAlg.getCentroidInd(numSomRows, numSomCols, i, j);
	int cellWidth=aGridSizes[cInd].width;
	int cellHeight=aGridSizes[cInd].height;
	//Translate the current graphics area
	g.translate(j*cellWidth,i*cellHeight);
	//Compute and draw the centroid
	    float[] centroidVec=mCentroids.getRow(cInd);
	    float[] sigmaVec=mSigmas.getRow(cInd);

	    CMJAUtil.debugPrintln(
	      "Drawing som centroid: "+
	      CVector.toString(centroidVec),false);

	    //compute the coordinates
	    computeXCoords(cellWidth, fX);
	    computeYCoords(cellHeight, centroidVec, sigmaVec,
		lBuf, uBuf,
	      fY, lower, upper);

	    //Draw the label for the centroid
	    g.setColor(Color.black);
	    g.drawString("c"+Integer.toString(cInd)+":",3,15);
	    //Display the cluster
	    g.drawString(
	      Integer.toString(fSomAlg.getClusterNum(cInd)),40,15);
	    int k;
	    int kk;

	    //Draw the centroid line
	    for(k=0; k<numPanels;k++) {
	      //Draw the polyline for each panel
	      int startInd=thePanels.getGroupStart(k);
	      int endInd=thePanels.getGroupEnd(k);
	      int theLength=endInd-startInd+1;
	      // Copies one panel's slice into the start of the tmp arrays so drawPolyline can use
	      // index 0 with theLength points; entries past theLength keep stale values and are not
	      // drawn.
	      for(kk=0; kk<theLength;kk++) {
		tmpX[kk]=fX[startInd+kk];
		tmpY[kk]=fY[startInd+kk];
		tmpLower[kk]=lower[startInd+kk];
		tmpUpper[kk]=upper[startInd+kk];
	      }
	      //Draw the centroids and error bars
	      g.setColor(mColor);
	      //Draw the local centroid polyline
	      g.drawPolyline(tmpX, tmpY, theLength);
	      g.setColor(sColor);
	      //Draw the error bar minimum polyline
	      g.drawPolyline(tmpX, tmpLower, theLength);
	      //Draw the error bar maximum polyline
	      g.drawPolyline(tmpX, tmpUpper, theLength);

	      // Advances by 1/(rows*cols) once per panel rather than once per cell, so with more than
	      // one panel the fraction passes 1 before loopRun resets it to 1 at the end; with both
	      // methods drawn it climbs further.
	      fPercentDone+=1.0/(numSomRows*numSomCols);

	      //Notify the progress bar
	      notifyListeners(1);
	      //Check to see if stopping
	      CThreads.checkRunState();
	      //Yield to other threads
	      Thread.yield();
	    }
	    //Draw dots on top of the centroid lines so they don't disappear
	    for(k=0;k<centroidVec.length;k++) {
	      g.setColor(fillColor);
	      g.fillOval(fX[k]-2,fY[k]-2,5,5);
	    }
	    //Restore old color
	    g.setColor(defaultColor);
	//Untranslate the current graphics area
	g.translate(-j*cellWidth,-i*cellHeight);
      }
    }
  }

  void DrawErrorBars(Graphics g, Dimension[] aGridSizes) {
    //NOT IMPLEMENTED
  }

  void redrawCentroids(int whichCentroids, boolean erase)
    throws EThreadStopped {
    //draw off screen images
    DrawCentroids(fOffscreenGraphics, fGridSizes, whichCentroids, erase);
  }

  public void drawMeanCentroids() throws EThreadStopped {
    //Erase the som centroids
    redrawCentroids(kSomCentroids, true);
    //Draw the mean centroids
    redrawCentroids(kMeanCentroids, false);

  }
  public void drawSomCentroids() throws EThreadStopped {
    //Erase the mean centroids
    redrawCentroids(kMeanCentroids, true);
    //Draw the som centroids
    redrawCentroids(kSomCentroids, false);

  }

  public void drawBothCentroids() throws EThreadStopped {
    //simply draw the centroids
    redrawCentroids(kMeanCentroids, false);
    //redraw the som centroids
    redrawCentroids(kSomCentroids, false);
  }

  public void loopRun() throws EThreadStopped {
    Graphics g1=fOffscreenGraphics;
    fPercentDone=0;
    // A non-both method value is passed straight through as whichCentroids, and any value other
    // than kMeanCentroids is drawn as SOM centroids.
    if (fMethod!=kBothCentroids) {
      //Draw centroids in foreground color
      DrawCentroids(g1, fGridSizes, fMethod, false);
    } else {
      //Draw all centroids in foreground color
      DrawCentroids(g1, fGridSizes, kMeanCentroids, false);
      DrawCentroids(g1, fGridSizes, kSomCentroids, false);
    }
    //TODO: NOT IMPLEMENTED
    //Draw error bars in foreground color
    DrawErrorBars(g1, fGridSizes);
    //draw the grid in foreground color
    //Note must draw grid last to satisfy order of unhighlighting centroid
    //in mouse listener.
    drawGrid(g1, fGridSizes);

    //Finish up
    fPercentDone=1;
  }

  void paintComponent1 (Graphics g) {
  }

  public void paintComponent(Graphics g) {
    // The panel is not opaque, so the superclass paints no background and the offscreen ARGB
    // image, transparent where nothing was drawn, shows through.
    super.paintComponent(g);
    //Paint the offscreen image directly to the window
    g.drawImage(fOffscreenImage, 0,0, this);
    CMJAUtil.debugPrintln("UICentroidPanel::paintComponent called");
  }

  /**Returns the centroid index of the given point. */
  public int getCentroidIndex(Point aPoint) {
    // Integer division maps a pixel to its cell, e.g. point (250, 130) with 100-pixel cells gives
    // row 1, column 2.
    int curRow=aPoint.y/fCellHeight;
    int curCol=aPoint.x/fCellWidth;
    int cInd=CSomAlg.getCentroidInd(fSomAlg.getNumRows(),fSomAlg.getNumCols(),
	curRow,curCol);
    return cInd;
  }

  /** Sets Unhighlighted centroid cluster */
  public void setUnhighlightedCentroid(int cInd) {
    fUnhighlightedCentroid=cInd;
  }

  /** Sets highlighted centroid cluster */
  public void setHighlightedCentroid(int cInd) {
    fHighlightedCentroid=cInd;
  }

  public int getSelectedCluster() {
    return fHighlightedCentroid;
  }

  /**
   * Thread, label and listener handling is delegated to this helper, whose doRun calls back into
   * this panel's doRun.
   */
  private CRunnableAlgImp fParams=new CRunnableAlgImp(this) {
			public final void doRun() throws Exception {
			  UICentroidPanel.this.doRun();
			}
		      };
  /**Percent complete*/
  private transient double fPercentDone;
  /**Invoked just prior to execution*/
  public void before() { fParams.before(); }
  /**Invoked just after execution*/
  public void after() { fParams.after(); }
  /**Actual algorithm*/
  public final void doRun() throws Exception {
    loopRun();
  }
  /**Notifies alg listeners of actions*/
  public final void notifyListeners(int whichmethod) { fParams.notifyListeners(whichmethod); }
  /**Returns percentage complete*/
  public double getPercentComplete() { return fPercentDone; }
  /**Add a progress bar listener*/
  public void addAlgListener(IAlgListener l) { fParams.addAlgListener(l); }
  /**Remove a progress bar listener*/
  public void removeAlgListener(IAlgListener l) { fParams.removeAlgListener(l); }

  public Thread getThread() { return fParams.getThread(); }
  public String getGeneralLabel() { return fParams.getGeneralLabel(); }
  public String getSpecificLabel() { return fParams.getSpecificLabel(); }
  public int getPriority() { return fParams.getPriority(); }
  public final void done() { fParams.done(); }
  public final void run() { fParams.run(); }
  public void setThread(Thread t) { fParams.setThread(t); }
  public void setPriority(int i) { fParams.setPriority(i); }
  public void setGeneralLabel(String aStr) { fParams.setGeneralLabel(aStr); }
  public void setSpecificLabel(String aStr) { fParams.setSpecificLabel(aStr); }
};
