/*
 * A Swing window that lets the user pick a loaded dataset and a clustering job, then queues that
 * job on a background job list. The frame builds one ClassFinderPanel and centers itself on the
 * screen. That panel holds a dataset drop-down, a tabbed pane of parameter panels and a run panel
 * that is given the panel itself. Dataset-change events enable or disable the run panel. Starting
 * a run calls createJob, which picks a batch SOM job or a permuted-dataset loop that wraps one,
 * based on the selected tab's title. When a SOM algorithm ends, the number of classes it found is
 * posted back to the run panel on the event thread.
 */
package com.torranex.genecluster;

import com.torranex.util.RunLater;
import com.torranex.util.Startable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/************************************************************************/
/** User interface for the class finder algorithm. Contains a drop-down list
	which gives a choice of the dataset to process, and some UI for changing
	algorithm parameters.
*/

public class UIClassFinderFrame extends JFrame
{
	/**
	 * Tab titles. createJob compares the selected tab's title with these same String objects using
	 * ==, so tabs must be added with these constants rather than with equal strings built
	 * elsewhere.
	 */
	private static final String SOM="SOM";
	private static final String KMEANS="Kmeans";
	private static final String RANDOMIZE="Randomize";


	FileDialog SaveFileDialog;
	CSomAlg fSomAlg;		//! The som algorithm used for this class finder.
	/**
	 * Integer codes for the clustering algorithms. In the shown code, both getClusterAlg methods
	 * return kSomAlg and ignore their widgets.
	 */
	static int kSomAlg = 0;
	static int kKmeansAlg = 1;
	static int kRandomizeAlg = 2;
	static int kAutoclassAlg = 3;

	/**
	 * An empty grid-bag panel that holds only a back reference to the frame. Its tab is added only
	 * when CGlobals.DEBUG is set.
	 */
	static class KmeansPanel extends JPanel
	{
		public KmeansPanel(UIClassFinderFrame frame)
		{
			super();
			fFrame = frame;
			this.setLayout(new GridBagLayout());
		}

		private final UIClassFinderFrame fFrame;

	}

	static class RandomizePanel extends JPanel
	{
		JLabel lFilters, lNumPerms;
		JTextField tfNumPerms;
		JLabel lClusterAlg ;
		JComboBox cbClusterAlgs;


		public RandomizePanel(UIClassFinderFrame frame)
		{
			super();
			fFrame = frame;
			lFilters = CMJAUI.createLabel("Filter Scheme:",
				"Filtering scheme to use on the randomized data.");
			lNumPerms = CMJAUI.createLabel("Num Permutations:",
			"Number of permuted datasets to cluster.");
			tfNumPerms = CMJAUI.createInputText("400");
			lClusterAlg = CMJAUI.createLabel("Clustering Alg:",
				"Which clustering algorithm to use");

			this.setLayout(new GridBagLayout());
			// Labels go in column 0, rows 0 to 2. The permutation field alone sits in column 1
			// with weightx 1, so it takes any extra width.
			this.add(lFilters,new GBCWrapper(0,0,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(0,3,0,0),0,0));
			this.add(lNumPerms,new GBCWrapper(0,1,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(0,3,0,0),0,0));
			this.add(tfNumPerms,new GBCWrapper(1,1,1,1,1,0,GridBagConstraints.EAST,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));
			this.add(lClusterAlg,new GBCWrapper(0,2,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(0,3,0,0),0,0));

		}

		public int getClusterAlg()
		{
			return kSomAlg;
		}

		private final UIClassFinderFrame fFrame;



	}

	/************************************************************************/

