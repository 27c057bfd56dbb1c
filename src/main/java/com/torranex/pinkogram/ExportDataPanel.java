/*
 * Builds a Swing panel with two areas: one builds a new dataset from the row and column labels
 * picked on a color table, and the other exports that table (and its legend) as images. The
 * constructor sends all three buttons to a single listener, which picks the action by comparing
 * the event source. setImageComponents must run before getDataset or any export, because it
 * supplies the color table and scroll pane those paths read. The format combo box is filled
 * lazily, the first time the panel is shown. Show and hide events are passed on to both subset
 * panels.
 */
package com.torranex.pinkogram;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CMJAUI;
import com.torranex.graphics.AbstractActionListener;
import com.torranex.imageio.ContainerImageWriter;
import com.torranex.imageio.ImageFormat;
import com.torranex.imageio.ImageWriterFactory;
import com.torranex.resources.ImageSelection;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class ExportDataPanel extends JPanel implements ComponentListener, CreateDatasetPanel.DatasetSource {

	public ExportDataPanel() {
		initComponents();
		
		save_legend_imageButton = new JButton("Save Legend image...");
		// The clipboard button still gets the listener below, but it is no longer part of the
		// export panel's layout.
		export_imagePanel.remove( copy_to_clipboardButton );

		ActionListener listener = new AbstractActionListener() {
			public final void doAction( ActionEvent e ) {
				Object source = e.getSource();
				if( source == copy_to_clipboardButton ) {
					// The clipboard image is built at the table's current on-screen size.
					Image image = color_table.createImage(
						color_table.getWidth(), color_table.getHeight() );
					ImageSelection content = new ImageSelection( image, ExportDataPanel.this );
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents( content, content );
				} else if( source == save_imageButton ) {
					saveTableImage();
					System.out.println("saveTableImage returned");
				} else if( source == save_legend_imageButton ) {
					saveLegendImage();
				} else {
					// Any source other than the three buttons registered below is rejected, so a
					// new button needs its own branch here.
					throw new IllegalArgumentException("Unkown event source: " + source );
				}
			}
		};
		copy_to_clipboardButton.addActionListener( listener );
		save_imageButton.addActionListener( listener );
		save_legend_imageButton.addActionListener( listener );
		addComponentListener( this );
	}
	
	// Only the first call takes effect.
	final void setImageComponents( JScrollPane pane, ColorTable color_table ) {
		// A non-null pane marks the panel as set up, so later calls are ignored and the first
		// table stays bound.
		if( this.pane != null )
			return;
		this.pane = pane;
		this.color_table = color_table;
		
		// Once this panel is the dataset source, the create panel gets its data from getDataset;
		// the true flag marks the row header, the false flag the column header.
		createDatasetPanel1.setDatasetSource( this );
		rowSubsetPanel.setTable( color_table.getRowHeader(), true );
		colSubsetPanel.setTable( color_table.getColumnHeader(), false );
	}

	final void setLegendPanel( LegendPanel panel ) {
		this.legend_panel = panel;
	}
	
	/**
	 * Returns a deep clone when all labels are used on both axes, and null when a partly selected
	 * axis has no selected indices. Otherwise it filters only the axes that are restricted. For
	 * example, all rows with columns {0,3} keeps every row and only those two columns. A
	 * restricted axis with an empty selection, such as all rows and no columns picked, returns
	 * null before any build is tried.
	 */
	public CDataset getDataset() {
		CDataset original = color_table.getDataset();
		boolean all_row_labels = rowSubsetPanel.isUseAllLabels();
		boolean all_col_labels = colSubsetPanel.isUseAllLabels();

		int[] rows2include = rowSubsetPanel.getSelectedIndices();
		int[] cols2include = colSubsetPanel.getSelectedIndices();

		int row_len = rows2include.length;
		int col_len = cols2include.length;
		
		if( all_row_labels && all_col_labels ) {
			return original.deepClone();
		} else if( row_len == 0 && col_len == 0 ) { // can't build dataset, leave empty.
			return null;
		} else if( (!all_row_labels && row_len == 0) ||
		           (!all_col_labels && col_len == 0 ) ) {// can't build dataset, leave empty.
			return null;
		} else if( all_row_labels && !all_col_labels ) {
			return CDataset.buildDatasetWithColumns( original, cols2include, "Change Name" );
		} else if( !all_row_labels && all_col_labels ) {
			return CDataset.buildDatasetWithRows( original, rows2include, "Change Name" );
		} else {
			// When both axes are restricted, rows are filtered first and columns are then taken
			// from that intermediate dataset.
			CDataset dataset = CDataset.buildDatasetWithRows( original, rows2include, "Change Name" );
			return CDataset.buildDatasetWithColumns( dataset, cols2include, "Change Name" );
		}
	}
		 
	/**
	 * The subset panel takes the first cell of the outer row, and the export panel ends that row
	 * with REMAINDER, so the two sit side by side. Inside the subset panel, the row and column
	 * pickers share one row and the create panel spans the row below.
	 */
	private void initComponents() {
		subsetPanel = new JPanel();
		rowSubsetPanel = new com.torranex.pinkogram.LabelSubsetPanel();
		colSubsetPanel = new com.torranex.pinkogram.LabelSubsetPanel();
		createDatasetPanel1 = new com.torranex.pinkogram.CreateDatasetPanel();
		export_imagePanel = new JPanel();
		only_label_selectedCheckBox = new JCheckBox();
		jLabel1 = new JLabel();
		encodersComboBox = new JComboBox();
		copy_to_clipboardButton = new JButton();
		jPanel3 = new JPanel();
		save_imageButton = new JButton();

		GridBagConstraints gridBagConstraints;

		setLayout(new GridBagLayout());

		subsetPanel.setLayout(new GridBagLayout());

		subsetPanel.setBorder(new TitledBorder( 
			null,
			"Create Datasets from selected features",
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION )
		);

		rowSubsetPanel.setPreferredSize(new Dimension(269, 180));
		rowSubsetPanel.setMinimumSize(new Dimension(130, 71));
		rowSubsetPanel.setFont(new Font("Dialog", 0, 11));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;

		subsetPanel.add( rowSubsetPanel, gridBagConstraints );

		colSubsetPanel.setPreferredSize(new Dimension(269, 180));
		colSubsetPanel.setMinimumSize(new Dimension(130, 71));
		colSubsetPanel.setFont(new Font("Dialog", 0, 11));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		subsetPanel.add( colSubsetPanel, gridBagConstraints );

		createDatasetPanel1.setPreferredSize(new Dimension(286, 183));
		createDatasetPanel1.setMinimumSize(new Dimension(170, 74));
		createDatasetPanel1.setFont(new Font("Dialog", 0, 11));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		subsetPanel.add( createDatasetPanel1, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add( subsetPanel, gridBagConstraints );

		export_imagePanel.setLayout( new GridBagLayout() );
		export_imagePanel.setBorder( new TitledBorder(
			null,
			"Export Image",
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION )
		);

		only_label_selectedCheckBox.setText("Label Only Selected Features");
		// The checkbox is created disabled and nothing shown enables it.
		only_label_selectedCheckBox.setEnabled(false);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weighty = 1.0;
		export_imagePanel.add( only_label_selectedCheckBox, gridBagConstraints );

		jLabel1.setText("Use format: ");
		gridBagConstraints = new GridBagConstraints();
		export_imagePanel.add( jLabel1, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		export_imagePanel.add( encodersComboBox, gridBagConstraints );

		copy_to_clipboardButton.setText("Copy to Clipboard");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weighty = 1.0;
		export_imagePanel.add( copy_to_clipboardButton, gridBagConstraints );

		jPanel3.setBorder(new TitledBorder(
			null,
			"To File",
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION )
		);
		save_imageButton.setText("Save image...");
		jPanel3.add(save_imageButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weighty = 1.0;
		export_imagePanel.add( jPanel3, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add( export_imagePanel, gridBagConstraints );
	}
	
	private final void setupEncoderComboBox() {
		// Writer names are looked up for the legend panel when one has been set, and for this
		// panel otherwise.
		Object[] encoders=ContainerImageWriter.getImageWriterNamesFor(
			(legend_panel != null) ? legend_panel :this );
		for( int i=0, limit=encoders.length; i < limit; ++i ) {
			encodersComboBox.addItem( encoders[i] );
		}
	}

	/**
	 * The legend is written first to a derived "_legend" file, then the table's scroll pane goes
	 * to the chosen file. If the legend write fails, the table is not written and saved_file keeps
	 * its old value. IO and runtime failures are printed and then shown in an error dialog.
	 */
	private final void saveTableImage() {
		ImageFormat format = (ImageFormat)encodersComboBox.getSelectedItem();
		File file = ImageWriterFactory.getFileFromFileDialog( this, format,saved_file );
		if( file == null )
			return;

		Exception excep = null;
		try {
			File legend_file = createLegendPanelFileFromTemplate( file, format );
			ContainerImageWriter legend_writer = new ContainerImageWriter(
				legend_panel.getScrollPane(), true
			);
			legend_writer.saveImage( legend_file, format, true );

			ContainerImageWriter writer = new ContainerImageWriter( pane, true );
			// Only a successful table save updates saved_file, which seeds the next file dialog.
			saved_file = writer.saveImage( file, format, true );

		} catch( java.io.IOException e ) {
			System.out.println( ""+e );
			excep = e;
		} catch( RuntimeException ex ) {
			excep = ex;
		} finally {
			if( excep != null ) {
				excep.printStackTrace();
				CMJAUI.showError( null, "Could not save image:\n"+excep );
			}
		}
	}
	
	/**
	 * Uses the same dialog as the table save but writes only the derived legend file, never the
	 * chosen file itself. It also leaves saved_file unchanged.
	 */
	private final void saveLegendImage() {
		ImageFormat format = (ImageFormat)encodersComboBox.getSelectedItem();
		File file = ImageWriterFactory.getFileFromFileDialog( this, format,saved_file );
		if( file == null )
			return;

		Exception excep = null;
		try {
			File legend_file = createLegendPanelFileFromTemplate( file, format );
			ContainerImageWriter legend_writer = new ContainerImageWriter(
				legend_panel.getScrollPane(), true
			);
			legend_writer.saveImage( legend_file, format, true );
		} catch( java.io.IOException e ) {
			System.out.println( ""+e );
			excep = e;
		} catch( RuntimeException ex ) {
			excep = ex;
		} finally {
			if( excep != null ) {
				excep.printStackTrace();
				CMJAUI.showError( null, "Could not save image:\n"+excep );
			}
		}
	}
		
	/**
	 * Strips a matching extension, ignoring case, before inserting "_legend". For a format whose
	 * string form is png, "/tmp/plot.PNG" becomes "/tmp/plot_legend.png". A name without that
	 * extension, such as "/tmp/plot", becomes "/tmp/plot_legend.png".
	 */
	private File createLegendPanelFileFromTemplate( File template, ImageFormat format )
		throws FileNotFoundException
	{
		String dot_ext = "."+format;
		String template_name = template.getAbsolutePath();
		if( template_name.toLowerCase().endsWith( dot_ext.toLowerCase() ) )
		{
			template_name = template_name.substring(
				0, template_name.length()-dot_ext.length()
			);
		}
		String legend_file =
		 template_name + "_legend" + dot_ext;
		return new File( legend_file );
	}
	
	public void componentShown( ComponentEvent e ) {
		// The empty check keeps repeated show events from adding the same encoders again.
		if( encodersComboBox.getItemCount() == 0 )
			setupEncoderComboBox();
		colSubsetPanel.setIsShown( true );
		rowSubsetPanel.setIsShown( true );
	}

	public void componentMoved( ComponentEvent e ) {
	}

	public void componentResized( ComponentEvent e ) {
	}

	public void componentHidden( ComponentEvent e ) {
		colSubsetPanel.setIsShown( false );
		rowSubsetPanel.setIsShown( false );
	}
		
	private JPanel subsetPanel;
	private LabelSubsetPanel rowSubsetPanel;
	private LabelSubsetPanel colSubsetPanel;
	private CreateDatasetPanel createDatasetPanel1;
	private JPanel export_imagePanel;
	private JCheckBox only_label_selectedCheckBox;
	private JLabel jLabel1;
	private JComboBox encodersComboBox;
	private JButton copy_to_clipboardButton;
	private JPanel jPanel3;
	private JButton save_imageButton;
	private JScrollPane pane;
	private ColorTable color_table;
	private LegendPanel legend_panel;
	/**
	 * Last file written by a table save, offered as the starting point for the next dialog.
	 */
	private File saved_file;
	private JButton save_legend_imageButton;
}
