/*
 * Edits and persists the program's runtime preferences through a modal dialog backed by the shared
 * CGlobals.fProperties table. Constructing CPrefsManager builds the static save chooser and the
 * static CPrefsDialog, so it must run before showDialog or savePrefs is called. Each showing
 * reloads the widgets from the properties. Save copies the widgets back into the same properties
 * and then asks for a file to write them to. The Browse buttons only change the displayed paths,
 * which reach the properties the next time settings are applied.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

	/**
	 * Handles the settings and persistance of program runtime properties.
	 */
	class CPrefsManager
	{
	    /**
	     * Static so the static showDialog and savePrefs can reach the single dialog and chooser
	     * that the constructor creates.
	     */
	    static  CPrefsDialog fPrefsDialog;
	    static  JFileChooser fFileDialog;

		/**
		 * Shown in path labels when no path is set, and stored in the properties unchanged by
		 * applySettings, so the save and browse code compares against it to recognise an unset
		 * path.
		 */
		public static final String kNoneSpecifiedStr = "(none specified)";

		/**
		 * Replaces both static instances each time it runs, so an earlier dialog is dropped and
		 * its unsaved edits are lost.
		 */
		public CPrefsManager(Frame frame)
		{
			CMJAUtil.debugPrintln("constructing CPrefsManager");
			fFileDialog = new JFileChooser(CGlobals.kGlobalPrefsDir);
			fFileDialog.addChoosableFileFilter(CGlobals.getPrefsFilter());
			fFileDialog.setFileFilter(CGlobals.getPrefsFilter());
			fPrefsDialog = new CPrefsDialog(frame, "Preferences", true);
		}

		public static void showDialog()
		{
			// Requires a prior construction, since fPrefsDialog stays null until then.
			fPrefsDialog.showDialog();
		}

		/**
		 * Writes the current properties to a file the user picks and does not touch the dialog
		 * widgets, so callers that want dialog edits saved must apply them first.
		 */
		public static void savePrefs(final ActionEvent e)
		throws EThreadStopped
		{
			try
				{
					// show a save dialog, defaulting to the startup prefs file or else the global prefs filename
					String default_prefs_fn =
						CGlobals.getProperty("gc.startup.default_prefs_fn");
					// The placeholder reaches this property when applySettings ran while no prefs
					// file was chosen, so the save falls back to the global prefs filename.
					if (default_prefs_fn.equals(CPrefsManager.kNoneSpecifiedStr)) default_prefs_fn = CGlobals.kGlobalPrefsFn;
					fFileDialog.setSelectedFile(new File(default_prefs_fn));
					int returnVal = fFileDialog.showSaveDialog(null);
					File prefs_file = fFileDialog.getSelectedFile();
					// Cancelling or closing the chooser returns without saving and without an
					// error.
					if (prefs_file==null || returnVal != JFileChooser.APPROVE_OPTION)
							return;
					CGlobals.saveProperties(prefs_file);
				}
			catch ( IOException ioe )
				{
					String err_msg = "IOException: could not save preferences\n" + ioe.getMessage();
					CMJAUI.showError(null, err_msg);
					// The error is shown to the user first, and the exception then stops the
					// calling action.
					throw new EThreadStopped(err_msg);
				}
		}

		/**
		 * Holds the widgets for three tabs, keeps them in sync with CGlobals.fProperties, and runs
		 * the Browse and Save buttons through one listener.
		 */
		static class CPrefsDialog extends JDialog implements Serializable
		{
			/**
			 * Separate from the static save chooser, and shared by all four Browse handlers, so a
			 * mode change in one handler must be undone before the others use it.
			 */
			JFileChooser fFileChooser = new JFileChooser(CGlobals.kGlobalPrefsDir);

			JTabbedPane tp = new JTabbedPane();

			JPanel sp = new JPanel();		// startup panel
			JLabel lDefaultPrefs = CMJAUI.createLabel("Prefs file to load at startup:", "");
			JLabel lDefaultPrefsFn = CMJAUI.createLabel("");
			JButton bSpecifyPrefs = CMJAUI.createButton("Browse...");


			JLabel lDefaultDataset = CMJAUI.createLabel("Default Dataset:", "");
			JLabel lDefaultDatasetFn = CMJAUI.createLabel(kNoneSpecifiedStr, "");
			/**
			 * Never added to a panel, so it is not shown; it only carries the chosen dataset's
			 * parent directory into the gc.startup.default_directory property.
			 */
			JLabel lDefaultDirectoryName = CMJAUI.createLabel(".", "");
			JButton bSpecifyDataset = CMJAUI.createButton("Browse...");

				JLabel lLogFile = CMJAUI.createLabel("Log File:", "");
				JLabel lLogFileFn = CMJAUI.createLabel("");
				JButton bLogFile = CMJAUI.createButton("Browse...");

				JLabel lTstDir = CMJAUI.createLabel("Test Files Directory:", "");
				JLabel lTstDirFn = CMJAUI.createLabel("");
				JButton bTstDir = CMJAUI.createButton("Browse...");


			JCheckBox cbVar = CMJAUI.createCheckBox("Adjust small variances (e.g. due to thresholding)");
			JLabel lVar = CMJAUI.createLabel("Minimum Std Dev",
							"Minimum standard deviation as a percent of the associated mean");
			JTextField tfVar = CMJAUI.createInputText("");
			JCheckBox cbWindowPos = CMJAUI.createCheckBox("Save window positions");
			JCheckBox cbDebug = CMJAUI.createCheckBox("Show debug output");

	        /**
	         * Laid out with default constraints, so its two components sit side by side in a
	         * single row.
	         */
	        private JPanel fo = new JPanel(new GridBagLayout());
	            private JLabel float_precision_label = CMJAUI.createLabel(
	                    "Floating point precision: ", "<HTML>Affects the number of digits past the decimal that will be displayed." +
	                    "<BR> Does not affect the precision of the calculations.</HTML>");
	            private JComboBox precision_choice = CMJAUI.createComboBox(
	                    new String[] { "0", "1", "2", "4", "Max"});

		JPanel mp = new JPanel();		// memory panel
			JCheckBox cbDataset = CMJAUI.createCheckBox("Keep multiple datasets in memory");
				JCheckBox cbReadRowLabels = CMJAUI.createCheckBox("Read row labels",
										"Unchecking will cause rows to be labeled by row number only");
				JCheckBox cbReadRowDescs = CMJAUI.createCheckBox("Read row descriptions");
				JCheckBox cbReadColLabels = CMJAUI.createCheckBox("Read column labels",
									"Unchecking will cause columns to be labeled by column position only");
				JCheckBox cbReadColDescs = CMJAUI.createCheckBox("Read column descriptions");
			JLabel lSummaryRows = CMJAUI.createLabel("Number of rows to show in dataset summary");
			JTextField tfSummaryRows = CMJAUI.createInputText("all");

		JPanel buttonPanel = new JPanel();
			JButton bApply = CMJAUI.createButton("Save...");
			JButton bClose = CMJAUI.createButton("Cancel");
			JButton bApplyClose = CMJAUI.createButton("Save and Close...");

			CPrefsDialog(final Frame owner, String title, boolean modal)
			{
				super (owner, title, modal);

				Container cp = getContentPane();
				sp.setLayout(new GridBagLayout());
				// Rows follow a three-column scheme: label, then the value in column 1 (the only
				// column with horizontal weight, so it absorbs extra width), then the Browse
				// button.
				sp.add(lDefaultPrefs, new GBCWrapper(0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(lDefaultPrefsFn, new GBCWrapper(1,0, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(bSpecifyPrefs, new GBCWrapper(2,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
				sp.add(lDefaultDataset, new GBCWrapper(0,1, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(lDefaultDatasetFn, new GBCWrapper(1,1, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(bSpecifyDataset, new GBCWrapper(2,1, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));

					sp.add(lLogFile, new GBCWrapper(0,2, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(lLogFileFn, new GBCWrapper(1,2, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(bLogFile, new GBCWrapper(2,2, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));

					sp.add(lTstDir, new GBCWrapper(0,3, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(lTstDirFn, new GBCWrapper(1,3, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(bTstDir, new GBCWrapper(2,3, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));

					// Spans columns 0 and 1, and the threshold row below it is indented by a
					// 20-pixel left inset so it reads as subordinate to this checkbox.
					sp.add(cbVar, new GBCWrapper(0,4, 2,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(lVar, new GBCWrapper(0,5, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,20,0,0),0,0));
					sp.add(tfVar, new GBCWrapper(1,5, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					sp.add(cbWindowPos, new GBCWrapper(0,6, 2,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));

				fo.add(float_precision_label, new GridBagConstraints());
				fo.add(precision_choice, new GridBagConstraints());

				mp.setLayout(new GridBagLayout());
				mp.add(cbDataset, new GBCWrapper(0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					mp.add(cbReadRowLabels, new GBCWrapper(0,1, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					mp.add(cbReadRowDescs, new GBCWrapper(1,1, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					mp.add(cbReadColLabels, new GBCWrapper(0,2, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					mp.add(cbReadColDescs, new GBCWrapper(1,2, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					mp.add(lSummaryRows, new GBCWrapper(0,3, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));
					mp.add(tfSummaryRows, new GBCWrapper(1,3, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,3,0,0),0,0));

				// Dispatches by comparing the event source with each button by identity, so a
				// button added later needs both a branch here and an addActionListener call below.
				ActionListener but_listener = new AbstractActionListener() {
					protected void doAction(final ActionEvent e)
					throws Exception
					{
						Object o = e.getSource();
						if ( o == bApply )
						{
							// Widgets are copied into the properties before savePrefs runs,
							// because savePrefs writes only what the properties already hold.
							applySettings(e);
							CPrefsManager.savePrefs(e); 	// tell the CPrefsManager to explicitly update
						}
						else if ( o == bClose )
						{
							CPrefsDialog.this.hideDialog();
						}
						else if ( o == bApplyClose )
						{
							applySettings(e);
							CPrefsManager.savePrefs(e); 	// tell the CPrefsManager to explicitly update
							// Runs only if saving did not throw, so on a save error the dialog
							// stays open with the user's edits.
							CPrefsDialog.this.hideDialog();
						}
						else if ( o == bSpecifyPrefs )
						{
							CPrefsDialog.this.specifyPrefs();  // call the CPrefsDialog method
						}
						else if ( o == bSpecifyDataset )
						{
							CPrefsDialog.this.specifyDataset();
						}
						else if ( o == bLogFile )
						{
							CPrefsDialog.this.specifyLogFile();
						}
						else if ( o == bTstDir )
						{
							CPrefsDialog.this.specifyTstDir();
						}
					};
				};
				bApply.addActionListener(but_listener);
				bClose.addActionListener(but_listener);
				bApplyClose.addActionListener(but_listener);
				bSpecifyPrefs.addActionListener(but_listener);
				bSpecifyDataset.addActionListener(but_listener);
				bLogFile.addActionListener(but_listener);
				bTstDir.addActionListener(but_listener);
				buttonPanel.add(bApply);
				buttonPanel.add(bClose);
				buttonPanel.add(bApplyClose);

				fFileChooser.addChoosableFileFilter(CGlobals.getPrefsFilter());
				fFileChooser.setFileFilter(CGlobals.getPrefsFilter());

				tp.add(sp, "Startup");
				tp.add(fo, "Format Options");
                // The memory checkboxes are still loaded and saved when this tab is hidden, so
                // their stored values carry through unchanged.
                if ( CGlobals.DEBUG )
                    tp.add(mp, "Memory");    // only shown in debug mode

				cp.add(tp, BorderLayout.CENTER);
				cp.add(buttonPanel, BorderLayout.SOUTH);

                // Takes effect on CMJAUtil.float_precision as soon as a choice is made, before any
                // Save and even if the dialog is then cancelled.
                precision_choice.addActionListener(new AbstractActionListener() {
                    protected void doAction(final ActionEvent e)
                            throws Exception
                    {
                        final String choice = precision_choice.getSelectedItem().toString();
                        if( choice == null ) return;
                        try {
                            // For example, choosing "4" sets precision 4, while "Max" fails to
                            // parse and falls to 100.
                            CMJAUtil.float_precision = Integer.parseInt(choice);
                        } catch ( NumberFormatException nfe ){
                            // non-numeric choice ("Max")
                            CMJAUtil.float_precision = 100;
                        }
                    }
                });

				// Sizes the dialog to its contents first, so setLocation only moves it and leaves
				// the size unchanged.
				pack();
				setLocation(100,100);
			}

			/**
			 * Only updates the displayed path; the property changes when settings are next
			 * applied.
			 */
			void specifyPrefs()
			{
				String default_prefs_fn =
					CGlobals.getProperty("gc.startup.default_prefs_fn");
				if (default_prefs_fn!=null) fFileChooser.setSelectedFile(new File(default_prefs_fn));
				int returnVal = fFileChooser.showOpenDialog(this);
				File f = fFileChooser.getSelectedFile();
				if (f!=null && returnVal == JFileChooser.APPROVE_OPTION)
				{
					// A selection ending in the placeholder comes from preselecting an unset path,
					// so it becomes gc.prf in that file's directory. Otherwise ".prf" is appended
					// when missing, checked case-insensitively: "mine" becomes "mine.prf", and
					// "MINE.PRF" is kept.
					if (f.getAbsolutePath().endsWith(CPrefsManager.kNoneSpecifiedStr))
							f = new File(f.getParentFile(), "gc.prf" );
					else if (!f.getAbsolutePath().toLowerCase().endsWith(".prf"))
							f = new File(f.getAbsolutePath() + ".prf");
					// Choosing the global prefs file as the startup file is rejected with a
					// warning, and the label keeps its previous value.
					if (f.equals(new File(CGlobals.kGlobalPrefsFn)))
					{
						CMJAUtil.logWarning("Local prefs not set because it was specifing the global file:\n"+f);
						return;
					}
					lDefaultPrefsFn.setText(f.getAbsolutePath());
				}
			}

			void specifyDataset()
			{
				String default_dataset_fn =
					CGlobals.getProperty("gc.startup.default_dataset_fn");
				if (default_dataset_fn!=null) fFileChooser.setSelectedFile(new File(default_dataset_fn));
				int returnVal = fFileChooser.showOpenDialog(this);
				File f = fFileChooser.getSelectedFile();
				if (f!=null&&returnVal == JFileChooser.APPROVE_OPTION)
				{
					// Accepting the preselected placeholder leaves the label unchanged; otherwise
					// both the dataset path and its parent directory are updated.
					if (!f.getAbsolutePath().endsWith(CPrefsManager.kNoneSpecifiedStr))
					{
						lDefaultDatasetFn.setText(f.getAbsolutePath());
						lDefaultDirectoryName.setText(f.getParent());
					}
				}
			}

			void specifyLogFile()
			{
				String default_logfn =
					CGlobals.getProperty("gc.startup.logfile");
				if (default_logfn!=null) fFileChooser.setSelectedFile(new File(default_logfn));
				int returnVal = fFileChooser.showOpenDialog(this);
				File f = fFileChooser.getSelectedFile();
				if (f!=null&&returnVal == JFileChooser.APPROVE_OPTION)
				{
					if (!f.getAbsolutePath().endsWith(CPrefsManager.kNoneSpecifiedStr))
					{
						lLogFileFn.setText(f.getAbsolutePath());
					}
				}
			}

            void specifyTstDir()
            {
                String default_tst_dir =
                CGlobals.getProperty("gc.startup.tst_dir");
                // The chooser is switched to directories for this dialog only and set back to
                // files right after it closes, because the other Browse handlers share it.
                fFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (default_tst_dir!=null) fFileChooser.setSelectedFile(new File(default_tst_dir));
                int returnVal = fFileChooser.showOpenDialog(this);
                fFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                File f = fFileChooser.getSelectedFile();
                if (f!=null&&returnVal == JFileChooser.APPROVE_OPTION)
                {
                    if (!f.getAbsolutePath().endsWith(CPrefsManager.kNoneSpecifiedStr))
                    {
                        lTstDirFn.setText(f.getAbsolutePath());
                    }
                }
            }

			/**
			 * Copies every visible field into CGlobals.fProperties; the placeholder text of an
			 * unset path is stored as the property value.
			 */
			void applySettings(ActionEvent e)
			{
				final Properties p = CGlobals.fProperties;
				String s;	Boolean b;  Float f;

				s = lDefaultPrefsFn.getText();
				p.setProperty("gc.startup.default_prefs_fn", s);

				s = lLogFileFn.getText();
				p.setProperty("gc.startup.logfile", s);

				s = lTstDirFn.getText();
				p.setProperty("gc.startup.tst_dir", s);


				b = new Boolean(cbVar.isSelected());	p.setProperty("gc.alg.fixvar", b.toString());
				// The threshold text is parsed as a Float, so ".20" is stored as "0.2".
				// Non-numeric text throws NumberFormatException here, and none of the properties
				// that follow are written.
				f = new Float(tfVar.getText());	p.setProperty("gc.alg.fixvar.threshold", f.toString());

				s = lDefaultDatasetFn.getText();
				p.setProperty("gc.startup.default_dataset_fn", s);

				s = lDefaultDirectoryName.getText();
				p.setProperty("gc.startup.default_directory", s);

				b = new Boolean(cbWindowPos.isSelected());
				p.setProperty("gc.startup.save_window_positions", b.toString());

				b = new Boolean(cbDataset.isSelected());	p.setProperty("gc.memory.use_multiple_datasets", b.toString());
				b = new Boolean(cbReadRowLabels.isSelected());	p.setProperty("gc.memory.read_row_labels", b.toString());
				b = new Boolean(cbReadRowDescs.isSelected());	p.setProperty("gc.memory.read_row_descriptions", b.toString());
				b = new Boolean(cbReadColLabels.isSelected());	p.setProperty("gc.memory.read_column_labels", b.toString());
				b = new Boolean(cbReadColDescs.isSelected());	p.setProperty("gc.memory.read_column_descriptions", b.toString());

				// Stored exactly as typed, for example "all", with no validation.
				p.setProperty("gc.memory.dataset_rows_shown", tfSummaryRows.getText());

                p.setProperty("gc.format.float.max_digits_after_decimal",precision_choice.getSelectedItem().toString());
			}

			void hideDialog()
			{
				hide();
			}

			/**
			 * Reloading from the properties before every showing discards edits left from an
			 * earlier showing that was cancelled.
			 */
			void showDialog()
			{
				configureDefaults();
				show();
			}

			void largeDatasetConfigure()
			{

			}

			/**
			 * Each widget falls back to a default when its property is absent: the placeholder for
			 * paths, "." for the directory, ".20" for the threshold, "2" for precision, and true
			 * for the checkboxes.
			 */
			void configureDefaults()
			{
				final Boolean bTrue = new Boolean(true);
				final Boolean bFalse = new Boolean(false);

				Properties p = CGlobals.fProperties;

				lDefaultPrefsFn.setText(p.getProperty("gc.startup.default_prefs_fn", CPrefsManager.kNoneSpecifiedStr));
				lLogFileFn.setText(p.getProperty("gc.startup.logfile", CPrefsManager.kNoneSpecifiedStr));
				lTstDirFn.setText(p.getProperty("gc.startup.tst_dir", CPrefsManager.kNoneSpecifiedStr));

				tfVar.setText(p.getProperty("gc.alg.fixvar.threshold", ".20"));

						lDefaultDatasetFn.setText(p.getProperty("gc.startup.default_dataset_fn", CPrefsManager.kNoneSpecifiedStr));
						lDefaultDirectoryName.setText(p.getProperty("gc.startup.default_directory", "."));

				// Boolean.valueOf yields true only for "true" in any letter case, so any other
				// stored text clears the checkbox.
				cbWindowPos.setSelected(Boolean.valueOf(
						p.getProperty("gc.startup.save_window_positions", bTrue.toString())
						));

				cbVar.setSelected(Boolean.valueOf(p.getProperty("gc.alg.fixvar", "true")));

				// A stored precision that is not among the fixed choices is added to the list
				// rather than ignored.
				selectItem(precision_choice, p.getProperty("gc.format.float.max_digits_after_decimal", "2"));

				cbDataset.setSelected(Boolean.valueOf(
						p.getProperty("gc.memory.use_multiple_datasets", bTrue.toString())
						));

				cbReadRowLabels.setSelected(Boolean.valueOf(
						p.getProperty("gc.memory.read_row_labels", bTrue.toString())
						));
				cbReadRowDescs.setSelected(Boolean.valueOf(
						p.getProperty("gc.memory.read_row_descriptions", bTrue.toString())
						));
				cbReadColLabels.setSelected(Boolean.valueOf(
						p.getProperty("gc.memory.read_column_labels", bTrue.toString())
						));
				cbReadColDescs.setSelected(Boolean.valueOf(
						p.getProperty("gc.memory.read_column_descriptions", bTrue.toString())
						));

				tfSummaryRows.setText(p.getProperty("gc.memory.dataset_rows_shown", "all"));


			}

            // selects the matching item; an unknown value is inserted before the last entry
            private final void selectItem(JComboBox combo, Object ob)
            {
                // Compares with equals, so only an equal string matches, and the first equal entry
                // wins.
                int limit = combo.getItemCount();
                for( int i = 0; i < limit; i++ )
                {
                    if( ob.equals(combo.getItemAt(i)) ) {
                        combo.setSelectedIndex(i);
                        return;
                    }
                }
                // With the five fixed choices, an unknown value such as "3" goes in at index 4,
                // just before "Max". This method does not select the inserted item itself.
                if( limit > 0 ) combo.insertItemAt(ob, limit-1);
                else combo.addItem(ob);
            }
		}
	}
