/*
 * Shows a LabelSetPanel in a window that is hidden, not disposed, on close, cancel or apply, so
 * one instance can be refilled through setDataset. The caller's apply listener is attached next to
 * the hiding listener, and getLabelSet reads the edited result back from the panel. The main
 * method is a standalone launcher that reads a dataset file and exits the process on close or
 * cancel.
 */
package com.torranex.category;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CVector;
import com.torranex.genecluster.CWicgrFile;
import com.torranex.graphics.AbstractActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

public class LabelSetFrame extends JFrame {

	private LabelSetPanel labelSetPanel;

	public LabelSetFrame(ActionListener apply_listener ){
		super();
		initComponents();
		// The menu bar is built inside the panel, so initComponents must run first to create it.
		setJMenuBar(labelSetPanel.getMenu());
		ActionListener exitlistner = new AbstractActionListener(){
			protected final void doAction(
					ActionEvent e
			){
				exitForm(null);
			} // doAction(.)

		};
		labelSetPanel.addCancelListener(exitlistner  );
		labelSetPanel.addApplyListener(apply_listener  );
		// Apply therefore both notifies the caller and hides the frame.
		labelSetPanel.addApplyListener(exitlistner  );
	}

	private void initComponents(){
		labelSetPanel = new LabelSetPanel();
		setTitle("Order Template Creator");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		labelSetPanel.setMinimumSize(new Dimension(370, 49));

		labelSetPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
		getContentPane().add(labelSetPanel, BorderLayout.CENTER);
		pack();
	}

	final void exitForm(WindowEvent evt) {
		setVisible(false);
	}

	public final void setDataset(
			CDataset dataset,
			int[] rowInds,
			int num_rows,
			int[] colInds,
			int num_cols,
			boolean row,
			boolean transposed
	){
		LabelSet labset = new LabelSet(
				dataset,
				rowInds,
				num_rows,
				colInds,
				num_cols,
				row,
				transposed
		);
		labelSetPanel.setLabelSet(labset );
    // For a dataset named genes with row true the title reads "Sort genes by rows"; with row false
    // it ends in "by columns".
    setTitle("Sort " + dataset.getName() + (row?" by rows":" by columns"));
	} // setDataset(.)

	public final LabelSet getLabelSet(){
		return labelSetPanel.getLabelSet();
	}

	public static final void main( String[] args )throws Exception {
		LabelSetFrame frame = new LabelSetFrame(new ActionListener(){
			public void actionPerformed( ActionEvent e ){}
		});

		// Expects a file path in args[0] and an orientation in args[1]; "row" in any letter case
		// picks rows and any other value picks columns, while fewer than two arguments end in an
		// array index exception.
		File file = new File(args[0]);
		CWicgrFile res = new CWicgrFile(file);
		res.readFile();
		int num_rows = res.getNumRows();
		int num_cols = res.getNumCols();
		frame.setDataset(
				res,
				CVector.seq(num_rows),
				num_rows,
				CVector.seq(num_cols),
				num_cols,
				args[1].equalsIgnoreCase("row"),
				false
		);
		frame.pack();
		frame.show();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});

		ActionListener exitlistner = new ActionListener(){
			public void actionPerformed(
					ActionEvent e
			){
				System.exit(0 );
			}
		};
		frame.labelSetPanel.addCancelListener(exitlistner  );


	}

}
