package com.torranex.imageio.imageio13;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The registry of image encoders: every javax.imageio writer format is an encoder of that name.
 */
public abstract class ImageCodec {
	/** The names of the encoders able to write im; param is not used. */
	public static String[] getEncoderNames(RenderedImage im, ImageEncodeParam param) {
		// A format counts only if one of its writers accepts this image's type.
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(im);
		String[] names = ImageIO.getWriterFormatNames();
		List found = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (ImageIO.getImageWriters(type, names[i]).hasNext())
				found.add(names[i]);
		}
		// An empty array, never null, when no writer fits.
		return (String[])found.toArray(new String[found.size()]);
	}

	/** An encoder writing the named format to dst; param is kept but not used. */
	public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
		return new ImageIOEncoder(name, dst, param);
	}

	/**
	 * Encodes through the first javax.imageio writer for its format that can write the image. The
	 * image reports progress per tile through setTileNumber, and aborts there.
	 */
	static class ImageIOEncoder extends ImageEncoderImpl {
		private final String format;

		ImageIOEncoder(String format, OutputStream output, ImageEncodeParam param) {
			super(output, param);
			this.format = format;
		}

		public void encode(RenderedImage im) throws IOException {
			// next() throws NoSuchElementException when no writer takes this image in format;
			// getEncoderNames lists the formats that do.
			ImageWriter writer = (ImageWriter)ImageIO.getImageWriters(
					ImageTypeSpecifier.createFromRenderedImage(im), format).next();
			// Closing this stream flushes it into output but leaves output open.
			ImageOutputStream ios = ImageIO.createImageOutputStream(output);
			try {
				writer.setOutput(ios);
				// finished is skipped when write throws, but the finally block still closes the
				// stream and disposes the writer.
				started(im);
				writer.write(im);
				finished();
			}
			finally {
				ios.close();
				// The writer is released here and never reused; each encode gets a fresh one.
				writer.dispose();
			}
		}
	}
}