	static class RandomDatasetsPanel extends JPanel
	{
		/**
		 * Builds widgets for many parameters but lays out only the permutation count (row 0) and
		 * the sampling method (row 6). GridBagLayout gives the empty rows no height, so the two
		 * rows appear next to each other.
		 */
		RandomDatasetsPanel(UIClassFinderFrame frame)
		{
			super();
			fFrame = frame;
			filterSchemeLabel = CMJAUI.createLabel("Filter Scheme:",
				"Filtering scheme to use on the randomized data.");
			lNumPerms = CMJAUI.createLabel("Num Permutations:",
			"Number of permuted datasets to cluster.");
			tfNumPerms = CMJAUI.createInputText("3");
			lClusterAlg = CMJAUI.createLabel("ClusterAlg:",
				"Clustering algorithm to use.");
			tfClusterAlg = CMJAUI.createInputText("SOM");
			lClusterRange = CMJAUI.createLabel("Cluster Range:",
				"Range of clusters to calculate statistic on.");
			tfClusterRange = CMJAUI.createInputText("2");
			lNumSeeds = CMJAUI.createLabel("Num Seeds:",
				"Number of seeds to run for.");
			tfNumSeeds = CMJAUI.createInputText("1");
			lConvergence = CMJAUI.createLabel("Convergence Criterion:",
				"Number of iterations for now");
			tfConvergence = CMJAUI.createInputText("5");
			lSeed = CMJAUI.createLabel("Seed:",
				"Seed of the random number generator.");
			tfSeed = CMJAUI.createInputText("42");
			lSampleMethod = CMJAUI.createLabel("Sampling Method:",
				"Method used to generate the random data.");
			// The choices come from CMatrix.kSampleFuncs. getSampleFunction casts the selected
			// item to IUnaryFunction, so every entry must implement it.
			cbSampleMethods = new JComboBox(CMatrix.kSampleFuncs);


			this.setLayout(new GridBagLayout());
			this.add(lNumPerms,new GBCWrapper(0,0,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(0,3,0,0),0,0));
			this.add(tfNumPerms,new GBCWrapper(1,0,1,1,1,0,GridBagConstraints.EAST,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));
			this.add(lSampleMethod,new GBCWrapper(0,6,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(0,3,0,0),0,0));
			this.add(cbSampleMethods,new GBCWrapper(1,6,1,1,1,0,GridBagConstraints.EAST,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));


		}

		/**
		 * Integer.parseInt throws NumberFormatException on empty or non-numeric text. The default
		 * "3" yields 3. Seeds, seed and iterations are parsed the same way, and their fields are
		 * not on screen, so they return 1, 42 and 5 unless their text is set in code.
		 */
		int getNumPerms()
		{
			return Integer.parseInt(tfNumPerms.getText());
		}

		int getClusterAlg()
		{
			return kSomAlg;
		}

		/**
		 * Returns the raw text unparsed; the default is "2".
		 */
		String getClusterRange()
		{
			return tfClusterRange.getText();
		}

		int getNumSeeds()
		{
			return Integer.parseInt(tfNumSeeds.getText());
		}

		int getSeed()
		{
			return Integer.parseInt(tfSeed.getText());
		}


		int getNumIterations()
		{
			return Integer.parseInt(tfConvergence.getText());
		}


		// returns the UnaryFunction
		public IUnaryFunction getSampleFunction()
		{
			// Returns null when the combo box has no selection, since a cast of null stays null.
			return (IUnaryFunction)cbSampleMethods.getSelectedItem();
		}




		private  final UIClassFinderFrame fFrame;
		JLabel filterSchemeLabel;
		JLabel lNumPerms;
		JTextField tfNumPerms;
		JLabel lClusterAlg;
		JTextField tfClusterAlg;
		JLabel lClusterRange;
		JTextField tfClusterRange;
		JLabel lNumSeeds;
		JTextField tfNumSeeds;
		JLabel lConvergence;
		JTextField tfConvergence;
		JLabel lSeed;
		JTextField tfSeed;
		JLabel lSampleMethod;
		JComboBox cbSampleMethods;

	}

	/************************************************************************/

	static class AutoclassPanel extends JPanel
	{
		public AutoclassPanel(UIClassFinderFrame frame)
		{
			super();
			fFrame = frame;
		}
		private final UIClassFinderFrame fFrame;
	}

	/************************************************************************/

	static class ClassFinderPanel extends JPanel implements IAlgListener, ChangeListener, Startable
	{
		/**********************************************************************/

