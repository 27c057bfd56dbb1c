package com.torranex.genecluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torranex.pinkogram.ColorTable;

/**
 * Tools > Marker Selection/Neighbors on two.gct transposed (samples as rows, genes as columns, as
 * the window reads them) and two.cls: g0-g4 are high in class A, g5-g9 in class B.
 */
public class UIKnnFrameTest {
	static final Set A = Set.of("g0", "g1", "g2", "g3", "g4");
	static final Set B = Set.of("g5", "g6", "g7", "g8", "g9");
	static UIKnnFrame fFrame;
	static CDataset fData, fRaw;

	@BeforeClass
	public static void load() throws Exception {
		fRaw = (CDataset)Jobs.open("two.gct").fObject;
		CClassAssignments ca = (CClassAssignments)Jobs.open("two.cls").fObject;
		fData = Jobs.transposed(fRaw);
		SwingUtilities.invokeAndWait(() -> {
			// Tools > Marker Selection/Neighbors...
			UIGlobals.fUIMainFrame.fToolItems[2].doClick();
			fFrame = (UIKnnFrame)UIGlobals.fUIMainFrame.fTools[2];
			fFrame.pCompute.cbDatasets.setSelectedItem(fData);
			fFrame.pCompute.pSnrDist.cbClassVectors.setSelectedItem(ca);
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> fFrame.setVisible(false));
	}

	static Set names(TableModel aTm, int aCol, int aFrom, int aTo) {
		Set s = new HashSet();
		for (int i = aFrom; i < aTo; i++) s.add(aTm.getValueAt(i, aCol).toString());
		return s;
	}

	static float value(Object aCell) {
		// A cell holds either a Float or a CFormattedFloat; both are read as the number.
		return aCell instanceof Float ? ((Float)aCell).floatValue() : ((CMJAUI.CFormattedFloat)aCell).fValue;
	}

	/** Presses a panel's Run button and waits for the gene list its job puts in the object manager. */
	static IGeneList runForList(UIRunPanel aRun) throws Exception {
		// Identity with this marks a new list; before is null when no list exists yet.
		Object before = Jobs.last(CObjectManager.kGeneList);
		// the button comes back once the last job's end has reached the panel
		Jobs.waitFor(() -> aRun.start_button.isEnabled());
		Jobs.press(aRun.start_button);
		JComboBox cb = fFrame.pKnnTable.cbGeneLists;
		// The new gene list becomes the table panel's selection once the job's result arrives.
		Jobs.waitFor(() -> cb.getSelectedItem() instanceof IGeneList && cb.getSelectedItem() != before);
		return (IGeneList)cb.getSelectedItem();
	}

	/** Marker genes for class A and B, ranked by t-test or signal to noise, listing that many per class. */
	static IGeneList markers(int aFunc, String aNum) throws Exception {
		UIKnnFrame.UISnrDistPanel p = fFrame.pCompute.pSnrDist;
		SwingUtilities.invokeAndWait(() -> {
			p.cbFuncs.setSelectedIndex(aFunc);
			// Here the field holds the count per class.
			p.tfThreshold.setText(aNum);
		});
		// The Run panel inside the marker panel, found depth first.
		return runForList((UIRunPanel)Jobs.find(p, UIRunPanel.class));
	}

	static ListModel search(String aPattern, boolean aDesc) throws Exception {
		UIKnnFrame.UIGeneDistPanel.GeneSearchPanel s = fFrame.pCompute.pGeneDist.pGeneSearch;
		SwingUtilities.invokeAndWait(() -> {
			s.tfGeneSearch.setText(aPattern);
			s.cbSearchType.setSelected(aDesc);
			s.bGeneSearch.doClick();
		});
		// The model is read after the search has run on the event thread.
		return s.lbGenes.getModel();
	}

	static Set items(ListModel aLm) {
		Set s = new HashSet();
		for (int i = 0; i < aLm.getSize(); i++) s.add(aLm.getElementAt(i).toString());
		return s;
	}

	/** Markers by t-test and by signal to noise: each class's block holds its planted genes. */
	@Test
	public void markersComeFirst() throws Exception {
		for (int f = 0; f < 2; f++) {
			TableModel tm = markers(f, "5").getTable().getModel();
			// 5 per class, for two classes.
			assertEquals(10, tm.getRowCount());
			assertEquals(A, names(tm, CGeneListAlg.kDataIDCol, 0, 5));
			assertEquals(B, names(tm, CGeneListAlg.kDataIDCol, 5, 10));
			// Rows 0-4 are class A's block; rows 5-9 are class B's.
			assertEquals("A", tm.getValueAt(0, CGeneListAlg.kClassCol));
			assertEquals("B", tm.getValueAt(5, CGeneListAlg.kClassCol));
		}
	}

	/** Markers want samples as rows: genes as rows is flagged as a mismatch and Run stays off; the count is capped at the number of genes. */
	@Test
	public void markerRunRules() throws Exception {
		UIKnnFrame.UISnrDistPanel p = fFrame.pCompute.pSnrDist;
		UIRunPanel run = (UIRunPanel)Jobs.find(p, UIRunPanel.class);
		// fRaw has genes as rows.
		SwingUtilities.invokeAndWait(() -> fFrame.pCompute.cbDatasets.setSelectedItem(fRaw));
		Jobs.edt();
		assertEquals("MISMATCHED TRAIN SET", p.lMismatch.getText());
		assertFalse(run.start_button.isEnabled());
		// Switching back to samples as rows clears the label.
		SwingUtilities.invokeAndWait(() -> fFrame.pCompute.cbDatasets.setSelectedItem(fData));
		Jobs.edt();
		assertEquals("", p.lMismatch.getText());
		TableModel tm = markers(1, "99").getTable().getModel();
		// 99 is cut to 30, and two classes of 30 give 60 rows.
		assertEquals("30", p.tfThreshold.getText());
		assertEquals(60, tm.getRowCount());
	}

	/** Permutation testing fills the table's 1%, 5% and user levels, in that order; the planted genes lie far above. */
	@Test
	public void permutationSignificance() throws Exception {
		TableModel tm = markers(1, "5").getTable().getModel();
		UIKnnFrame.PermPanel p = (UIKnnFrame.PermPanel)Jobs.find(fFrame.pCompute.pSnrDist, UIKnnFrame.PermPanel.class);
		// tfNumPerms is private to PermPanel, hence the reflection.
		java.lang.reflect.Field f = UIKnnFrame.PermPanel.class.getDeclaredField("tfNumPerms");
		f.setAccessible(true);
		javax.swing.JTextField perms = (javax.swing.JTextField)f.get(p);
		SwingUtilities.invokeAndWait(() -> perms.setText("40"));
		Jobs.press(p.runPanel.start_button);
		// Waits on the last row's user level, the last of the three levels to be filled.
		Jobs.waitFor(() -> value(tm.getValueAt(9, CGeneListAlg.kPermUserCol)) != 0);
		for (int i = 0; i < 10; i++) {
			float p1 = value(tm.getValueAt(i, CGeneListAlg.kPerm1Col));
			float p5 = value(tm.getValueAt(i, CGeneListAlg.kPerm5Col));
			float user = value(tm.getValueAt(i, CGeneListAlg.kPermUserCol));
			// For each row, the 1% level ≥ the 5% level ≥ the user level > 0.
			assertTrue(p1 >= p5 && p5 >= user && user > 0);
			// a permutation may happen to repeat the true classes, so the planted genes are
			// compared with the user's (median) level only
			assertTrue(value(tm.getValueAt(i, CGeneListAlg.kDistanceCol)) > 2 * user);
		}
	}

	/** The gene search lists genes whose name or description matches; no match or a bad pattern leaves Run off or reports. */
	@Test
	public void geneSearch() throws Exception {
		UIRunPanel run = fFrame.pCompute.pGeneDist.runPanel;
		// A space separates patterns. "^G7$" finding g7 shows that names match regardless of case.
		assertEquals(Set.of("g1", "g7"), items(search("^g1$ ^G7$", false)));
		// A match turns Run on.
		Jobs.waitFor(() -> run.start_button.isEnabled());
		// true searches descriptions, where "gene 12" matches. As a name pattern it finds nothing,
		// and the list shows "No genes".
		assertEquals(Set.of("g12"), items(search("gene.12$", true)));
		assertEquals(Set.of("No genes"), items(search("gene.12$", false)));
		assertFalse(run.start_button.isEnabled());
		// An unclosed bracket makes the pattern invalid.
		SwingUtilities.invokeAndWait(() -> fFrame.pCompute.pGeneDist.pGeneSearch.tfGeneSearch.setText("g["));
		// the bad pattern is reported in a message box
		Jobs.press(fFrame.pCompute.pGeneDist.pGeneSearch.bGeneSearch);
		// Waits for the message box; the press was queued because the box is modal.
		JOptionPane msg = (JOptionPane)Jobs.inDialog(JOptionPane.class);
		// Closed before the assertion, so a failure does not leave it open.
		Jobs.closeDialogs();
		assertEquals(JOptionPane.ERROR_MESSAGE, msg.getMessageType());
	}

	/** Nearest neighbours of g0 by each distance: g0 itself at distance 0, then the other A genes. */
	@Test
	public void neighboursByEachDistance() throws Exception {
		UIKnnFrame.UIGeneDistPanel p = fFrame.pCompute.pGeneDist;
		for (int f = 0; f < CVector.kDistFuncs.length; f++) {
			// g0 is searched again before every run.
			search("^g0$", false);
			int func = f;
			SwingUtilities.invokeAndWait(() -> {
				p.cbDistFuncs.setSelectedIndex(func);
				p.tfNumGenes.setText("5");
			});
			TableModel tm = runForList(p.runPanel).getTable().getModel();
			assertEquals(CVector.kDistFuncs[f], 5, tm.getRowCount());
			assertEquals(CVector.kDistFuncs[f], A, names(tm, CGeneDistAlg.kDataIDCol, 0, 5));
			assertEquals("g0", tm.getValueAt(0, CGeneDistAlg.kDataIDCol));
			// g0 against itself; 1e-3 allows for rounding in each distance.
			assertEquals(0, value(tm.getValueAt(0, CGeneDistAlg.kDistanceCol)), 1e-3);
		}
	}

	/** The View panel's absolute and relative maps show the listed genes over the samples. */
	@Test
	public void heatMaps() throws Exception {
		// The view shows the newest list: 5 markers for each class.
		markers(1, "5");
		UIKnnFrame.ViewPanel v = fFrame.pView;
		for (javax.swing.JButton b : new javax.swing.JButton[] {v.bAbsMap, v.bRelMap}) {
			JFrame map = (JFrame)Jobs.opens(b);
			// The title counts the 10 listed genes.
			assertEquals(fData.getName() + "_10_subset", map.getTitle());
			ColorTable t = (ColorTable)Jobs.find(map.getContentPane(), ColorTable.class);
			assertEquals(10, t.getRowCount());
			// The 12 samples are the columns.
			assertEquals(12, t.getColumnCount());
			Set genes = new HashSet();
			// The first five rows are class A's genes, described "gene 0" to "gene 4".
			for (int i = 0; i < 5; i++) genes.add(t.getRowDescription(i));
			assertEquals(Set.of("gene 0", "gene 1", "gene 2", "gene 3", "gene 4"), genes);
			map.dispose();
		}
	}

	/** Save writes the gene list's table as text: header, dimensions, column names, then the rows. */
	@Test
	public void saveTable() throws Exception {
		markers(1, "5");
		File out = File.createTempFile("markers", ".txt");
		// Only the unique name is kept. The file is removed so that its appearance marks the job's
		// write.
		out.delete();
		Jobs.press(fFrame.pView.bSave);
		Jobs.answerFileDialog(out);
		// The label the writing job's thread is named after.
		Jobs.awaitWritten(out, "Writing table file");
		List lines = Files.readAllLines(out.toPath());
		// the header carries its own line break, so a blank line follows it
		assertEquals("Class\tExp0\tExp1\tDistance\t1%\t5%\tUser\tDescription", lines.get(0));
		// Rows, then columns: 10 genes by 12 samples.
		assertEquals("10\t12", lines.get(2));
		assertTrue(((String)lines.get(3)).startsWith("#\tClass\tScore"));
		Set genes = new HashSet();
		for (int i = 4; i < 9; i++) genes.add(((String)lines.get(i)).split("\t")[CGeneListAlg.kDataIDCol]);
		assertEquals(A, genes);
		out.delete();
	}
}
