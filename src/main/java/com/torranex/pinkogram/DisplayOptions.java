/*
 * A Swing options panel that controls how a ColorTable is displayed: row and column labels,
 * standard or transposed orientation, absolute or relative color scheme, linear or log color
 * response, and fly-over text. The constructor builds the controls and groups each radio pair.
 * setColorTable then adds listeners that send each change to the table, and scheme changes also to
 * the LegendPanel. The public setters only update the controls; Swing's setSelected fires no
 * ActionEvent, so they never reach the table. Each call to setColorTable adds another set of
 * listeners.
 */
package com.torranex.pinkogram;

import com.torranex.graphics.AbstractActionListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class DisplayOptions extends JPanel {
    private ButtonGroup buttonGroup;
    private JPanel show_labelsPanel;
    private JCheckBox show_row_labelsCheckBox;
    private JCheckBox show_col_labelsCheckBox;
    private JPanel orientationPanel;
    private JRadioButton standardRadioButton;
    private JRadioButton transposedRadioButton;
    private JPanel color_schemePanel;
    private JRadioButton relativeRadioButton;
    private JRadioButton absoluteRadioButton;
    private JLabel colorResponseLabel;
    private JRadioButton linear_colorRadioButton;
    private JRadioButton log_colorRadioButton;
    private JPanel flyoverPanel;
    private JCheckBox grid_flyoverCheckBox;
    private JCheckBox top_flyoverCheckBox;
    private JCheckBox right_flyoverCheckBox;


    public DisplayOptions() {
      initComponents();
      // Each group makes its pair mutually exclusive, so selecting one button clears the other.
      // The setters below rely on this when they select only one button of a pair.
      ButtonGroup group = new ButtonGroup();
      group.add(standardRadioButton);
      group.add(transposedRadioButton);
      group = new ButtonGroup();
      group.add(relativeRadioButton);
      group.add(absoluteRadioButton);
      group = new ButtonGroup();
      group.add(linear_colorRadioButton);
      group.add(log_colorRadioButton);
    }

    /*
      Sets the display orientation gui settings to the value passed in.
      This does not make any call to change the table
    */
    public final void setDataOrientation(TableOrientation orient) {
      // Any value other than NORMAL, null included, selects the transposed button.
      if (orient == TableOrientation.NORMAL) {
        standardRadioButton.setSelected(true);
      } else {
        transposedRadioButton.setSelected(true);
      }
    }

    public final void setColorScheme(ColorRelationship scheme) {
      // Any value other than ABSOLUTE, null included, selects relative. The linear/log buttons are
      // left unchanged.
      if (scheme == ColorRelationship.ABSOLUTE) {
        absoluteRadioButton.setSelected(true);
      } else {
        relativeRadioButton.setSelected(true);
      }
    }

    public final void selectRowLabel(boolean selected) {
      show_row_labelsCheckBox.setSelected(selected);
    }

    /**
     * Updates only the column-labels checkbox state; the table is not told.
     */
    public final void selectRColumnLabel(boolean selected) {
      show_col_labelsCheckBox.setSelected(selected);
    }

    /**
     * The listeners capture the given table and legend. None of the controls affect a table until
     * this has been called.
     */
    final void setColorTable(final ColorTable table, final LegendPanel legend) {
      ActionListener orient_listener = new AbstractActionListener() {
        protected final void doAction(ActionEvent e) throws Throwable {
          try {
            // Only the two orientation buttons share this listener, so any source that is not
            // standard means transposed.
            if (e.getSource() == standardRadioButton) {
              table.setDataOrientation(TableOrientation.NORMAL);
            } else {
              table.setDataOrientation(TableOrientation.TRANSPOSED);
            }
          } catch (Exception ex) {
            ((JRadioButton)e.getSource()).setSelected(false);
            // If the table throws, setSelected(false) is called on the clicked button and the
            // exception is rethrown to the caller of doAction.
            throw ex;
          }
        }
      };
      standardRadioButton.addActionListener(orient_listener);
      transposedRadioButton.addActionListener(orient_listener);

      ActionListener scheme_listener = new AbstractActionListener() {
        protected void doAction(ActionEvent e) {
          Object source = e.getSource();
          // One listener serves four buttons: the scheme pair sets the color relationship and the
          // linear/log pair sets the color response.
          if (source == absoluteRadioButton) {
            table.setColorSheme(ColorRelationship.ABSOLUTE);
          } else if (source == relativeRadioButton) {
            table.setColorSheme(ColorRelationship.RELATIVE);
          } else if (source == linear_colorRadioButton) {
            table.setColorResponse(ColorResponse.LINEAR);
          } else if (source == log_colorRadioButton) {
            table.setColorResponse(ColorResponse.LOG);
          }
          // Runs after every one of the four buttons, passing the table's current converter and
          // the current scheme selection. For example, clicking Logarithmic while Absolute is
          // selected sets LOG on the table, then gives the legend the new converter with ABSOLUTE.
          legend.setColorConverter(table.getColorConverter(),
                      absoluteRadioButton.isSelected() ? ColorRelationship.ABSOLUTE :
                      ColorRelationship.RELATIVE);

        }
      };
      absoluteRadioButton.addActionListener(scheme_listener);
      relativeRadioButton.addActionListener(scheme_listener);
      linear_colorRadioButton.addActionListener(scheme_listener);
      log_colorRadioButton.addActionListener(scheme_listener);

      ActionListener labels_listener = new AbstractActionListener() {
        protected void doAction(ActionEvent e) {
          // Any source other than the row checkbox is treated as the column checkbox, because only
          // these two are registered.
          if (e.getSource() == show_row_labelsCheckBox) {
            table.showRowLabels(show_row_labelsCheckBox.isSelected());
          } else {      // is column selection.
            table.showColumnLabels(show_col_labelsCheckBox.isSelected());
          }
        }
      };
      show_row_labelsCheckBox.addActionListener(labels_listener);
      show_col_labelsCheckBox.addActionListener(labels_listener);

      ActionListener flyover_listener = new AbstractActionListener() {
        protected void doAction(ActionEvent e) {
          JCheckBox source = (JCheckBox)e.getSource();
          boolean enabled = source.isSelected();
          if (source== grid_flyoverCheckBox) {
            // Only the grid checkbox changes the table, turning its tool-tip text on or off.
            table.setToolTipTextEnabled(enabled);
          } else if (source == top_flyoverCheckBox ||
                    source == right_flyoverCheckBox) {
            // header fly-over checkboxes trigger no action
          } else {
            // Only reached by a source other than the three checkboxes registered below, and then
            // it only logs.
            System.err.println("unkown event source: " + source);
          }
        }
      };
      grid_flyoverCheckBox.addActionListener(flyover_listener);
      top_flyoverCheckBox.addActionListener(flyover_listener);
      right_flyoverCheckBox.addActionListener(flyover_listener);
    }

    /**
     * Sets the starting state: both label types shown, standard orientation, absolute scheme,
     * linear response, and all fly-over boxes checked. Labels and orientation panels fill the
     * first row; the scheme and fly-over panels share the second.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
      buttonGroup = new ButtonGroup();
      show_labelsPanel = new JPanel();
      show_row_labelsCheckBox = new JCheckBox();
      show_col_labelsCheckBox = new JCheckBox();
      orientationPanel = new JPanel();
      standardRadioButton = new JRadioButton();
      transposedRadioButton = new JRadioButton();
      color_schemePanel = new JPanel();
      relativeRadioButton = new JRadioButton();
      absoluteRadioButton = new JRadioButton();
      colorResponseLabel = new JLabel();
      linear_colorRadioButton = new JRadioButton();
      log_colorRadioButton = new JRadioButton();
      flyoverPanel = new JPanel();
      grid_flyoverCheckBox = new JCheckBox();
      top_flyoverCheckBox = new JCheckBox();
      right_flyoverCheckBox = new JCheckBox();

      setLayout(new GridBagLayout());

      show_labelsPanel.setBorder(new TitledBorder(null, "Show labels", TitledBorder.LEFT, TitledBorder.DEFAULT_JUSTIFICATION));
      show_row_labelsCheckBox.setSelected(true);
      show_row_labelsCheckBox.setText("Row Labels");
      show_labelsPanel.add(show_row_labelsCheckBox);

      show_col_labelsCheckBox.setSelected(true);
      show_col_labelsCheckBox.setText("Column labels");
      show_labelsPanel.add(show_col_labelsCheckBox);

      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.weighty = 1.0;
      add(show_labelsPanel, gridBagConstraints1);

      orientationPanel.setBorder(new TitledBorder(null, "Data Orientation", TitledBorder.LEFT, TitledBorder.DEFAULT_JUSTIFICATION));
      standardRadioButton.setToolTipText("Same orientation as the data");
      standardRadioButton.setSelected(true);
      standardRadioButton.setText("Standard");
      orientationPanel.add(standardRadioButton);

      transposedRadioButton.setToolTipText("Displays the data as if it were" +
"transposed");
      transposedRadioButton.setText("Transposed");
      orientationPanel.add(transposedRadioButton);

      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.weighty = 1.0;
      add(orientationPanel, gridBagConstraints1);

      color_schemePanel.setLayout(new GridBagLayout());

      color_schemePanel.setBorder(new TitledBorder(null, "Color Scheme", TitledBorder.LEFT, TitledBorder.DEFAULT_JUSTIFICATION));
      relativeRadioButton.setText("Relative");
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.weighty = 1.0;
      color_schemePanel.add(relativeRadioButton, gridBagConstraints2);

      absoluteRadioButton.setSelected(true);
      absoluteRadioButton.setText("Absolute");
      gridBagConstraints2 = new GridBagConstraints();
      // Ends the first row inside the scheme panel, so the response label starts its own row.
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.weighty = 1.0;
      color_schemePanel.add(absoluteRadioButton, gridBagConstraints2);

      colorResponseLabel.setText("Color response:");
      gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      // Adds 5 pixels of internal height padding to the label, which is pinned to the left edge of
      // its cell.
      gridBagConstraints2.ipady = 5;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      color_schemePanel.add(colorResponseLabel,
                            gridBagConstraints2);

      linear_colorRadioButton.setSelected(true);
      linear_colorRadioButton.setText("Linear");
      gridBagConstraints2 = new GridBagConstraints();
      // Linear and log use default constraints and so sit side by side on the last row of the
      // scheme panel.
      color_schemePanel.add(linear_colorRadioButton, gridBagConstraints2);

      log_colorRadioButton.setText("Logarithmic");
      gridBagConstraints2 = new GridBagConstraints();
      color_schemePanel.add(log_colorRadioButton, gridBagConstraints2);

      gridBagConstraints1 = new GridBagConstraints();
      // RELATIVE makes the scheme panel next-to-last in its row, leaving the fly-over panel to end
      // that row.
      gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.weighty = 1.0;
      add(color_schemePanel, gridBagConstraints1);

      // Zero rows and one column stack the checkboxes vertically, with as many rows as there are
      // checkboxes.
      flyoverPanel.setLayout(new GridLayout(0, 1));

      flyoverPanel.setBorder(new TitledBorder(null, "Enable Fly-over Text", TitledBorder.LEFT, TitledBorder.DEFAULT_JUSTIFICATION));
      grid_flyoverCheckBox.setSelected(true);
      grid_flyoverCheckBox.setText("In Color Grid");
      flyoverPanel.add(grid_flyoverCheckBox);

      top_flyoverCheckBox.setSelected(true);
      top_flyoverCheckBox.setText("In Top Header");
      // Disabled, so this box and the right-header box stay checked and only the grid box can be
      // toggled.
      top_flyoverCheckBox.setEnabled(false);
      flyoverPanel.add(top_flyoverCheckBox);

      right_flyoverCheckBox.setSelected(true);
      right_flyoverCheckBox.setText("In Right Header");
      right_flyoverCheckBox.setEnabled(false);
      flyoverPanel.add(right_flyoverCheckBox);

      gridBagConstraints1 = new GridBagConstraints();
      add(flyoverPanel, gridBagConstraints1);

    }//GEN-END:initComponents


}
