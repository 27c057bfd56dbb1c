package com.torranex.imageio;

import com.torranex.imageio.awtimage.SimpleRenderedImage;
import com.torranex.imageio.imageio13.ImageEncoderImpl;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * Illustrates using a Container as a RenderedImage
 * 
 * Subclasses SimpleRenderedImage to dynamically provide tiles. Rather than
 * storing them, you can print the Container as needed.
 */
public class AWTContainerRenderedImage extends SimpleRenderedImage {

    /** Construct using an AWT or Swing Container */
    public AWTContainerRenderedImage(Container component) {
        // The container must be set first; the size and tile-size steps below read it.
        container = component;

        // Origin of the whole image
        minX = 0;

        // Tile grid origin ditto
        tileGridXOffset = 0;

        // Origin of the whole image
        minY = 0;

        // Tile grid origin ditto
        tileGridYOffset = 0;

        // Size of the whole image
        width = container.getWidth();
        height = container.getHeight();

        // Size of an individual tile
        Dimension size = computeTileSize();
        // Each tile spans the full width, so there is only one tile column and tileX can only be
        // 0.
        tileHeight = size.height;
        tileWidth = size.width;

        // The scratch image supplies the color model, the first tile the
        // sample model.
        createBufferedImage();
        // The scratch image must exist before the first getTile call, which paints into it.
        colorModel = image.getColorModel();

        // This also primes the one-tile cache with tile (0, 0), so a following request for that
        // tile costs nothing.
        sampleModel = getTile(0, 0).getSampleModel();

        System.out.println("num Y tiles=" + getNumYTiles() + " X tiles=" + getNumXTiles());
    }

    /**
     * Important function, this is what makes us different from the superclass.
     * Here we print the container as needed; only the last tile is cached.
     */
    @Override
    public final Raster getTile(int tileX, int tileY) {
        // Only upper bounds are checked; a negative index is not rejected here.
        if (tileX >= getNumXTiles()) {
            throw new IndexOutOfBoundsException("X index(" + tileX
                    + ") must be less than the number of X tiles ("
                    + getNumXTiles() + ")!");
        }

        if (tileY >= getNumYTiles()) {
            throw new IndexOutOfBoundsException("Y index(" + tileY
                    + ") must be less than the number of Y tiles ("
                    + getNumYTiles() + ")!");
        }

        // Retrun the previous one if it's still cached and no update is needed.
        if (tileX == old_tile_x && tileY == old_tile_y) {
            // Only the last tile is kept, so callers that move between rows repaint the container
            // each time.
            return old_raster;
        }

        System.out.println("Getting tile (" + tileX + ", " + tileY + ")");

        if (encoder != null) {
            // The encoder is told a 1-based row number, so tile row 0 is reported as 1.
            encoder.setTileNumber(tileY + 1);

        }

        // The cache key is set before painting; if painting throws, the key no longer matches
        // old_raster.
        old_tile_x = tileX;
        old_tile_y = tileY;

        // Pixel row where this strip starts, e.g. tile row 2 with tileHeight 500 gives offset
        // 1000.
        int offset = tileYToY(tileY);

        Graphics2D g2 = image.createGraphics();

        // Shift the container so the tile's strip lands in the scratch image
        g2.translate(0.0d, (float) -offset);
        // The clip is in translated coordinates, limiting painting to the rows of this strip.
        g2.setClip(0, offset, tileWidth, tileHeight);
        container.print(g2);

        // Get the raster out.
        old_raster = image.getData().createTranslatedChild(0, offset);
        // The Graphics is disposed only when printing succeeds.
        g2.dispose();
        return old_raster;
    }

    /**
     * Create a BufferedImage as a Workspace.
     */
    private final BufferedImage createBufferedImage() {
        System.out.println("creating a BufferedImage of size w=" + tileWidth
                + " h=" + tileHeight);
        // The scratch image is one tile in size and three bytes per pixel, whatever the
        // container's own color model.
        image = new BufferedImage(tileWidth, tileHeight,
                BufferedImage.TYPE_3BYTE_BGR);
        String names[] = image.getPropertyNames();
        if (names != null) {
            System.out.println("\nimage's properties:");
            int limit = names.length;
            for (int i = 0; i < limit; i++) {
                String name = names[i];
                System.out.println(name);
                // Properties of the scratch image are copied into the rendered image's property
                // table.
                properties.put(name, image.getProperty(name));
            }
            System.out.println();
        }
        return image;
    }

    /**
     * Computes a reasonable tile size for the component that was passed in.
     * Tiles span the full width and split the height into strips.
     */
    public final Dimension computeTileSize() {
        Dimension comp_size = container.getSize();
        int width = comp_size.width;
        int height = comp_size.height;

        // Bytes per pixel from the sum of the component bit depths
        int[] bit_depth = container.getColorModel().getComponentSize();
        int total_depth = 0;
        for (int i = bit_depth.length - 1; i >= 0; i--) {
            total_depth += bit_depth[i];
        }
        // Depth is rounded up to whole bytes, e.g. 8+8+8+8 = 32 bits gives 4 and 24+1 bits gives
        // 4.
        int bytes_per_pixel = total_depth / 8;
        if ((total_depth % 8) > 0) {
            bytes_per_pixel++;
        }

        // Break the component into strips of roughly 2,000,000 bytes each.
        long mem_required = width * height * bytes_per_pixel;
        Runtime runtime = Runtime.getRuntime();
        // The gc call only makes the free-memory figure in the log more meaningful; the tile size
        // does not depend on it.
        runtime.gc();
        long free_mem = runtime.freeMemory();
        long total_mem = runtime.totalMemory();
        // E.g. 1000x2000 pixels at 4 bytes needs 8,000,000 bytes, giving 5 parts.
        int num_parts = ((int) (mem_required / 2000000)) + 1;
        System.out.println("total mem requirements=" + mem_required
                + " bytes/pix=" + bytes_per_pixel + "bitplanes=" + total_depth
                + " total width=" + width + " height=" + height);

        // The extra row makes sure num_parts strips cover the full height even when it does not
        // divide evenly; in the example each strip is 401 rows.
        Dimension dim = new Dimension(width, (height / num_parts) + 1);

        System.out.println("Free memory = " + free_mem + " total memory="
                + total_mem + " number of parts=" + num_parts + " new height="
                + dim.height);
        return dim;
    }

    /**
     * While set, the encoder is told which tile row is being printed.
     */
    public final void setImageEncoder(ImageEncoderImpl encoder) {
        this.encoder = encoder;
    }

    /** The container */
    private Container container;

    /** A scratch image that we paint into as needed. */
    private BufferedImage image;

    /** Used for caching tiles */
    private int old_tile_x = -1, old_tile_y = -1;

    private Raster old_raster;
    private ImageEncoderImpl encoder;
}
