package com.torranex.imageio;

import java.awt.Container;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

/**
 * A common interface for writing images to files from a Container or
 * RenderedImage.<P>
 * 
 * Implementations include Image140ToFileWriter and OldImageToFileWriter.
 */
public interface ImageToFileWriter {

    /**
     * Returns a list of file format names this thing can write.
     */
    ImageFormat[] getImageWriterNamesFor(Container container);

    /**
     * Writes a file with all the bells and whistles.
     */
    void writeWithProgressMonitor(RenderedImage image, File file, ImageFormat format,
            Container parent) throws IOException;

}
