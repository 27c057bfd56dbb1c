package com.torranex.imageio;

/**
 * Encapsulates a name of a image format and the writer/encoder for that format.
 * <P>
 * 
 * Related classes include: ImageWriterFactory, ExampleFileFilter.
 */
public class ImageFormat {

    /** Construct using a name, and the class of something that writes them */
    public ImageFormat(String name, Class encoder_class) {
        // The name is trimmed, so lookups and duplicate checks see names without surrounding
        // spaces; a null name throws here.
        format_name = name.trim();
        this.encoder_class = encoder_class;
    }

    /**
     * Returns this format as a String, with spaces trimmed off both ends.
     */
    public final String toString() {
        return format_name;
    }

    void dump() {
        System.out.println(format_name + ": " + encoder_class);
    }

    final String format_name;

    final Class encoder_class;
}
