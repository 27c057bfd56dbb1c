/*
 * Shows prediction results in a window. A combo box lists result objects taken from the object
 * manager. Picking one pushes that object into a summary panel, which shows the model's name,
 * type, feature count and error figures at a typed no-call threshold. It also goes to a table
 * panel, which uses the same object as its table model. Arrow buttons only move the combo
 * selection, and the item listener does the refresh. Saving starts writer jobs through CThreads:
 * one result plus its confusion matrix, or every listed result with its header through a batch
 * writer.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.AbstractItemListener;
import com.torranex.graphics.BaseTable;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The frame owns the combo box, and it is the only source of which result is current. The nested
 * panels get a reference back to the frame, and ControlPanel calls back into it to change the
 * selection.
 */
public class UIPredictionResultsFrame extends JFrame {

	PredictorSummaryPanel psPanel;
	PredictorTablePanel ptPanel;
	ControlPanel cPanel;
	JComboBox prChoices;
	JButton bSaveAll;

	public UIPredictionResultsFrame() {
		
		psPanel = new PredictorSummaryPanel();
		ptPanel = new PredictorTablePanel( this );
		// ControlPanel's listener reads frame.cPanel only when a button is clicked. By then this
		// assignment has finished, even though the panel is built before cPanel is set.
		cPanel = new ControlPanel( this );
		bSaveAll = CMJAUI.createButton( "Save All..." );
		// 3 selects the prediction results held by the object manager
		prChoices = CGlobals.getObjectManager().createChoices( 3 );
		// The listener is added only after createChoices has filled the box. A selection made
		// while filling fires nothing to it, so both panels show their placeholder text until the
		// selection changes.
		prChoices.addItemListener( new MyItemListener() );
		Container cp = getContentPane();

		cp.setLayout( new GridBagLayout() );
		
		// Row 0 is the summary, spanning all four columns. Row 1 holds the choices at column 0,
		// Save All at column 2 and the arrows at column 3, leaving column 1 empty. Row 2 is the
		// table, and only it has weights of 1.0, so it takes all extra space when the window is
		// resized.
		cp.add( psPanel, new GBCWrapper(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0 ) ); 
		cp.add( prChoices, new GBCWrapper(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0 ) ); 
		cp.add( bSaveAll, new GBCWrapper(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE , new Insets(0, 0, 0, 0), 0, 0 ) ); 
		cp.add( cPanel, new GBCWrapper(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0 ) ); 
		cp.add( ptPanel, new GBCWrapper(0, 2, 4, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0 ) ); 

		setTitle("Prediction Results");
		setResizable(true);

		ActionListener ual = new AbstractActionListener() {
			protected void doAction( ActionEvent event ) throws Exception {
				Object object = event.getSource();

				if ( object == bSaveAll ) {
					saveAllResults( event );
				} 
			}
		};
		this.bSaveAll.addActionListener( ual );
		// pack runs first so that getBounds reflects the preferred size when the window is
		// centered.
		this.pack();
		setLocation( CMJAUI.getCenter(this.getBounds()) );
		
	}
	
	/**
	 * Asks for one file and writes every result in the combo box to it. The headers come from the
	 * summary panel, so each one is computed at the threshold currently typed in that panel's
	 * field, not at a per-result value.
	 */
	public void saveAllResults( ActionEvent e ) {
    JFileChooser fSaveDialog = new JFileChooser(CGlobals.kGlobalPrefsFile);

		String name = CGlobals.getProperty( "gc.startup.default_directory" );
		if ( name != null ) {
			fSaveDialog.setCurrentDirectory( new File( name ) );
		}
		int state = fSaveDialog.showDialog( this, "Save Object" );
		File file = fSaveDialog.getSelectedFile();
		// The dialog can report a selected file even when it is cancelled, so both the file and
		// the approve state are checked.
		if ( file != null && state == JFileChooser.APPROVE_OPTION ) {
			String fullName, fileName;
			int fileLength;
			fullName = file.getPath();
			fileName = file.getName();
			fileLength = (int) file.length();
			CMJAUtil.debugPrintln( "Open Name: " + fileName + " Path: " + fullName );
			int i;
			IRunnableAlg fileAlg = null;

			// With an empty combo box, both arrays have length zero and the batch writer is still
			// scheduled.
			int numResults = this.prChoices.getItemCount();
			AbstractTableModel[] theTms = new AbstractTableModel[ numResults ];
			String[] theHdrs = new String[ numResults ];

			for ( i = 0; i < numResults; ++i ) {
				// Every item must be a CPredictionResults; any other item type fails this cast
				// with ClassCastException.
				CPredictionResults pr = (CPredictionResults) this.prChoices.getItemAt( i );
				IPredictorAlg pAlg = pr.getPredictorAlg();
				Assert.asssert( pAlg != null );
				// The result object serves as the table model directly, the same object the table
				// panel displays.
				theTms[ i ] = pr;
				theHdrs[ i ] = this.psPanel.createHdrStr( pr );
			}
			fileAlg = new CBatchTableWriter( theTms, file, theHdrs );
			CThreads.addJob( fileAlg, true );
		}
	}

