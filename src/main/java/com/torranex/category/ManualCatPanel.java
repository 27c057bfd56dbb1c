package com.torranex.category;

import com.torranex.genecluster.CMJAUI;
import com.torranex.graphics.AbstractActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The "Manual" tab of CategoryDialog: the chosen column's values are listed, and the user types a
 * category and picks a colour for each row. Rows with the same category and colour share one
 * category; rows left blank get none.
 */
class ManualCatPanel extends CategoryPanel {
	/**
	 * Model columns. Column 0 holds the shown column's values, is not editable and is never read
	 * here.
	 */
	private static final int CATEGORY_COL = 1;
	private static final int COLOR_COL = 2;
	private static final int INDEX_COL = 3;

	ManualCatPanel(CategoryDialog catdiag) {
		JComboBox combo = CMJAUI.createComboBox(new Object[0]);
		combo.setName("manualMatchComboBox");
		IndexColumnTableModel model = new IndexColumnTableModel(new Object[0][4],
			new String[] {"Values", "Category", "Color", "Index"},
			new Class[] {Object.class, Object.class, Color.class, Integer.class},
			new boolean[] {false, true, true, false}, CATEGORY_COL);
		JTable manual_table = new JTable(model);
		manual_table.setName("manualTable");
		set(combo, manual_table, catdiag);
		setupTable(manual_table, INDEX_COL);
		// rows are added by the chosen column, not by the model, so their index cells stay empty
		manual_table.removeColumn(manual_table.getColumnModel().getColumn(INDEX_COL));

		JButton ok_button = CMJAUI.createButton("Categorize");
		ok_button.setName("manualOkButton");
		ok_button.addActionListener(new AbstractActionListener() {
			protected void doAction(ActionEvent e) {
				categorize();
			}
		});

		JPanel top = new JPanel(new BorderLayout());
		top.add(CMJAUI.createLabel("Show column: "), BorderLayout.WEST);
		top.add(combo, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(manual_table), BorderLayout.CENTER);
		add(ok_button, BorderLayout.SOUTH);
	}

	protected String getMatchLabel() {
		return "Choose a column to show";
	}

	/**
	 * Categories are indexed in the order they first appear; rows without a category share one
	 * blank cell indexed after them.
	 */
	private void categorize() {
		// Commit the cell being edited so its category is in the model before it is read.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (matchComboBox.getSelectedIndex() <= 0) {
			JOptionPane.showMessageDialog(this, "Choose a column to show",
				"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (!catdiag.okToProcess())
			return;

		List cells = new ArrayList();
		int num = table.getRowCount();
		// First pass only. The blank cell needs its index after all categories, which is known
		// only once every row is seen.
		Object[] row_cells = new Object[num];
		for (int r = 0; r < num; ++r) {
			// Read through the model, since the view no longer has INDEX_COL and model indices
			// stay fixed.
			Object category = table.getModel().getValueAt(r, CATEGORY_COL);
			if (category != null && category.toString().trim().length() > 0)
				row_cells[r] = KeywordPanel.getCell(cells, category,
					(Color)table.getModel().getValueAt(r, COLOR_COL), cells.size());
		}
		// Indexed one past the last category, e.g. 2 when rows used categories 0 and 1.
		MutableColorLabelCell none = new MutableColorLabelCell(null, cells.size(), "");
		List data = new ArrayList(num);
		for (int r = 0; r < num; ++r)
			data.add(row_cells[r] != null ? row_cells[r] : none);
		catdiag.addColumn(data, LabelSet.CHOICE_EDITOR, cells);
	}
}
