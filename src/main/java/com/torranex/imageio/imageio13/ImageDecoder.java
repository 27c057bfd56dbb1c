/*
 * Decodes images read from a SeekableStream into a Raster or a RenderedImage, for a given page or
 * by default, using replaceable decoding parameters.
 */
package com.torranex.imageio.imageio13;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageDecoder {

  ImageDecodeParam getParam();
  void setParam(ImageDecodeParam param);

  SeekableStream getInputStream();

  int getNumPages() throws IOException;

  Raster decodeAsRaster() throws IOException;
  Raster decodeAsRaster(int page) throws IOException;
  RenderedImage decodeAsRenderedImage() throws IOException;
  RenderedImage decodeAsRenderedImage(int page) throws IOException;

}
