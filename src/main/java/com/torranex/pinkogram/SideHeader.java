/*
 * Shows stacked "panels" (equal-length lists of labels, colours or colour-label cells) in a table
 * placed beside a main JTable, one panel per column when east or west of it and one per row when
 * north or south. Construction installs the model, then the orientation through initOrientation,
 * then sizes. Each added panel goes through processPanel, which prepends or appends it so the
 * newest panel lands farthest from the main table, records its cell size in panel_cell_sizes and
 * calls adjustSize. Colour-like panels get the fixed color_cell_size, while text panels get the
 * measured size of their longest text plus one 'W'. The header's extent along the main table is
 * copied from the main table's preferred size so the two line up.
 */
package com.torranex.pinkogram;

import com.torranex.category.ColorLabelCell;
import com.torranex.category.ColorLabelCellRenderer;
import com.torranex.category.DefaultColorLabelCell;
import com.torranex.genecluster.CMJAUI;
import com.torranex.graphics.BaseTable;
import com.torranex.graphics.VerticalLabelUI;
import com.torranex.util.MutableFloat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Subclasses supply the orientation-specific hooks declared abstract below, and createSideHeader
 * chooses which subclass to build.
 */
abstract public class SideHeader extends BaseTable {
    /**
     * Header for the west or east side: each panel is one column, rows line up with the main
     * table's rows, and selection is by row.
     */
    static class LeftRightHeader extends SideHeader {

        protected LeftRightHeader(SideHeaderModel model,
                                                HeaderOrientation orientation,
                                                JTable main_table) {
            // The superclass constructor has already run setOrientation, initOrientation and
            // adjustSize before this check, so a wrong orientation is rejected only after that
            // setup.
            super(model, orientation, main_table);
            if(orientation != HeaderOrientation.EAST &&
               orientation != HeaderOrientation.WEST) {
                throw new IllegalArgumentException
                    (getClass() + " must have an orientation of EAST or WEST");
            }
        }
        
        protected final void initOrientation(HeaderOrientation orientation) {
            // Hides the vertical lines between panel columns; horizontal lines still mark the rows
            // shared with the main table.
            setShowVerticalLines(false);
        }
        
        protected final void processPanel(List panel) {
            // WEST prepends, so the newest panel becomes the leftmost column, farthest from the
            // main table on its right; EAST appends for the same effect on the other side.
            if(this.orientation == HeaderOrientation.WEST) {
                prependPanel(panel);
            } else {
                appendPanel(panel);
            }
        }

        /**
         * The width becomes the sum of all panel widths, for example 16 + 70 = 86 for one colour
         * panel and one text panel. Column c takes panel c's size, so the column count must be at
         * least the number of entries in panel_cell_sizes.
         */
        protected final void adjustSize(Dimension dim, int total) {
            dim.width = total;
            
            final TableColumnModel col_model = getColumnModel();
            for(int c = panel_cell_sizes.size() - 1; c >= 0; c--) {
                final TableColumn column = col_model.getColumn(c);
                final int width = ((Integer)panel_cell_sizes.get(c)).intValue();
                System.out.println("l/r width " + width + " col " + c);
                
                // Caps the maximum width only when the column's class is ColorLabelCell or one of
                // its supertypes; other columns keep only a minimum width and a current width.
                if(getColumnClass(c).isAssignableFrom(ColorLabelCell.class)) {
                    column.setMaxWidth(width);
                }
                column.setMinWidth(width);
                column.setWidth(width);
            }
        }
        
        protected int getPreferredSizeDimension(JComponent comp) {
            return (int)comp.getPreferredSize().width;
        }
        
