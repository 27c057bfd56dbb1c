package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

class CFeatureSummary
  extends AbstractTableModel
  implements ISummaryPanel
{

	CDataset fDataset;
	// All of these quantities draw upon a single fFeatureInds set
	int fFeatureInds[];
	float fFeatureWeights[][];
	/**
	 * Constant representation of the feature label column in the table feature
	 */
	public static final int kFeatureLabelCol = 0;

	/**
	 * Column header string for a table of features.
	 */
	String kFeatureStr = "Feature";

	NumberFormat fFormat = NumberFormat.getInstance();

	String fName = "(no name)";

	CFeatureSummary(CDataset aDataset,
		int aFeatureInds[],
		float aFeatureWeights[][]) {
	  fDataset = aDataset;
  	fFeatureInds = aFeatureInds;
  	fFeatureWeights = aFeatureWeights;


  	fFormat.setMaximumFractionDigits( 3 );
	}
    /**
	 * The dataset (that may or may not be currently selected by the applicaton)
	 */
  	public CDataset getDataset() {
	  return fDataset;
	}
	/**
	 * Get the currently loaded feature inds, these are applied to ALL data
	 */
	public int[] getFeatureInds() {
		return fFeatureInds;
	}
	/**
	 * Return the currently loaded feature weights.
      The first index corresponds exactly to the feature inds array,
      the second index is the holdout.
      <P>
      It is also possible for this array to be empty.
	 */
	public float[][] getFeatureWeights() {
		return fFeatureWeights;
	}
	/**
		* Return the number of features in the set
		*/
		public int getNumFeatures() {
			// Throws if the index array is null, although getRowCount allows null.
			return fFeatureInds.length;
		}
	/**
	 *  Returns the number of Xvalidation holdouts represented here
	 */
	public int getNumHoldouts() {
		// An empty weights array gives 0 holdouts; rows are assumed to have equal length, so the
		// first row stands for all.
		if(fFeatureWeights.length > 0)
		return fFeatureWeights[0].length;
		else
		return 0;
	}
	/**
 	* Set the name of this Feature set, mainly for display purposes
 	*/
	public void setName(String aName) {
	  fName = aName;
	}
	/**
	 * Get the name of this object, it is more typically used for display
	 */
	public String toString() {
	  return fName;
	}
	/**
	* Create and return the controlling component for this instance.
	*<p>
	*@return A Swing <code>JPanel</code> object.
	*/
	public JPanel createSummaryPanel() {
		return new SummaryPanel( this );
	}
	static class SummaryPanel extends JPanel {

		CFeatureSummary fFeatureSummary;
  	JLabel lNumFeatures = CMJAUI.createLabel( "Num Features: " );
  	JLabel lNumHoldouts = CMJAUI.createLabel( "Num Holdouts: " );

  	// whereas this is dynamically computed
  	JLabel lNumFeaturesValue, lNumHoldoutsValue;

  	// and this contains the save capability
  	JButton bSave = CMJAUI.createButton("Save Features...");
    /**
     * Starts in the preferences directory, but save moves it to the last dataset directory before
     * every display.
     */
    JFileChooser fFileDialog = new JFileChooser(CGlobals.kGlobalPrefsDir);
  	SummaryPanel(CFeatureSummary fs) {
  		fFeatureSummary = fs;
  		lNumFeaturesValue = CMJAUI.createLabel( Integer.toString( fs.getNumFeatures() ) );
    	lNumHoldoutsValue = CMJAUI.createLabel( Integer.toString( fs.getNumHoldouts() ) );

    	JPanel cp = this;

    	cp.setLayout( new GridBagLayout() );

    	cp.add( lNumFeatures, new GBCWrapper( 0, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    	cp.add( lNumFeaturesValue, new GBCWrapper( 1, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		cp.add( lNumHoldouts, new GBCWrapper( 0, 1, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    	cp.add( lNumHoldoutsValue, new GBCWrapper( 1, 1, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    	cp.add( bSave,
      	new GBCWrapper( 0, 4, 1, 1, 0.0, 0.0,
                      GridBagConstraints.WEST,
                      GridBagConstraints.NONE,
                      new Insets( 5, 10, 0, 0 ), 0, 0 ) );
      	ActionListener al =
      		new AbstractActionListener(){
		        protected void doAction( ActionEvent event ) throws Exception {
		          Object object = event.getSource();
		          if( object == bSave ) {
		            save(fFeatureSummary);
		          }
		        }
       		};
  		bSave.addActionListener(al);
  	}
    /**
     * Sets up a job to save the table to a file
     */
  public void save(CFeatureSummary aFs) throws IOException {
  	File lastDir = CMJAUtil.getLastDatasetDir();
	fFileDialog.setCurrentDirectory(lastDir);
    int state = fFileDialog.showSaveDialog( this );
    File file = fFileDialog.getSelectedFile();
          // save only if a file was chosen and the dialog was approved
    if( file != null && state == JFileChooser.APPROVE_OPTION ) {
      String path = file.getPath();

      String name = file.getName();
      int fileLength = (int)file.length();
      IRunnableAlg fileAlg = null;
      fileAlg = new CTableWriter(aFs, file.getPath());

      // Writing runs as a background job, so the dialog returns before the file is written.
      CThreads.addJob(fileAlg, true);
      }
  	}
	}// SummaryPanel

	//
	// Method of AbstractTableModel implemented here
	//
	public String getColumnName( int aCol ) {
		if(aCol == kFeatureLabelCol)
			return kFeatureStr;
		// Column 1 shows dataset row 0, because column 0 is taken by the feature labels.
		return fDataset.getRowLabel(aCol - 1);
	}
  /**
   * Returns the current number of columns in the table
   *
   * @return The label column plus one column per dataset row
   */
  public int getColumnCount() {
    // One column per dataset row plus the label column, so 3 rows give 4 columns.
    if(fDataset != null)
	  return fDataset.getNumRows() + 1;
	return 1;
  }
  /**
   * Returns the current number of rows in the table
   *
   * @return The number of features
   */
  public int getRowCount() {
	if(fFeatureInds != null)
	  return fFeatureInds.length;
	return 0;
	}
  /**
	* Return a model value at the specified row and result column visually
	* <p>
	* Column kFeatureLabelCol holds the feature labels, the other columns
	* hold the formatted feature weights.
	* <p>
	*@param aRow The row number queried
	*@param aCol The column number queried
	*@return The model value Object at the given location, null if none (yet)
	*/
	public Object getValueAt( int aRow, int aCol ) {
		Object result = null;
		boolean nullValue = result == null;
		if( nullValue ) {
			// Negative infinity marks "no weight" for the label column, so only weight columns get
			// formatted.
			double weight = Double.NEGATIVE_INFINITY;
			if(aCol == kFeatureLabelCol)
				result = fDataset.getColLabel(fFeatureInds[aRow]);
			else {
				// The table column, less the label column, picks the holdout: column 3 reads
				// holdout 2.
				int score = aCol - 1;
				weight = fFeatureWeights[aRow][score];
			}
			// A stored weight that is itself negative infinity shows as an empty cell.
			if(weight != Double.NEGATIVE_INFINITY)
				result = fFormat.format(weight);
		}
		return result;
	}
}
