package com.torranex.genecluster;

import com.torranex.util.RunLater;

import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class UIThreadFrame
    extends JFrame
{
    GridLayout fLayout = new GridLayout(1, 1);
    int fNumThreads = 0;

    public UIThreadFrame() {
	super("Threads");

	setSize(480, 200);
	setLocation(100, 100);

	getContentPane().setLayout(new GridBagLayout());
    }

    public boolean runAction() {
	return true;
    }
    
    /**
     * Create Thread monitor.
     */
    public static UIRunPanel createUIRunPanel() {
	UIRunPanel rp = new UIRunPanel();
	return rp;
    }
    
    /**
     * Adds a UIRunPanel to the frame on the event dispatch thread.
     * @param aRp     UIRunPanel to add.
     */
    public void addUIRunPanel(UIRunPanel aRp) {
	final UIRunPanel rp = aRp;

	// The counter is raised on the caller's thread, while the layout update runs later on the
	// event dispatch thread, so it may read a count that already includes later additions.
	fNumThreads++;

	SwingUtilities.invokeLater(new RunLater() { public void runIt() {
	    // fLayout is never installed on the content pane, which uses GridBagLayout, so changing
	    // its row count does not affect placement.
	    fLayout.setRows(fNumThreads);
	    getContentPane().add(rp);
      }});

    }


    /**
     * Currently ignores the given job.
     * @param aJob   Job instance.
     */
    public void addJob(Object aJob) {
    }
}