        /**
         * The returned component is only measured, by getMaxSize. When defaultEditorsByColumnClass
         * is still null, a fresh DefaultTableCellRenderer built from UIDefaults is used instead of
         * the table's String renderer.
         */
        protected JComponent createTestComponent(String test) {
            // create a test component so we can forecast its size
            final TableCellRenderer renderer;
            if(this.defaultEditorsByColumnClass != null) {
                renderer = getDefaultRenderer(String.class);
                final JComponent comp =
                   (JComponent)renderer.getTableCellRendererComponent(this, test,
                                                                      false, false, 0, 0);
                comp.setFont(getFont());
                return comp;
            } else {
                // use UIDefaults
                renderer = new DefaultTableCellRenderer();
                JLabel label
                    = (JLabel)renderer.getTableCellRendererComponent(this, test,
                                                                     false, false, 0, 0);
                label.setFont(getFont());
                label.setUI(label.getUI());
                return label;
            }
        }
        
        /**
         * Row height follows the cell size. recalculateSizes must run before adjustSize, because
         * colour panels in panel_cell_sizes still hold the old color_cell_size until they are
         * rebuilt.
         */
        public void setSizeOfCell(int size) {
            color_cell_size = size;
            setRowHeight(size);
            recalculateSizes();
            adjustSize();
        }

        /**
         * Width comes from the table's own columns, height from the main table, so the rows run
         * alongside it.
         */
        public final Dimension getPreferredSize() {
            final Dimension dim = getRealPreferredSize();
            dim.height = this.main_table.getPreferredSize().height;
            return dim;
        }
        
        /**
         * Row selection, matching the main table's rows.
         */
        public ListSelectionModel getCrossSelectionModel() {
            return this.getSelectionModel();
        }
        
        public int[] getSelectedIndices() {
            return getSelectedRows();
        }
    } // end left right header class
    
    /**
     * Header for the north or south side: each panel is one row, every column is color_cell_size
     * wide to sit over a main-table column, and String cells are drawn with VerticalLabelUI.
     */
    static class TopBottomHeader extends SideHeader {
        protected TopBottomHeader(SideHeaderModel model,
                                                HeaderOrientation orientation,
                                                JTable main_table) {
            super(model, orientation, main_table);
            if(orientation != HeaderOrientation.NORTH &&
               orientation != HeaderOrientation.SOUTH) {
                throw new IllegalArgumentException
                    (getClass() + " must have an orientation of NORTH or SOUTH");
            }
        }

        private JLabel test_label;
        
        /**
         * Runs from the SideHeader constructor before setModel, so test_label exists when setModel
         * first measures text through createTestComponent. Because test_label has no initialiser,
         * the value assigned here during the superclass constructor is kept afterwards.
         */
        protected void initVars() {
            super.initVars();
            test_label = CMJAUI.createLabel("test");
            // A label without a UI delegate cannot report a preferred size, so one is installed
            // here.
            if(test_label.getUI() == null) {
                test_label.updateUI();
            }
        }
        