		public ClassFinderPanel(UIClassFinderFrame frame)
		{
			super();

			fFrame = frame;

			// The tab pane is created here and filled after the layout below, so its tab indices
			// follow the order of the add calls.
			tpAlgs =new JTabbedPane();

			somPanel = CBatchSomAlg.createParamPanel();
			gapPanel = new KmeansPanel(fFrame);

			pRndDatasets = new RandomDatasetsPanel(fFrame);
			acPanel = new AutoclassPanel(fFrame);
			// The run panel gets this panel, which implements Startable, so a run request can
			// reach startProcess.
			runPanel =new UIRunPanel(this,null);

			lDataset = CMJAUI.createLabel("Dataset:",
				"Dataset to search for classes.");
			lDatasetInfo = CMJAUI.createLabel(CDataset.getDefaultInfo());

			// The etched border's two colors come from this panel's own background, one lighter
			// and one darker.
			Border eb =
				BorderFactory.createEtchedBorder(getBackground().brighter(),
				getBackground().darker());

			this.setBorder(new TitledBorder(eb,"Find Classes",
				TitledBorder.CENTER,TitledBorder.TOP,CMJAUI.displayFont,Color.black));


			this.setLayout(new GridBagLayout());

			cbDatasets = CGlobals.getObjectManager().createChoices(0);


			// LAYOUT COMPONENTS

			// 0,0
			this.add(lDataset,new GBCWrapper(0,0,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));
			// 1,0
			this.add(cbDatasets,new GBCWrapper(1,0,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.NONE,new Insets(5,3,0,0),0,0));
			// 0,1
			this.add(lDatasetInfo,new GBCWrapper(0,1,2,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));


			// 0,3
			this.add(tpAlgs,new GBCWrapper(0,3,2,1,1,1,GridBagConstraints.WEST,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));

			// 0,4
			this.add(runPanel,new GBCWrapper(0,4,2,1,1,0,GridBagConstraints.SOUTH,
				GridBagConstraints.BOTH,new Insets(5,3,0,0),0,0));

			// ALGORITHMS

			tpAlgs.add(somPanel,SOM);
			// Tab order is SOM at index 0 and RANDOMIZE at index 1. KMEANS is index 2 and exists
			// only in debug builds.
			tpAlgs.add(pRndDatasets,RANDOMIZE);
			if (CGlobals.DEBUG)
				tpAlgs.add(gapPanel, KMEANS);
			else
				tpAlgs.setEnabledAt(1,false);

			// The listener watches cbDatasets and sends dataset-change events to
			// stateChanged(ChangeEvent) below.
			CDatasetItemListener il = new CDatasetItemListener(cbDatasets);
			il.addListener(this);

			 // The run panel starts disabled and stays so until an event with change code 1
			 // reports a dataset.
			 runPanel.setGeneralLabel("Waiting for Job");
			 runPanel.setSpecificLabel("");
			 runPanel.doDisable();

		}

		/**
		 * Builds the job from the current widgets, links it to the run panel so that panel tracks
		 * it, then queues it on CThreads.
		 */
		public void startProcess()
		{
			IRunnableAlg theAlg = createJob();
			runPanel.setAlg(theAlg);
			CThreads.addJob(theAlg);
		}

		/**********************************************************************/

		/** Returns the current dataset chosen in the drop-down list.
		@return
			current dataset.
		*/
		CDataset getDataset()
		{
			// Yields null when the selection is missing or is not a CDataset, such as a
			// non-dataset entry in the list.
			Object o = cbDatasets.getSelectedItem();
			if (o instanceof CDataset)
				return (CDataset)o;
			else return (CDataset)null;
		}

		/**********************************************************************/

		public IRunnableAlg createJob()
		{
			IRunnableAlg theAlg=null;

			CDataset d1 = getDataset();
			Assert.asssert(d1!=null,"Dataset is null");
			int tab_index = tpAlgs.getSelectedIndex();
			// Identity comparison. It matches because the tab titles were set from these same
			// constants.
			if (tpAlgs.getTitleAt(tab_index)==SOM)
			{
				// The SOM parameters are read from the SOM tab when the run starts, and the
				// dataset is attached directly to the algorithm.
				CBatchSomAlg clusterAlg = new CBatchSomAlg(somPanel.createBatchParams());
				clusterAlg.setDataset(d1);
				theAlg = clusterAlg;
			}else if (tpAlgs.getTitleAt(tab_index)==KMEANS)
			{
				// No job is built for this tab, so theAlg stays null and null is returned.
				CMJAUtil.debugPrintln(this," K means not implemented");
			}
			else if (tpAlgs.getTitleAt(tab_index)==RANDOMIZE)
			{
				// With the default text "3", the loop algorithm runs over three permuted versions
				// of d1, made with the selected sampling function.
				int numPerms = pRndDatasets.getNumPerms();
				CDatasetLoopAlg dlAlg = new CDatasetLoopAlg(d1,numPerms,pRndDatasets.getSampleFunction());
				// The clustering parameters come from the SOM tab even though the Randomize tab is
				// selected. Unlike the SOM branch, no dataset is set on this inner algorithm; it
				// is only handed to the loop algorithm.
				CBatchSomAlg clusterAlg = new CBatchSomAlg(somPanel.createBatchParams());
				dlAlg.setAlg(clusterAlg);



				theAlg = dlAlg;
			}




			return theAlg;
		}
		/**********************************************************************/

