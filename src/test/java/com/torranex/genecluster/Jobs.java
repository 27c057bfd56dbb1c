package com.torranex.genecluster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

/**
 * Test support: the test data files, running a job the way the program does and waiting for it, and
 * reading what reached the object manager.
 */
public class Jobs implements IAlgListener {
	/**
	 * Relative to the working directory, so the tests run from the project root. It is made
	 * absolute so the path still holds when passed to a child JVM's preferences or to a file
	 * chooser.
	 */
	public static File data(String aName) {
		return new File("src/test/resources/data", aName).getAbsoluteFile();
	}

	public static Jobs open(String aName) throws Exception {
		return open(data(aName));
	}

	/** Opens a file through File > Open's own action and waits until its job is over. */
	public static Jobs open(File aFile) throws Exception {
		Jobs w = new Jobs();
		// w is passed in as the job's listener, which is how await learns that the job has ended.
		UIGlobals.fUIMainFrame.getOpenAction().openFile(aFile, w);
		return w.await();
	}

	/** The dataset with its samples as rows, made and added as the Filter window's Transpose filter does. */
	public static CDataset transposed(CDataset aDs) throws Exception {
		final CDataset t = aDs.transpose();
		// The source's name plus "_tr", passed through getUniqueName as the filter does.
		t.setName(CObjectManager.getUniqueName(aDs.getName() + "_tr"));
		t.setInited(true);
		// The object manager backs a Swing tree model, so it is changed on the event thread.
		// invokeAndWait means objects() can see the dataset as soon as this returns.
		SwingUtilities.invokeAndWait(() -> CGlobals.getObjectManager().add(t));
		return t;
	}

	/** Starts a job through CThreads, the object manager listening, and waits for it. */
	public static Jobs run(IRunnableAlg aAlg) throws Exception {
		Jobs w = new Jobs();
		aAlg.addAlgListener(w);
		// The object manager listens too, so the job's result is filed where objects() and last()
		// read it.
		aAlg.addAlgListener(CGlobals.getObjectManager());
		CThreads.addJob(aAlg);
		return w.await();
	}

