/*
 * Lays out three empty panels side by side in a single GridBagLayout row, each with equal weights
 * so they share extra space evenly.
 */
package com.torranex.pinkogram;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class TestEastWestLayout extends JPanel {
	public TestEastWestLayout() {
		initComponents();
	}

	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;

	private void initComponents(){
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jPanel3 = new JPanel();
		setLayout( new GridBagLayout() );

		GridBagConstraints gbc = new GridBagConstraints();
		// Each panel stretches vertically but keeps its preferred width; none sets gridwidth, so
		// all three stay in one row.
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add( jPanel1, gbc );

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add( jPanel2, gbc );

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add( jPanel3, gbc );
	}
}