        protected final void initOrientation(HeaderOrientation orientation) {
            setShowHorizontalLines(false);
            // With auto-creation off, setModel builds the columns itself through
            // createDefaultColumnsFromModel.
            setAutoCreateColumnsFromModel(false); // want to set columns manually
            
            // configure the default renderer for Strings
            TableCellRenderer renderer = getDefaultRenderer(String.class);
            // Relies on the renderer handing back one shared component, so the vertical UI and
            // colours set here apply to every String cell drawn later.
            JLabel label
                = (JLabel)renderer.getTableCellRendererComponent(this, "hi",
                                                                 false, false, 0, 0);
            label.setBackground(Color.white);
            label.setForeground(Color.black);
            label.setUI(new VerticalLabelUI());
            label.setMinimumSize(new Dimension(2, 2));
                        
            // Sets the colour-label renderer's component to a color_cell_size square (16 by
            // default) for every size property.
            renderer = getDefaultRenderer(DefaultColorLabelCell.class);
            label
                = (JLabel)renderer.getTableCellRendererComponent(this,
                                                                 new DefaultColorLabelCell("", null, 0),							
                                                                 false, true, 0, 0);
            Dimension dim = new Dimension(color_cell_size, color_cell_size);
            label.setPreferredSize(dim);
            label.setMinimumSize(dim);
            label.setMaximumSize(dim);
            label.setSize(dim);
            
            // Keeps the fixed column widths from being stretched to fill the viewport.
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        
        protected final void processPanel(List panel) {
            // NORTH prepends, so the newest panel becomes the top row, farthest from the main
            // table below; SOUTH appends.
            if(this.orientation == HeaderOrientation.NORTH) {
                prependPanel(panel);
            } else {
                appendPanel(panel);
            }
        }

        /**
         * The height is the sum of the row heights, for example panels sized 16, 16 and 80 give
         * 112. Every column is pinned to color_cell_size, and row r takes panel r's entry from
         * panel_cell_sizes.
         */
        protected final void adjustSize(Dimension dim, int total) {
            dim.height = total;
            final int width = this.color_cell_size;
            final TableColumnModel col_model = this.getColumnModel();
            for(int c = getColumnCount() - 1; c >= 0; c--) {
                TableColumn column = col_model.getColumn(c);
                column.setMinWidth(width);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
            }
            System.out.println(getClass() + " set all " + getColumnCount() +
                               " columns to have a width of " + width);
            System.out.println(" for a total size of " + (getColumnCount() * width));
            
            System.out.println("N/S Row sizes:");
            for(int r = 0, limit = panel_cell_sizes.size(); r < limit; r++) {
                System.out.println(r + " size=" + panel_cell_sizes.get(r));
                setRowHeight(r, ((Integer)panel_cell_sizes.get(r)).intValue());
            }
            setMaximumSize(getPreferredSize());
            System.out.println("after setting all columns total size="
                               + col_model.getTotalColumnWidth());
        }
        
        /**
         * Each row is one panel, so the renderer is chosen by that panel's element class and is
         * the same for every column in the row.
         */
        public final TableCellRenderer getCellRenderer(int row, int column) {
            return getDefaultRenderer(getSideHeaderModel().getPanelClass(row));
        }
        
        /**
         * test_label is a horizontal label, so its width is the text length; that becomes the row
         * height because the text is drawn vertically.
         */
        protected int getPreferredSizeDimension(JComponent comp) {
            return (int)comp.getPreferredSize().width;
        }
        
        /**
         * Measurement always uses test_label. When the editor table exists, the String renderer's
         * component is also given the vertical UI and the same text.
         */
        protected JComponent createTestComponent(String test) {
            final Font font = getFont();
            if(font != null) test_label.setFont(font);
            test_label.setText(test);
                
            JLabel comp = null;
            if(this.defaultEditorsByColumnClass != null) {
                final TableCellRenderer renderer = getDefaultRenderer(String.class);
                comp = (JLabel)renderer.getTableCellRendererComponent(this, test,
                                                                      false, false, 0, 0);
                comp.setFont(getFont());
                if(!(comp.getUI() instanceof VerticalLabelUI)) {
                    comp.setUI(new VerticalLabelUI());
                    comp.setMinimumSize(new Dimension(2, 2));
                }
                comp.setText(test); // to match test component
                final Dimension dim = test_label.getPreferredSize();
                // Swaps the axes of the horizontal measurement: a 60 by 14 test label gives the
                // vertical component a preferred size of 14 by 60.
                comp.setPreferredSize(new Dimension(dim.height, dim.width));
            }
            return test_label;
        }
        
        /**
         * No row height is set here, because adjustSize sets each row from its panel size and each
         * column from color_cell_size.
         */
        public void setSizeOfCell(int size) {
            color_cell_size = size;
            recalculateSizes();
            adjustSize();
        }
        
        /**
         * Width comes from the main table so the columns span it, and height comes from the
         * stacked rows.
         */
        public Dimension getPreferredSize() {
            final Dimension dim = getRealPreferredSize();
            dim.width = this.main_table.getPreferredSize().width;
            return dim;
        }
        
        /**
         * Minimum and maximum both equal the preferred size, so layouts neither stretch nor shrink
         * the header.
         */
        public Dimension getMinimumSize() {
            return this.getPreferredSize();
        }
        
        public Dimension getMaximumSize() {
            return this.getPreferredSize();
        }
        
        /**
         * Tracks the main table's viewport width so the two scroll in step horizontally; returns
         * null if the superclass does.
         */
        public final Dimension getPreferredScrollableViewportSize() {
            final Dimension dim = super.getPreferredScrollableViewportSize();
            if(dim == null) return null;
            dim.width = this.main_table.getPreferredScrollableViewportSize().width;
            return dim;
        }

        /**
         * Column selection, matching the main table's columns.
         */
        public ListSelectionModel getCrossSelectionModel() {
            return getColumnModel().getSelectionModel();
        }
        
        public int[] getSelectedIndices() {
            return getSelectedColumns();
        }
    } // end top-bottom header class
    
