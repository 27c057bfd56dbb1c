/*
 * Adapts javax.imageio to the ImageToFileWriter contract. The format list comes from the names of
 * ImageIO's registered writers, and each format is tagged with this class so that
 * ImageWriterFactory routes its writes back here. Writing takes the first registered writer for
 * the format name, streams to the file and attaches a progress listener. The nested listener
 * forwards ImageIO's write callbacks to its superclass's progress handling and keeps the reporting
 * writer so that abort can cancel it.
 */
package com.torranex.imageio;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes files based on ImageIO-specific routines.
 */
public class Image140ToFileWriter implements ImageToFileWriter {

    public Image140ToFileWriter() {
        System.out.println("constructing Image140ToFileWriter");
    }

    /**
     * Returns a list of ImageFormat which this Container can write to files.
     */
    public ImageFormat[] getImageWriterNamesFor(Container container) {
        String encoders[] = ImageIO.getWriterFormatNames();
        // A null name list yields an empty array rather than null, so callers can always add the
        // result to their list.
        if (encoders == null) {
            return new ImageFormat[0];
        }
        ImageFormat[] formats = new ImageFormat[encoders.length];
        // ImageWriterFactory later creates this class with newInstance to write any of these
        // formats.
        Class this_class = getClass();
        for (int i = encoders.length - 1; i >= 0; i--) {
            formats[i] = new ImageFormat(encoders[i], this_class);
        }
        return formats;
    }

    /**
     * Writes the image through an ImageOutputStream on the file, reporting
     * progress to a listener.
     */
    public void writeWithProgressMonitor(RenderedImage image, File file, ImageFormat format,
            Container parent) throws IOException {
        ImageProgressListener listener = null;
        ImageOutputStream ios = null;
        boolean done = false;
        System.out.println("image " + image + " file " + file + " format " + format + " parent "
                + parent);
        try {
            Iterator writers = ImageIO.getImageWritersByFormatName(format.format_name);
            // Only the first writer for the name is used; if none is registered, next() throws
            // NoSuchElementException.
            ImageWriter writer = (ImageWriter) writers.next();
            ios = ImageIO.createImageOutputStream(file);
            writer.setOutput(ios);
            listener = new ImageProgressListener(parent, file.getName());
            writer.addIIOWriteProgressListener(listener);
            writer.write(image);
            // Set only after write returns, so the finally block calls listener.done() only when
            // writing threw.
            done = true;
        } finally {
            if (!done && listener != null) {
                listener.done();
            }
            // Once the stream has been created, it is flushed and closed on both success and
            // failure.
            if (ios != null) {
                ios.flush();
                ios.close();
            }
        }
    }

    /**
     * Listens to an image being written so it can report its progress to the
     * user.
     */
    static class ImageProgressListener extends AbstractImageProgressListener implements
            IIOWriteProgressListener {

        public ImageProgressListener(Component comp, String filename) {
            super(comp, filename);
        }

        public final void imageComplete(ImageWriter source) {
            imageComplete();
        }

        public final void imageStarted(ImageWriter source, int imageIndex) {
            // Records the writer that abort() later cancels, so abort relies on this callback
            // having run first.
            writer = source;
            imageStarted(imageIndex);
        }

        public final void imageProgress(ImageWriter source, float percentageDone) {
            imageProgress(percentageDone);
        }

        /**
         * Thumbnail and abort events only go to comment and never update the reported progress.
         */
        public final void thumbnailComplete(ImageWriter source) {
            comment("thumbnailComplete");
        }

        public final void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
            comment("thumbnailStarted");
        }

        public final void thumbnailProgress(ImageWriter source, float percentageDone) {
            comment("starting thumbnails");
        }

        public final void writeAborted(ImageWriter source) {
            comment("writeAborted");
        }

        /** Aborts the writer that reported the start of the image. */
        protected void abort() {
            writer.abort();
        }

        private ImageWriter writer;

    }
}
