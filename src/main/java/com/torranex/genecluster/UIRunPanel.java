/*
 * Shows the progress of a long-running algorithm in a Swing panel and gives the user Run,
 * Pause/Resume and Cancel controls for it. The panel registers itself with the algorithm through
 * setAlg and with its thread through setThread (via CThreads), and then reacts to their callbacks.
 * Callbacks update labels, the progress bar and the button texts by posting work with
 * SwingUtilities.invokeLater. The pause button is driven by fState (0 idle, 1 running, 2
 * suspended), and the Run button's enabled state is held back while a job is processing. The
 * constructor calls initState before initUI.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.util.ObjectDependentDisEnabler;
import com.torranex.util.RunLater;
import com.torranex.util.Startable;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Each algorithm and thread callback below either changes fields directly or posts its Swing
 * changes through invokeLater, so the widgets are touched from the event queue.
 */
class UIRunPanel extends JPanel implements IAlgListener {

	/**
	 * The preferred and the minimum size both keep the height from the superclass's preferred size
	 * and force the width to 100; dividing the height by one leaves it as computed.
	 */
	static class MyProgressBar extends JProgressBar {
	 	public MyProgressBar() {
		 	super();
	 	}
	 	/**
	 	 * fixed preferred width of 100
		 */
	    public Dimension getPreferredSize() {
		    	Dimension d = super.getPreferredSize();
		    	d.height/=1;
		    	d.width=100;
		    	return d;
			}
		/**
		 * Built from the preferred size, so the minimum size equals the preferred size of 100 by
		 * that height.
		 */
		public Dimension getMinimumSize() {
	    	Dimension d = super.getPreferredSize();
	    	d.height/=1;
	    	d.width=100;
	    	return d;
	 	}
	};
	
	//current task and specific task
	JLabel generalTaskLabel = CMJAUI.createLabel("Running:");
	/**
	 * Stays empty until setAlg or stateChanged supplies the algorithm's text.
	 */
	JLabel specificTaskLabel = CMJAUI.createLabel("");
	
	//button that starts process
	JButton start_button = CMJAUI.createButton("Run","Adds the current job to the job queue.");
	
	// if in threaded mode, allow users to pause, cancel
	JButton bRun = CMJAUI.createButton("No Job");
	/**
	 * bRun's text moves through "No Job", "Pause" and "Resume" as the callbacks arrive; initUI
	 * disables both buttons until algBegin.
	 */
	JButton bCancel = CMJAUI.createButton("Cancel");

	//progress bar
	JProgressBar pBar = new JProgressBar();
	
	/**
	 * The Run button calls startProcess on this object; when it is null, initUI adds neither the
	 * Run button nor its separator.
	 */
	private Startable startable;
	/**
	 * processing is true from algBegin until the end or abort handler runs; meanwhile doEnable and
	 * doDisable only record the wish in after_processing_enabled, which is applied when processing
	 * ends.
	 */
	private boolean processing=false, after_processing_enabled=false;

		
	//state: 0 = not active, 1 = running, 2 = suspended
	int fState = 0;
	
	transient Thread fThread;

	//the alg
	IRunnableAlg fAlg;
		
	//progress
	transient int fIteration = 0;
		
	transient int fThreadPriority = 1;
	
	///////////////
	//constructor//
	///////////////
	public UIRunPanel() {
		// Every constructor ends in the three-argument one, which sets state before building the
		// layout.
		this(null,null,null);
	}
	
	public UIRunPanel(Startable startable, int[] object_types) {
		this(startable,null,null);
		if (object_types!=null) {
			// Run-button enablement follows the enabler's callbacks: disabled when some listed
			// object type is empty, enabled when all have objects.
			new ObjectDependentDisEnabler(object_types){
						protected void doSomeEmpty() {UIRunPanel.this.doDisable();}
						protected void doAllHaveSomeObjects() {UIRunPanel.this.doEnable();}
			};
			// The Run button starts disabled until the enabler reports that every type has
			// objects.
			doDisable();
		}
	}

	public UIRunPanel(IRunnableAlg aAlg, Thread aThread) {
		this(null,aAlg,aThread);
	}
	
	public UIRunPanel(Startable startable,IRunnableAlg aAlg, Thread aThread) {
		this.startable=startable;
		initState(aAlg, aThread);
		initUI();
	}
	
	/**
	 * During a run the button stays disabled as algBegin left it; for example, doEnable called
	 * mid-run sets only after_processing_enabled, and algEnd later enables the button.
	 */
	public synchronized void doDisable() {
		if (processing==false) start_button.setEnabled(false);
		after_processing_enabled=false;
	}
	public synchronized void doEnable() {
		if (processing==false) start_button.setEnabled(true);
		after_processing_enabled=true;
	}
	
