/*
 * Encodes a Raster with its ColorModel, or a RenderedImage, to an OutputStream; it takes a
 * progress listener, an abort request and replaceable encoding parameters.
 */
package com.torranex.imageio.imageio13;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

public interface ImageEncoder {

  ImageEncodeParam getParam();
  void setParam(ImageEncodeParam param);

  OutputStream getOutputStream();
  void abort();

  void addImageEncodeProgressListener(ImageEncodeProgressMonitor monitor);

  void encode(Raster ras,ColorModel cm) throws IOException;
  void encode(RenderedImage im) throws IOException;

}
