package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.torranex.pinkogram.ColorTable;

/**
 * Tools > View Clusters on a 2x3 SOM of two.gct's genes: the centroid view job, and a centroid's
 * members shown as a heat map.
 */
public class ClusterViewTest {

	/** The showing window with that title */
	static JFrame showing(String aTitle) {
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isShowing() && ((JFrame)w).getTitle().equals(aTitle)) return (JFrame)w;
		return null;
	}

	/** Presses the mouse inside centroid k's cell, as a user selects it. */
	static void select(UICentroidPanel cv, int k) throws Exception {
		CSomAlg som = cv.getSomParams();
		int r = 0, c = 0;
		// Scans the grid row by row for the cell that getCentroidInd maps to k.
		while (CSomAlg.getCentroidInd(som.getNumRows(), som.getNumCols(), r, c) != k)
			if (++c == som.getNumCols()) { c = 0; r++; }
		// 50 pixels past the cell's corner, which is inside the cell as long as cells exceed 50
		// pixels each way.
		int x = c * cv.fCellWidth + 50, y = r * cv.fCellHeight + 50;
		// later: the press may open a modal message
		SwingUtilities.invokeLater(() -> cv.dispatchEvent(new MouseEvent(cv, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
		// Waits for the press to be handled before reading the selection.
		Jobs.edt();
		assertEquals(k, cv.getSelectedCluster());
	}

	@Test
	public void centroidShowsItsMemberRows() throws Exception {
		UIMainFrame mf = UIGlobals.fUIMainFrame;
		CDataset d = (CDataset)Jobs.open("two.gct").fObject;
		// A 2x3 grid, so six centroids.
		CSomAlg som = new CSomAlg(CSomAlg.createParams(d, 2, 3));
		Jobs.run(som);
		// the main window selects the new SOM, which enables View Clusters
		Jobs.waitFor(() -> mf.getSelectedObject() == som && mf.fViewClusters.isEnabled());
		Jobs.press(mf.fClusterItems[UICentroidPanel.kMeanCentroids]);
		// the view is filed under Cluster Views, selected, and shown in its window
		Jobs.waitFor(() -> mf.getSelectedObject() instanceof UICentroidPanel
			&& ((UICentroidPanel)mf.getSelectedObject()).getSomParams() == som && mf.fClusterViewFrame.isShowing());
		UICentroidPanel cv = (UICentroidPanel)mf.getSelectedObject();
		assertSame(cv, Jobs.last(CObjectManager.kClusterViews));

		// the cluster that holds g0: its member rows, no others, in a heat map
		int k = som.getCluster(0);
		select(cv, k);
		JFrame members = showing(d.getName() + "_c" + k);
		ColorTable table = (ColorTable)Jobs.find(members.getContentPane(), ColorTable.class);
		// Rows are compared by description, the one row text the heat map shows.
		Set shown = new HashSet(), expected = new HashSet();
		for (int i = 0; i < table.getRowCount(); i++)
			shown.add(table.getRowDescription(i));
		for (int i = 0; i < d.getNumRows(); i++)
			if (som.getCluster(i) == k) expected.add(d.getRowDesc(i));
		assertEquals(expected, shown);
		// Also catches a row shown twice, which the set comparison would miss.
		assertEquals(som.getClusterNum(k), table.getRowCount());

		// a centroid without members tells so and opens no heat map (this SOM's seed leaves some empty)
		int empty = 0;
		while (som.getClusterNum(empty) > 0) empty++;
		select(cv, empty);
		// An empty centroid shows a message dialog instead of a heat map.
		Jobs.inDialog(JOptionPane.class);
		Jobs.closeDialogs();
		// No heat map window opened for the empty centroid.
		assertNull(showing(d.getName() + "_c" + empty));

		// selecting the view again in the tree shows its window again
		SwingUtilities.invokeAndWait(() -> { members.dispose(); mf.fClusterViewFrame.setVisible(false); });
		// Selecting another object first, so selecting the view is a real change of selection.
		Jobs.select(som);
		Jobs.select(cv);
		assertTrue(mf.fClusterViewFrame.isShowing());
		SwingUtilities.invokeAndWait(() -> mf.fClusterViewFrame.setVisible(false));
	}

	/** File > Save writes a run SOM to .ser; the SOM File > Open reads back has its assignments and mean centroids. */
	@Test
	public void reopenedSomKeepsItsClusters() throws Exception {
		CDataset d = (CDataset)Jobs.open("two.gct").fObject;
		CSomAlg som = new CSomAlg(CSomAlg.createParams(d, 2, 3));
		Jobs.run(som);
		Jobs.select(som);
		// File > Save, the second item of the first menu.
		Jobs.press(UIGlobals.fUIMainFrame.getJMenuBar().getMenu(0).getItem(1));
		File f = File.createTempFile("som", ".ser");
		// Only the name is kept, so the save creates the file.
		f.delete();
		Jobs.answerFileDialog(f);
		Jobs.awaitWritten(f, "Serializer");
		Jobs.open(f);
		// Removed once read; the SOM is already in memory.
		f.delete();
		CSomAlg back = (CSomAlg)Jobs.last(CObjectManager.kSomAlg);
		assertNotSame(som, back);
		for (int i = 0; i < d.getNumRows(); i++)
			assertEquals(som.getCluster(i), back.getAssignments().getClassID(i));
		for (int k = 0; k < som.getNumCentroids(); k++)
			assertArrayEquals(som.getMeanCentroids().getRow(k), back.getMeanCentroids().getRow(k), 0f);
	}
}
