package com.torranex.genecluster;

import com.torranex.util.RunLater;

import java.awt.GraphicsEnvironment;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Runs each job in its own thread, and pauses, resumes or stops it cooperatively: the job's own
 * checkRunState calls are where it waits or ends.
 */
public final class CThreads {

	/**
	 * Run state of one job thread; also the monitor a paused job waits on.
	 */
	static class State {
		volatile boolean fSuspended = false;
		volatile boolean fStopped = false;
		/**
		 * Copy-on-write, so listeners can be walked while panels are added from the event thread.
		 */
		CopyOnWriteArrayList fListeners = new CopyOnWriteArrayList();
	}

	/**
	 * Thread -> State, for the job threads that are still running.
	 */
	private static final Map fStates = new ConcurrentHashMap();

	private CThreads() {
	}

	public static Thread addJob(IRunnableAlg aJob) {
		return addJob(aJob, false);
	}

	/**
	 * With aShowMonitor a UIThreadDialog follows the job's progress.
	 */
	public static Thread addJob(final IRunnableAlg aJob, boolean aShowMonitor) {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					aJob.run();
				} finally {
					// Removed in finally, so a job that ends or throws drops its state. Later
					// suspend, resume or stop calls on that thread then do nothing.
					fStates.remove(Thread.currentThread());
				}
			}
		}, "Job: " + aJob.getGeneralLabel());
		t.setPriority(aJob.getPriority());
		State s = new State();
		// The state exists before any run panel is attached to the thread.
		fStates.put(t, s);

		if (aShowMonitor && !GraphicsEnvironment.isHeadless()) {
			RunLater monitor = new RunLater() {
				protected void runIt() {
					new UIThreadDialog(aJob, t);
				}
			};
			// invokeAndWait may not be called on the event thread, so the dialog is built directly
			// there.
			if (SwingUtilities.isEventDispatchThread()) {
				monitor.run();
			} else {
				try {
					// Waits so the dialog exists before the thread starts.
					SwingUtilities.invokeAndWait(monitor);
				} catch (Exception ex) {
					// RunLater reports its own errors; only an interrupt gets here.
					CMJAUtil.ignoredException(ex);
				}
			}
		}

		aJob.setThread(t);
		t.start();
		// Only listeners attached before this point are told of the start; the job may already be
		// running.
		for (Iterator ii = s.fListeners.iterator(); ii.hasNext(); )
			((UIRunPanel)ii.next()).threadStarted();
		return t;
	}

	/**
	 * Called by jobs in their loops: waits while the job is paused, and throws once it is asked
	 * to stop. Does nothing in threads that are not job threads.
	 */
	public static void checkRunState() throws EThreadStopped {
		State s = (State)fStates.get(Thread.currentThread());
		if (s == null) return;
		// The unlocked read of the volatile flag keeps the common path cheap. The loop under the
		// lock checks it again.
		if (s.fSuspended) {
			synchronized (s) {
				// A stop also ends the wait, and the job then throws below.
				while (s.fSuspended && !s.fStopped) {
					try {
						s.wait();
					} catch (InterruptedException ex) {
						// An interrupt while paused counts as a stop.
						throw new EThreadStopped();
					}
				}
			}
		}
		if (s.fStopped) throw new EThreadStopped();
	}

	public static void addListener(UIRunPanel aPanel, Thread aThread) {
		State s = getState(aThread);
		if (s != null) s.fListeners.addIfAbsent(aPanel);
	}

	public static void suspend(Thread aThread) {
		State s = getState(aThread);
		if (s == null) return;
		// No lock is needed to pause. The job pauses at its next checkRunState, not at once.
		s.fSuspended = true;
		for (Iterator ii = s.fListeners.iterator(); ii.hasNext(); )
			((UIRunPanel)ii.next()).threadSuspended();
	}

	public static void resume(Thread aThread) {
		State s = getState(aThread);
		if (s == null) return;
		synchronized (s) {
			// The flag is cleared under the monitor before notifyAll, so a job between its check
			// and its wait cannot miss the wakeup.
			s.fSuspended = false;
			s.notifyAll();
		}
		for (Iterator ii = s.fListeners.iterator(); ii.hasNext(); )
			((UIRunPanel)ii.next()).threadResumed();
	}

	public static void stop(Thread aThread) {
		State s = getState(aThread);
		if (s == null) return;
		synchronized (s) {
			s.fStopped = true;
			s.notifyAll();
		}
		for (Iterator ii = s.fListeners.iterator(); ii.hasNext(); )
			((UIRunPanel)ii.next()).threadStopped();
	}

	/**
	 * Asks every running job to stop; called at exit.
	 */
	public static void stopThreads() {
		// The map's iterator tolerates jobs ending and removing themselves during the loop.
		for (Iterator ii = fStates.keySet().iterator(); ii.hasNext(); )
			stop((Thread)ii.next());
	}

	private static State getState(Thread aThread) {
		return aThread == null ? null : (State)fStates.get(aThread);
	}
}
