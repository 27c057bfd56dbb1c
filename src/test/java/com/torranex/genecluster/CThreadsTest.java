package com.torranex.genecluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Pause and Cancel of a running job through its progress window (UIThreadDialog's UIRunPanel),
 * which CThreads carries out at the job's checkRunState calls.
 */
public class CThreadsTest {

	/**
	 * Pause holds the job at checkRunState; after a reported suspension Run resumes it; Cancel, even
	 * while paused, ends it in algAborted.
	 */
	@Test public void pauseThenCancelAbortsTheJob() throws Exception {
		final AtomicInteger steps = new AtomicInteger();
		final CRunnableAlgImp job = new CRunnableAlgImp("Looping", "until cancelled", null) {
			public void doRun() throws Exception {
				while (true) {
					CThreads.checkRunState();
					steps.incrementAndGet();
					Thread.sleep(2);
				}
			}
		};
		Jobs w = new Jobs();
		job.addAlgListener(w);
		CThreads.addJob(job, true);

		final UIThreadDialog[] d = {null};
		Jobs.waitFor(new Callable() { public Object call() {
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++)
				if (ws[i] instanceof UIThreadDialog && ((UIThreadDialog)ws[i]).fAlg == job && ws[i].isShowing())
					d[0] = (UIThreadDialog)ws[i];
			return Boolean.valueOf(d[0] != null);
		}});
		final UIRunPanel rp = (UIRunPanel)Jobs.find(d[0].getContentPane(), UIRunPanel.class);
		Jobs.waitFor(new Callable() { public Object call() {
			return Boolean.valueOf(rp.bCancel.isEnabled() && "Pause".equals(rp.bRun.getText()));
		}});

		Jobs.press(rp.bRun);
		Jobs.waitFor(new Callable() { public Object call() { return Boolean.valueOf("Resume".equals(rp.bRun.getText())); }});
		Thread.sleep(100);
		int paused = steps.get();
		Thread.sleep(300);
		assertEquals(paused, steps.get());

		// the job's own report of its suspension leaves Run resuming it
		rp.algSuspended(new CListenerParams(job, new java.util.ArrayList(java.util.Arrays.asList(rp)).iterator()));
		Jobs.press(rp.bRun);
		Jobs.waitFor(new Callable() { public Object call() { return Boolean.valueOf(steps.get() > paused); }});
		Jobs.waitFor(new Callable() { public Object call() { return Boolean.valueOf("Pause".equals(rp.bRun.getText())); }});
		Jobs.press(rp.bRun);
		Jobs.waitFor(new Callable() { public Object call() { return Boolean.valueOf("Resume".equals(rp.bRun.getText())); }});

		Jobs.press(rp.bCancel);
		w.await();
		assertTrue(w.fAborted);
		assertFalse(w.fEnded);
		assertFalse(d[0].isShowing());
	}
}
