/*
 * Builds a dialog with one rule panel per table column, the first headed "Sort by" and the rest
 * "Then by", followed by Sort and Cancel buttons. Every panel receives the same choice list: a
 * "Column " entry followed by the ColumnInfo objects. Callers show the dialog and, once it closes,
 * call getSortRules, which reads each panel's chosen rule in display order and returns null if the
 * user cancelled. The canceled flag is the only state shared between the button and window
 * listeners and getSortRules.
 */
package com.torranex.category;

import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.CMJAUtil;
import com.torranex.graphics.AbstractActionListener;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class SortColumnDialog extends JDialog {

	public SortColumnDialog( 
		ColumnInfo[] column_infos,
		Frame parent,
		boolean modal
	){
		super(parent, modal);

		setTitle(" Sort");

		// With three columns this yields three panels, one Sort by and two Then by; with zero
		// columns one panel is still added, because the first is created before the loop.
		int num = column_infos.length;
		sort_panels = new ArrayList<SortColumnPanel>(num);
		// Capacity num+1 leaves room for the leading "Column " entry ahead of the column infos.
		List columns = new ArrayList(num+1);
		columns.add("Column ");
		columns.addAll(Arrays.asList(column_infos));

		Container content = getContentPane();
		content.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		GridBagConstraints gbc_lab = new GridBagConstraints();
		gbc_lab.anchor = GridBagConstraints.WEST;

		// The label takes one cell and the separator, ending its row with REMAINDER, fills the
		// rest, so each heading sits on its own row above its panel.
		GridBagConstraints gbc_sep = new GridBagConstraints();
		gbc_sep.fill = GridBagConstraints.HORIZONTAL;
		gbc_sep.gridwidth = GridBagConstraints.REMAINDER;
		gbc_sep.weightx = 1;
		gbc_sep.insets = new Insets(5,5,5,5);

		SortColumnPanel panel = new SortColumnPanel( columns );
		sort_panels.add(panel  );

		content.add(CMJAUI.createLabel(" Sort by ", JLabel.LEFT), gbc_lab );
		content.add(new JSeparator(JSeparator.HORIZONTAL), gbc_sep );
		content.add(panel, gbc);
		for( int i  = 1; i < num; ++i ){
			panel = new SortColumnPanel( columns );
			sort_panels.add(panel  );
			content.add(CMJAUI.createLabel(" Then by ", JLabel.LEFT), gbc_lab );
			content.add(new JSeparator(JSeparator.HORIZONTAL), gbc_sep);
			content.add(panel, gbc);			
		} // for i
		content.add(new JSeparator(JSeparator.HORIZONTAL), gbc_sep );
		JPanel bot_panel = new JPanel(new GridBagLayout()  );
		okButton = new JButton("Sort");
		cancelButton = new JButton("Cancel");
		gbc = new GridBagConstraints();
		// Both buttons get weightx 0.5 so they split the bottom row evenly.
		gbc.weightx = .5;
		bot_panel.add(okButton, gbc);
		bot_panel.add(cancelButton, gbc  );

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		content.add(bot_panel, gbc );

		// pack runs after all rule panels are added, so the dialog is sized to fit them.
		pack();
		// Cancel sets canceled, and OK clears it. Closing the window by its title bar sets
		// canceled too, so no rules count as chosen.
		ActionListener listener = new AbstractActionListener(){
			public void doAction( ActionEvent ev ){
				Object button = ev.getSource();
				// Both buttons share one listener and are told apart by identity against the
				// fields set above.
				if( button==SortColumnDialog.this.cancelButton){
					SortColumnDialog.this.canceled = true;
					closeDialog(null);
				} else if( button == okButton ){
					SortColumnDialog.this.canceled = false;
					closeDialog(null);
				} else{
					CMJAUtil.logWarning("Unknown button event\n" + ev);
				} // if
			} // doAction(.)
		};
		cancelButton.addActionListener(listener  );
		okButton.addActionListener(listener  );
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				SortColumnDialog.this.canceled = true;
				closeDialog(evt);
			}
		});
	} // constr


	private void initComponents() {
		jLabel1 = new JLabel();
		jSeparator1 = new JSeparator();
		jPanel1 = new JPanel();
		jPanel3 = new JPanel();

		okButton = new JButton();
		cancelButton = new JButton();

		getContentPane().setLayout(new GridBagLayout());

		setTitle("Sort");

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jLabel1.setText("Sort By");
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		getContentPane().add(jLabel1, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints1.weightx = 1.0;
		getContentPane().add(jSeparator1, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(jPanel1, gridBagConstraints1);

		jPanel3.setLayout(new GridBagLayout());

		okButton.setText("OK");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.weightx = .5;
		jPanel3.add(okButton, gridBagConstraints2);

		cancelButton.setText("Cancel");
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.weightx = .5;
		jPanel3.add(cancelButton, gridBagConstraints2);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		getContentPane().add(jPanel3, gridBagConstraints1);

		pack();
	}

	/**
	 * Hiding returns control from the caller's modal show call; disposing frees the window, but
	 * the panels and the canceled flag stay readable, which getSortRules needs afterwards.
	 */
	final void closeDialog(
		WindowEvent evt
	) {
		setVisible(false);
		dispose();
	} // closeDialog(.)

	/**
	 * Returns null only on Cancel or title-bar close. Rows with no rule are skipped, so the result may be empty.
	 * Index 0 is the primary key, which sortColumns applies last.
	 */
	final Comparator[] getSortRules(
	){
		if( canceled ) return null;
		int num = sort_panels.size();
		List rules = new ArrayList( num );
		for( int i = 0; i < num; ++i ){
			SortColumnPanel panel = (SortColumnPanel)sort_panels.get(i  );
			Comparator rule = panel.getRule();
			if( rule!=null){
				rules.add(rule  );
			} // if
		}
		// Example: with three panels where the middle one has no rule, the result has two entries
		// and the third panel's rule moves to index 1.
		Comparator[] cmprtr = new Comparator[rules.size()];
		rules.toArray(cmprtr  );
		return cmprtr;
	} // getSortRules()

	private JLabel jLabel1;

	private JPanel jPanel1;

	private JPanel jPanel3;

	private JSeparator jSeparator1;

	private JButton okButton;

	private JButton cancelButton;

	/**
	 * Starts false and changes only in the listeners, so a dialog that was never shown or closed
	 * still reports the panels' current rules.
	 */
	private boolean canceled = false;

	/**
	 * Holds the SortColumnPanels in on-screen order, which fixes the order of the returned rules.
	 */
	private List sort_panels;

} // class SortColumnDialog
