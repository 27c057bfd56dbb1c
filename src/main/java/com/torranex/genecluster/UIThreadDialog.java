package com.torranex.genecluster;

import javax.swing.JDialog;

/**
 * Class creates a monitor under its own thread.
 */
class UIThreadDialog extends JDialog
    implements IAlgListener
{
    IRunnableAlg fAlg;

    /**
     * Thread of algorithm at time of UIRunPanel creation.
     */
    transient Thread fThread;

    /**
     * Thread priority to use during monitoring.
     */
    int fPriority = Thread.MIN_PRIORITY;

    public UIThreadDialog(IRunnableAlg aAlg) {
	this(aAlg, Thread.currentThread());
    }

    public UIThreadDialog(IRunnableAlg aAlg, Thread aThread) {
	this(aAlg, aThread, null);
    }

    public UIThreadDialog(IRunnableAlg aAlg, Thread aThread, String aTitle) {
	// A null title falls back to the algorithm's general label.
	if (aTitle == null) {
	    aTitle = aAlg.getGeneralLabel();
	}

	setTitle(aTitle);
	setLocation(100, 100);
	// The dialog stays hidden until algBegin shows it.
	setVisible(false);

	// Register for monitoring on algorithm.
	fAlg = aAlg;
	fAlg.addAlgListener(this);

	setThread(aThread);
    }


    /**
     * Each call adds one more run panel to the content pane; earlier panels are not removed.
     */
    public void setThread(Thread aThread) {
	fThread = aThread;

	UIRunPanel rp = new UIRunPanel(fAlg, fThread);
	rp.setPriority(fPriority);
	getContentPane().add(rp);

	pack();
    }


    /**
     * IAlgListener implementation.
     */
    public void algBegin(CListenerParams o) {
	pack();
	setVisible(true);
    }
    public void algIterated(CListenerParams o) { }

    public void algAborted(CListenerParams aParams) { }

    public void algEnd(CListenerParams o) {
	setVisible(false);

	// Alg is done.
	// Clean up of monitor objects.
	fAlg.removeAlgListener(this);
	dispose();
    }

    public void stateChanged(CListenerParams o) { }
}
