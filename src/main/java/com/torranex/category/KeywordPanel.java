package com.torranex.category;

import com.torranex.genecluster.CMJAUI;
import com.torranex.graphics.AbstractActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The "Keyword" tab of CategoryDialog: every row whose value in the chosen column contains a
 * keyword (ignoring case) gets that keyword's category and colour; the first matching keyword
 * wins.
 */
class KeywordPanel extends CategoryPanel {
	/**
	 * Column order of the keyword model. The table shows all four, and categorize reads each by
	 * these indices.
	 */
	private static final int KEYWORD_COL = 0;
	private static final int CATEGORY_COL = 1;
	private static final int COLOR_COL = 2;
	private static final int INDEX_COL = 3;

	KeywordPanel(CategoryDialog catdiag) {
		JComboBox combo = CMJAUI.createComboBox(new Object[0]);
		combo.setName("keywordMatchComboBox");
		JTable values_table = new JTable(new DefaultTableModel(new Object[] {"Values"}, 0));
		values_table.setName("keywordValuesTable");
		set(combo, values_table, catdiag);

		// the model always keeps an empty row after the last edited one, ready for the next keyword
		keywords = new IndexColumnTableModel(new Object[1][4],
			new String[] {"Keyword", "Category", "Color", "Index"},
			new Class[] {String.class, Object.class, Color.class, Integer.class},
			new boolean[] {true, true, true, false}, CATEGORY_COL);
		keyword_table = new JTable(keywords);
		keyword_table.setName("keywordTable");
		setupTable(keyword_table, INDEX_COL);

		JButton ok_button = CMJAUI.createButton("Categorize");
		ok_button.setName("keywordOkButton");
		ok_button.addActionListener(new AbstractActionListener() {
			protected void doAction(ActionEvent e) {
				categorize();
			}
		});

		JPanel top = new JPanel(new BorderLayout());
		top.add(CMJAUI.createLabel("Search column: "), BorderLayout.WEST);
		top.add(combo, BorderLayout.CENTER);
		JPanel tables = new JPanel(new GridLayout(1, 2));
		tables.add(new JScrollPane(values_table));
		tables.add(new JScrollPane(keyword_table));
		add(top, BorderLayout.NORTH);
		add(tables, BorderLayout.CENTER);
		add(ok_button, BorderLayout.SOUTH);
	}

	protected String getMatchLabel() {
		return "Choose a column to search";
	}

	/**
	 * A keyword without a category uses the keyword itself as its category. Rows that match no
	 * keyword share one blank cell that sorts after every category by index.
	 */
	private void categorize() {
		// Commit a keyword still being typed so the loop below reads it from the model.
		if (keyword_table.isEditing())
			keyword_table.getCellEditor().stopCellEditing();
		// Entry 0 of the combo counts as no column chosen, and -1 (no selection) is caught too.
		if (matchComboBox.getSelectedIndex() <= 0) {
			JOptionPane.showMessageDialog(this, "Choose the column to search",
				"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (!catdiag.okToProcess())
			return;

		// the keywords, each with its category cell
		List words = new ArrayList();
		List word_cells = new ArrayList();
		List cells = new ArrayList();
		// Rows are scanned top to bottom, so words keeps table order and the earliest matching
		// keyword wins.
		for (int k = 0, limit = keywords.getRowCount(); k < limit; ++k) {
			Object word = keywords.getValueAt(k, KEYWORD_COL);
			if (word == null || word.toString().trim().length() == 0)
				continue;
			Object category = keywords.getValueAt(k, CATEGORY_COL);
			// A blank category falls back to the trimmed keyword, so "kinase" alone makes a
			// category named "kinase".
			if (category == null || category.toString().trim().length() == 0)
				category = word.toString().trim();
			int index = ((Integer)keywords.getValueAt(k, INDEX_COL)).intValue();
			// Lower-cased once here; each row value is lower-cased below, so the match ignores
			// case.
			words.add(word.toString().trim().toLowerCase());
			// Keywords with the same category and colour share one cell, which keeps the index of
			// the first of them.
			word_cells.add(getCell(cells, category, (Color)keywords.getValueAt(k, COLOR_COL), index));
		}

		// Its index is the keyword row count. It is not put in cells.
		MutableColorLabelCell none = new MutableColorLabelCell(null, keywords.getRowCount(), "");
		int num = table.getRowCount();
		List data = new ArrayList(num);
		for (int r = 0; r < num; ++r) {
			Object value = table.getValueAt(r, MATCH_COL);
			// A null value becomes "", which no keyword can match because blank keywords were
			// skipped.
			String text = value == null ? "" : value.toString().toLowerCase();
			Object cell = none;
			for (int k = 0, limit = words.size(); k < limit; ++k) {
				// Substring match, so keyword "kin" also matches "Kinase".
				if (text.indexOf((String)words.get(k)) >= 0) {
					cell = word_cells.get(k);
					break;
				}
			}
			data.add(cell);
		}
		// One cell per table row, in row order; cells holds each distinct category once.
		catdiag.addColumn(data, LabelSet.CHOICE_EDITOR, cells);
	}

	/**
	 * Returns the cell in cells with this label and colour, adding a new one with the given index
	 * when there is none.
	 */
	static ColorLabelCell getCell(List cells, Object label, Color color, int index) {
		// Linear search by label and colour. A null colour only matches a cell whose colour is
		// null.
		for (int i = 0, limit = cells.size(); i < limit; ++i) {
			ColorLabelCell cell = (ColorLabelCell)cells.get(i);
			if (cell.getLabel(null).equals(label) &&
			    (color == null ? cell.getColor() == null : color.equals(cell.getColor())))
				return cell;
		}
		// The new cell keeps the index it was created with, and later equal requests return it.
		ColorLabelCell cell = new DefaultColorLabelCell(label, color, index);
		cells.add(cell);
		return cell;
	}

	private final IndexColumnTableModel keywords;
	private final JTable keyword_table;
}