		void disableRun()
		{
			runPanel.doDisable();
		}

		/**********************************************************************/

		void enableRun()
		{
			runPanel.doEnable();
		}

		/**********************************************************************/
		/** Dataset selection callbacks */
		/**********************************************************************/

		public void stateChanged(ChangeEvent e)
		{
			// Only dataset-change events are handled. Change code 0 disables running, code 1 shows
			// the new dataset's info and enables running, and any other code is ignored.
			if (e instanceof CDatasetItemListener.CDatasetChangedEvent)
			{
				CDatasetItemListener.CDatasetChangedEvent dce = (CDatasetItemListener.CDatasetChangedEvent)e;
				switch (dce.getChange())
				{
					case 0:
						disableRun();
						break;

					case 1:
						CDataset d1 = dce.getDataset();

						lDatasetInfo.setText(d1.getInfo());

						enableRun();
						break;
				}
			}

		}


		/************************************************************************/

		public 	void 	stateChanged(CListenerParams p){}

		/**
		 * Every message from the object manager falls to the default case and is ignored.
		 */
		public void objectManagerMessage(int whichMsg, Object o)
		{
			switch (whichMsg)
			{
				default:
					break;
			}
		}

		/************************************************************************/



		private final UIClassFinderFrame fFrame;

		JTabbedPane tpAlgs;
		CBatchSomAlg.UIParamPanel somPanel;
		KmeansPanel gapPanel;
		RandomDatasetsPanel pRndDatasets;
		AutoclassPanel acPanel;
		UIRunPanel runPanel;
		JComboBox cbDatasets;
		JLabel lDataset;
		JLabel lDatasetInfo;

		public void algBegin(CListenerParams p)
		{

		}

		public void algIterated(CListenerParams aParams)
		{
			Object p = aParams.getObject();
			if (p instanceof CBatchSomAlg)
			{
				CBatchSomAlg alg = (CBatchSomAlg)p;

			}

		}

		public void algAborted(CListenerParams aParams)
		{

		}

		/**
		 * Acts only when the ending object is a CSomAlg. For example, a result with 6 centroids
		 * sets the label to "6 Classes".
		 */
		public void algEnd(CListenerParams aParams)
		{

			Object p = aParams.getObject();
			if (p instanceof CSomAlg)
			{
				CSomAlg som = (CSomAlg)p;
				// Final so the anonymous RunLater can capture the count read now, while the
				// algorithm object is at hand.
				final int numClasses = som.getNumCentroids();
				Runnable r = new RunLater()
				{
					public void runIt()
					{
						runPanel.setSpecificLabel(""+numClasses+" Classes");
					}
				};

				// The label change is posted to the Swing event thread instead of being made
				// directly inside the callback.
				SwingUtilities.invokeLater(r);
			}

		}
	}

	/************************************************************************/

	ClassFinderPanel cfPanel = new ClassFinderPanel(this);


	/************************************************************************/

	public UIClassFinderFrame()
	{
		// The cfPanel field initializer runs right after super() returns, so the panel already
		// exists when it is added to the content pane below.
		super();
		CMJAUtil.debugPrintln("constructing UIClassFinderFrame");
		Container cp = this.getContentPane();

		cp.setLayout(new GridBagLayout());
		// The panel fills cell 0,0 with weight 1 in both directions and BOTH fill, so it grows and
		// shrinks with the window.
		cp.add(cfPanel,new GBCWrapper(0,0,1,2,1,1,GridBagConstraints.NORTH,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));


		// DO WINDOW STUFF

		setTitle("Class Finder");
		setResizable(true);
		// pack must run before getBounds is read below. Without it, width and height would be zero
		// and the frame's corner, not its middle, would sit at the screen center.
		pack();

		Dimension d =  Toolkit.getDefaultToolkit().getScreenSize();

		// center the frame on the screen
		Rectangle b = UIClassFinderFrame.this.getBounds();
		// Example: on a 1920 by 1080 screen, a 600 by 400 frame is placed at (960-300, 540-200) =
		// (660, 340).
		setLocation(d.width/2 - b.width/2 , d.height/2-b.height/2);
	}

	/************************************************************************/
}
