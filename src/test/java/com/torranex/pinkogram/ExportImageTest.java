package com.torranex.pinkogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.Jobs;
import com.torranex.imageio.imageio13.ImageCodec;
import com.torranex.imageio.imageio13.ImageEncodeProgressMonitor;
import com.torranex.imageio.imageio13.ImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer's Export tab: "Save image..." writes the heat map and its legend through
 * ContainerImageWriter in the chosen format.
 */
public class ExportImageTest {
	@Rule public TemporaryFolder fTmp = new TemporaryFolder();

	/**
	 * The PNG holds the whole table with its row and column headers, however little of it the
	 * window shows (rows below the window are drawn too), plus the 5-pixel margin ContainerImageWriter adds on purpose around a scroll
	 * pane's body (room for the pane's border); each cell is drawn in its heat-map colour. The
	 * legend goes to a sibling "_legend" file.
	 */
	@Test public void tableSavedAsPngHasTheTableSize() throws Exception {
		CDataset ds = (CDataset)Jobs.open("two.gct").fObject;
		final BpogPanel p = HeatMaps.show(ds, ColorRelationship.RELATIVE);
		ColorTable t = HeatMaps.table(p);
		// a short window, so that most rows are off screen
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			SwingUtilities.getWindowAncestor(p).setSize(500, 250);
			SwingUtilities.getWindowAncestor(p).validate();
		}});
		ExportDataPanel ex = (ExportDataPanel)HeatMaps.tab(p, ExportDataPanel.class);
		// the formats are listed once the tab is shown
		final JComboBox formats = (JComboBox)Jobs.find(ex, JComboBox.class);
		Jobs.waitFor(new Callable() { public Object call() {
			for (int i = 0; i < formats.getItemCount(); i++)
				if ("png".equals(formats.getItemAt(i).toString())) formats.setSelectedIndex(i);
			return Boolean.valueOf("png".equals(String.valueOf(formats.getSelectedItem())));
		}});

		// the event thread is kept busy until the image is written, as when the window repaints
		final File png = new File(fTmp.getRoot(), "heat.png");
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			HeatMaps.button(ex, "Save image...").doClick();
			for (int i = 0; i < 100 && readNow(png) == null; i++)
				try { Thread.sleep(100); } catch (InterruptedException e) { }
		}});
		Jobs.answerFileDialog(new File(fTmp.getRoot(), "heat"));
		BufferedImage im = read(png);
		assertNotNull(read(new File(fTmp.getRoot(), "heat_legend.png")));

		Dimension full = t.getFullSize();
		assertEquals(full.width + 5, im.getWidth());
		assertEquals(full.height + 5, im.getHeight());
		Color[][] drawn = HeatMaps.colours(t);
		JScrollPane pane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, t);
		int x0 = pane.getViewport().getX(), y0 = pane.getViewport().getY();
		int[][] cells = {{0, 0}, {3, 7}, {29, 11}, {29, 0}};
		for (int i = 0; i < cells.length; i++) {
			Rectangle r = t.getCellRect(cells[i][0], cells[i][1], false);
			assertEquals("cell " + cells[i][0] + "," + cells[i][1], drawn[cells[i][0]][cells[i][1]].getRGB(),
				im.getRGB(x0 + r.x + r.width / 2, y0 + r.y + r.height / 2));
		}
		HeatMaps.close(p);
	}

	/** An image encoder tells its progress monitor the image's tile count when it starts. */
	@Test public void encoderStartsWithTheTileCount() throws Exception {
		final int[] tiles = {-1};
		ImageEncoder e = ImageCodec.createImageEncoder("png", new ByteArrayOutputStream(), null);
		e.addImageEncodeProgressListener(new ImageEncodeProgressMonitor() {
			public void imageStarted(int aTiles) { tiles[0] = aTiles; }
			public void imageProgress(float aPercent) {}
			public void imageComplete() {}
			public void comment(String aComment) {}
		});
		e.encode(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
		assertEquals(1, tiles[0]);
	}

	/** The image once it is completely written. */
	static BufferedImage read(final File aFile) throws Exception {
		final BufferedImage[] im = {null};
		Jobs.waitFor(new Callable() { public Object call() {
			im[0] = readNow(aFile);
			return Boolean.valueOf(im[0] != null);
		}});
		return im[0];
	}

	/** The image, or null while it is not yet written. */
	static BufferedImage readNow(File aFile) {
		try { return ImageIO.read(aFile); } catch (Exception e) { return null; }
	}
}
