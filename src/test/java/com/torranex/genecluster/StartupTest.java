package com.torranex.genecluster;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's start in a child JVM whose home holds a gc.prf: the -t test mode, and the files
 * gc.startup.load_files names.
 */
public class StartupTest {
	@Rule
	public TemporaryFolder fHome = new TemporaryFolder();

	/** Writes the gc.prf the program accepts, runs the main class in a child JVM and returns its output. */
	String start(Properties aPrefs, String... aMain) throws Exception {
		// Every prefs file carries the program's own version entry.
		aPrefs.setProperty(CGlobals.kVersionKey, CGlobals.kVersionVal);
		try (OutputStream o = new FileOutputStream(new File(fHome.getRoot(), CGlobals.DEFAULT_PREFS_FILE_NAME))) {
			aPrefs.store(o, null);
		}
		// Uses this JVM's java and class path. user.home points at the temporary folder, where the
		// child reads gc.prf and writes its log files.
		String[] cmd = {new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Duser.home=" + fHome.getRoot()};
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.command().addAll(java.util.Arrays.asList(aMain));
		File out = new File(fHome.getRoot(), "out.txt");
		// Output goes to a file rather than a pipe, so the child cannot stall on a full pipe while
		// the parent waits.
		pb.redirectErrorStream(true);
		pb.redirectOutput(out);
		Process p = pb.start();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		// Ends the child if it hung; for a child that has already exited, this does nothing.
		p.destroyForcibly();
		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// The child's output is included in the failure message.
		assertTrue("child JVM ended\n" + s, ended);
		return s;
	}

	/** -t runs the SOM suite on the project's tst/ data, prints its JUnit result and ends; log4j logs to the home. */
	@Test
	public void testModeRunsSomSuite() throws Exception {
		Properties prefs = new Properties();
		prefs.setProperty(CGlobals.kTstDirKey, new File("tst").getAbsolutePath());
		String out = start(prefs, GeneCluster.class.getName(), "-t");
		// JUnit's text-runner summary for the two SOM tests.
		assertTrue(out, out.contains("OK (2 tests)"));
		// log4j's file is the one created in the home
		String cfg = new String(Files.readAllBytes(new File(fHome.getRoot(), "gc_log4j.cfg").toPath()), StandardCharsets.UTF_8);
		// The trailing "\n" makes the path match in full, not as the prefix of a longer one.
		assertTrue(cfg, cfg.contains("log4j.appender.f1.File=" + new File(fHome.getRoot(), "gc_log4j.txt").getPath() + "\n"));
	}

	/** Both files gc.startup.load_files names reach the object manager, each under its kind. */
	@Test
	public void startupLoadsListedFiles() throws Exception {
		Properties prefs = new Properties();
		// Comma-separated, as LoadFilesMain counts them.
		prefs.setProperty(CGlobals.LOAD_FILE_KEY, Jobs.data("two.gct") + "," + Jobs.data("two.cls"));
		String out = start(prefs, LoadFilesMain.class.getName());
		assertTrue(out, out.contains("object " + CObjectManager.kDataset + " two.gct"));
		assertTrue(out, out.contains("object " + CObjectManager.kClassAssignments + " two.cls"));
	}
}
