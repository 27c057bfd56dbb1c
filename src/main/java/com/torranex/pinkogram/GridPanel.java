/*
 * Stacks three empty panels in a single column. Each panel is stretched to the full width, and the
 * extra height is shared equally among the three rows.
 */
package com.torranex.pinkogram;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class GridPanel extends JPanel {
	public GridPanel() {
		initComponents();
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jPanel3 = new JPanel();

		//======== GridPanel ========
		setLayout( new GridBagLayout() );

		//======== jPanel1 ========

		GridBagConstraints gridBagConstraints1;
		GridBagConstraints gridBagConstraints2;
		GridBagConstraints gridBagConstraints21;

		// REMAINDER ends the row, so each panel gets a row of its own. HORIZONTAL fill stretches
		// the width but keeps the preferred height, so extra vertical space stays around each
		// panel.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		add(jPanel1, gridBagConstraints1);

		//======== jPanel2 ========

		gridBagConstraints2 = new GridBagConstraints();
		// Same constraints as the first panel. Equal weighty means this row gets the same share of
		// spare height.
		gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		add(jPanel2, gridBagConstraints2);

		//======== jPanel3 ========

		gridBagConstraints21 = new GridBagConstraints();
		// The third row also has weighty 1.0, so all three rows split any extra height equally.
		gridBagConstraints21.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints21.weightx = 1.0;
		gridBagConstraints21.weighty = 1.0;
		add(jPanel3, gridBagConstraints21);
	}

	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
}
