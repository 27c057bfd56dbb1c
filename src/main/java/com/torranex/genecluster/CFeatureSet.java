/*
 * Holds a named set of features as an array of names, with optional parallel arrays of index
 * positions and scores, and shows it in Swing. The indices stay null until mapInds resolves the
 * names against a genome. createSummaryPanel builds a panel with name and count labels above a
 * three-column table whose model reads the set's arrays directly. Serialization uses the default
 * field encoding, with a console trace on each write and read.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AutoResizeTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class CFeatureSet implements ISummaryPanel, Serializable {

	static final long serialVersionUID = 3893640659679782271L;

	String fName;
	// names of the genes in this set
	String fFeatures[];
	/**
	 * Parallel to fFeatures and filled only by mapInds, so the Index column shows nothing until
	 * then.
	 */
	int fFeatureInds[];
	/**
	 * Read by row index in parallel with fFeatures; while null, the Score column stays empty.
	 */
	float fScores[];

	CFeatureSet(String aFeatures[]) {
		fFeatures = aFeatures;
	}

  /**
   * Prints the runtime class before writing every non-transient field, including all three arrays.
   */
  private void writeObject( ObjectOutputStream out ) throws IOException {
    System.out.println( "Serializing: " + getClass() );
    out.defaultWriteObject();
  }
  private void readObject( ObjectInputStream in )
    throws IOException, ClassNotFoundException
  {
    System.out.println( "Deserializing: " + getClass() );
    in.defaultReadObject();
  }

	public void setName(String aName) {
		fName = aName;
	}
	public String toString() {
		return fName;
	}
	/**
	 *  Pre-cache the indices for each gene.
	 */
	public void mapInds(CGenome aGenome) {
		// Replaces any earlier cache, so call it again after the genome changes to keep the
		// indices matching the names.
		fFeatureInds = aGenome.createIndices(fFeatures);
	}
	/**
	 *  Returns the cached index list, may be null if not initialized
	 */
	public int[] getFeatureInds() {
		return fFeatureInds;
	}
	/**
	 *  Returns the number of genes/features in this set
	 */
	public int getNumFeatures() {
		// A null name array counts as an empty set rather than failing.
		if(fFeatures != null)
		return fFeatures.length;
		return 0;
	}

	static class FeatureSetTableModel extends AbstractTableModel {
		NumberFormat fFormat;
		private final CFeatureSet fFeatureSet;

		public FeatureSetTableModel(CFeatureSet aFeatureSet) {
			this.fFeatureSet = aFeatureSet;

			fFormat = NumberFormat.getInstance();
			// A score of 0.12345 is shown as 0.123, with the separator taken from the default
			// locale.
			fFormat.setMaximumFractionDigits(3);
		}
		public String getColumnName(int aCol) {
			if(aCol == 0)
				return "Feature";
			if(aCol == 1)
				return "Index";
			if(aCol == 2)
				return "Score";
			// Only the three column indices 0 to 2 have headers.
			return null;
		}
		public int getColumnCount() {
			return 3;
		}
		public int getRowCount()
		{
			// Row count comes from the name array alone, so any non-null index or score array must
			// be at least as long, or getValueAt will fail with an out-of-bounds error.
			if(fFeatureSet.fFeatures != null)
				return fFeatureSet.fFeatures.length;
			return 0;
		}
		/**
		 * Row 2, column 1 returns fFeatureInds[2] boxed as an Integer; any column past 2 returns
		 * null.
		 */
		public Object getValueAt(int aRow, int aCol)
		{
			Object result = null;
			if(aCol == 0)
			{
				if(fFeatureSet.fFeatures != null)
					result = fFeatureSet.fFeatures[aRow];
			}
			else
			if(aCol == 1)
			{
				if(fFeatureSet.fFeatureInds != null)
					result = new Integer(fFeatureSet.fFeatureInds[aRow]);
			}
			else
			if(aCol == 2)
			{
				if(fFeatureSet.fScores != null)
					result = fFormat.format(fFeatureSet.fScores[aRow]);
			}
			return result;
		}
	}
  public JPanel createSummaryPanel()
  {
    return new SummaryPanel(this);
  }

  static class SummaryPanel extends JPanel {

    JLabel lName = CMJAUI.createLabel( "Name: " );
    JLabel lNumFeatures = CMJAUI.createLabel( "Num Features: " );

    JLabel lNameValue, lNumFeaturesValue;

    JScrollPane spFeatureSet;
    JTable tFeatureSet;
    FeatureSetTableModel tmFeatureSet;

    SummaryPanel( CFeatureSet fs )
    {
      // The model keeps a reference to the set and reads its arrays on each call instead of
      // copying them.
      tmFeatureSet = new FeatureSetTableModel(fs);
      tFeatureSet = new AutoResizeTable();
      tFeatureSet.setModel(tmFeatureSet);
      spFeatureSet = new JScrollPane(tFeatureSet);

      lNameValue = CMJAUI.createLabel( fs.toString() );
      // The count is captured once here, so later changes to the set do not update this label.
      lNumFeaturesValue = CMJAUI.createLabel( Integer.toString( fs.getNumFeatures() ) );

      JPanel cp = this;

      cp.setLayout( new GridBagLayout() );

      cp.add( lName, new GBCWrapper( 0, 0, 1, 1, 0.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( 0, 0, 0, 0 ), 0, 0 ) );

      cp.add( lNameValue, new GBCWrapper( 1, 0, 1, 1, 0.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( 0, 0, 0, 0 ), 0, 0 ) );

      cp.add( lNumFeatures, new GBCWrapper( 0, 1, 1, 1, 0.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( 0, 0, 0, 0 ), 0, 0 ) );

      cp.add( lNumFeaturesValue, new GBCWrapper( 1, 1, 1, 1, 0.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( 0, 0, 0, 0 ), 0, 0 ) );

      // The table goes on row 2 and spans both label columns.
      cp.add(spFeatureSet, new GBCWrapper(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                     new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    }
  }

}