	private void enablePauseCancel(boolean enabled) {
		bRun.setEnabled(enabled);
		bCancel.setEnabled(enabled);
	}
	
	/**
	 * Can be called from any thread because the text is set later on the event queue.
	 */
	public void setGeneralLabel(final String aStr) {
		SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				generalTaskLabel.setText(aStr);
			}
		});
	}
	
	public void setSpecificLabel(final String aStr) {
		SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				specificTaskLabel.setText(aStr);
			}
		});
	}
	
	/**
	 * Registering the panel as listener makes the algorithm's algBegin, algIterated and algEnd
	 * reach it; the labels are seeded from the algorithm's current text.
	 */
	public void setAlg(IRunnableAlg aAlg) {
		//check this is possible
		fAlg = aAlg;
		Assert.asssert(fAlg!=null,"Algorithm is null");
		
		//add listener
		fAlg.addAlgListener(this);

		//set labels
		setGeneralLabel(fAlg.getGeneralLabel());
		setSpecificLabel(fAlg.getSpecificLabel());
	}
	
	/**
	 * Registration with CThreads lets the thread callbacks such as threadSuspended reach this
	 * panel; a null thread only logs a warning.
	 */
	public void setThread(Thread aThread) {
		fThread = aThread;
		if(fThread!=null) {
			CThreads.addListener(this, aThread);
		} else {
			CMJAUtil.debugPrintln(this,"Warning: setting thread to be null");
		}
	}
	
	/**
	 * Deregisters only when given the same instance that is held; any other algorithm is logged
	 * and the current one stays.
	 */
	public void clearAlg(IRunnableAlg aAlg) {
		if(fAlg == aAlg) {
			fAlg.removeAlgListener(this);
			fAlg = null;
		} else {
			CMJAUtil.debugPrintln(this,"Warning: cannot clear algorithm it is not same as local one" + aAlg);
		}
	}
	
	///////////
	//methods//
	///////////
	public void setPriority(int p) {
		// The value is kept and applied to the thread if one is set; without a thread it is only
		// logged.
		fThreadPriority = p;

		//edit the thread
		if(fThread!=null) {
			fThread.setPriority(p);
		} else {
			CMJAUtil.debugPrintln(this,"tried to set priority of thread, but thread is null");		
		}
	}
	
	// panel that keeps its preferred size
	static class MultiPanel extends JPanel {
		/**
		 * getPreferredSize returns whatever calcPreferredSize last captured, and null before the
		 * first call.
		 */
		Dimension fPreferredSize;
		String fLongestLabel;
		
		public MultiPanel() {
			super();
		}
		
		public void calcPreferredSize() {
			fPreferredSize = super.getPreferredSize();
		}
		
		public Dimension getPreferredSize() {
			return fPreferredSize;
		}
	};
	
	//button that keeps the preferred size of its longest label
	static class MultiButton extends JButton {
		Dimension fPreferredSize;
		String fLongestLabel;
		
		/**
		 * The size is captured while the longest label is shown, so later shorter labels keep that
		 * width; recalcPreferredSize re-measures with the current text.
		 */
		public MultiButton(String aLongestLabel) {
			super(aLongestLabel);
			fLongestLabel = aLongestLabel;
			fPreferredSize = super.getPreferredSize();
		}
		
		public void recalcPreferredSize() {
			fPreferredSize = super.getPreferredSize();
		}
		
		public Dimension getPreferredSize() {
			return fPreferredSize;
		}

	};

	//init UI
	void initUI() {
		//borders
		BorderFactory.createEtchedBorder(	this.getBackground().brighter(), this.getBackground().darker());
		new EmptyBorder(5,5,5,5);
		
		//listener for buttons
		ActionListener ba = new AbstractActionListener() {
			protected void doAction(ActionEvent event) throws Exception {			
				Object object = event.getSource();
				// start_button is registered with this listener only when startable is non-null,
				// so startProcess is reached only then.
				if (object==start_button) {
					startable.startProcess();
				} else if(object == bRun) {
					runAction(event);
				} else if(object == bCancel) {
					cancelAction(event);
				} else {
					CMJAUtil.debugPrintln(getClass() + ":: Error- unknown event from: " + object);
				}
			}
		};
		
		//listen to buttons
		bRun.addActionListener(ba);
		bCancel.addActionListener(ba);

		JPanel pButtons = new JPanel();
		JPanel pLabels = new JPanel();
		
		//get fonts
		JButton b = new JButton();
		// A plain JButton supplies the look-and-feel's default button font, which is copied onto
		// the job buttons.
		Font b_font = b.getFont();
		bRun.setFont(b_font);
		bCancel.setFont(b_font);

		//layout
		int row = 0;
		//add progress bar
		pBar.setMinimum(0);
		// Progress is in thousandths: algIterated scales getPercentComplete by this maximum, so
		// 0.25 gives 250 of 1000.
		pBar.setMaximum(1000);
		pBar.setStringPainted(true);
	
		//now Add them to the panel
		this.setLayout(new GridBagLayout());

		// With a startable, rows 0 and 1 hold the Run button and separator, and labels, bar and
		// buttons take rows 2 to 4; without one they take rows 0 to 2.
		if (this.startable!=null) {
			start_button.addActionListener(ba);
			start_button.setFont(b_font);
			JSeparator hSep = new JSeparator(SwingConstants.HORIZONTAL);
			hSep.setPreferredSize(new Dimension(hSep.getPreferredSize().width,6));
			this.add(start_button, new GBCWrapper(0,row++,2,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,50,5,50),0,0));
			this.add(hSep, new GBCWrapper(0,row++,2,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,3,0,3),0,0));
		}
		this.add(pLabels, new GBCWrapper(0,row++,1,1,1.0,0.0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(0,10,0,10),0,0));
		this.add(pBar, new GBCWrapper(0,row++,1,1,0.0,0.0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(5,10,0,10),0,0));
		this.add(pButtons, new GBCWrapper(0,row++,1,1,0.0,0.0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,0),0,0));
		
		
		//add buttons and labels to panels
		specificTaskLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		generalTaskLabel.setHorizontalAlignment(SwingConstants.LEFT);
		generalTaskLabel.setFont(CMJAUI.boldLabelFont);

		pLabels.setLayout(new GridBagLayout());		
		pLabels.add(generalTaskLabel, new GBCWrapper(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));					
		pLabels.add(specificTaskLabel, new GBCWrapper(1,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		// Adds 100 pixels to the label row's width to leave room for a longer specific label.
		Dimension d1 = pLabels.getPreferredSize(); d1.width+=100; pLabels.setPreferredSize(d1);

		pButtons.setLayout(new GridBagLayout());
		pButtons.add(bRun, new GBCWrapper(0,0,1,1,0.0,0.0,GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(0,3,0,0),0,0));
		pButtons.add(bCancel, new GBCWrapper(1,0,1,1,0.0,0.0,GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(0,3,0,0),0,0));
		Dimension d2 = pButtons.getPreferredSize(); d2.width+=15; pButtons.setPreferredSize(d2);
		
		//make sure everything is off initially
		enablePauseCancel(false);
	}

	/**
	 * Null arguments are skipped, so no listener is registered and no warning is logged.
	 */
	void initState(IRunnableAlg aAlg, Thread aThread) {
		if(aAlg!=null)setAlg(aAlg);
		if(aThread!=null)setThread(aThread);
	}
	
	//cancel button has been pressed
	private void cancelAction(ActionEvent event) {
		// Only the thread is stopped here; the widgets are reset when the algorithm reports
		// algAborted or algEnd.
		CThreads.stop(fThread);
		
		//change state	
		fState = 0;
	}
	
	//run button has been pressed
	private void runAction(ActionEvent event) {
System.out.println("in runAction");
		//print it
		CMJAUtil.debugPrintln("UIRunPanel::runAction\tState: " + fState + 
			" running in thread: " + Thread.currentThread().toString());

		//check algorithm exists
		Assert.asssert(fAlg!=null,"No Algorithm or data");
		
		// From 0 the press only marks the state running; from 1 it suspends, from 2 it resumes.
		// The button text is changed by the thread and algorithm callbacks, not here.
		if(fState == 0) {
			//it is not active, mark as running
			fState = 1;
		} else if(fState == 1) {
			//is running, suspend it
			CMJAUtil.debugPrintln("\tUIRunPanel::runAction\tsuspend clicked, suspending: " + fAlg.toString());
			CThreads.suspend(fThread);
			fState = 2;
		} else if(fState == 2) {
			CMJAUtil.debugPrintln("\tUIRunPanel::runAction, resume clicked, thread: \t" + 
				Thread.currentThread().toString());
			CMJAUtil.debugPrintln("\tUIRunPanel::runAction, resume clicked, thread group: \t" + 
				Thread.currentThread().getThreadGroup().toString());
				
			CThreads.resume(fThread);
			fState = 1;
		}	
	}
	
	//////////////////////
	//listener callbacks//
	//////////////////////
	public void threadSuspended() {
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {		
				bRun.setText("Resume");				
			}
		});
	}
	
	public void threadStopped() {
		//do nothing
	}
	
	public void threadInterrupted() {
		//do nothing
	}
	
	/**
	 * fState is set to 1 inside the posted task, so it changes only when the event queue runs it.
	 */
	public void threadStarted() {
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				fState = 1;
				bRun.setText("Pause");
			}			
		});
	}
	
	public void threadResumed() {
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				bRun.setText("Pause");
			}					
		});
	}
	
	/**
	 * processing and the Run button change at once on the calling thread; the rest is posted.
	 * setString(null) brings back the percentage text after "Done" or "Cancelled".
	 */
	public void algBegin(CListenerParams p) {
			//reset
			fIteration = 0;
			processing=true;
			start_button.setEnabled(false);

			//update UI
			javax.swing.SwingUtilities.invokeLater(new RunLater() {
				public void runIt() {
					pBar.setValue(0);
					pBar.setString(null);
					bRun.setText("Pause");
					enablePauseCancel(true);
				}
			});
	}

	public void algIterated(CListenerParams p) {
		//set the progress bar
		Object theAlg = p.getObject();
		if (theAlg instanceof IRunnableAlg) {
			IRunnableAlg ra = (IRunnableAlg)theAlg;
			// The completion fraction is scaled to the bar's 0–1000 range; the posted task reads
			// fIteration when it runs, so it shows the latest value then.
			fIteration = (int) (ra.getPercentComplete() * pBar.getMaximum());
		} else {
			// For any other source object, each iteration advances the bar by one thousandth.
			fIteration++;
		}
		
		//update UI
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				pBar.setValue(fIteration);
			}
		});
	}
	
	/**
	 * The labels come from the algorithm carried in p, which need not be the fAlg held by the
	 * panel.
	 */
	public void stateChanged(CListenerParams p) {
		Object theAlg = p.getObject();
		CMJAUtil.debugPrintln("UIRunPanel::stateChanged");
		if (theAlg instanceof IRunnableAlg) {
			IRunnableAlg ra = (IRunnableAlg)theAlg;

			//update labels
			setSpecificLabel(ra.getSpecificLabel());
			setGeneralLabel(ra.getGeneralLabel());
		}
	}

	public void algAborted(CListenerParams aParams) {
		CMJAUtil.debugPrintln("UIRunPanel::algAborted");

		fState = 0;
		// Calls remove on the iterator carried in the params, dropping its current element.
		Iterator ii = aParams.getIterator();
		ii.remove();

		// When the panel sits in a Dialog, that window is hidden and disposed at once on the
		// calling thread.
		Window w= SwingUtilities.getWindowAncestor(this);
		if (w instanceof Dialog) {
			Dialog d=(Dialog) w;
			d.setVisible(false);
			d.dispose();
		}
		
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				pBar.setValue(pBar.getMaximum());
				bRun.setText("No Job");
				pBar.setString("Cancelled");
				enablePauseCancel(false);
				processing =false;
				// processing is already false here, so doEnable or doDisable now changes the Run
				// button itself.
				if (after_processing_enabled==true)	doEnable();
				else doDisable();
			}
		});									
	}
	
	public void algEnd(CListenerParams p) {
		CMJAUtil.debugPrintln("UIRunPanel::algEnd");
		// Same reset as algAborted, except the bar shows "Done" and no dialog is closed.
		fState = 0;
		Iterator ii = p.getIterator();
		ii.remove();

		// The two posted tasks run in posting order, so the bar fills before the texts and buttons
		// are reset.
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				pBar.setValue(pBar.getMaximum());
				}
		});									

		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				bRun.setText("No Job");
				pBar.setString("Done");
				enablePauseCancel(false);
				processing =false;
				if (after_processing_enabled==true)	doEnable();
				else doDisable();
				}
		});									



	}
	
	public void algSuspended(CListenerParams p) {
		CMJAUtil.debugPrintln("UIRunPanel::algSuspended");
		// A suspend event sets the suspended state, so the next press of bRun takes the
		// fState == 2 branch and resumes the thread. The panel stays registered for the rest of
		// the run.
		fState = 2;

		// Sets the button text on the event queue to match the suspended state.
		javax.swing.SwingUtilities.invokeLater(new RunLater() {
			public void runIt() {
				bRun.setText("Resume");
				}
		});									
	}
	
	/**
	 * When the algorithm reports a thread, the panel adopts it and registers with CThreads through
	 * setThread.
	 */
	public void threadSet(CListenerParams p) {
		Object theAlg = p.getObject();
		if (theAlg instanceof IRunnableAlg) {
			IRunnableAlg ra = (IRunnableAlg)theAlg;
				//get thread
			setThread(ra.getThread());
		}
	}
}
