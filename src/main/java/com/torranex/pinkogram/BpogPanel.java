package com.torranex.pinkogram;

import com.torranex.category.LabelSet;
import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.GBCWrapper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The heat-map view of one dataset: a ColorTable and its legend, above tabs for the display
 * options, grids, sorting, export and cell information.
 */
public class BpogPanel extends JPanel {

	public BpogPanel(CDataset ds, TableOrientation o, ColorRelationship rel) {
		// The table builds its row and column headers here and installs them itself once it sits
		// in the scroll pane.
		table = new ColorTable();
		table.setDataForModel(ds, o);
		table.setColorSheme(rel);
		// The export tab gets both the scroll pane and the table.
		JScrollPane pane = new JScrollPane(table);

		legend = new LegendPanel();
		legend.setColorConverter(table.getColorConverter(), rel);

		DisplayOptions display = new DisplayOptions();
		display.setDataOrientation(o);
		display.setColorScheme(rel);
		display.setColorTable(table, legend);

		GridSizePanel grid = new GridSizePanel();
		grid.setColorTable(table);

		SortChoicePanel sort = new SortChoicePanel();
		sort.setup(table, this);

		ExportDataPanel export = new ExportDataPanel();
		export.setImageComponents(pane, table);
		export.setLegendPanel(legend);

		CellInfoPanel info = new CellInfoPanel();
		info.setColorTable(table);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Display Options", display);
		// These two tabs take their titles from their panels' own names.
		tabs.addTab(grid.getName(), grid);
		tabs.addTab(sort.getName(), sort);
		tabs.addTab("Export", export);
		tabs.addTab("Cell Info", info);

		setLayout(new GridBagLayout());
		Insets insets = new Insets(0, 0, 0, 0);
		// The table fills the top left and takes all extra space; the legend to its right grows
		// only in height; the tabs span both columns below and grow only in width.
		add(pane, new GBCWrapper(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		add(legend, new GBCWrapper(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		add(tabs, new GBCWrapper(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
	}

	public final List getRowPanels() {
		return table.getRowPanels();
	}

	public final List getColumnPanels() {
		return table.getColumnPanels();
	}

	/**
	 * The legend keeps its entries: the panels of the reloaded side come back through
	 * setDataForLeftHeader or setDataForTopHeader, whose legend entries are already shown.
	 */
	public final void setDataForModel(CDataset ds, TableOrientation o, boolean keep_rows) {
		table.setDataForModel(ds, o, keep_rows);
	}

	public final void setDataForLeftHeader(LabelSet labset, List list) {
		table.setDataForLeftHeaderPanel(labset, list);
		// One legend entry per category column of labset, placed on the west side for row headers.
		addLegends(labset, HeaderOrientation.WEST);
	}

	public final void setDataForTopHeader(LabelSet labset, List list) {
		table.setDataForTopHeaderPanel(labset, list);
		// Placed on the north side for column headers.
		addLegends(labset, HeaderOrientation.NORTH);
	}

	/** Adds a legend for each category column of the label set, on the given side */
	private void addLegends(LabelSet labset, HeaderOrientation side) {
		LabelSet.PanelEnumeration e = labset.getPanelEnumeration();
		while (e.hasMoreElements()) {
			// the name and categories belong to the current column, so read them before advancing
			legend.addPanel(e.getCategories(), e.getName(), side);
			e.next();
		}
		// revalidate lays the legend out again with its new entries; repaint covers the case where
		// its size does not change.
		legend.revalidate();
		legend.repaint();
	}

	private final ColorTable table;
	private final LegendPanel legend;
}
