/*
 * Wraps an Image as clipboard content in two flavors: the AWT Image object itself, or a JPEG byte
 * stream rendered on demand. The flavors are shared statics built once when the class loads. Each
 * instance holds its image and a component that parents the progress dialog while the JPEG bytes
 * are read.
 */
package com.torranex.resources;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ProgressMonitorInputStream;

public class ImageSelection
        implements Transferable,
        ClipboardOwner {

    public static DataFlavor
            imageFlavor,
            bitmapFlavor;
    private static DataFlavor supportedFlavors[];
    private Image picture;
    private Component component;

    static {
      supportedFlavors = new DataFlavor[] {imageFlavor, bitmapFlavor};
      try {
          imageFlavor = new DataFlavor(Class.forName("java.awt.Image"),
                                       "AWT Image");
          bitmapFlavor = new DataFlavor ("image/jpeg","JPEG Image");
           System.out.println("bitmapFlavor="+bitmapFlavor);
      } catch (ClassNotFoundException e) {
              e.printStackTrace();
      }
      // The array from the first assignment was built while both flavor fields were still null, so
      // it is rebuilt here after they exist; getTransferDataFlavors hands out this array.
      supportedFlavors = new DataFlavor[] {bitmapFlavor, imageFlavor};
    }

   public ImageSelection(Image parPicture,Component parComponent) {
        // A null image is rejected at once because both flavors read from it.
        if (parPicture == null)
          throw new NullPointerException("Image cannot be null");
        picture = parPicture;
        component = parComponent;
    }

    public synchronized DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor parFlavor) {
      // Answers true only for the AWT Image flavor.
      return parFlavor.equals(imageFlavor);
    }

    public synchronized Object getTransferData(DataFlavor parFlavor)
            throws UnsupportedFlavorException,IOException {
        if ( parFlavor.equals( imageFlavor ) )
            return picture;
        else if ( parFlavor.equals( bitmapFlavor) ) {
            InputStream is ;
            try {
               ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
               // Encoding happens fully in memory before the stream is built, so an encoding
               // IOException surfaces here rather than while the caller reads.
               ImageIO.write(toRgbImage(), "jpeg", jpeg);
               is = new BufferedInputStream( new ProgressMonitorInputStream( component,
                                              "Copying image to clipboard"
                     , new ByteArrayInputStream ( jpeg.toByteArray() )
                ) );
                System.out.println("writing to clipb");
                return is;
            } catch(FileNotFoundException ex) {
                System.out.println("problems copying to clipb...");
                throw ex;
            }
        }

        throw new UnsupportedFlavorException(imageFlavor);
    }

    /**
     * Drawing onto a TYPE_INT_RGB image drops any alpha channel before JPEG encoding; the image's
     * width and height must already be known, since Image reports -1 for them otherwise.
     */
    private BufferedImage toRgbImage() {
      BufferedImage rgb = new BufferedImage(picture.getWidth(null), picture.getHeight(null),
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = rgb.createGraphics();
      g.drawImage(picture, 0, 0, null);
      g.dispose();
      return rgb;
    }

    private int[] getBitmapOfImage() {
      int[] bitmap = new int[100*100];
      // Grabs the top-left 100 by 100 pixels with a scan size of 100, so pixel (x, y) lands at
      // index y*100+x, for example (3, 2) at 203.
      PixelGrabber pg = new PixelGrabber(picture,0,0,100,100,bitmap,0,100);
      try {
        pg.grabPixels();
      }
      catch (InterruptedException exp) {
        exp.printStackTrace();
      }

      return bitmap;
    }
  public void lostOwnership(Clipboard parClipboard,
      Transferable parTransferable) {
    System.out.println("Lost ownership");
    }
}
