package com.torranex.imageio.imageio13;

import com.torranex.imageio.AWTContainerRenderedImage;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base encoder with a single progress monitor. Subclasses report through started, advanceProgress
 * or setTileNumber, and finished.
 */
public abstract class ImageEncoderImpl implements ImageEncoder {

  protected OutputStream output;
  protected ImageEncodeParam param;
  protected ImageEncodeProgressMonitor monitor;
  private boolean aborted = false;

  public ImageEncoderImpl(OutputStream output,ImageEncodeParam param) {
    this.output = output;
    this.param = param;
  }

  public ImageEncodeParam getParam() {
    return param;
  }

  public void setParam(ImageEncodeParam param) {
    this.param = param;
  }

  /**
   * Only a flag. Encoding stops at the next checkIfAborted, which runs only from the progress
   * methods and only when a monitor is set.
   */
  public void abort() {
    aborted = true;
  }

  public void addImageEncodeProgressListener(ImageEncodeProgressMonitor monitor) {
    // Replaces any earlier monitor, since one is kept at a time.
    this.monitor = monitor;
  }

  public OutputStream getOutputStream() {
    return output;
  }
  /** ImageEncoder methods that may be overridden. These methods are not expected
   *  to be called by clients directly.
   */
  public void encode(Raster ras,ColorModel cm) throws IOException{
    RenderedImage im = new SingleTileRenderedImage(ras,cm);
    encode(im);

  }
  public abstract void encode(RenderedImage im) throws IOException;

  /** Notifies the progress listener that encoding has begun */
  protected final void started(RenderedImage image) {
    if (monitor!=null) {
      // Reset so setTileNumber detects the counting direction afresh for this image.
      first_time = true;
      if( image instanceof com.torranex.imageio.AWTContainerRenderedImage )
        ((com.torranex.imageio.AWTContainerRenderedImage)image).setImageEncoder(this);
      // Tile grid size, for example 4 by 3 tiles gives 12.
      total_num_tiles = image.getNumXTiles()*image.getNumYTiles();
      monitor.imageStarted( total_num_tiles );
    }
  }

  /** Reports the encoding progress of the image. */
  protected final void advanceProgress(float percentageDone){
    if (monitor!=null) {
      monitor.imageProgress( percentageDone );
      checkIfAborted();
    }
  }

  /** Notifies the progress listener that encoding of the image has completed */
  protected final void finished() {
    if (monitor!=null) {
      monitor.imageComplete();
    }
  }

  protected final void setComment(String message) {
    if (monitor!=null) {
      monitor.comment( message );
    }
  }

  protected final void checkIfAborted() {
    if( aborted )
      throw new ProgressAbortedException();
  }


  ////////////////////////////////////////////////////////////////////////////////////////////
  // Progress counting for tiled rasters
  ////////////////////////////////////////////////////////////////////////////////////////////
  private boolean first_time = true; // signals that the first tile was written
  private boolean reverse = false; // indicated if counting up or down
  private int total_num_tiles = 1;

  /** This is a counter for the method setTileNumber(int) */
  public final void setTileNumber(int num) {
    if (monitor!=null) {
      if( first_time ) {
        first_time = false;
        // A first reported number equal to the total means tiles count down. Progress then becomes
        // total minus num, for example 12 minus 9 gives 3, which is 25 percent.
        if( num == total_num_tiles ) // tiles are counted down
          reverse = true;
      }
      if( reverse )
        num = total_num_tiles-num;
      // Example: tile 3 of 12 reports 25.0.
      monitor.imageProgress( (float)(100*num)/total_num_tiles );
      checkIfAborted();
    }
  }

}
