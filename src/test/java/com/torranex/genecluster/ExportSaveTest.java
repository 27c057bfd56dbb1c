package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A dataset's Export button (.gct, .res, Stanford text) and File > Save to .ser, read back
 * through File > Open.
 */
public class ExportSaveTest {
	@Rule
	public TemporaryFolder fDir = new TemporaryFolder();

	static void assertSameData(CDataset aExp, CDataset aAct) {
		assertEquals(aExp.getNumRows(), aAct.getNumRows());
		assertArrayEquals(aExp.getRowLabels(), aAct.getRowLabels());
		assertArrayEquals(aExp.getColLabels(), aAct.getColLabels());
		for (int i = 0; i < aExp.getNumRows(); i++)
			assertArrayEquals(aExp.getRow(i), aAct.getRow(i), 0f);
	}

	/** Presses the summary's Export button, chooses the format's filter and names the file. */
	File export(CDataset aDs, int aFilter, String aName, String aLabel) throws Exception {
		Jobs.press(((CDataset.SummaryPanel)aDs.createSummaryPanel()).bSave);
		JFileChooser fc = (JFileChooser)Jobs.inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> fc.setFileFilter(fc.getChoosableFileFilters()[aFilter]));
		Jobs.answerFileDialog(new File(fDir.getRoot(), aName));
		File f = new File(fDir.getRoot(), aName + new String[] {".gct", ".res", ".txt"}[aFilter]);
		Jobs.awaitWritten(f, aLabel);
		return f;
	}

	@Test
	public void exportedDatasetReadsBack() throws Exception {
		CDataset d = (CDataset)Jobs.open("two.gct").fObject;
		assertSameData(d, (CDataset)Jobs.open(export(d, 0, "gct", "Writing .gct file")).fObject);
		CDataset res = (CDataset)Jobs.open(export(d, 1, "res", "Writing .res file")).fObject;
		assertSameData(d, res);
		assertEquals(d.getRowDesc(3), res.getRowDesc(3));

		// Stanford text has no reader: a header, then label, description and values per row
		List lines = Files.readAllLines(export(d, 2, "stan", "CStanWriter").toPath());
		assertEquals(d.getNumRows() + 1, lines.size());
		assertEquals("UNIQID\tNAME\t" + String.join("\t", d.getColLabels()), lines.get(0));
		for (int i = 0; i < d.getNumRows(); i++) {
			String[] t = ((String)lines.get(i + 1)).split("\t");
			assertEquals(d.getRowLabel(i), t[0]);
			assertEquals(d.getRowDesc(i), t[1]);
			for (int j = 0; j < d.getNumCols(); j++)
				assertEquals(d.getRow(i)[j], Float.parseFloat(t[j + 2]), 0f);
		}
	}

	/** File > Save writes the selected dataset to .ser; opening it adds an equal dataset and shows its summary. */
	@Test
	public void savedDatasetOpensEqual() throws Exception {
		UIMainFrame mf = UIGlobals.fUIMainFrame;
		CDataset d = (CDataset)Jobs.open("two.gct").fObject;
		Jobs.select(d);
		assertSame(d, mf.getSelectedObject());
		Jobs.press(mf.getJMenuBar().getMenu(0).getItem(1));
		File f = new File(fDir.getRoot(), "two.ser");
		Jobs.answerFileDialog(new File(fDir.getRoot(), "two"));
		Jobs.awaitWritten(f, "Serializer");

		Jobs.open(f);
		CDataset back = (CDataset)Jobs.last(CObjectManager.kDataset);
		assertNotSame(d, back);
		assertEquals(d.getName(), back.getName());
		assertSameData(d, back);
		// the main window selects the added dataset and shows its summary
		Jobs.edt();
		assertSame(back, ((CDataset.SummaryPanel)mf.fSummaryPane.getViewport().getView()).fDataset);
	}

	/** A .ser holding a class that is neither the program's nor one its objects hold is refused unread. */
	@Test
	public void otherClassesAreRefused() throws Exception {
		File f = fDir.newFile("other.ser");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(new ArrayList(Arrays.asList(new URI("http://localhost/"))));
		}
		assertTrue(Jobs.open(f).fAborted);
		JOptionPane msg = (JOptionPane)Jobs.inDialog(JOptionPane.class);
		assertTrue(String.valueOf(msg.getMessage()).contains("REJECTED"));
		Jobs.closeDialogs();
	}
}
