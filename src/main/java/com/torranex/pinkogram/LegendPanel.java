/*
 * Legend view that stacks a colour-grid legend and one HeaderLegend per header side inside a
 * scrolling panel. addPanel routes colour cells by orientation key to a HeaderLegend that is
 * created on first use and cached in hashmap under its title. clearAllPanels drops every header
 * and re-adds only the colour grid. setColorConverter switches the grid between a relative scale
 * fixed at -3 to 3 and an absolute scale from the converter.
 */
package com.torranex.pinkogram;

import com.torranex.category.ColorLabelCell;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LegendPanel extends JPanel {

    /** Creates new form LegendPanel */
    public LegendPanel() {
        setBackground(Color.white);
        initComponents();
        // The scroll pane and its viewport are coloured separately so no grey shows behind the
        // white panels.
        jScrollPane1.setBackground(Color.white);
        jScrollPane1.getViewport().setBackground(Color.white);
        scrollingPanel.setBackground(Color.white);
    }


    final void setColorConverter(ColorConverter converter, ColorRelationship col_relationship) {
        System.out.println("setting the color grid to be " + col_relationship + " grid ");
        // Any value other than RELATIVE, including null, falls through to the absolute grid.
        if (col_relationship == ColorRelationship.RELATIVE)
          colorGridLegendPanel.setRelativeGrid(converter, -3.0F, 3.0F);
        else colorGridLegendPanel.setAbsoluteGrid(converter);
    }


    public final void addPanel(ColorLabelCell[] color_cells, String panel_label, HeaderOrientation orientation) {
        // Null or empty cell arrays return early, so no empty header legend is created for them.
        if (color_cells == null || color_cells.length == 0) return;

        HeaderLegend header = null;
        // Keys 0 to 3 map to top, bottom, right and left; key 2, for example, goes to "Right
        // Header", and any other key throws.
        switch (orientation.key) {
            case 0: header = getHeaderPanel("Top Header"); break;
            case 1: header = getHeaderPanel("Bottom Header"); break;
            case 2: header = getHeaderPanel("Right Header"); break;
            case 3: header = getHeaderPanel("Left Header"); break;
            default: throw new IllegalArgumentException("Unkown orientation: " + orientation);
        }

        header.addPanel(color_cells, panel_label);
    }


    private final HeaderLegend getHeaderPanel(String label) {
        HeaderLegend header = (HeaderLegend)hashmap.get(label);
        // The first request for a label builds and registers the legend; later requests return
        // that same instance, so several panels for one side accumulate in it.
        if (header == null) header = createHeaderPanel(label);
        return header;
    }


    private final HeaderLegend createHeaderPanel(String label) {
        HeaderLegend header = new HeaderLegend(label);

        GridBagConstraints gbc = new GridBagConstraints();
        // Equal weights let the header legends share spare space evenly as they are added.
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;

        header.setBackground(Color.white);
        scrollingPanel.add(header, gbc);
        hashmap.put(label, header);
        return header;
    }


    public final void clearAllPanels() {
        // The map is cleared together with the components, otherwise getHeaderPanel would return
        // legends no longer on screen.
        hashmap.clear();
        scrollingPanel.removeAll();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 1;

        colorGridLegendPanel.setBackground(Color.white);
        // Re-added with the same constraints as in initComponents, so the colour grid stays first
        // and alone in its row.
        scrollingPanel.add(colorGridLegendPanel, gbc);
    }


    public final boolean isDisplayingLegends() {
        // Returns true unconditionally.
        return true;
    }


    /** Creates and lays out the form's components. */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jScrollPane2 = new javax.swing.JScrollPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        scrollingPanel = new javax.swing.JPanel();
        colorGridLegendPanel = new ColorGridLegendPanel();

        setLayout(new java.awt.GridBagLayout());

        scrollingPanel.setLayout(new java.awt.GridBagLayout());

        colorGridLegendPanel.setFont(new java.awt.Font("Dialog", 0, 11));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        scrollingPanel.add(colorGridLegendPanel, gridBagConstraints);

        jScrollPane1.setViewportView(scrollingPanel);

        // scrollingPanel sits in jScrollPane1, which is itself wrapped in jScrollPane2;
        // getScrollPane hands out the inner one.
        jScrollPane2.setViewportView(jScrollPane1);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane2, gridBagConstraints);

    }

    final JScrollPane getScrollPane() {
        return jScrollPane1;
    }

    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel scrollingPanel;
    private com.torranex.pinkogram.ColorGridLegendPanel colorGridLegendPanel;

    private boolean no_panels = true;
    /**
     * Keys are header titles such as "Top Header"; values are their HeaderLegend panels.
     */
    private HashMap hashmap = new HashMap(6);
}
