/*
 * Lists the encoder names the imageio13 codec offers for an image the size of a container, and
 * writes a rendered image to a file with a chosen encoder while a progress listener shows the
 * work. getImageWriterNamesFor builds a blank image only to pass to ImageCodec, and wraps each
 * name in an ImageFormat tagged with this writer's class. writeWithProgressMonitor opens the file,
 * creates the encoder for format.format_name, attaches an ImageProgressListener that can abort
 * that encoder, and encodes. An abort arrives as ProgressAbortedException, which is caught, so the
 * method returns normally; the finally block closes the stream and the listener in both cases.
 */
package com.torranex.imageio;

import com.torranex.imageio.imageio13.ImageCodec;
import com.torranex.imageio.imageio13.ImageEncodeProgressMonitor;
import com.torranex.imageio.imageio13.ImageEncoder;
import com.torranex.imageio.imageio13.ProgressAbortedException;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OldImageToFileWriter implements ImageToFileWriter {
  public OldImageToFileWriter() {
    System.out.println("Constructing OldImageToFileWriters");
  }

  public ImageFormat[] getImageWriterNamesFor(Container container) {
    BufferedImage image = createBufferedImage(container);
    String[] encoders = ImageCodec.getEncoderNames(image,null);
    // A null list of names becomes an empty array, so callers never receive null.
    if( encoders==null)
      return new ImageFormat[0];
    ImageFormat[] formats = new ImageFormat[encoders.length];
    Class this_class = this.getClass();
    for( int i=encoders.length-1;i>=0;i--) {
      formats[i] = new ImageFormat(encoders[i],this_class );
    }

    return formats;
  }

  public void writeWithProgressMonitor(RenderedImage image,
                                       File file,
                                       ImageFormat format,
                                       Container parent)
      throws IOException {
    ImageProgressListener listener = null;
    // Opening the stream here creates or truncates the file before the encoder is looked up; the
    // finally block closes it on every path.
    FileOutputStream fos = new FileOutputStream(file);
    boolean done = false;
    try {
      ImageEncoder encoder = ImageCodec.createImageEncoder(format.format_name,fos,null);
      listener = new ImageProgressListener(encoder,parent,file.getName());
      encoder.addImageEncodeProgressListener(listener);
      encoder.encode(image);
      done = true;
    }
    catch (ProgressAbortedException ex) {
      System.out.println("Encoding image aborted");
      return;
    }
    finally {
      if( fos!=null ) fos.close();
      if( listener!=null ) listener.done();
    }
  }



  /**
   * Joins the shared listener base, built from the component and file name, to the imageio13
   * monitor interface; abort() forwards to the encoder given at construction.
   */
  static class ImageProgressListener extends AbstractImageProgressListener
      implements ImageEncodeProgressMonitor{
    private final ImageEncoder encoder;
    ImageProgressListener(ImageEncoder encoder, Component comp,String filename) {
      super(comp,filename);
      this.encoder = encoder;
    }

    protected void abort() {
      encoder.abort();
    }
  }


  /**
   * BufferedImage throws IllegalArgumentException when the width or height is zero or negative, as
   * it is for a container not yet laid out.
   */
  protected static final BufferedImage createBufferedImage(Container container){
    int w = container.getWidth();
    int h = container.getHeight();
    System.out.println( "creating a BufferedImage of size w="+w+" h="+h );
    BufferedImage image = new BufferedImage( w,
                                            h,
                                            BufferedImage.TYPE_3BYTE_BGR);
    return image;
  }
}
