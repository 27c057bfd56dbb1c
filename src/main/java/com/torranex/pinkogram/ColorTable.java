package com.torranex.pinkogram;

import com.torranex.category.LabelSet;
import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CGlobals;
import com.torranex.genecluster.CMatrix;
import com.torranex.genecluster.CVector;
import com.torranex.graphics.BaseTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table that shows the values of a data set as colored cells,
 * with label headers along its sides.
 */
public class ColorTable extends BaseTable {
    /**
     * Reused by breakStrings and cleared at the start of each call, so one buffer serves every
     * tooltip.
     */
    private StringBuffer stringbuf = new StringBuffer();
    
    /** True means that the tooltips will be shown to the user */
    private boolean tool_tip_enabled = true;
    private TableOrientation orientation;
    private CDataset dataset;
    
    private boolean show_col_labels = true;
    private boolean show_row_labels = true;
    
    private SideHeader colHeaderView;
    private SideHeader south_colHeaderView;
    private SideHeader rowHeaderView;
    private SideHeader east_rowHeaderView;
    
    private final FloatToColorTableCellRenderer absolute_color_renderer;
    private final FloatToRelativeColorTableCellRenderer relative_color_renderer;
    /**
     * Field initializers run before the constructor body, so the renderers built there already
     * receive this converter.
     */
    private final ColorConverter converter = createColorConverter();
    
