package com.torranex.imageio;

import com.torranex.genecluster.CMJAUI;
import com.torranex.pinkogram.ColorTable;
import com.torranex.util.RunLater;
import com.torranex.util.SwingWorker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Writes image files to disk from any kind of AWT or Swing component.
 * <P>
 * The Container is printed tile by tile into a RenderedImage, which is then
 * written by the writer registered for the chosen ImageFormat.
 */
public class ContainerImageWriter {

    /** Construct using an already-existing Swing Container */
    public ContainerImageWriter(Container aContainer, boolean expand) {
        // Exactly one of container and pane is set, depending on which constructor was used.
        this(expand);
        container = aContainer;
    }

    /** Construct using a JScrollPane */
    public ContainerImageWriter(JScrollPane p, boolean expand) {
        this(expand);
        pane = p;
    }

    /**
     * Private constructor called by the other two
     * 
     * @param expand
     *                May need to boost the size of panes, columnheaders,
     *                tablemodels etc in order to get their real sizes and thus
     *                the full width and height of the components in order to
     *                print them all to a file.
     */
    private ContainerImageWriter(boolean expand) {
        this.expand = expand;
    }

    /**
     * Get image writable file formats from all registered writers.
     */
    public static final ImageFormat[] getImageWriterNamesFor(Container aContainer) {
        ImageFormat[] encoders = ImageWriterFactory.getImageWriterNamesFor(aContainer);
        return encoders;
    }

    /**
     * The external entry point.
     */
    public final File saveImage(File file, ImageFormat imageformat, boolean run) {
        String format = imageformat.format_name;
        File my_file = ensureCorrectFileExt(file, format);
        System.out.println("before container pref size=" + getContainer().getPreferredSize() + " actual="
                + getContainer().getSize());
        // The file with the corrected extension is written, yet the file passed in is returned.
        runCreateImageFile(my_file, imageformat, run);
        return file;
    }

    /** If the user didn't type the right ending for the file, fix it. */
    public File ensureCorrectFileExt(File file, String format) {
        String dot_ext = "." + format;

        // The extension is compared case-insensitively, so "a.PNG" is kept unchanged for format
        // "png".
        return file.getName().toLowerCase().endsWith(dot_ext.toLowerCase()) ? file : new File(file
                .getAbsolutePath().concat(dot_ext));
    }