    /**
     * Chooses the subclass from orientation.key; any other key falls through to the exception.
     */
    public static final SideHeader createSideHeader
        (SideHeaderModel model,
         HeaderOrientation orientation,
         JTable main_table) {
        // keys 0 and 1 are the top/bottom orientations, 2 and 3 the left/right ones
        switch(orientation.key) {
        case 0: case 1:
            return new TopBottomHeader(model, orientation, main_table);
        case 2: case 3:
            return new LeftRightHeader(model, orientation, main_table);
        }
        
        throw new IllegalArgumentException("Unexpected error in factory method: Unkown orientation\n"
                                           + orientation);
    }
    
    /**
     * Side in pixels of colour-like cells. It is used as the size of every colour panel and as
     * each column's width in north and south headers.
     */
    protected int color_cell_size = 16;
    /**
     * One Integer per panel, in model order: a column width for east and west headers, a row
     * height for north and south.
     */
    protected List panel_cell_sizes;
    /**
     * Supplies the size along the shared axis and the viewport width.
     */
    protected JTable main_table;
    /**
     * Longest text, plus the padding 'W', measured by the last getMaxSize call on a text panel;
     * cleared when a model is replaced.
     */
    protected String largest_text = "";
	protected HeaderOrientation orientation;
    
    protected SideHeader(List labels,
                                       HeaderOrientation orientation,
                                       JTable main_table) {
        this(new VerticalModel(labels), orientation, main_table);
    }
    
