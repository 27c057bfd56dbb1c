/*
 * Builds a Swing frame that gathers the settings for a SOM run: the dataset, grid rows and
 * columns, iterations, random seed, initialisation and neighbourhood methods, and start and end
 * values for alpha and sigma. The constructor builds the panels, moves the row and column fields
 * from the advanced panel into the basic one, binds shortcut keys and focus order, sets defaults,
 * packs the frame and places it near the top right of the screen. Filtering documents limit what
 * can be typed into numeric fields, and ValidateAndSet later parses the field text into a CSomAlg.
 * The run panel starts disabled, and the header's item listener enables it once the dataset
 * selection resolves to a CDataset. Closing the window only hides it.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.AbstractItemListener;
import com.torranex.graphics.SafeWindowAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Creates a dialog to get user set parameters for running the SOM algorithm. */
public class UISomFrame extends JFrame {

	CSomAlg fSomAlg;
	IAlgListener fSomDisplayer;

	/**
	 * The header gets this frame during field initialisation, before the constructor body runs; it
	 * only stores the reference, and its listener reads runPanel later, when a selection happens
	 * and every field is set.
	 */
	HeaderPanel hp = new HeaderPanel(this);
	BasicSomPanel bp = new BasicSomPanel();
	AdvancedSomPanel ap = new AdvancedSomPanel();
	UIRunPanel runPanel = new UIRunPanel();