    /** Run the file creation in a SwingWorker thread */
    public final void runCreateImageFile(final File my_file, final ImageFormat format, boolean run) {

        // First adjust whatever is onscreen to make a complete snapshot
        if (expand) {
            // A scroll pane gets special handling; a plain container is left to expandContainer.
            if (pane != null) {
                expandScrollPane();
            } else {
                expandContainer();
            }
            // Lays the enlarged parts out now; the worker paints them before a later layout would run.
            getContainer().validate();
        }

        System.out.println("starting the big thread");
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                // Usually a JFrame, JApplet, JWindow or JDialog, else the topmost parent.
                Container parent = getContainersTopParent();

                // Temporarily turn off double buffering while printing
                boolean is_double_buff = RepaintManager.currentManager(parent)
                        .isDoubleBufferingEnabled();

                // Double buffering is turned off for the whole top-level window during printing
                // and restored in the finally block.
                RepaintManager.currentManager(parent).setDoubleBufferingEnabled(false);
                try {
                    AWTContainerRenderedImage renderedimage = new AWTContainerRenderedImage(
                            getContainer());
                    try {
                        createImageFile(renderedimage, my_file, format);
                    } catch (FileNotFoundException e) {
                        CMJAUI.showError(getContainer(), e);
                    }
                } finally {
                    System.out.println("restoring sizes");
                    // Sizes are restored even if writing fails, though the restoring itself runs
                    // later on the event thread.
                    restorer.restoreSizes();

                    RepaintManager.currentManager(parent).setDoubleBufferingEnabled(
                            is_double_buff);
                }
                return null;
            }
        }; // end of SwingWorker
        if (run) {
            worker.start();
        } else {
            // When run is false, the work happens on the calling thread, which blocks until the
            // file is written.
            worker.construct();
        }
    }

    /**
     * Expands the size of the viewport, view etc. to the maximum needed for the
     * component. May also need to boost the sizes of header panes etc. The
     * ResizeRestorer object records the original sizes so that they can be
     * restored (if necessary)
     */
    protected void expandScrollPane() {
        JViewport port = pane.getViewport();
        Component body = port.getView();
        // A ColorTable reports its full size itself, so it is expanded differently.
        if (body instanceof ColorTable) {
            expandColorTable(port);
        } else {
            // Extend the sizes of viewport, view
            Component side = pane.getRowHeader() != null ? pane.getRowHeader().getView() : null;
            Component top = pane.getColumnHeader() != null ? pane.getColumnHeader().getView()
                    : null;

            Dimension old_pane_dim = pane.getSize();
            Dimension old_body_dim = body.getSize();
            Dimension old_view_dim = port.getSize();

            // The original sizes are recorded before any resizing so that restoreSizes can undo
            // it.
            restorer.add(port, old_view_dim);
            // Because the pane is typed JScrollPane, this overload also records its scroll bar
            // policies.
            restorer.add(pane, old_pane_dim);
            restorer.add(body, old_body_dim);

            // Make room for the row header or col header if they are there.
            // It gets just about as big as it needs to and no bigger.
            Dimension body_dim = body.getPreferredSize();
            // The body is never shrunk below its current size.
            if (body_dim.width < body.getWidth()) {
                body_dim.width = body.getWidth();
            }
            if (body_dim.height < body.getHeight()) {
                body_dim.height = body.getHeight();
            }
            Dimension dim = new Dimension(body_dim);
            // The 5-pixel margin, plus room for any row or column header, is added around the
            // body.
            dim.width += 5;
            if (side != null) {
                dim.width += Math.max(side.getPreferredSize().width, side.getWidth());
            }
            dim.height += 5;
            if (top != null) {
                dim.height += Math.max(top.getPreferredSize().height, top.getHeight());
            }

            // Without scroll bars the viewport can take up the whole enlarged pane.
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            pane.setSize(dim);

            // Bigger viewport and body!
            body.setSize(body_dim);
            port.setPreferredSize(body_dim);
            if (body instanceof JComponent) {
                ((JComponent) body).revalidate();
            }

            pane.revalidate();
            pane.setVisible(true);

            System.out.println("after adding Scrollpane pref size=" + pane.getPreferredSize()
                    + " actual=" + pane.getSize());
            System.out.println("body=" + body.getSize() + " viewport=" + port.getSize());
        }
    }

    /** Resized the ColorTable so that all columns and rows are visible */
    private void expandColorTable(JViewport port) {
        // The caller has already checked that the view is a ColorTable.
        ColorTable color_table = (ColorTable) port.getView();
        Dimension old_pane_dim = pane.getSize();
        Dimension old_table_dim = color_table.getSize();
        Dimension old_view_dim = port.getSize();

        restorer.add(port, old_view_dim);
        restorer.add(pane, old_pane_dim);
        restorer.add(color_table, old_table_dim);

        // The 5-pixel margin matches the one used in expandScrollPane.
        Dimension dim = color_table.getFullSize();
        dim.width += 5;
        dim.height += 5;

        pane.setSize(dim);
        // Bigger viewport and body!
        color_table.setSize(color_table.getPreferredSize());
        port.setPreferredSize(color_table.getPreferredSize());
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        color_table.revalidate();
        System.out.println("after adding Scrollpane pref size=" + pane.getPreferredSize()
                + " actual=" + pane.getSize());
        System.out.println("table=" + color_table.getSize() + " viewport=" + port.getSize());
    }

    /**
     * Does nothing here; subclasses may expand the container so that all of
     * it gets printed.
     */
    protected void expandContainer() {
    }

    /**
     * Save the image in a file of the given format. If writing fails, a
     * message is shown and null is returned.
     */
    public final File createImageFile(RenderedImage image, File file, ImageFormat format)
            throws FileNotFoundException {
        // done stays false if an IOException is reported to the user, so null is returned.
        boolean done = false;
        try {
            ImageWriterFactory.writeWithProgressMonitor(image, file, format, getContainer());
            done = true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getContainer(), "While trying to saving the image file "
                    + file + ", an exception occured:\n" + e);
        }
        return done ? file : null;
    }

    /** Return a top container using the getParent method of AWT */
    public final Container getContainersTopParent() {
        Component comp;
        // Walks up through the parents; a component with no such ancestor ends at its topmost
        // parent.
        for (comp = getContainer(); !(comp instanceof JFrame) && !(comp instanceof JApplet)
                && !(comp instanceof JWindow) && !(comp instanceof JDialog)
                && comp.getParent() != null; comp = comp.getParent()) {
        }
        return (Container) comp;
    }

    /**
     * Return container but first make sure that it's not null regardless of
     * whether it was initialized via a scroll pane
     */
    protected final Container getContainer() {
        // If the writer was built from a scroll pane, the pane itself is what gets printed.
        return container != null ? container : pane;
    }

    /**
     * Records the original sizes of components (and the scroll bar policies of
     * scroll panes) so that they can be restored after the image is written.
     * <P>
     * 
     * The restoring is done via SwingUtilities.invokeLater so that it happens
     * on the Swing event thread.
     */
    static class ResizeRestorer {
        public final void add(Component comp, Dimension init_dim) {
            // A copy is stored, so later changes to the caller's Dimension do not affect the
            // restore.
            hash.put(comp, new Dimension(init_dim));
        }

        public final void add(JScrollPane pane, Dimension init_dim) {
            // The Rectangle is used only as a holder: x and y keep the horizontal and vertical
            // policies, and width and height keep the size.
            panes.put(pane, new Rectangle(pane.getHorizontalScrollBarPolicy(), pane
                    .getVerticalScrollBarPolicy(), init_dim.width, init_dim.height));
        }

        /** Called later to restore the original sizes of all components */
        public final void restoreSizes() {
            // Restoring is queued on the event thread, so it may run after this method returns.
            SwingUtilities.invokeLater(new RunLater() {
                protected final void runIt() {
                    Set keyset = hash.keySet();
                    Iterator it = keyset.iterator();
                    while (it.hasNext()) {
                        Component comp = (Component) it.next();
                        Dimension dim = (Dimension) hash.get(comp);
                        comp.setSize(dim);
                    }

                    // Panes get restored differently
                    keyset = panes.keySet();
                    Iterator it1 = keyset.iterator();
                    // Panes are restored after the plain components, with their scroll bar
                    // policies put back before the size.
                    while (it1.hasNext()) {
                        JScrollPane pane = (JScrollPane) it1.next();
                        Rectangle rec = (Rectangle) panes.get(pane);
                        pane.setHorizontalScrollBarPolicy(rec.x);
                        pane.setVerticalScrollBarPolicy(rec.y);
                        pane.setSize(rec.getSize());

                        pane.revalidate();
                    }
                }
            });
        }

        /**
         * Both maps use components as keys, so adding the same component again keeps only the
         * latest size.
         */
        private HashMap hash = new HashMap();
        private HashMap panes = new HashMap();
    }

    /** The container */
    private Container container;

    private JScrollPane pane;

    /** Used to restore the original sizes of the container components */
    protected final ResizeRestorer restorer = new ResizeRestorer();

    /** If true, then I need to expand those places! */
    protected final boolean expand;

}