	/** Runs everything queued on the event thread so far. */
	public static void edt() throws Exception {
		// Events run in the order they were queued, so once this empty task has run, every earlier
		// one has too. Like any invokeAndWait, this throws if called on the event thread itself.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/** The objects of one kind in the object manager, oldest first. */
	public static List objects(int aType) throws Exception {
		// Drains the event thread first, so additions that listeners queued are already in the
		// tree.
		edt();
		TreeModel m = CGlobals.getObjectManager().getTreeModel();
		// The root has one child group per type, in type order, so aType is used as a child index.
		Object node = m.getChild(m.getRoot(), aType);
		List l = new ArrayList();
		for (int i = 0; i < m.getChildCount(node); i++)
			l.add(((javax.swing.tree.DefaultMutableTreeNode) m.getChild(node, i)).getUserObject());
		return l;
	}

	/** Waits up to a minute for the condition, checking it on the event thread. */
	public static void waitFor(final java.util.concurrent.Callable aCond) throws Exception {
		final boolean[] ok = {false};
		// 600 checks, 100 ms apart, make up the minute.
		for (int i = 0; i < 600 && !ok[0]; i++) {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				// An exception from the condition comes back out of invokeAndWait and ends the
				// wait, rather than counting as false.
				try { ok[0] = Boolean.TRUE.equals(aCond.call()); } catch (Exception e) { throw new RuntimeException(e); }
			}});
			if (!ok[0]) Thread.sleep(100);
		}
		if (!ok[0]) throw new AssertionError("condition not met");
	}

	/** Presses a button later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void press(final javax.swing.AbstractButton aButton) {
		// invokeAndWait would not return until a modal dialog opened by the click had been closed.
		SwingUtilities.invokeLater(new Runnable() { public void run() { aButton.doClick(); } });
	}

	/** The showing modal dialog that holds a component of that class, waiting for it to appear. */
	public static java.awt.Component inDialog(final Class aClass) throws Exception {
		final java.awt.Component[] found = {null};
		waitFor(new java.util.concurrent.Callable() { public Object call() {
			java.awt.Window[] ws = java.awt.Window.getWindows();
			// The first showing dialog that holds such a component wins; dialogs that are still
			// hidden are passed over.
			for (int i = 0; i < ws.length && found[0] == null; i++)
				if (ws[i] instanceof java.awt.Dialog && ws[i].isShowing()) found[0] = find((java.awt.Container)ws[i], aClass);
			return Boolean.valueOf(found[0] != null);
		}});
		return found[0];
	}

	/** Answers the file dialog that is open with that file. */
	public static void answerFileDialog(final File aFile) throws Exception {
		final javax.swing.JFileChooser fc = (javax.swing.JFileChooser)inDialog(javax.swing.JFileChooser.class);
		// Queued rather than waited for, as in press. The file is set before approveSelection, so
		// the dialog's caller finds it selected once the dialog closes.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			fc.setSelectedFile(aFile);
			fc.approveSelection();
		}});
	}

	/** The first component of that class in the container, depth first. */
	public static java.awt.Component find(java.awt.Container aRoot, Class aClass) {
		return find(aRoot, aClass::isInstance);
	}

	/** The component of that name in the container, depth first. */
	public static java.awt.Component named(java.awt.Container aRoot, String aName) {
		// A component without a name never matches; a null aName throws.
		return find(aRoot, c -> aName.equals(c.getName()));
	}

	/** The first component in the container that meets the condition, depth first. */
	public static java.awt.Component find(java.awt.Container aRoot, java.util.function.Predicate<java.awt.Component> aCond) {
		// Each component is tested before its children, so a matching container is returned ahead
		// of any matching component inside it. Returns null when nothing matches.
		java.awt.Component[] cs = aRoot.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (aCond.test(cs[i])) return cs[i];
			if (cs[i] instanceof java.awt.Container) {
				java.awt.Component c = find((java.awt.Container)cs[i], aCond);
				if (c != null) return c;
			}
		}
		return null;
	}

	/** The showing window of that class, waiting for it to appear. */
	public static java.awt.Window window(final Class aClass) throws Exception {
		final java.awt.Window[] found = {null};
		waitFor(() -> {
			// If several showing windows are of the class, the last one in getWindows order is
			// returned.
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (aClass.isInstance(w) && w.isShowing()) found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks the button on the event thread and returns the window its action showed. */
	public static java.awt.Window opens(final javax.swing.AbstractButton aButton) throws Exception {
		// Windows that existed before the click, shown or not, are never returned.
		java.util.Set before = new java.util.HashSet(java.util.Arrays.asList(java.awt.Window.getWindows()));
		// The click runs to its end before this returns, so a window the action shows directly is
		// listed below. A window shown in a later event is missed, and null comes back.
		SwingUtilities.invokeAndWait(() -> aButton.doClick());
		java.awt.Window opened = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (!before.contains(w) && w.isShowing()) opened = w;
		return opened;
	}

	/** Waits until the job named aLabel has written aFile. */
	public static void awaitWritten(File aFile, String aLabel) throws Exception {
		// The file can appear before writing is done, so the job's thread, named "Job: " plus the
		// label, is joined as well. If no thread has that name, the wait ends when the file
		// appears.
		waitFor(() -> aFile.exists());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Job: " + aLabel)) t.join(60000);
	}

	/** Closes every modal dialog that is showing, such as an error message. */
	public static void closeDialogs() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			java.awt.Window[] ws = java.awt.Window.getWindows();
			// Disposes every showing dialog, including ones the test did not open.
			for (int i = 0; i < ws.length; i++)
				if (ws[i] instanceof java.awt.Dialog && ws[i].isShowing()) ws[i].dispose();
		}});
	}

	/** Selects the object's node in the main window's tree, as a user's click does. */
	public static void select(final Object aObject) throws Exception {
		// Queued additions must reach the tree before its nodes are searched.
		edt();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			javax.swing.JTree tree = UIGlobals.fUIMainFrame.fTree;
			java.util.Enumeration e = ((javax.swing.tree.DefaultMutableTreeNode)tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				javax.swing.tree.DefaultMutableTreeNode n = (javax.swing.tree.DefaultMutableTreeNode)e.nextElement();
				// Compared by identity. If the object sits under several nodes, the last one in
				// depth-first order stays selected.
				if (n.getUserObject() == aObject) tree.setSelectionPath(new javax.swing.tree.TreePath(n.getPath()));
			}
		}});
	}

	/**
	 * The newest object of the type, or null when there is none.
	 */
	public static Object last(int aType) throws Exception {
		List l = objects(aType);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Waits until the object manager holds aBefore + aCount objects of the type; returns those past aBefore. */
	public static List added(int aType, int aBefore, int aCount) throws Exception {
		// Waits up to a minute; objects() drains the event thread on each check.
		for (int i = 0; i < 600 && objects(aType).size() < aBefore + aCount; i++)
			Thread.sleep(100);
		List l = objects(aType);
		// The count must be exact, so a job that adds more than aCount objects also fails here.
		org.junit.Assert.assertEquals(aBefore + aCount, l.size());
		return l.subList(aBefore, l.size());
	}

	/**
	 * These are written on the job's thread before the latch counts down, so the test thread sees
	 * them once await returns.
	 */
	public Object fObject;
	public boolean fEnded, fAborted;
	private Thread fThread;
	private final java.util.concurrent.CountDownLatch fDone = new java.util.concurrent.CountDownLatch(1);

	Jobs await() throws Exception {
		// Allows 120 s for the job, then up to 10 s for its thread.
		if (!fDone.await(120, java.util.concurrent.TimeUnit.SECONDS))
			throw new AssertionError("job did not end");
		// every listener has had the end once the job's thread is over
		if (fThread != null) fThread.join(10000);
		// Runs what the listeners queued on the event thread, such as the object manager's
		// additions.
		edt();
		return this;
	}

	public void algBegin(CListenerParams p) {
		fThread = Thread.currentThread();
	}
	public void algIterated(CListenerParams p) {}
	public void stateChanged(CListenerParams p) {}
	/**
	 * Both end and abort release await; callers tell them apart by fEnded and fAborted.
	 */
	public void algEnd(CListenerParams p) {
		fObject = p.getObject();
		fEnded = true;
		fThread = Thread.currentThread();
		fDone.countDown();
	}
	public void algAborted(CListenerParams p) {
		fObject = p.getObject();
		fAborted = true;
		fThread = Thread.currentThread();
		fDone.countDown();
	}
}