    public ColorTable() {
        super(false);
        absolute_color_renderer = new FloatToColorTableCellRenderer(converter);
        relative_color_renderer = new FloatToRelativeColorTableCellRenderer(converter, this);
        // The Class object is looked up once and cached; cells holding MutableFloat values use the
        // absolute renderer until setColorSheme changes it.
        setDefaultRenderer(mutableFloatClass == null ? (mutableFloatClass = classForName("com.torranex.util.MutableFloat")) :mutableFloatClass, absolute_color_renderer);
        //
        // The columns keep their own widths instead of being fitted to the view
        //
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
   
    /**
     * This method will attempt to read a color map and a min max value range
     * to scale the colors by from the global properties.<p>
     * If either of the two values are not set or cannot be parsed the system will
     * fall back to use a default value.<p>
     * The properties that can be set:<p>
     * <em>gc.bpog.colors</em> &lt;String :: series of colors stored as integers
     * (decimal or hexidecimal) seperated by white spaces&gt;<p>
     * <em>gc.bpog.range</em> &lt;Float :: the min and max values that a mutable float
     * can have; specify these as &lt;low&gt; &lt;high&gt; e.g.: -100 100&gt;
     */
    private final ColorConverter createColorConverter() {
        
        // If the key is absent, the built-in color list below is used.
        String color_props = CGlobals.getProperty("gc.bpog.colors");
        
        int[] colormap = null;
        if (color_props != null) {
            StringTokenizer tok = new StringTokenizer(color_props);
            int cnt = tok.countTokens();
            // A property with no tokens gives an empty array, which is kept rather than replaced
            // by the defaults.
            int cm[] = new int[cnt];
            try {
                for (int i = 0; tok.hasMoreTokens(); i++) {
                    // Long.decode accepts decimal, 0x or # hex and leading-zero octal; the cast
                    // keeps only the low 32 bits, so values above 0x7FFFFFFF wrap to negative
                    // ints.
                    cm[i] = (int)Long.decode(tok.nextToken()).longValue();
                }
                // Assigned only after every token parses, so one bad token discards the whole list
                // and the defaults below are used.
                colormap = cm;
            }
            catch(NumberFormatException e) {
                System.err.println("Error parsing values from key gc.bpog.colors" +
                "\n values:" + color_props + "\nbecause:\n" + e);
            }
            
        }
        
        // The defaults are 12 colors packed as 0x00RRGGBB.
        if (colormap == null) {// either the properties was not set correctly or it did not exist
            int cm[] = { 0x004500AD,
            0x002700D1,
            0x006B58EF,
            0x008888FF,
            0x00C7C1FF,
            0x00D5D5FF,
            0x00FFC0E5,
            0x00FF8989,
            0x00FF7080,
            0x00FF5A5A,
            0x00EF4040,
            0x00D60C00
            };
            colormap = cm;
        }
        
        String data_range = CGlobals.getProperty("gc.bpog.range");
        
        // These defaults stay in force when the key is missing, has other than exactly two tokens,
        // or either token fails to parse.
        float min = 0;
        float max = 8000.0f;
        if (data_range != null) {
            StringTokenizer tok = new StringTokenizer(data_range);
            int cnt = tok.countTokens();
            if (cnt == 2) { // we only accept 2 tokens
                try {                    
                    tok.hasMoreTokens();
                    float a = Float.parseFloat(tok.nextToken());
                    
                    tok.hasMoreTokens();
                    float b = Float.parseFloat(tok.nextToken());
                    
                    // The two values may be given in either order; equal values give min == max.
                    if (a < b) {
                        min = a;
                        max = b;
                    }
                    else {
                        min = b;
                        max = a;
                    }
                }
                catch(NumberFormatException e) {
                    System.err.println("Error parsing values from key gc.bpog.range" +
                    "\n values:" + data_range + "\nbecause:\n" + e);
                }
            }
        }
        return new ColorConverter(colormap, min, max);
    }
    
    /**
     * Sets the color relationship that this table will display it's data as,
     * either ABSOLUTE or RELATIVE.
     * @throws IllegalArgumentException for any other relationship
     */
    public final void setColorSheme(ColorRelationship scheme) {
        // Comparing against the installed renderer skips the reset and repaint when the scheme is
        // already active.
        TableCellRenderer renderer = this.getDefaultRenderer(mutableFloatClass == null ? (mutableFloatClass = classForName("com.torranex.util.MutableFloat")) :mutableFloatClass);
        if (scheme == ColorRelationship.ABSOLUTE) {
            if (renderer != this.absolute_color_renderer) {
                this.absolute_color_renderer.reset();
                setDefaultRenderer(mutableFloatClass == null ? (mutableFloatClass = classForName("com.torranex.util.MutableFloat")) :mutableFloatClass, this.absolute_color_renderer);
                repaint();
            }
        }
        else if (scheme == ColorRelationship.RELATIVE) {
            if (renderer != this.relative_color_renderer) {
                this.relative_color_renderer.reset();
                setDefaultRenderer(mutableFloatClass == null ? (mutableFloatClass = classForName("com.torranex.util.MutableFloat")) :mutableFloatClass, this.relative_color_renderer);
                repaint();
            }
        }
        else {
            throw new IllegalArgumentException("Unkown ColorRelationship ("+scheme+")");
        }
    }
    
    final ColorConverter getColorConverter() {
        return converter;
    }
    
    /**
     * Sets the current orientation of the data that is displayed by this table
     */
    public final void setDataOrientation(final TableOrientation orientation) {
        // Precondition: unless the orientation is unchanged, a data set must already be set, since
        // setDataForModel throws NullPointerException on null.
        if (orientation == this.orientation) return;
        
        //get the row and column panels so that they can be reset later
        final List old_col_panels = getColumnPanels();
        final List old_row_panels = getRowPanels();
        
        //reset the data model
        setDataForModel(dataset, orientation);
        
        //reset the panels to compensate for the flip
        setPanelsFor(rowHeaderView, old_col_panels);
        setPanelsFor(colHeaderView, old_row_panels);
        
        revalidate();
        
        // Row and column counts swap, so every header recomputes its size.
        if (colHeaderView != null) {
            colHeaderView.recalculateSizes();
            colHeaderView.revalidate();
        }
        
        if (south_colHeaderView != null) {
            south_colHeaderView.recalculateSizes();
            south_colHeaderView.revalidate();
        }
        
        if (rowHeaderView != null) {
            rowHeaderView.recalculateSizes();
            rowHeaderView.revalidate();
        }
        
        if (east_rowHeaderView != null) {
            east_rowHeaderView.recalculateSizes();
            east_rowHeaderView.revalidate();
        }
    }
    
    /**
     * Sets the color response used by the color converter and repaints the table
     */
    public final void setColorResponse(ColorResponse response) {
        this.converter.setColorResponse(response);
        repaint();
    }
    
    /**
     * Sets whether or not the WEST row header is visible
     * @return true if successful; if false is returned then the table is not
     * inside a scroll pane.
     */
    public final boolean showRowLabels(boolean show) {
        // An unchanged flag returns true even when the table is not in a scroll pane.
        if (show_row_labels == show) {
            return true;
        }
        
        // The flag is stored before the scroll-pane check, so a later configureEnclosingScrollPane
        // still honours it.
        show_row_labels = show;
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                
                if (show) {
                    configureEnclosingScrollPane();
                    return (this.rowHeaderView != null) && (this.rowHeaderView == ((JViewport)scrollPane.getRowHeader()).getView());
                }
                else {//hiding
                    /* Try to see if the scrollpane is showing the rowHeader.
                     * It might be something other than a rowHeader that the user added
                     * manually, so check it out,
                     */
                    JViewport viewport = scrollPane.getViewport();
                    // The row header is removed only when this table is the viewport's view,
                    // leaving headers of other components alone; both paths report success.
                    if ((viewport != null) && (viewport.getView() == this)) {
                        //this table is the one showing the rowHeaders
                        scrollPane.setRowHeaderView(null);
                        return true;
                    }
                    else {
                        //this table is not showing in this scrollpane
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Sets whether or not the column header is visible
     * @return true if successful; if false is returned then the table is not
     * inside a scroll pane.
     */
    public final boolean showColumnLabels(boolean show) {
        // An unchanged flag returns true even when the table is not in a scroll pane.
        if (show_col_labels == show) {
            return true;
        }
        
        // The flag is stored before the scroll-pane check, so a later configureEnclosingScrollPane
        // still honours it.
        show_col_labels = show;
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                
                if (show) {
                    configureEnclosingScrollPane();
                    return (colHeaderView != null) && (this.colHeaderView == ((JViewport)scrollPane.getColumnHeader()).getView());
                }
                else {
                    /* Try to see if the scrollpane is showing the columnHeader.
                     * It might be something other than a columnHeader that the user added
                     * manually, so check it out,
                     */
                     
                    JViewport viewport = scrollPane.getViewport();
                    // The column header is removed only when this table is the viewport's view;
                    // both paths report success.
                    if ((viewport != null) && (viewport.getView() == this)) {
                        //this table is the one showing the columnHeaders
                        scrollPane.setColumnHeaderView(null);
                        return true;
                    }
                    else {
                        //this table is not showing in this scrollpane
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    //the cells should be the height of a row and they should all
    //share the same width
    private void adjustCellSize() {
        // Cells are square: every column takes the row height as both minimum and preferred width,
        // e.g. 12-pixel rows give 12-pixel columns.
        int pref_width = getRowHeight();
        TableColumn column;
        final int limit = getColumnCount();
        for (int i = 0; i < limit; i++) {
            column = getColumnModel().getColumn(i);
            column.setMinWidth(pref_width);
            column.setPreferredWidth(pref_width);
        }
    }
    
    public final void setCellSize(int size) {
        // Returns early when the size is unchanged. Otherwise the table and all four headers are
        // kept the same size.
        if (getRowHeight() == size) {
            return;
        }
        setRowHeight(size);
        adjustCellSize();
        
        if (colHeaderView != null) {
            colHeaderView.setSizeOfCell(size);
        }
        
        if (south_colHeaderView != null) {
            south_colHeaderView.setSizeOfCell(size);
        }
        
        if (rowHeaderView != null) {
            rowHeaderView.setSizeOfCell(size);
        }
        
        if (east_rowHeaderView != null) {
            east_rowHeaderView.setSizeOfCell(size);
        }
    }
    
    public void setFontSize(int size) {
        final Font old_font = this.getFont();
        // Returns early when the size is unchanged.
        if (old_font.getSize() == size) return;
        
        final Font font = new Font(old_font.getName(), old_font.getStyle(), size);
        this.setFont(font);
        // The cell size is derived from the String renderer's preferred height with the new font.
        // For example, a label 17 pixels high makes 17-pixel square cells.
        TableCellRenderer renderer = this.getDefaultRenderer(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass);
        Component label = renderer.getTableCellRendererComponent(this, "Test string", false, false, 0,0);
        label.setFont(font);
        
        if (colHeaderView != null) {
            colHeaderView.setFont(font);
            colHeaderView.invalidate();
        }
        
        if (south_colHeaderView != null) {
            south_colHeaderView.setFont(font);
            south_colHeaderView.invalidate();
        }
        
        if (rowHeaderView != null) {
            rowHeaderView.setFont(font);
            rowHeaderView.invalidate();
        }
        
        if (east_rowHeaderView != null) {
            east_rowHeaderView.setFont(font);
            east_rowHeaderView.invalidate();
        }
        // after the headers take the new font, so they are sized with it
        setCellSize(label.getPreferredSize().height);
        revalidate();
        System.out.println("new font size has the pref cell height="+label.getPreferredSize().height);
    }
    
    
    /**
     * The color is passed to each header so its grid lines match the table.
     */
    public void setGridColor(Color color) {
        super.setGridColor(color);
        if (rowHeaderView != null) rowHeaderView.setGridColor(color);
        if (east_rowHeaderView != null) east_rowHeaderView.setGridColor(color);
        if (colHeaderView != null) colHeaderView.setGridColor(color);
        if (south_colHeaderView != null) south_colHeaderView.setGridColor(color);
    }
    
    /**
     * The color is passed to each header so selected labels match selected cells.
     */
    public void setSelectionBackground(Color color) {
        super.setSelectionBackground(color);
        if (rowHeaderView != null) rowHeaderView.setSelectionBackground(color);
        if (east_rowHeaderView != null) east_rowHeaderView.setSelectionBackground(color);
        if (colHeaderView != null) colHeaderView.setSelectionBackground(color);
        if (south_colHeaderView != null) south_colHeaderView.setSelectionBackground(color);
    }
    
    protected void unconfigureEnclosingScrollPane() {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                JViewport viewport = scrollPane.getViewport();
                // Headers are removed only when this table is the viewport's view, matching the
                // check in configureEnclosingScrollPane.
                if ((viewport == null) || (viewport.getView() != this)) {
                    return;
                }
                scrollPane.setColumnHeaderView(null);
                scrollPane.setRowHeaderView(null);
            }
        }
    }
    
    protected void configureEnclosingScrollPane() {
        final Container p = getParent();
        if (p instanceof JViewport) {
            final Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                final JScrollPane scrollPane = (JScrollPane)gp;
                // Make certain we are the viewPort's view and not, for
                // example, the rowHeaderView of the scrollPane -
                // an implementor of fixed columns might do this.
                JViewport viewport = scrollPane.getViewport();
                // The check is needed because this table may not be the scroll pane's main view.
                if ((viewport == null) || (viewport.getView() != this)) {
                    return;
                }
                
                // now repair the background
                final Color back_color = getBackground();
                scrollPane.setBackground(back_color);
                viewport.setBackground(back_color);
                
                // Add the column header to the scrollpane unless we are
                // supposed to be hiding it; it is wrapped in a panel.
                JViewport side = scrollPane.getColumnHeader();
                // A header is installed only when its labels are shown and it has been created by
                // setDataForModel.
                if (show_col_labels && colHeaderView != null) {
                    final JPanel pan = new JPanel(new BorderLayout());
                    pan.add(colHeaderView, BorderLayout.CENTER);
                    scrollPane.setColumnHeaderView(pan);
                    scrollPane.getColumnHeader().setBackground(back_color);
                }
                
                // Add the row header
                side = scrollPane.getRowHeader();
                if (show_row_labels && rowHeaderView != null) {
                    final JPanel pan = new JPanel(new BorderLayout());
                    pan.add(rowHeaderView, BorderLayout.CENTER);
                    scrollPane.setRowHeaderView(pan);
                    scrollPane.getRowHeader().setBackground(back_color);
                }
                
                // If the scrollPane has no border or a default one, use the table's border
                final Border border = scrollPane.getBorder();
                // A border the user set is kept; only a missing border or one supplied by the look
                // and feel is replaced.
                if (border == null || border instanceof UIResource) {
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
                }
            }
        }
    }
    
    
    /**
     * header must be non-null whenever panels is non-null.
     */
    private void setPanelsFor(SideHeader header, List panels) {
        if (panels != null) {
            for (int i = 0, limit = panels.size(); i < limit; i++) {
                header.addPanel((List)panels.get(i));
            }
        }
    }
    
    /**
     * keep_rows chooses which side's panels are read before the reload and re-added to that same
     * side afterwards; the other side's panels are not restored.
     */
    final void setDataForModel(CDataset dataset, TableOrientation orientation, boolean keep_rows) {
        final List panels = keep_rows ? getRowPanels() : getColumnPanels();
        setDataForModel(dataset, orientation);
        setPanelsFor(keep_rows ? rowHeaderView : colHeaderView, panels);
    }
    
    final void setDataForModel(CDataset dataset, TableOrientation orientation) {
        // Both checks run before any field changes, so a rejected call leaves the previous data
        // and orientation in place.
        if (dataset == null) {
            throw new NullPointerException("null data set not allowed");
        }
        CMatrix matrix = dataset.getMatrix();
        if (matrix == null) {
            throw new NullPointerException("null matrix not allowed");
        }
        this.dataset = dataset;
        // The orientation must be stored here: the label and description lookups below use it to
        // choose between dataset rows and columns.
        this.orientation = orientation;
        float[][] data = matrix.getData();
        int numRows = dataset.getNumRows();
        int numCols = dataset.getNumCols();
        int[] rowInds = CVector.seq(numRows);
        int[] colInds = CVector.seq(numCols);
        
        AbstractFloatPrimitiveTableModelWapper model;
        if (orientation == TableOrientation.TRANSPOSED) {
            model = new TransposedFloatPrimitiveTableModelWapper(data, rowInds, colInds);
        }
        else {
            model = new FloatPrimitiveTableModelWapper(data, rowInds, colInds);
        }
        setModel(model);
        
        // When transposed, dataset row labels run across the top and column labels down the side.
        if (orientation == TableOrientation.TRANSPOSED) {
            setColumnHeader(dataset.getRowLabels());
            setRowHeader(dataset.getColLabels());
        }
        else {
            setColumnHeader(dataset.getColLabels());
            setRowHeader(dataset.getRowLabels());
        }
        // setModel creates new columns with default widths, so the square cell size is applied
        // again.
        adjustCellSize();
    }
    
    protected final String getRowLabel(int row) {
        // A view row is mapped to a dataset index through the model's row group. When transposed,
        // the table's rows are dataset columns.
        int row_ind = getTableModel().getRowGroup()[row];
        String lab = (orientation == TableOrientation.TRANSPOSED) ? dataset.getColLabel(row_ind) :
            dataset.getRowLabel(row_ind);
        // A missing label becomes "" so tooltips never show "null".
        return lab == null ? "" : lab;
    }
    
    protected final String getColumnLabel(int col) {
        // A view column is mapped through the column group. When transposed, the table's columns
        // are dataset rows.
        int col_ind = getTableModel().getColumnGroup()[col];
        String lab = (orientation == TableOrientation.TRANSPOSED) ? dataset.getRowLabel(col_ind) :
            dataset.getColLabel(col_ind);
        return lab == null ? "" : lab;
    }
    
    public final String getRowDescription(int row) {
        int row_ind = getTableModel().getRowGroup()[row];
        String lab = (orientation == TableOrientation.TRANSPOSED) ? dataset.getColDesc(row_ind) :
            dataset.getRowDesc(row_ind);
        return lab == null ? "" : lab;
    }
    
    public final String getColumnDescription(int col) {
        int col_ind = getTableModel().getColumnGroup()[col];
        String lab = (orientation == TableOrientation.TRANSPOSED) ? dataset.getRowDesc(col_ind) :
            dataset.getColDesc(col_ind);
        return lab == null ? "" : lab;
    }
    
    public final void setDataForLeftHeaderPanel(LabelSet labelset, List list) {
        setDataForHeaderPanel(rowHeaderView, labelset, list);
    }
    
    public final void setDataForTopHeaderPanel(LabelSet labelset, List list) {
        setDataForHeaderPanel(colHeaderView, labelset, list);
    }
    
    /**
     * Panels from list are added before those of labelset; labelset must be non-null.
     */
    private final void setDataForHeaderPanel(SideHeader header, LabelSet labelset, List list) {
        if (list != null) {
            Iterator iter = list.iterator();
            List panel;
            while (iter.hasNext()) {
                panel = (List)iter.next();
                header.addPanel(panel);
            }
        }
        Enumeration e = labelset.getPanelEnumeration();
        List panel;
        while (e.hasMoreElements()) {
            panel = (List)e.nextElement();
            header.addPanel(panel);
        }
    }
    
    final CDataset getDataset() {
        return dataset;
    }
    
    public final List getRowPanels() {
        if (rowHeaderView != null) {
            return rowHeaderView.getPanels();
        }
        else {
            return null;
        }
    }
    
    public final List getColumnPanels() {
        if (colHeaderView != null) {
            return colHeaderView.getPanels();
        }
        else {
            return null;
        }
    }
    
    public final PanelStats getRowStats(int row) {
        return getTableModel().getRowStats(row);
    }
    
    public final AbstractFloatPrimitiveTableModelWapper getTableModel() {
        return (AbstractFloatPrimitiveTableModelWapper)getModel();
    }
    
    /**
     * Null labels leave any existing column header and its labels unchanged.
     */
    private void setColumnHeader(String[] labels) {
        if (labels == null) {
            System.out.println("col labels are null");
            return;
        }
        
        HorizontalModel col_model = new HorizontalModel(Arrays.asList(labels));
        // The header is created once and then reused, so the object installed in the scroll pane
        // stays the same across reloads.
        if (colHeaderView == null) {
            //there is no colHeaderView yet, so create one
            colHeaderView = SideHeader.createSideHeader(col_model, HeaderOrientation.NORTH, this);
        }
        else {
            // reuse the side header
            colHeaderView.setModel(col_model);
            colHeaderView.adjustSize();
        }
    }
    
    private void setRowHeader(String[] labels) {
        // Null labels leave any existing row header unchanged.
        if (labels == null) {
            return;
        }
        
        VerticalModel row_model = new VerticalModel(Arrays.asList(labels));
        if (rowHeaderView == null) {
            rowHeaderView = SideHeader.createSideHeader(row_model, HeaderOrientation.WEST, this);
        }
        else {
            rowHeaderView.setModel(row_model);
            rowHeaderView.adjustSize();
        }
    }
    
    final SideHeader getColumnHeader() {
        return colHeaderView;
    }
    
    final SideHeader getRowHeader() {
        return rowHeaderView;
    }
    
    /**
     * Get the real size of the entire table and all of its headers
     */
    public final Dimension getFullSize() {
        // Headers add their current laid-out size, so a header that has not yet been laid out adds
        // 0.
        Dimension dim = getPreferredSize();
        if (colHeaderView != null) {
            dim.height += colHeaderView.getHeight();
        }
        
        if (south_colHeaderView != null) {
            dim.height += south_colHeaderView.getHeight();
        }
        
        if (rowHeaderView != null) {
            dim.width += rowHeaderView.getWidth();
        }
        if (east_rowHeaderView != null) {
            dim.width += east_rowHeaderView.getWidth();
        }
        return dim;
    }
    
    public final void setToolTipTextEnabled(boolean enabled) {
        tool_tip_enabled = enabled;
        // Swing registers the component with the tooltip manager only while tooltip text is
        // non-null. The real text comes from getToolTipText(MouseEvent).
        setToolTipText(enabled ? "cell" : null);
    }
    
    public final boolean isToolTipTextEnabled() {
        return tool_tip_enabled;
    }
    
    public final String getToolTipText(MouseEvent event) {
        if (!tool_tip_enabled) {
            return null;
        }
        Point p = event.getPoint();
        String tip = getCellInfoAt(p);
        // Outside any cell, the fixed text "cell" is shown instead.
        if (tip == null) {
            tip = super.getToolTipText();
        }
        return tip;
    }
    
    public final String getCellInfoAt(Point p) {
        String info = null;
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);
        
        // columnAtPoint and rowAtPoint return -1 outside the table's cells.
        if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {
            Object obj = getValueAt(hitRowIndex, hitColumnIndex);
            if (obj != null) {
                // Descriptions are wrapped every 70 characters so the tooltip stays narrow.
                String col_desc = breakStrings("Description: " +
                getColumnDescription(hitColumnIndex),70);
                String row_desc = breakStrings("Description: " +
                getRowDescription(hitRowIndex), 70);
                
                //we can return a html fragment that will do the correct formating
                info = "<html> Feature [row " + hitRowIndex + "]: " +
                getRowLabel(hitRowIndex) + "<br>" +
                row_desc + "<br>" +
                "Data [column " + hitColumnIndex  + "]: " +
                getColumnLabel(hitColumnIndex) + "<br>" +
                col_desc + "<br>" +
                "Value: " + obj.toString() + "</html>";
            }
        }
        return info;
    }
    
    // inserts an html line break after every limit characters
    private final String breakStrings(String text, int limit) {
        // Text of at most limit characters is returned as is, and null is returned as null.
        if ((text == null) || (text.length() <= limit)) {
            return text;
        }
        else {
            stringbuf.setLength(0);
            stringbuf.append(text);
            final String BR = "<br>";
            // Breaks are inserted from the end backwards, so earlier offsets stay valid. For 150
            // characters and a limit of 70, breaks go in at 140 and then 70. A length of exactly
            // 140 also gets a break at the very end.
            for (int i = (text.length()/limit) * limit; i > 0; i -= limit) {
                stringbuf.insert(i, BR);
            }
            return stringbuf.toString();
        }
    }
    
    /**
     * Both fields are filled lazily on first use by the expressions that read them.
     */
    static Class mutableFloatClass;
    static Class stringClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an Error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
