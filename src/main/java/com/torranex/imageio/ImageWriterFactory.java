package com.torranex.imageio;

import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.CMJAUtil;
import com.torranex.genecluster.ExampleFileFilter;

import java.awt.Container;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Writes image files using writeWithProgressMonitor. Supports both old and new
 * styles of writing image files by the following implementations:
 * 
 * <OL>
 * <LI> Image140ToFileWriter
 * <LI> OldImageToFileWriter
 * </OL>
 * <P>
 * 
 * Related classes include: ImageFormat and ExampleFileFilter
 */
public class ImageWriterFactory {

    private ImageWriterFactory() {
    }
    
    /**
     * Order matters: for duplicate format names, the first writer listed here is the one kept.
     */
    private static List all_writers = new ArrayList();
    static {
        all_writers.add(new Image140ToFileWriter());
        all_writers.add(new OldImageToFileWriter());
    }

    /**
     * Get the supported image formats of all writers, with duplicate names
     * removed.
     * <P>
     * 
     * Also creates the file filters for these formats used by the
     * JFileChooser.
     */
    public static final ImageFormat[] getImageWriterNamesFor(Container container) {
        List all_formats = new ArrayList();
        Iterator it = all_writers.iterator();
        while (it.hasNext()) {
            ImageToFileWriter factory = (ImageToFileWriter) it.next();
            ImageFormat[] formats = factory.getImageWriterNamesFor(container);
            all_formats.addAll(Arrays.asList(formats));
        }

        System.out.println("before removing dups:");
        // The list is changed in place; only the first entry for each name is kept.
        removeDuplicatesFormats(all_formats);
        System.out.println("after:");
        // Now move back into an real array
        ImageFormat[] image_formats = (ImageFormat[]) all_formats
                .toArray(new ImageFormat[all_formats.size()]);
        // The file filters are rebuilt on every call, and getFileFromFileDialog relies on them
        // existing.
        createImageFileFilters(image_formats);
        return image_formats;
    }

    /**
     * Write the image, with all the bells and whistles.
     */
    public static final void writeWithProgressMonitor(RenderedImage image, File file,
            ImageFormat format, Container parent) throws IOException {
        try {
            // The writer class needs a public no-argument constructor; a new instance is made for
            // every write.
            ImageToFileWriter factory = (ImageToFileWriter) format.encoder_class.newInstance();
            if (factory == null) {
                throw new IllegalArgumentException("No format named: " + format
                        + " with factory of " + format.encoder_class);
            }
            factory.writeWithProgressMonitor(image, file, format, parent);
        } catch (OutOfMemoryError ex) {
            // An out-of-memory error is shown to the user and not rethrown, so the caller sees the
            // write as successful.
            CMJAUI.showError(AbstractImageProgressListener.getTopParent(parent),
                    "The image is too big for " + format + " to save!\n"
                            + "Try a different image file format...");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Other exceptions, including IOException, come back as a RuntimeException carrying
            // only the message.
            throw new RuntimeException(ex.getMessage());
        }
    }

    /** Removes later formats whose names duplicate an earlier one. */
    private static final void removeDuplicatesFormats(List formats) {
        int limit = formats.size();
        for (int i = 0; i < limit; i++) {
            String name = formats.get(i).toString();
            for (int j = i + 1; j < limit; j++) {
                if (name.equals(formats.get(j).toString())) {
                    // Only one duplicate is removed per outer step, so a name listed three or more
                    // times can keep a duplicate.
                    limit--;
                    formats.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Creates one file filter per format plus one for all known formats.
     */
    private static final void createImageFileFilters(ImageFormat[] image_formats) {

        int num = image_formats.length;
        image_filters = new ExampleFileFilter[num + 1];
        for (int i = 0; i < num; i++) {
            image_filters[i] = new ExampleFileFilter(image_formats[i].toString());
        }
        // the "all image types" one of them all
        image_filters[num] = new ExampleFileFilter(image_formats, "Known image file types");
    }

    /**
     * Shows a save dialog for an image file.
     * 
     * @return java.io.File, selected by the user in the dialog box with its
     *         extension removed, or null if the dialog was not approved
     */
    public static final File getFileFromFileDialog(Container parent, ImageFormat imageformat,
            File old_file) {
        String format = imageformat.format_name;

        // The chooser and its filters are created once, so filters from later
        // getImageWriterNamesFor calls are not added to it.
        if (imageFileChooser == null) {
            imageFileChooser = new JFileChooser(CMJAUtil.getLastImageFileDir());
            for (int i = 0; i < image_filters.length; i++) {
                imageFileChooser.addChoosableFileFilter(image_filters[i]);
            }
        }
        if (old_file != null) {
            imageFileChooser.setSelectedFile(old_file);
        }
        int returnVal = imageFileChooser.showSaveDialog(parent);
        File file = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = imageFileChooser.getSelectedFile();

            // Drop the old extension; the right one gets added when saving.
            String filename = file.getAbsolutePath();

            // A simple way of ending just before the period...
            int end = filename.lastIndexOf('.');
            // An extension is removed only when the dot comes after the first character of the
            // name, so "/dir/.hidden" stays unchanged.
            if (end > filename.lastIndexOf(File.separatorChar) + 1) {
                filename = filename.substring(0, end);
                System.out.println("new file name minus the extension is:\n" + filename);
                file = new File(filename);
            }
            CMJAUtil.setLastImageFileDir(file);
        }
        return file;
    }

    /**
     * File chooser for image files, created on first use.
     */
    private static JFileChooser imageFileChooser;

    private static ExampleFileFilter[] image_filters;
}
