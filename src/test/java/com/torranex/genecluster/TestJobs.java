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
public class TestJobs implements IAlgListener {
	public static File data(String aName) {
		return new File("src/test/resources/data", aName).getAbsoluteFile();
	}

	/** Opens a file through File > Open's own action and waits until its job is over. */
	public static TestJobs open(String aName) throws Exception {
		TestJobs w = new TestJobs();
		UIGlobals.fUIMainFrame.getOpenAction().openFile(data(aName), w);
		return w.await();
	}

	/** Starts a job through CThreads, the object manager listening, and waits for it. */
	public static TestJobs run(IRunnableAlg aAlg) throws Exception {
		TestJobs w = new TestJobs();
		aAlg.addAlgListener(w);
		aAlg.addAlgListener(CGlobals.getObjectManager());
		CThreads.addJob(aAlg);
		return w.await();
	}

	/** Runs everything queued on the event thread so far. */
	public static void edt() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/** The objects of one kind in the object manager, oldest first. */
	public static List objects(int aType) throws Exception {
		edt();
		TreeModel m = CGlobals.getObjectManager().getTreeModel();
		Object node = m.getChild(m.getRoot(), aType);
		List l = new ArrayList();
		for (int i = 0; i < m.getChildCount(node); i++)
			l.add(((javax.swing.tree.DefaultMutableTreeNode) m.getChild(node, i)).getUserObject());
		return l;
	}

	public static Object last(int aType) throws Exception {
		List l = objects(aType);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	public Object fObject;
	public boolean fEnded, fAborted;
	private Thread fThread;
	private final java.util.concurrent.CountDownLatch fDone = new java.util.concurrent.CountDownLatch(1);

	TestJobs await() throws Exception {
		if (!fDone.await(120, java.util.concurrent.TimeUnit.SECONDS))
			throw new AssertionError("job did not end");
		// every listener has had the end once the job's thread is over
		if (fThread != null) fThread.join(10000);
		edt();
		return this;
	}

	public void algBegin(CListenerParams p) {
		fThread = Thread.currentThread();
	}
	public void algIterated(CListenerParams p) {}
	public void stateChanged(CListenerParams p) {}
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
