/*
 * Builds a panel with one button to sort a ColorTable's dataset by rows and one to sort it by
 * columns, plus a CreateDatasetPanel for keeping a new dataset. setup must run after construction
 * to bind the table and the BpogPanel parent. Each SortListener first opens a LabelSetFrame on the
 * model's current row and column groups. A later event from another source then sorts the dataset
 * by the chosen label set and pushes the result and new header data into the parent.
 */
package com.torranex.pinkogram;

import com.torranex.category.LabelSet;
import com.torranex.category.LabelSetFrame;
import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CMath;
import com.torranex.graphics.AbstractActionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SortChoicePanel extends JPanel {
	/** Creates new form SortChoicePanel */
	public SortChoicePanel() {
		initComponents();
	}

	final void setup(final ColorTable table, final BpogPanel parent) {
		// Each request returns deepClone of whatever dataset the table holds at that moment, not
		// one captured when setup ran.
		createDatasetPanel1.setDatasetSource(
		new CreateDatasetPanel.DatasetSource() {
			@Override
            public final CDataset getDataset() {
				return table.getDataset().deepClone();
			}
		});
		
		// The boolean picks the axis: false for the column button, true for the row button.
		sort_col_button.addActionListener(new SortListener( sort_col_button, false, parent, table));
		sort_row_button.addActionListener(new SortListener( sort_row_button, true, parent, table));
	}

	private JButton sort_row_button;
	private JButton sort_col_button;
	private CreateDatasetPanel createDatasetPanel1;

	private void initComponents() {
		sort_row_button = new JButton();
		sort_col_button = new JButton();
		createDatasetPanel1 = new CreateDatasetPanel();

		setLayout(new GridBagLayout());
		setName("Sort Columns and Rows");
		sort_row_button.setText("Sort by rows...");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 0.5;
		add(sort_row_button, gridBagConstraints1);

		sort_col_button.setText("Sort by columns...");

		gridBagConstraints1 = new GridBagConstraints();
		// REMAINDER ends the first grid row after the column button, so the dataset panel below
		// starts a new row.
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 0.5;
		add(sort_col_button, gridBagConstraints1);

		createDatasetPanel1.setBorder(
		new TitledBorder(null, "Keep this new Dataset",
		TitledBorder.LEFT,
		TitledBorder.DEFAULT_POSITION));

		createDatasetPanel1.setPreferredSize(new Dimension(296, 218));
		createDatasetPanel1.setMinimumSize(new Dimension(180, 109));
		createDatasetPanel1.setFont(new Font("Dialog", 0, 11));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		// Only this component fills BOTH with weight 1.0, so it stretches to take the extra space
		// while the buttons keep their preferred size.
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		add(createDatasetPanel1, gridBagConstraints1);
	}

	static class SortListener extends AbstractActionListener {
		private JButton sort_button;
		private boolean show_rows;
		private BpogPanel parent;
		private ColorTable table;

		SortListener(JButton sort_button, boolean row, BpogPanel parent, ColorTable table) {
			this.sort_button = sort_button;
			show_rows = row;
			this.parent = parent;
			this.table = table;
		}

		private LabelSetFrame lsframe;

		protected void doAction(ActionEvent event) throws Exception {
			Object button = event.getSource();
			CDataset dataset = table.getDataset();
			AbstractFloatPrimitiveTableModelWapper model = table.getTableModel();
			boolean transposed = model.isTransposed();
			if (button == sort_button) {
				// The frame is made once per listener on the first click and reused afterwards; it
				// receives the listener itself as its argument.
				if (lsframe == null)
					lsframe = new LabelSetFrame(this);
				int[] rowInds = model.getRowGroup();
				int[] colInds = model.getColumnGroup();
				// The full lengths of both group arrays are passed as the counts, and show_rows
				// with the model's transposed flag tells the frame which axis to label.
				lsframe.setDataset(dataset, rowInds, rowInds.length, colInds, colInds.length, show_rows, transposed);
				lsframe.pack();
				lsframe.show();
			} else {
				// Any event not coming from sort_button reaches this branch, which needs lsframe
				// to exist already, so the sort button must have been pressed first.
				LabelSet labset = lsframe.getLabelSet();
				List list = show_rows ? parent.getRowPanels() : parent.getColumnPanels();
				CDataset new_dataset = CMath.getSortedDataset(dataset, labset, list);
				// The transposed flag read before sorting is turned back into a TableOrientation
				// so the view keeps its orientation; !show_rows is false for a row sort and true
				// for a column sort.
				parent.setDataForModel(new_dataset, TableOrientation.getTransposed(transposed), !show_rows);
				// The label set and panel list go to the header on the sorted axis: left for rows,
				// top for columns.
				if (show_rows) parent.setDataForLeftHeader(labset, list);
				else parent.setDataForTopHeader(labset, list);
			}
		}
	}
}
