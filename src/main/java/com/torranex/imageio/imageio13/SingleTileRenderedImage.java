package com.torranex.imageio.imageio13;

import java.awt.image.ColorModel;
import java.awt.image.Raster;

/**
 * A RenderedImage made of one Raster, which is its only tile.
 */
public class SingleTileRenderedImage extends com.github.jaiimageio.impl.common.SingleTileRenderedImage {
	public SingleTileRenderedImage(Raster ras, ColorModel colorModel) {
		// ras is the single tile, so the image's bounds are those of ras.
		super(ras, colorModel);
	}
}