	/**
	 * Summary block for one result, held in fPr. It is built with no result and filled later
	 * through setResults.
	 */
	static class PredictorSummaryPanel extends JPanel {
		JLabel nameLabel, nameStr, typeLabel, typeStr, featLabel, featStr,
		lAbsErr, lAbsErrP, lAbsErrRW, lRealErr, lRealErrP,
		lNoCalls, lNoCallsP, lNoCallsN, lThreshold;
		JTextField tfThreshold;
		JButton bSave, bConfusion, bUpdate;
		/**
		 * Stays null until a result is set; the button listener ignores every click while it is
		 * null.
		 */
		CPredictionResults fPr;
		AbstractTableModel fTm;

		// confusion matrix frame showing this class's performance
		public void showConfusionMatrix( ActionEvent e ) {

                        // Reached only through the button listener, which has already checked that
                        // fPr is non-null.
                        CECCAlg.ConfusionFrame f = new CECCAlg.ConfusionFrame( fPr );
                        f.show();
			f.setVisible( true );
		}
		
		public PredictorSummaryPanel() {
			// Starts empty, leaving the "??" and "(no name)" placeholders until setResults is
			// called.
			this( null );
		}
		
		public PredictorSummaryPanel( CPredictionResults aPr ) {
			this.nameLabel = CMJAUI.createLabel( "Model Name" );
			nameStr = CMJAUI.createLabel( "(no name)" );
			typeLabel = CMJAUI.createLabel( "Model Type" );
			typeStr = CMJAUI.createLabel( "(no type)" );
			featLabel = CMJAUI.createLabel( "Num Features" );
			featStr = CMJAUI.createLabel( "0" );
			lAbsErr = CMJAUI.createLabel( "Absolute Error" );
			lAbsErrP = CMJAUI.createLabel( "??" );
			lAbsErrRW = CMJAUI.createLabel( "??" );
			lNoCalls = CMJAUI.createLabel( "No Calls" );
			lNoCallsP = CMJAUI.createLabel( "??" );
			lNoCallsN = CMJAUI.createLabel( "??" );
			lRealErr = CMJAUI.createLabel( "Roc Error" );
			lRealErrP = CMJAUI.createLabel( "??" );
			lThreshold = CMJAUI.createLabel( "No call threshold" );
			tfThreshold = CMJAUI.createInputText( "0" );
			bSave = CMJAUI.createButton( "Save..." );
			bConfusion = CMJAUI.createButton( "Confusion Matrix..." );
			bUpdate = CMJAUI.createButton( "Update Calls" );
			fPr = null;
			fTm = null;

			fPr = aPr;
			this.setLayout( new GridBagLayout() );
			// Columns 0 and 1 hold the model details and the threshold field, columns 2 and 3 hold
			// the error figures, and column 4 holds the buttons. lAbsErrRW and lNoCallsN sit under
			// their rates with a deeper left inset of 15.
			this.add( nameLabel, new GBCWrapper( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( nameStr, new GBCWrapper( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
			this.add( typeLabel, new GBCWrapper( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( typeStr, new GBCWrapper( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
			this.add( featLabel, new GBCWrapper( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( featStr, new GBCWrapper( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

			this.add( lAbsErr, new GBCWrapper( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( lAbsErrP, new GBCWrapper( 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
			this.add( lAbsErrRW, new GBCWrapper( 2, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 15, 0, 0 ), 0, 0 ) );
			this.add( lRealErr, new GBCWrapper( 2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( lRealErrP, new GBCWrapper( 3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
			this.add( lNoCalls, new GBCWrapper( 2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( lNoCallsP, new GBCWrapper( 3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
			this.add( lNoCallsN, new GBCWrapper( 2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 15, 0, 0 ), 0, 0 ) );

			this.add( lThreshold, new GBCWrapper( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			this.add( tfThreshold, new GBCWrapper( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 10 ), 0, 0 ) );

			this.add( bSave, new GBCWrapper( 4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 0 ), 0, 0 ) );
			this.add( bUpdate, new GBCWrapper( 4, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 0 ), 0, 0 ) );
			this.add( bConfusion, new GBCWrapper( 4, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 0 ), 0, 0 ) );
			javax.swing.border.Border eb = BorderFactory.createEtchedBorder(
					this.getBackground().brighter(), this.getBackground()
							.darker() );
			this.setBorder( new TitledBorder( eb, "Prediction Summary", TitledBorder.CENTER, TitledBorder.TOP, CMJAUI.displayFont, Color.black ) );
			this.nameStr.setFont( CMJAUI.boldLabelFont );
			this.lRealErrP.setFont( CMJAUI.boldLabelFont );

			ActionListener al = new AbstractActionListener() {
				protected void doAction( ActionEvent event ) {
					Object object = event.getSource();
					// Save, Confusion and Update all need a result, so a click before setResults
					// does nothing.
					if ( fPr == null ) {
						return;
					}

					if ( object == bSave ) {
						saveResults( getHdrStr(), fPr, false );
					}
					else if ( object == bConfusion ) {
						showConfusionMatrix( event );
					}
					else if ( object == bUpdate ) {
						updateErrors( event );
					}
				}
			};
			this.bSave.addActionListener( al );
			this.bConfusion.addActionListener( al );
			this.bUpdate.addActionListener( al );
			// Refreshed only when a result was supplied; the frame's own construction passes null
			// and skips this.
			if ( fPr != null ) {
				this.refreshHeader();
			}

		}

		public void setResults( CPredictionResults pr ) {
			this.fPr = pr;
			this.refreshHeader();
		}
		
		/**
		 * Parses the field on each call, for example "0.5" gives 0.5f. Empty or non-numeric text
		 * throws NumberFormatException, which aborts createHdrStr and refreshHeader, since both
		 * call this.
		 */
		float getThreshold() {
			return Float.valueOf( tfThreshold.getText() ).floatValue();
		}

		// make the description string from a given prediction results object
		String createHdrStr( CPredictionResults aPr ) {

			// A null result is rejected up front, because every later step dereferences it.
			Assert.asssert( aPr != null,
					"Cannot create header string-CPredictionResults is null" );
			CClassAssignments predResults = aPr.getPredicted();
			CClassAssignments trueResults = aPr.getTrue();
			CClassAssignments.CPerformanceSummary ps = null;

			ps = aPr.getPerformanceSummary( this.getThreshold() );
			StringBuffer sbHdr = new StringBuffer( 1024 );

			Assert.asssert( ps != null );
			if ( ps != null ) {
				String realStr = "??";
				String overallStr = "??";
				String absErrRW = "??";
				String noCallsP = "??";
				String noCallsN = "??";

				realStr = Float.toString( ps.getRealErrorRate() );
				overallStr = Float.toString( ps.getOverallErrorRate() );
				noCallsP = Float.toString( ps.getAbstainRate() );
				noCallsN = "( " + Float.toString( ps.getNumAbstain() )
						+ "  Skipped )";
				absErrRW = "( " + Float.toString( ps.getNumRight() )
						+ "  Right; " + Float.toString( ps.getNumWrong() )
						+ "  Wrong)";
				sbHdr.setLength( 0 );
				sbHdr.append("Model\tNum Data\tNum Right\tNum Wrong\tThreshold\tNum Abstain\tAbs Error\tROC Error");
				sbHdr.append( System.getProperty( "line.separator" ) );
				sbHdr.append( aPr.toString() );
				sbHdr.append( '\t' );
				sbHdr.append( predResults.getNumData() );
				sbHdr.append( '\t' );
				sbHdr.append( ps.getNumRight() );
				sbHdr.append( '\t' );
				sbHdr.append( ps.getNumWrong() );
				sbHdr.append( '\t' );
				sbHdr.append( this.getThreshold() );
				sbHdr.append( '\t' );
				sbHdr.append( ps.getNumAbstain() );
				sbHdr.append( '\t' );
				sbHdr.append( ps.getOverallErrorRate() );
				sbHdr.append( '\t' );
				sbHdr.append( ps.getRealErrorRate() );
			}
			return sbHdr.toString();
		}
		
		// has this class results but need to update GUI info:
		public void refreshHeader() {
			CClassAssignments predResults = null;
			CClassAssignments trueResults = null;
			CClassAssignments.CPerformanceSummary ps = null;

			if ( this.fPr != null ) {
				predResults = fPr.getPredicted();
				trueResults = fPr.getTrue();
				ps = fPr.getPerformanceSummary( this.getThreshold() );
			}
			String realStr = "??";
			String overallStr = "??";
			String absErrRW = "??";
			String noCallsP = "??";
			String noCallsN = "??";

			if ( trueResults != null ) {
				// The summary ps is used here without a null check; it is assumed present whenever
				// true assignments exist.
				realStr = Float.toString( ps.getRealErrorRate() );
				overallStr = Float.toString( ps.getOverallErrorRate() );
				noCallsP = Float.toString( ps.getAbstainRate() );
				noCallsN = "( " + Float.toString( ps.getNumAbstain() )
						+ "  Skipped )";
				// Counts pass through Float.toString, so they display with a decimal part, for
				// example 80 shows as "80.0".
				absErrRW = "( " + Float.toString( ps.getNumRight() ) + "  Right; " + Float.toString( ps.getNumWrong() ) + "  Wrong)";
			}

			if ( this.fPr != null ) {
				IPredictorAlg pAlg = fPr.getPredictorAlg();
				nameStr.setText( pAlg.getName() );
				typeStr.setText( pAlg.getType() );
				featStr.setText( Integer.toString( pAlg.getNumFeatures() ) );
			}
			lAbsErrP.setText( overallStr );
			lRealErrP.setText( realStr );
			lNoCallsP.setText( noCallsP );
			lNoCallsN.setText( noCallsN );
			lAbsErrRW.setText( absErrRW );
		}

		public String getHdrStr() {
			return this.createHdrStr( fPr );
		}

		/**
		 * The order matters: store the new threshold on the result, refresh the labels, then fire
		 * the table change. The table panel shares fPr as its model, so it redraws with the new
		 * calls. This assumes fPr is non-null, which its only caller checks.
		 */
		public void updateErrors( ActionEvent event ) {
			fPr.setThreshold( this.getThreshold() );
			this.refreshHeader();
			fPr.fireTableDataChanged();
		}
		
		/**
		 * Writes the given table model under the header. It then writes fPr's confusion matrix to
		 * a second file next to it, named from CMJAUtil.fileNameNoExt of the chosen path plus
		 * "_conf_matrx.txt".
		 */
		public void saveResults( String aHdr, AbstractTableModel aTableModel, boolean aSaveAll ) {

			JFileChooser fSaveDialog = new JFileChooser(CGlobals.kGlobalPrefsFile);

			String name = CGlobals.getProperty( "gc.startup.default_directory" );
			if ( name != null ) {
				fSaveDialog.setCurrentDirectory( new File( name ) );
			}
			int state = fSaveDialog.showDialog( this, "Save Object" );
			File theFile = fSaveDialog.getSelectedFile();
			if ( theFile != null && state == JFileChooser.APPROVE_OPTION ) {
				String fullName, fileName;
				int fileLength;
				fullName = theFile.getPath();
				fileName = theFile.getName();
				fileLength = (int) theFile.length();
				CMJAUtil.debugPrintln( "Open Name: " + fileName + " Path: " + fullName );
				IRunnableAlg fileAlg = null;
				// The table and the matrix are queued as two separate jobs, so neither waits for
				// the other in this code.
				fileAlg = new CTableWriter( aHdr, aTableModel, theFile );
				CThreads.addJob( fileAlg, true );
      
        // the confusion matrix goes into a companion file next to the results
        CECCAlg.ConfusionFrame conf_frame = new CECCAlg.ConfusionFrame( fPr );
        File conf_file = new File(CMJAUtil.fileNameNoExt(theFile.getAbsolutePath())+"_conf_matrx.txt");
        CTableWriter writeruner = new CTableWriter( aHdr, conf_frame.getConfusionMatrix(), conf_file );
        CThreads.addJob( writeruner, true );
			}

		}		
	}

	/**
	 * A scroll pane around a BaseTable that fills the whole panel. The table's model is replaced
	 * each time the selection changes.
	 */
	static class PredictorTablePanel extends JPanel {
		JTable pTable;
		JScrollPane scrollPane;
		private final UIPredictionResultsFrame frame;

		public PredictorTablePanel( UIPredictionResultsFrame frame ) {
			
			this.frame = frame;
			this.pTable = new BaseTable( false );
			this.scrollPane = new JScrollPane( this.pTable );
			this.setLayout( new GridBagLayout() );
			this.add( this.scrollPane,
					new GBCWrapper( 0, 0, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		}

		/**
		 * Installs the result itself as the model, then resizes the columns to fit the new
		 * content. aPr must be non-null because its methods are called at once.
		 */
		public void setResults( CPredictionResults aPr ) {
			IPredictorAlg pAlg = aPr.getPredictorAlg();
			Assert.asssert( pAlg != null );
			AbstractTableModel tm = aPr;
			this.pTable.setModel( tm );
			CMJAUtil.sizeColumns( this.pTable );
		}
		
		/**
		 * After setResults, this returns the displayed result object.
		 */
		AbstractTableModel getModel() {
			return (AbstractTableModel) this.pTable.getModel();
		}		
	}

	static class ControlPanel extends JPanel {
		JButton prevButton, nextButton;
		ActionListener myAL;
		final UIPredictionResultsFrame frame;

		public ControlPanel( UIPredictionResultsFrame frame ) {
			this.frame = frame;
			prevButton = CMJAUI.createButton("<-");
			nextButton = CMJAUI.createButton("->");
			myAL = new AbstractActionListener() {
				protected void doAction(ActionEvent event) {
					Object object = event.getSource();

					// frame.cPanel is this panel once the frame's constructor finishes, so these
					// are its own buttons.
					if ( object == frame.cPanel.nextButton ) {
						frame.nextResult();
					}
					else if ( object == frame.cPanel.prevButton ) {
						frame.prevResult();
					}
				}
			};
			this.setLayout(new GridBagLayout());
			this.add(prevButton, new GBCWrapper(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTH,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			this.add(nextButton, new GBCWrapper(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTH,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			prevButton.addActionListener(myAL);
			nextButton.addActionListener(myAL);
		}
		
	}	
	
	
	/**
	 * An inner class, so it can reach the frame's fields. JComboBox sends DESELECTED for the old
	 * item and SELECTED for the new one, and only SELECTED triggers a refresh, so each change
	 * refreshes once.
	 */
	class MyItemListener extends AbstractItemListener {
		
		public void doItemChanged( ItemEvent e ) {
			Object source = e.getItemSelectable();
			if ( source == prChoices ) {
				if ( e.getStateChange() == ItemEvent.SELECTED ) {
					CPredictionResults pr = (CPredictionResults) UIPredictionResultsFrame.this.prChoices.getSelectedItem();
					if ( pr != null ) {
						UIPredictionResultsFrame.this.psPanel.setResults( pr );
						UIPredictionResultsFrame.this.ptPanel.setResults( pr );
					}
				}
			}
		}
	}
	
	/**
	 * Moves back one place and wraps to the end. With 3 items, index 0 becomes -1 and then 2. With
	 * no selection, -1 becomes -2 and also goes to the last item. The selection change fires the
	 * item listener, which updates the panels.
	 */
	public void prevResult() {
		int max = prChoices.getItemCount();
		int ind = prChoices.getSelectedIndex();
		
		if( --ind < 0 )
			ind = max -1;
		prChoices.setSelectedIndex( ind );
	}
	
	/**
	 * Moves forward one place and wraps to the start. With 3 items, index 2 becomes 3, which
	 * equals max, so it goes to 0, and no selection (-1) goes to 0. An empty box also gives 0,
	 * which JComboBox rejects with IllegalArgumentException.
	 */
	public void nextResult() {
		int max = prChoices.getItemCount();
		int ind = prChoices.getSelectedIndex();
		
		if( ++ind == max )
			ind = 0;
		prChoices.setSelectedIndex( ind );
	}
	
	/**
	 * The content was already built and packed in the constructor, so showing the window needs no
	 * further layout.
	 */
	public void showFrame() {
		this.setVisible( true );
	}
	
	public void hideFrame() {
		this.setVisible( false );
	}
}
