/*
 * Lists the format names of the standard javax.imageio writers and writes a rendered image to a
 * file with the first ImageIO writer for the chosen name, showing a Swing ProgressMonitor. The
 * container argument is not consulted when listing names. ImageProgressListener gets the writer's
 * callbacks: imageProgress only stores the percentage. A one-second Swing Timer started in
 * imageStarted copies that value to the monitor and checks for a cancel, and on a cancel it calls
 * writer.abort(). The writer is disposed and the stream closed in an inner finally, and then the
 * listener's done() closes the monitor and stops the timer.
 */
package com.torranex.imageio;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class PngImageToFileWriter implements ImageToFileWriter {

    public PngImageToFileWriter() {
        System.out.println( "Constructing PngImageToFileWriters" );
    }

    public ImageFormat[] getImageWriterNamesFor( Container c ) {
        String[] encoders = ImageIO.getWriterFormatNames();
        if ( encoders == null )
            return new ImageFormat[0];
        ImageFormat[] formats = new ImageFormat[encoders.length];
        Class this_class = this.getClass();
        for ( int i = encoders.length - 1;i >= 0;i-- )
            formats[i] = new ImageFormat( encoders[i],this_class );

        return formats;
    }

    public void writeWithProgressMonitor( RenderedImage image,File file,ImageFormat format,Container parent ) throws IOException {
        ImageProgressListener listener = null;
        boolean done = false;
        try {
            Iterator iter = ImageIO.getImageWritersByFormatName( format.format_name );
            // Only the first matching writer is used; next() throws NoSuchElementException when no
            // writer supports the format name.
            ImageWriter writer = (ImageWriter)iter.next();

            ImageOutputStream ios = ImageIO.createImageOutputStream(file);
            try {
                writer.setOutput( ios );
                listener = new ImageProgressListener( parent,file.getName() );
                writer.addIIOWriteProgressListener( listener );

                writer.write( image );
            } finally {
                // Dispose runs before the stream is closed, on success and on failure.
                writer.dispose();
                // createImageOutputStream returns null when no stream provider fits the file,
                // hence the check.
                if ( ios != null )
                    ios.close();
            }
        } finally {
            // This runs after the inner finally, so the monitor closes only once the stream is
            // closed; done() may already have run from imageComplete.
            if ( !done && listener != null )
                listener.done();
        }
    }



    /**
     * writer and timer stay null until imageStarted, so the timer callback that reads writer can
     * only run after that call.
     */
    static class ImageProgressListener implements IIOWriteProgressListener, ActionListener {
        private Component component;
        private ImageWriter writer;

        private javax.swing.ProgressMonitor monitor;
        private javax.swing.Timer timer;

        private int amount_completed;

        public ImageProgressListener( java.awt.Component comp,String filename ) {
            component = comp;

            // The 0 to 100 range matches the percentages imageProgress receives, and the dialog is
            // owned by the enclosing window or applet.
            monitor = new javax.swing.ProgressMonitor(
                getTopParent( comp ),
                "Saving the "+filename+" image file",
                "",0,100);
            monitor.setProgress( 0 );
        }

        /**
         * Walks up the parents to the first Window or Applet; if there is none, as for a component
         * not yet in a window, it returns comp itself.
         */
        private static final java.awt.Component getTopParent( java.awt.Component comp ) {
            java.awt.Component c = comp;
            while ( c!=null &&
                !(c instanceof java.awt.Window) &&
                !(c instanceof java.applet.Applet) )
                c = c.getParent();
            if ( c==null )
                return comp;
            return c;
        }


        /////////
        // IIOWriteProgressListener
        /////////
        public final void imageComplete(ImageWriter source) {
            comment( "imageComplete" );
            done();
        }
        public final void imageStarted(ImageWriter source,int imageIndex) {
            comment( "imageStarted index="+imageIndex );
            writer = source;
            // The timer fires every 1000 ms on the event dispatch thread with this as its
            // listener, so monitor updates happen there, not on the writing thread.
            timer = new javax.swing.Timer(1000, this);
            monitor.setProgress( 1 );
            timer.start();
        }
        /**
         * The float is cut toward zero, so 42.7 percent is shown as 42 at the next tick.
         */
        public final void imageProgress(ImageWriter source,float percentageDone) {
            // the timer pushes this value to the monitor
            amount_completed = (int)percentageDone;
        }
        public final void thumbnailComplete(ImageWriter source) {
            comment( "thumbnailComplete" );
        }
        public final void thumbnailStarted(ImageWriter source,int imageIndex,int thumbnailIndex) {
            comment( "thumbnailStarted" );
        }
        public final void thumbnailProgress(ImageWriter source,float percentageDone) {
            comment( "starting thumbnails" );
        }
        public final void writeAborted(ImageWriter source) {
            comment( "writeAborted" );
        }

        /**
         * timer is null when imageStarted never ran, so only the monitor is closed then.
         */
        void done(){
            monitor.close();
            if ( timer != null )
                timer.stop();
        }
        private void comment(String message){
            monitor.setNote( message );
            System.out.println( message );
        }

        /**
         * On each tick the monitor either gets the latest percentage or, once cancelled, is closed
         * with a beep; writer.abort() only requests the stop, which the writer checks while
         * writing.
         */
        public void actionPerformed(ActionEvent evt){
            if ( monitor.isCanceled() ) {
                comment("User cancled");
                done();
                java.awt.Toolkit.getDefaultToolkit().beep();
                writer.abort();
            }
            else
                monitor.setProgress( amount_completed );
        }
    }
}