    /**
     * main_table is set before adjustSize, which reads it through the subclass getPreferredSize.
     * initVars runs before setModel because setModel measures text.
     */
    protected SideHeader(SideHeaderModel model,
                                       HeaderOrientation orientation,
                                       JTable main_table // needed for size
                                       ) {
        super(false, new HorizontalModel());
        initVars();
        
        this.main_table = main_table;
        setModel(model);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setDefaultRenderer(Color.class, new ColorTableCellRenderer());
        setDefaultRenderer(DefaultColorLabelCell.class, new ColorLabelCellRenderer());
        setOrientation(orientation);
        adjustSize();
        
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    
    /**
     * Hook run before the model is installed, so subclasses can create the objects that measuring
     * needs.
     */
    protected void initVars() {}
    
    /* ------------------- Abstract Methods ---------------*/
    
    public abstract int[] getSelectedIndices();
    public abstract ListSelectionModel getCrossSelectionModel();
    
    protected abstract void initOrientation(HeaderOrientation orientation);
    protected abstract void adjustSize(Dimension dim, int total);
    protected abstract void processPanel(List panel);
    protected abstract int getPreferredSizeDimension(JComponent comp);
    protected abstract JComponent createTestComponent(String test);
    
    /** Sets the size of cell, in pixels, on a side.
     */
    public abstract void setSizeOfCell(int size);
    public abstract Dimension getPreferredSize();
    
    /* ------------------- Access Methods ------------------ */
    
    /** Returns the preferred size as computed by the superclass,
     * bypassing the overridden getPreferredSize.
     */
    protected final Dimension getRealPreferredSize() {
        return super.getPreferredSize();
    }
    
    /**
     * Orientation can be set only once: null throws, passing the same value again re-runs
     * initOrientation, and a different value throws.
     */
    final void setOrientation(HeaderOrientation orientation) {
        if(orientation == null) {
            throw new NullPointerException("orientation cannot be null");
        } else {
            final HeaderOrientation old = this.orientation;
            if(old != null) {
                if(old != orientation) {
                    throw new UnsupportedOperationException("currently cannot change the orientation once set");
                }
            }
        }
        
        // During initOrientation this.orientation still holds the previous value, null on the
        // first call, so the hook must use its parameter.
        initOrientation(orientation);
        this.orientation = orientation;
    }

	/**
	 * Rejects null and empty panels before the model checks the panel's depth. It then places the
	 * panel by orientation and re-sizes.
	 */
	final void addPanel(List panel) {
		if(panel == null) {
			throw new NullPointerException("new panel cannot be null");
		} else if(panel.size() == 0) {
			throw new IllegalArgumentException("new panel has no elements");
		}
        
        System.out.println("added panel with " + panel.size() + " features");
        processPanel(panel);
        adjustSize();
	}
    
    /**
     * After the model's prepend the new panel sits at index 0, so its size is inserted at 0 to
     * keep panel_cell_sizes aligned with the model.
     */
    protected final void prependPanel(List panel) {
        final SideHeaderModel model = getSideHeaderModel();
        model.prependPanel(panel);
        final Class klass = model.getPanelClass(0);
        panel_cell_sizes.add(0, new Integer(getMaxSize(panel, klass)));
    }
    
    /**
     * The appended panel is now the last one, so its class is read at getPanelCount() - 1 and its
     * size is added at the end.
     */
    protected final void appendPanel(List panel) {
        final SideHeaderModel model = getSideHeaderModel();
        model.appendPanel(panel);
        final Class klass = model.getPanelClass(model.getPanelCount() - 1);
        panel_cell_sizes.add(new Integer(getMaxSize(panel, klass)));
    }
    
    /**
     * setModel accepts only a SideHeaderModel, so this cast holds once the table is constructed.
     */
    final SideHeaderModel getSideHeaderModel() {
        return (SideHeaderModel)dataModel;
    }
    
    /** Overrides JTable.setModel. If the model is not an instance of
     * SideHeaderModel, the a ClassCastException is thrown.
     */
    public final void setModel(TableModel model) {
        // make sure this is a side header model
        if (model instanceof SideHeaderModel) {
            // The first call creates the list, and later calls drop the old model's sizes and text
            // before recalculateSizes refills them.
            if(panel_cell_sizes == null) {
                panel_cell_sizes = new ArrayList();
            } else {
                panel_cell_sizes.clear();
                largest_text = "";
            }
        } else {
            // A null model fails earlier, with a NullPointerException from model.getClass().
            throw new ClassCastException("model (" + model.getClass() +
                                         ") must be an instance of SideHeaderModel");
        }
        
        super.setModel(model);
        // Runs after super.setModel so getSideHeaderModel already returns the new model.
        recalculateSizes();
        
        // create default columns from model
        if (!getAutoCreateColumnsFromModel()) createDefaultColumnsFromModel();
    }

    /**
     * Returns the last panel whose class is String, or null when no panel holds text.
     */
    public List getLabels() {
        final SideHeaderModel model = getSideHeaderModel();
        for(int i = model.getPanelCount() - 1; i >= 0; i--) {
            if(String.class == model.getPanelClass(i)) {
                return model.getPanel(i);
            }
        }
        return null;
    }
    
    /**
     * Colour-like classes take color_cell_size. Otherwise the longest toString() by character
     * count is padded with 'W', rendered by the subclass and measured on its axis: ["ab", "abcd",
     * null] measures "abcdW", and an empty or all-null panel measures just "W". A null class falls
     * through to the text measurement.
     */
    private final int getMaxSize(List panel, Class klass) {
        if(klass != null && (klass == MutableFloat.class ||
                             klass == Color.class || 
                             ColorLabelCell.class.isAssignableFrom(klass))) {
            System.out.println("color cell size=" + this.color_cell_size);
            return this.color_cell_size;
        }
        
        String biggest = "";
        int length = 0;
        for(int i = panel.size() - 1; i >= 0; i--) {
            Object obj = panel.get(i);
            if(obj != null) {
                String text = obj.toString();
                int tmp = text.length();
                if(tmp > length) {
                    biggest = text;
                    length = tmp;
                }
            }
        }
        biggest = biggest + 'W'; // pad the estimate by one character
        JComponent comp = createTestComponent(biggest);
        Dimension dim = comp.getPreferredSize();
        if((dim.width + dim.height) < 5) {
            System.out.println("need size estimate:");
            System.out.println("TextComponent=" + comp);
            System.out.println("Font=" + getFont());
        }
        largest_text = biggest;
        
        System.out.println(this.getClass() + "'s label's (" + comp +
                           ")\n pref size =" + comp.getPreferredSize()
                           + " for (" + biggest + ") using dim=" +
                           getPreferredSizeDimension(comp));
        return getPreferredSizeDimension(comp);
    }
    
	/**
	 * Sums the panel sizes, lets the subclass set that total on the stacking axis and size each
	 * row or column, then applies the result as the preferred, minimum and current size. The other
	 * axis comes from getPreferredSize, which copies the main table.
	 */
	protected final void adjustSize() {
       int total = 0;
        final Dimension dim = getPreferredSize();
        
        for(int i = panel_cell_sizes.size() - 1; i >= 0; i--) {
            total += ((Integer)panel_cell_sizes.get(i)).intValue();
        }
        System.out.println("before adjustSize=" + dim);
        adjustSize(dim, total);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setSize(dim);

        System.out.println(this.getClass() + " min, perferred sizes=" + dim);
	    sizeColumnsToFit(-1);
        revalidate();
        System.out.println("After resize " + dim + " actual:" + getSize());
	}
    
    /**
     * Passes -1 whatever column is named, so JTable spreads any change over all columns instead of
     * only those after a dragged one.
     */
    public void sizeColumnsToFit(int resizingColumn) {
        super.sizeColumnsToFit(-1);
    }
    
    /**
     * Rebuilds every size in model order; setModel must have created panel_cell_sizes first.
     */
    final protected void recalculateSizes() {
        panel_cell_sizes.clear();
        SideHeaderModel shm = getSideHeaderModel();
        int limit = shm.getPanelCount();
        for(int i = 0; i < limit; i++) {
            int n = getMaxSize(shm.getPanel(i), shm.getPanelClass(i));
            panel_cell_sizes.add(new Integer(n));
        }
    }
    
    /**
     * WEST and NORTH store the nearest panel last, so reversing their order makes both cases list
     * non-String panels from the one next to the main table outward.
     */
    public final List getPanels() {
        return getSideHeaderModel().
            getPanels(this.orientation == HeaderOrientation.EAST ||
                      this.orientation == HeaderOrientation.SOUTH);
    }
    
    // overrides, don't want custom configuration
	protected final void unconfigureEnclosingScrollPane() {
	}

	/**
	 * Both overrides are left empty, so an enclosing JScrollPane does not get this table's column
	 * header or border installed.
	 */
	protected final void configureEnclosingScrollPane() {
	}

    /**
     * Prints up to 100 row heights, noting when more were cut off, then returns paramString().
     */
    public String debugString() {
        final int max = 100;
        System.out.println("row model data (for " + getRowCount() +  " rows):");
        for(int r = 0, limit = Math.min(max, getRowCount()); r < limit; r++) {
            System.out.print(getRowHeight(r) + ", ");
        }
		if(getRowCount() > max) {
			System.out.print("truncated...");
		}
		
		System.out.print("\n[ " + getClass());
		return paramString();
	}

}