	public UISomFrame() {
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		// The four panels are added one under another. Only the header gets horizontal weight.
		cp.add(hp, new GBCWrapper(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		cp.add(bp, new GBCWrapper(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		cp.add(ap, new GBCWrapper(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		cp.add(runPanel, new GBCWrapper(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Starts disabled; it is enabled only by HeaderPanel's item listener after a dataset is
		// selected.
		runPanel.setGeneralLabel("SOM Progress");
		runPanel.setSpecificLabel("");
		runPanel.doDisable();

		setTitle("Cluster Genes");
		// The frame is built hidden, so a caller must call setVisible(true) to show it.
		setVisible(false);
		setResizable(true);

		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);

		// Takes the cluster and seed-count controls out of the basic panel and the row and column
		// controls out of the advanced panel. The row and column controls are then placed in row 0
		// of the basic panel, so it shows rows and cols, then iterations, then initial seed. The
		// removed components remain fields, so code can still read them.
		bp.removeForGC();
		ap.removeForGC();

		bp.add(ap.lNumRows, new GBCWrapper(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
		bp.add(ap.tfNumRows, new GBCWrapper(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
		bp.add(ap.colLabel, new GBCWrapper(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		bp.add(ap.tfNumCols, new GBCWrapper(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.BOTH, new Insets(5, 3, 0, 3), 0, 0));

		// Needs bp and ap to exist, because it maps their fields to commands and sets their focus
		// order.
		mapKeystrokes();

		//default values
		bp.tfNumSeeds.setText("1");
		// These calls replace the construction-time text: rows become 6, cols 4, and the hidden
		// seed count 1 instead of 2. setText goes through IntegerDocument, and whole numbers pass
		// its check.
		ap.tfNumRows.setText("6");
		ap.tfNumCols.setText("4");

		// Packed after all components and default text are in place, so the preferred size fits
		// the final layout.
		pack();

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension b = this.getSize();                                   
		// Right edge sits 10 pixels in from the screen edge and the top 50 pixels down; for
		// example, a 1920-wide screen and a 400-wide frame give x = 1510.
		setLocation( (d.width - b.width) - 10, 50 );
	}

	/**
	 * Panel for the basic run settings; its fields are read through the package-level getters and
	 * by ValidateAndSet.
	 */
	static class BasicSomPanel extends JPanel {
		JLabel clusterLabel = CMJAUI.createLabel("Num Clusters:", "Number of clusters in the SOM");
		/**
		 * Holds a range as text, such as "2-3", so it has no numeric filter and getClusterRange
		 * returns it unparsed.
		 */
		JTextField tfNumClusters = CMJAUI.createInputText("2-3");

		JLabel epochLabel = CMJAUI.createLabel("Iterations:", "Number of dataset iterations to train the SOM");
		JTextField tfNumEpochs = CMJAUI.createInputText("50000");

		JLabel initSeedLabel = CMJAUI.createLabel("Initial Seed:", "Starting seed for the random number generator.");
		JTextField tfInitSeed = CMJAUI.createInputText("42");

		JLabel numSeedsLabel = CMJAUI.createLabel("Num Seeds:", "Number of random starts to try");
		JTextField tfNumSeeds = CMJAUI.createInputText("2");

		public BasicSomPanel() {
			Border eb = BorderFactory.createEtchedBorder(getBackground().brighter(), getBackground().darker());
			setBorder(new TitledBorder(eb, "Basic Parameters", TitledBorder.CENTER,
				TitledBorder.TOP, CMJAUI.displayFont, Color.black));

			setLayout(new GridBagLayout());

			add(clusterLabel, new GBCWrapper(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(tfNumClusters, new GBCWrapper(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));

			add(epochLabel, new GBCWrapper(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
			add(tfNumEpochs, new GBCWrapper(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));

			add(initSeedLabel, new GBCWrapper(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 5, 0), 0, 0));
			add(tfInitSeed, new GBCWrapper(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(3, 3, 5, 0), 0, 0));
			add(numSeedsLabel, new GBCWrapper(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 5, 0), 0, 0));
			add(tfNumSeeds, new GBCWrapper(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(3, 3, 5, 0), 0, 0));

			// Each field gets a new IntegerDocument seeded with its current text, so the defaults
			// 50000 and 42 carry over. The cluster and seed-count fields stay unfiltered.
			tfNumEpochs.setDocument(new IntegerDocument(tfNumEpochs.getText()));
			tfInitSeed.setDocument(new IntegerDocument(tfInitSeed.getText()));

		}

		String getClusterRange() {return tfNumClusters.getText();}
		/**
		 * Deleting text is never filtered, so an emptied field makes Integer.parseInt throw
		 * NumberFormatException.
		 */
		int getNumIterations() {return Integer.parseInt(tfNumEpochs.getText());}
		/**
		 * tfNumSeeds has no IntegerDocument, so any non-integer text here throws
		 * NumberFormatException.
		 */
		int getNumSeeds() {return Integer.parseInt(tfNumSeeds.getText());}
		int getSeed() {return Integer.parseInt(tfInitSeed.getText());}

		/**
		 * Removes the listed components from this panel's layout only; the constructor of the
		 * frame then re-adds some elsewhere.
		 */
		public void removeForGC() {
			remove(clusterLabel);
			remove(tfNumClusters);
			remove(numSeedsLabel);
			remove(tfNumSeeds);
		}

	}

	/**
	 * Panel for grid size, initialisation and neighbourhood methods, and alpha and sigma ranges.
	 */
	static class AdvancedSomPanel extends JPanel {
		JLabel lNumRows = CMJAUI.createLabel("SOM Rows:", "Number of rows in the SOM");
		JTextField tfNumRows = CMJAUI.createInputText("0");

		JLabel colLabel = CMJAUI.createLabel("SOM Cols:", "Number of columns in the SOM");
		JTextField tfNumCols = CMJAUI.createInputText("0");

		/**
		 * Array order sets the index that ValidateAndSet passes on: Random Vectors is 0 and Random
		 * Datapoints is 1; likewise Bubble is 0 and Gaussian is 1.
		 */
		String[] initChoices = {"Random Vectors", "Random Datapoints"};
		String[] neighborhoodChoices = {"Bubble", "Gaussian"};

		JPanel advancedPanel = new JPanel();
		JLabel initLabel = CMJAUI.createLabel("Initialization:",
			"Method for initializing centroids.");
		JComboBox initChoice = CMJAUI.createComboBox(initChoices);
		JLabel neighborhoodLabel = CMJAUI.createLabel("Neighborhood:",
			"Determines shape of the centroid update region.");
		JComboBox neighborhoodChoice = CMJAUI.createComboBox(neighborhoodChoices);

		JLabel initAlphaLabel = CMJAUI.createLabel("Alpha_i:", "Initial learning rate.");
		JLabel finalAlphaLabel = CMJAUI.createLabel("Alpha_f:", "Final learning rate.");
		JTextField tfInitAlpha = CMJAUI.createInputText(".1");
		JTextField tfFinalAlpha = CMJAUI.createInputText(".005");

		JLabel initSigmaLabel = CMJAUI.createLabel("Sigma_i:", "Initial update radius.");
		JLabel finalSigmaLabel = CMJAUI.createLabel("Sigma_f:", "Final update radius.");
		JTextField tfInitSigma = CMJAUI.createInputText("5");
		JTextField tfFinalSigma = CMJAUI.createInputText(".5");

		public AdvancedSomPanel () {
			Border eb = BorderFactory.createEtchedBorder(getBackground().brighter(), getBackground().darker());
			setBorder(new TitledBorder(eb, "Advanced Parameters", TitledBorder.CENTER,
				TitledBorder.TOP, CMJAUI.displayFont, Color.black));

			setLayout(new GridBagLayout());
			add(lNumRows, new GBCWrapper(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(tfNumRows, new GBCWrapper(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(colLabel, new GBCWrapper(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
			add(tfNumCols, new GBCWrapper(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 3), 0, 0));

			add(initLabel, new GBCWrapper(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			// The combo boxes span three grid columns, so each takes the width of a value field, a
			// label and a second field.
			add(initChoice, new GBCWrapper(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(neighborhoodLabel, new GBCWrapper(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(neighborhoodChoice, new GBCWrapper(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));

			add(initAlphaLabel, new GBCWrapper(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(tfInitAlpha, new GBCWrapper(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(finalAlphaLabel, new GBCWrapper(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(tfFinalAlpha, new GBCWrapper(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));

			add(initSigmaLabel, new GBCWrapper(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(tfInitSigma, new GBCWrapper(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(finalSigmaLabel, new GBCWrapper(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));
			add(tfFinalSigma, new GBCWrapper(3, 4, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 3, 0, 0), 0, 0));

			// Rows and cols accept whole numbers; the alpha and sigma fields accept decimals. Each
			// new document is seeded with the field's current text.
			tfNumRows.setDocument(new IntegerDocument(tfNumRows.getText()));
			tfNumCols.setDocument(new IntegerDocument(tfNumCols.getText()));
			tfInitAlpha.setDocument(new FloatDocument(tfInitAlpha.getText()));
			tfFinalAlpha.setDocument(new FloatDocument(tfFinalAlpha.getText()));
			tfInitSigma.setDocument(new FloatDocument(tfInitSigma.getText()));
			tfFinalSigma.setDocument(new FloatDocument(tfFinalSigma.getText()));
		}

		/**
		 * Called by the frame before it moves these four components into the basic panel.
		 */
		public void removeForGC() {
			remove(lNumRows);
			remove(tfNumRows);
			remove(colLabel);
			remove(tfNumCols);
		}

	}

	/**
	 * Selecting all text on focus means the first keystroke replaces the old value rather than
	 * adding to it.
	 */
	static class SomFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			Component c = e.getComponent();
			if (c instanceof JTextField) {
				((JTextField)c).selectAll();
			}
		}
		public void focusLost(FocusEvent e) {
		}
	}

	static class SomKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
			if (CGlobals.DEBUG) System.out.println("keyPressed called: " + e.getKeyChar());
		}
		public void keyReleased(KeyEvent e) {
			if (CGlobals.DEBUG) System.out.println("keyReleased called: " + e.getKeyChar());
		}
		/**
		 * Consumes the typed characters of the shortcut keys bound in mapKeystrokes, including the
		 * capitals produced with Shift, so pressing a shortcut is not also entered as text in the
		 * focused component.
		 */
		public void keyTyped(KeyEvent e) {
			if (CGlobals.DEBUG) System.out.println(e.paramString());
			char kc = e.getKeyChar();
			if ( kc == 'r' || kc == 'c' || kc == 'i' || kc == 's'
				|| kc == 'a' || kc == 'A' || kc == 'S'
				|| kc == 'v' || kc == 'n'
				) {
				e.consume();
			}
		}
	}

	/**
	 * Inner class, so each instance belongs to a frame; it turns a shortcut's action command into
	 * a focus change.
	 */
	class SomActionListener extends AbstractActionListener {

		Map fCmdMap;

		public SomActionListener(Map aMap) {
			fCmdMap = aMap;
		}

		/**
		 * Looks up the action command in the map given at construction and moves focus to that
		 * component. A command with no entry does nothing; "numSeed" is in the map but no key is
		 * bound to it.
		 */
		public void doAction(ActionEvent e) {
			Object src = e.getSource();
			String name = src.getClass().getName();
			String cmd = e.getActionCommand();

			// Printed on every shortcut, whatever the debug flag says.
			System.out.println("Name: " + name + " Cmd: " + cmd);

			JComponent c1 = (JComponent) fCmdMap.get( cmd );
			if ( c1 != null ) {
				c1.requestFocus();
			}
		};
	}

	/** allows input of only integer JTextFields */
	static class IntegerDocument extends PlainDocument {
		/**
		 * Sends the starting text through the filtering insertString below, so a non-integer start
		 * would beep and leave the document empty.
		 */
		public IntegerDocument(String s) {
			try { insertString(0, s, null); }
            catch (BadLocationException e) {
            	CMJAUtil.debugPrintln("Bad Location");
            }
        }
        public void insertString(int offset, String s, AttributeSet as)
        	throws BadLocationException {
        	// Only the inserted piece is parsed, not the resulting text. Typing "7" passes,
        	// pasting "-5" passes, a lone "-" or an empty string beeps. Because each digit is
        	// checked alone, the whole text can grow past int range and then fail later in
        	// Integer.parseInt.
        	try {
        		Integer.parseInt(s);
        		super.insertString(offset, s, as);
        	} catch(NumberFormatException e) {
        		Toolkit.getDefaultToolkit().beep();
        	}
        }
    }

	/** allows input of only Float JTextFields */
	static class FloatDocument extends PlainDocument {
		/**
		 * Like IntegerDocument, the starting text goes through the filtering insertString.
		 */
		public FloatDocument(String s) {
			try { insertString(0, s, null); }
            catch (BadLocationException e) {
				CMJAUtil.debugPrintln("Bad Location");
			}
		}
		/**
		 * The text that would result, with a trailing 0 appended, must parse as a float, so a
		 * partial entry such as a lone decimal point is accepted.
		 */
		public void insertString(int offset, String s, AttributeSet as)
			throws BadLocationException {
			try {
				// Example: field ".1", typing "5" at offset 2 tests ".150", which is accepted;
				// typing "x" tests ".1x0", which beeps; typing "e" after "5" tests "5e0", which is
				// accepted. Deletion is not filtered, so a field can end up as "" or ".", and
				// Float.valueOf would then throw.
				Float.parseFloat(getText(0, offset) + s + getText(offset, getLength() - offset) + "0");
				super.insertString(offset, s, as);
			} catch(NumberFormatException e) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
    }

	/**
	 * Connects shortcut keys to fields through one shared SomActionListener and sets two separate
	 * Tab cycles. It also adds select-on-focus and shortcut-letter consumption to every mapped
	 * component.
	 */
	public void mapKeystrokes() {
		// Maps action command strings to target components; SomActionListener uses it for lookup,
		// and the loop at the end uses its values.
		HashMap hmCmds = new HashMap();
		hmCmds.put("iterations",bp.tfNumEpochs);
		hmCmds.put("seed",bp.tfInitSeed);
		hmCmds.put("numSeed",bp.tfNumSeeds);
		hmCmds.put("row",ap.tfNumRows);
		hmCmds.put("col",ap.tfNumCols);
		hmCmds.put("iCentroids",ap.initChoice);
		hmCmds.put("neighborhood",ap.neighborhoodChoice);
		hmCmds.put("alphai",ap.tfInitAlpha);
		hmCmds.put("alphaf",ap.tfFinalAlpha);
		hmCmds.put("sigmai",ap.tfInitSigma);
		hmCmds.put("sigmaf",ap.tfFinalSigma);

		// First cycle: rows, cols, iterations, seed, then back to rows.
		ap.tfNumRows.setNextFocusableComponent(ap.tfNumCols);
		ap.tfNumCols.setNextFocusableComponent(bp.tfNumEpochs);
		bp.tfNumEpochs.setNextFocusableComponent(bp.tfInitSeed);
		bp.tfInitSeed.setNextFocusableComponent(ap.tfNumRows);

		// Second cycle: initialisation, neighbourhood, alpha_i, alpha_f, sigma_i, sigma_f, then
		// back to initialisation.
		ap.initChoice.setNextFocusableComponent(ap.neighborhoodChoice);
		ap.neighborhoodChoice.setNextFocusableComponent(ap.tfInitAlpha);
		ap.tfInitAlpha.setNextFocusableComponent(ap.tfFinalAlpha);
		ap.tfFinalAlpha.setNextFocusableComponent(ap.tfInitSigma);
		ap.tfInitSigma.setNextFocusableComponent(ap.tfFinalSigma);
		ap.tfFinalSigma.setNextFocusableComponent(ap.initChoice);

		SomActionListener al = new SomActionListener( hmCmds );
		JRootPane rp = getRootPane();

		// Root-pane bindings with WHEN_IN_FOCUSED_WINDOW fire wherever focus sits in this frame.
		// The char argument widens to the int key code, so 'R' matches the R key. Plain A, S and
		// the Shift and Alt variants go to different fields.
		rp.registerKeyboardAction(al, "row", KeyStroke.getKeyStroke('R',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "col", KeyStroke.getKeyStroke('C',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "iterations", KeyStroke.getKeyStroke('I',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "seed", KeyStroke.getKeyStroke('S',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "neighborhood", KeyStroke.getKeyStroke('N',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "iCentroids", KeyStroke.getKeyStroke('V',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "alphai", KeyStroke.getKeyStroke('A',0,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "alphaf", KeyStroke.getKeyStroke('A',InputEvent.ALT_MASK,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "sigmai", KeyStroke.getKeyStroke('S',InputEvent.SHIFT_MASK,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(al, "sigmaf", KeyStroke.getKeyStroke('S',InputEvent.ALT_MASK,false),  JComponent.WHEN_IN_FOCUSED_WINDOW);

		SomKeyListener kl = new SomKeyListener();
		SomFocusListener fl = new SomFocusListener();
		Collection c = hmCmds.values();
		Iterator ii = c.iterator();
		// All eleven mapped components get both listeners, including the combo boxes and the
		// hidden seed-count field; the focus listener only acts on text fields.
		while(ii.hasNext()) {
			JComponent tf = (JComponent)ii.next();
			tf.addKeyListener(kl);
			tf.addFocusListener(fl);
		}
	}

	/** Creates the dataset selection panel */
	static class HeaderPanel extends JPanel {
		/**
		 * Created by the object manager in the constructor; getDataset passes it back to the
		 * manager to resolve the selection.
		 */
		JComboBox cbDatasets;
		JLabel lDataset;
		private final UISomFrame frame;
		
		class MyItemListener extends AbstractItemListener {
			public void doItemChanged(ItemEvent e) {
				Object source = e.getItemSelectable();
				// Item listeners also receive DESELECTED for the old item, so only SELECTED events
				// are handled. A selection that resolves to null leaves the run panel's state
				// unchanged.
				if ((source == cbDatasets) && (e.getStateChange() == ItemEvent.SELECTED)) {
					CDataset d1 = frame.getDataset();
					if ( d1 != null ) {
						HeaderPanel.this.frame.runPanel.doEnable();
					}
				}
			}
		}

		/**
		 * Stores the owning frame first, because MyItemListener reaches runPanel and getDataset
		 * through it.
		 */
		HeaderPanel(UISomFrame frame) {
			this.frame = frame;
			lDataset = CMJAUI.createLabel("Dataset:", "Dataset to search for classes.");

			Border eb = BorderFactory.createEtchedBorder(getBackground().brighter(), getBackground().darker());
			setBorder(
				new TitledBorder(eb, "Choose Dataset", TitledBorder.CENTER, TitledBorder.TOP,
					CMJAUI.displayFont, Color.black)
			);

			setLayout(new GridBagLayout());
			cbDatasets = CGlobals.getObjectManager().createChoices(0);

			add(lDataset, new GBCWrapper(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0,3,0,0), 0,0));
			add(cbDatasets,new GBCWrapper(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 3, 0), 0, 0));

			MyItemListener il = new MyItemListener();
			cbDatasets.addItemListener(il);
		}
	}

	/**
	 * Resolves the dataset selected in the header through getDataset; the returned flag starts as
	 * false.
	 */
	public boolean runAction() {
		boolean isRunnable = false;
		CDataset d1 = getDataset();

		if ( d1 != null ) {
			Assert.asssert(false);
		}
		return isRunnable;
	}

	public void setSomDisplayer(IAlgListener l) {
		fSomDisplayer = l;
	}

	public CSomAlg getSomAlg() {
		return fSomAlg;
	}

	/**
	 * Window adapter that forwards a closing event for its frame to closeWindow.
	 */
	static class SymWindow extends SafeWindowAdapter {
		private final UISomFrame frame;
		SymWindow(UISomFrame frame) {
			this.frame = frame;
		}
		public void doWindowClosing(WindowEvent event) {
			Object object = event.getSource();
			// Acts only when the event comes from the frame this adapter was built for.
			if (object == frame) frame.closeWindow(event);
		}
	}

	void closeWindow(WindowEvent event) {
		// The frame is hidden, not disposed, so its entered values remain when it is shown again.
		setVisible(false);
	}

	/**
	 * Asks the object manager to resolve the header combo's current selection; callers check the
	 * result for null.
	 */
	public CDataset getDataset() {
		return CGlobals.getObjectManager().getDataset(hp.cbDatasets);
	}

	void ValidateAndSet(CSomAlg aSomAlg) {
		// Passes null for the batch algorithm.
		ValidateAndSet(aSomAlg, null);
	}

	void ValidateAndSet(CSomAlg aSomAlg, CBatchSomAlg aBS) {
		Assert.asssert(false);
		// Each value is parsed from field text at call time, so an empty or out-of-range field
		// throws NumberFormatException, and the setters called after that point do not run. For
		// example, rows "6" and cols "4" give setNumRows(6) and setNumCols(4).
		aSomAlg.setNumRows(Integer.parseInt(ap.tfNumRows.getText()));
		aSomAlg.setNumCols(Integer.parseInt(ap.tfNumCols.getText()));
		aSomAlg.setSeed(Integer.parseInt(bp.tfInitSeed.getText()));
		aSomAlg.setNumIterations(Integer.parseInt(bp.tfNumEpochs.getText()));
		// Passes the combo index, not the label: "Random Datapoints" sends 1, and "Gaussian" sends
		// 1 to setNeighborhoodFunction.
		aSomAlg.setInitMethod(ap.initChoice.getSelectedIndex());
		aSomAlg.setNeighborhoodFunction(ap.neighborhoodChoice.getSelectedIndex());
		aSomAlg.setAlphaInit(Float.valueOf(ap.tfInitAlpha.getText()));
		aSomAlg.setAlphaFinal(Float.valueOf(ap.tfFinalAlpha.getText()));
		aSomAlg.setSigmaInit(Float.valueOf(ap.tfInitSigma.getText()));
		aSomAlg.setSigmaFinal(Float.valueOf(ap.tfFinalSigma.getText()));
	}

}
