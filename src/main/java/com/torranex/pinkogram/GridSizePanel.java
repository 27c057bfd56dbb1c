/*
 * Builds a settings panel that edits a ColorTable's header grid lines, grid line color, selection
 * color and font size. The form is laid out once by initComponents, and setColorTable then binds
 * the table, moves the slider to the table's font size, records the table's grid and selection
 * colors as defaults and sets the check boxes from the headers. Check box changes and the font
 * slider act on the table at once. The two colors are first shown in gridDemo and exampleTextField
 * and only reach the table through their Apply buttons. Both Choose Color buttons share one modal
 * chooser dialog and one OkListener that carries the picked color back.
 */
package com.torranex.pinkogram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Acts as the ActionListener for the check boxes and the apply, default and color range buttons,
 * dispatching on the event source in actionPerformed; color_table must be set through
 * setColorTable before any of these fire, since the handlers use it without a null check.
 */
public class GridSizePanel extends javax.swing.JPanel implements ActionListener {

    /**
     * Create a new panel for adjusting the lines and selections of a color table
     */
    public GridSizePanel() {

	// Must run first: it creates every component, so the listener registrations below would throw
	// a NullPointerException on still-null fields.
	initComponents();

        // The check boxes are not registered here; setup registers them later, and only for the
        // headers the bound table has.
        apply_selection_colorButton.addActionListener (this);
        apply_gridcolorButton.addActionListener (this);
        default_gridcolorButton.addActionListener (this);
        default_selection_colorButton.addActionListener (this);
	cell_color_startButton.addActionListener (this);
	cell_color_endButton.addActionListener (this);

        // set up the gridcolor and selectedcolor buttons
	final JColorChooser colorChooser = new JColorChooser();
	// One chooser, one listener and one dialog serve both Choose Color buttons; the listener's
	// public currentColor field passes the picked color from the dialog back to whichever button
	// opened it.
	final OkListener okListener =  new OkListener(this, colorChooser);
	// The dialog is modal, so show() blocks until it closes; OK runs okListener, and the null
	// cancel listener leaves currentColor untouched.
	final JDialog dialog = JColorChooser.createDialog
            (this, "Pick a Color", true, colorChooser, okListener, null);

	choose_gridcolorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cleared before each showing so that a cancelled dialog leaves null here, not the
                // color picked the previous time.
                okListener.currentColor = null;
		// Starts the chooser at the color shown in gridDemo, not the table's, so an earlier pick
		// that was never applied is what the user sees.
		colorChooser.setColor(gridDemo.getGridColor());
                dialog.show();
		// Only the preview changes here; the table gets the color when the grid Apply button is
		// pressed.
		if (okListener.currentColor != null)
		    gridDemo.setGridColor(okListener.currentColor);
            }
        });

	choose_selection_colorButton.addActionListener
            (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
			okListener.currentColor = null;
			// The background of exampleTextField holds the pending selection color: setup fills it
			// from the table, and its Apply button copies it to the table.
			colorChooser.setColor(exampleTextField.getBackground());
			dialog.show();
			// As with the grid color, the table keeps its old selection color until Apply is
			// pressed.
			if (okListener.currentColor != null)
			    exampleTextField.setBackground(okListener.currentColor);
		    }
		});

	// set up the font range
	class SliderListener implements ChangeListener {
	    /**
	     * Maps the slider's default 0 to 100 range linearly onto font sizes from min_font_size to
	     * min_font_size + font_size_range, that is 1 to 25.
	     */
	    public void stateChanged (ChangeEvent e) {
		JSlider source = (JSlider)e.getSource();
		// Waits until the drag ends, so the table font is set once per change rather than on every
		// intermediate value.
		if (!source.getValueIsAdjusting()) {
		    // Multiplies before dividing so small values are not truncated to zero first; for
		    // example 50 gives 50*24/100 = 12, plus 1 is 13, while 0 gives 1 and 100 gives 25.
		    int size = (source.getValue() * font_size_range/100) + min_font_size;
		    System.out.println ("color table font size set to: " + size);
		    color_table.setFontSize(size);
		}
	    }
	}
	// The listener reads color_table each time it fires, so moving the slider before setColorTable
	// would reach a null table.
	jSlider1.addChangeListener (new SliderListener());

    }


    /** this sets the table for this to adjust, and adjusts the slider to
	the table's current (font) size **/
    final void setColorTable (ColorTable tbl) {
	// Rejects null at once, since setup, updateGadgets and every handler call methods on the
	// table.
	if (tbl == null)
	    throw new NullPointerException ("The ColorTable cannot be set to null");
        // Assigned before the slider is moved below, because setValue can fire the slider
        // listener, which calls setFontSize on this field.
        color_table = tbl;

	// set the slider to represent the current font size
	Font existing_font = color_table.getFont();
	// Fallback when the table has no font yet; with this value the slider starts at
	// ((12-1)*100+23)/24 = 46.
	int font_size = 12;
	if (existing_font != null)
	    font_size = existing_font.getSize();

	// Inverse of the slider mapping, so a 13 point font gives ((13-1)*100+23)/24 = 50. The division
	// rounds up so the listener's truncating conversion gives back the same size, and a font above
	// 25 points gives a value past 100 that the slider clamps to its maximum.
	jSlider1.setValue(((font_size - min_font_size) * 100 + font_size_range - 1)/ font_size_range); // convert to percent
        // setup has to come first: it records the defaults and registers or disables the check
        // boxes. updateGadgets then copies the headers' current line settings into those boxes.
        setup();
	updateGadgets();
    }

    /**
     * Registers this panel on a header's two check boxes only when that header exists, disables
     * them otherwise, and captures the default colors.
     */
    private void setup() {
	SideHeader row_header = color_table.getRowHeader();
        SideHeader col_header = color_table.getColumnHeader();
        if ( row_header != null ) {
	    row_horizonalCheckBox.addActionListener (this);
	    row_verticalCheckBox.addActionListener (this);
        } else {
            row_horizonalCheckBox.setEnabled (false);
            row_verticalCheckBox.setEnabled (false);
        }

	if ( col_header != null ) {
	    top_horizonalCheckBox.addActionListener (this);
	    top_verticalCheckBox.addActionListener (this);
        } else {
            top_horizonalCheckBox.setEnabled (false);
            top_verticalCheckBox.setEnabled (false);
        }

        // default values
        if (default_gridcolor == null) {
            // The null check above means only the first table bound records defaults and seeds the
            // previews; on later calls the Default buttons still restore these first colors.
            gridDemo.setGridColor (color_table.getGridColor());
            default_gridcolor = color_table.getGridColor();
        }
        if (default_selectioncolor == null) {
            exampleTextField.setBackground (color_table.getSelectionBackground());
            default_selectioncolor = color_table.getSelectionBackground();
        }
    }

    /**
     * Copies each existing header's show-lines flags into its check boxes, replacing the
     * selections set in initComponents.
     */
    private void updateGadgets() {
        SideHeader row_header = color_table.getRowHeader();
        SideHeader col_header = color_table.getColumnHeader();
        if ( row_header != null ) {
            row_horizonalCheckBox.setSelected (row_header.getShowHorizontalLines());
            row_verticalCheckBox.setSelected (row_header.getShowVerticalLines());
        } else {
            row_horizonalCheckBox.setEnabled (false);
            row_verticalCheckBox.setEnabled (false);
        }
        if ( col_header != null ) {
            top_horizonalCheckBox.setSelected (col_header.getShowHorizontalLines());
            top_verticalCheckBox.setSelected (col_header.getShowVerticalLines());
        } else {
            top_horizonalCheckBox.setEnabled (false);
            top_verticalCheckBox.setEnabled (false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Uses GridBagLayout: the Show Grids panel spans three rows on the left. The size, cell
        // color and selection color panels each end their row with REMAINDER, so they stack in the
        // right column.
        java.awt.GridBagConstraints gridBagConstraints;

        show_gridsPanel = new javax.swing.JPanel();
        top_show_gridsPanel = new javax.swing.JPanel();
        top_horizonalCheckBox = new javax.swing.JCheckBox();
        top_verticalCheckBox = new javax.swing.JCheckBox();
        side_show_gridsPanel = new javax.swing.JPanel();
        row_horizonalCheckBox = new javax.swing.JCheckBox();
        row_verticalCheckBox = new javax.swing.JCheckBox();
        grid_colorPanel = new javax.swing.JPanel();
        gridDemo = new GridDemo();
        choose_gridcolorButton = new javax.swing.JButton();
        apply_gridcolorButton = new javax.swing.JButton();
        default_gridcolorButton = new javax.swing.JButton();
        sizePanel = new javax.swing.JPanel();
        jSlider1 = new javax.swing.JSlider();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        grid_colorsPanel = new javax.swing.JPanel();
        color_rangeLabel = new javax.swing.JLabel();
        cell_color_startButton = new javax.swing.JButton();
        cell_color_endButton = new javax.swing.JButton();
        selected_cells_colorPanel = new javax.swing.JPanel();
        exampleTextField = new javax.swing.JTextField();
        choose_selection_colorButton = new javax.swing.JButton();
        apply_selection_colorButton = new javax.swing.JButton();
        default_selection_colorButton = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        setName("Grids and grid size");
        show_gridsPanel.setLayout(new java.awt.GridBagLayout());

        show_gridsPanel.setBorder(new javax.swing.border.TitledBorder(null, "Show Grids", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        top_show_gridsPanel.setBorder(new javax.swing.border.TitledBorder(null, "Top Headers", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        // These initial check states only hold until updateGadgets replaces them for each header
        // the bound table has.
        top_horizonalCheckBox.setSelected(true);
        top_horizonalCheckBox.setText("Horizonal");
        top_show_gridsPanel.add(top_horizonalCheckBox);

        top_verticalCheckBox.setText("Vertical");
        top_show_gridsPanel.add(top_verticalCheckBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        show_gridsPanel.add(top_show_gridsPanel, gridBagConstraints);

        side_show_gridsPanel.setBorder(new javax.swing.border.TitledBorder(null, "Side Headers", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        row_horizonalCheckBox.setText("Horizonal");
        side_show_gridsPanel.add(row_horizonalCheckBox);

        row_verticalCheckBox.setSelected(true);
        row_verticalCheckBox.setText("Vertical");
        side_show_gridsPanel.add(row_verticalCheckBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        show_gridsPanel.add(side_show_gridsPanel, gridBagConstraints);

        grid_colorPanel.setLayout(new java.awt.GridBagLayout());

        grid_colorPanel.setBorder(new javax.swing.border.TitledBorder(null, "Grid lines color", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        // Style 0 is Font.PLAIN.
        gridDemo.setFont(new java.awt.Font("Dialog", 0, 11));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // RELATIVE makes the demo the next-to-last cell in its row, so the Choose button with
        // REMAINDER closes the first row and Apply and Default form the second.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.5;
        grid_colorPanel.add(gridDemo, gridBagConstraints);

        choose_gridcolorButton.setText("Choose Color...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.5;
        grid_colorPanel.add(choose_gridcolorButton, gridBagConstraints);

        apply_gridcolorButton.setText("apply color");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.5;
        grid_colorPanel.add(apply_gridcolorButton, gridBagConstraints);

        default_gridcolorButton.setText("Default");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.5;
        grid_colorPanel.add(default_gridcolorButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        show_gridsPanel.add(grid_colorPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(show_gridsPanel, gridBagConstraints);

        sizePanel.setLayout(new java.awt.GridBagLayout());

        sizePanel.setBorder(new javax.swing.border.TitledBorder(null, "Adjust the size of the cells", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        // The slider keeps JSlider's default 0 to 100 range, which the font size mapping in the
        // constructor relies on.
        jSlider1.setMajorTickSpacing(10);
        jSlider1.setMinorTickSpacing(5);
        jSlider1.setPaintTicks(true);
        jSlider1.setToolTipText("Smallest left  Largest to the right");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        sizePanel.add(jSlider1, gridBagConstraints);

        jLabel1.setForeground(new java.awt.Color(0, 0, 0));
        jLabel1.setText("Small");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        sizePanel.add(jLabel1, gridBagConstraints);

        jLabel2.setForeground(new java.awt.Color(0, 0, 0));
        jLabel2.setText("Large");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        sizePanel.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(sizePanel, gridBagConstraints);

        grid_colorsPanel.setLayout(new java.awt.GridBagLayout());

        grid_colorsPanel.setBorder(new javax.swing.border.TitledBorder(null, "Grid Cell Colors", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        color_rangeLabel.setForeground(new java.awt.Color(0, 0, 0));
        color_rangeLabel.setText("Set color range: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        grid_colorsPanel.add(color_rangeLabel, gridBagConstraints);

        cell_color_startButton.setText("Start Color...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.weightx = 1.0;
        grid_colorsPanel.add(cell_color_startButton, gridBagConstraints);

        cell_color_endButton.setText("End Color");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        grid_colorsPanel.add(cell_color_endButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(grid_colorsPanel, gridBagConstraints);

        selected_cells_colorPanel.setLayout(new java.awt.GridBagLayout());

        selected_cells_colorPanel.setBorder(new javax.swing.border.TitledBorder(null, "Selection Color", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        // Not editable: the field only shows the pending selection color as its background.
        exampleTextField.setEditable(false);
        exampleTextField.setText("Selection Color");
        exampleTextField.setMinimumSize(new java.awt.Dimension(50, 21));
        exampleTextField.setVerifyInputWhenFocusTarget(false);
        exampleTextField.setAutoscrolls(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        selected_cells_colorPanel.add(exampleTextField, gridBagConstraints);

        choose_selection_colorButton.setText("Choose Color...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        selected_cells_colorPanel.add(choose_selection_colorButton, gridBagConstraints);

        apply_selection_colorButton.setText("Apply");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        selected_cells_colorPanel.add(apply_selection_colorButton, gridBagConstraints);

        default_selection_colorButton.setText("Default");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        selected_cells_colorPanel.add(default_selection_colorButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(selected_cells_colorPanel, gridBagConstraints);

    }//GEN-END:initComponents



    /**
     * Prints sizes and cell values of the table and both headers to standard output; both headers
     * are used without null checks, so both must exist, and each printed cell value must be
     * non-null for getClass.
     */
    public void printDebug () {
	SideHeader tbl; // shortcut
	tbl = color_table.getColumnHeader();
	// Only column 0 of the column header is inspected for widths.
	TableColumn tcol = tbl.getColumnModel().getColumn(0);
	System.out.println ("Color Table:");

	System.out.println ("pref size = " + color_table.getPreferredSize());
	System.out.println ("viewport size=" +
			    color_table.getPreferredScrollableViewportSize());
	System.out.println ("size=" + color_table.getSize());
	System.out.println ("cell rect = " + color_table.getCellRect(0,0, false));
	System.out.println();
	System.out.println ("Column Header:");
	System.out.println ("TableModel width = " + tbl.getColumnModel().getTotalColumnWidth());
	System.out.println ("Column margin=" + tbl.getColumnModel().getColumnMargin());
	System.out.println ("TableColumn pref width=" + tcol.getPreferredWidth() +
			    " width=" + tcol.getWidth());

	TableCellRenderer rend = tbl.getDefaultRenderer(String.class);
	// Renders a long sample string as an unselected, focused cell at (0, 0) to show the preferred
	// size the renderer asks for with wide text.
	Component comp = rend.getTableCellRendererComponent(tbl, "hi this is much longer", false, true, 0,0);
	System.out.println ("Renderer=" + comp + " pref size=" + comp.getPreferredSize());

	System.out.println ("num rows=" + tbl.getRowCount() + " model rows=" + tbl.getModel().getRowCount());
	int limit = tbl.getRowCount();
	// Walks every row of the column header's first column, printing its value, cell rectangle and
	// row height.
	for (int row=0; row<limit; row++) {
	    Object obj = tbl.getValueAt(row, 0);
	    System.out.println (" val at (" + row + ", 0): " + obj + " class=" + obj.getClass());
	    System.out.println ("col cell rect = " + tbl.getCellRect(row, 0, false));
	    System.out.println ("row " + row + " height=" + tbl.getRowHeight(row));
	}

	System.out.println (tbl.debugString());

	// row header
	tbl = color_table.getRowHeader();
	System.out.println ("\nRow Header:");
	System.out.println ("num columns=" + tbl.getColumnCount() +
			    " model colums=" + tbl.getModel().getColumnCount());
	limit = tbl.getColumnCount();
	// For the row header the walk goes across row 0 instead, one entry per column.
	for (int col=0; col<limit; col++) {
	    Object obj = tbl.getValueAt(0, col);
	    System.out.println (" at(0," + col + ")=" + obj + " class=" + obj.getClass());
	    System.out.println ("col cell rect = " + tbl.getCellRect(0, col, false));
	}

	System.out.println();
	System.out.println (tbl.debugString());

    }


    /**
     * Dispatches on the identity of the event source. Check boxes change header grid lines at
     * once, and Apply buttons push the previewed colors to the table. Default buttons reset only
     * the previews, so a restored default also needs Apply to reach the table.
     */
    public void actionPerformed (ActionEvent actionEvent) {
	Object button = actionEvent.getSource();
	boolean show; // used below
	if (button == row_verticalCheckBox) {
	    show = row_verticalCheckBox.isSelected();
	    color_table.getRowHeader().setShowVerticalLines (show);
	} else if (button == row_horizonalCheckBox) {
	    show = row_horizonalCheckBox.isSelected();
	    color_table.getRowHeader().setShowHorizontalLines (show);
	} else if (button == top_verticalCheckBox) {
	    show = top_verticalCheckBox.isSelected();
	    color_table.getColumnHeader().setShowVerticalLines (show);
	} else if (button == top_horizonalCheckBox) {
	    show = top_horizonalCheckBox.isSelected();
	    color_table.getColumnHeader().setShowHorizontalLines (show);
        } else if (button == apply_selection_colorButton)
            color_table.setSelectionBackground(exampleTextField.getBackground());
        else if (button == apply_gridcolorButton)
            color_table.setGridColor(gridDemo.getGridColor());
        else if (button == default_selection_colorButton)
            exampleTextField.setBackground(default_selectioncolor);
        else if (button == default_gridcolorButton)
            gridDemo.setGridColor(default_gridcolor);
	else if (button == cell_color_startButton)
	    JOptionPane.showMessageDialog (this, "setting the color range is not implemented yet");
	else if (button == cell_color_endButton)
	    JOptionPane.showMessageDialog (this, "setting the color range is not implemented yet");
	else
	    System.err.println ("Error with unkown event source: " + button);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox row_verticalCheckBox;
    private javax.swing.JButton cell_color_startButton;
    private javax.swing.JPanel grid_colorsPanel;
    private javax.swing.JPanel grid_colorPanel;
    private javax.swing.JButton cell_color_endButton;
    private javax.swing.JPanel selected_cells_colorPanel;
    private javax.swing.JButton apply_selection_colorButton;
    private javax.swing.JButton default_gridcolorButton;
    private javax.swing.JPanel side_show_gridsPanel;
    private javax.swing.JPanel top_show_gridsPanel;
    private javax.swing.JSlider jSlider1;
    private javax.swing.JCheckBox row_horizonalCheckBox;
    private javax.swing.JCheckBox top_verticalCheckBox;
    private javax.swing.JCheckBox top_horizonalCheckBox;
    private javax.swing.JButton apply_gridcolorButton;
    private javax.swing.JButton choose_selection_colorButton;
    private javax.swing.JPanel show_gridsPanel;
    private javax.swing.JLabel color_rangeLabel;
    private GridDemo gridDemo;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton choose_gridcolorButton;
    private javax.swing.JButton default_selection_colorButton;
    private javax.swing.JTextField exampleTextField;
    private javax.swing.JPanel sizePanel;
    // End of variables declaration//GEN-END:variables

    private ColorTable color_table;
    /**
     * Recorded from the first bound table in setup and put back into the previews by the Default
     * buttons.
     */
    private Color default_gridcolor, default_selectioncolor;
    /**
     * With the slider's 0 to 100 range, these two give font sizes 1 through 1 + 24 = 25.
     */
    private final int min_font_size = 1;
    private final int font_size_range = 24;
}
