/*
 * Runs a wrapped loopable class-assignment algorithm once per permutation, each time on a fresh
 * random relabeling from fCa.getRandomAssignments(), and records the statistic each run reports.
 * It listens to the wrapped algorithm so that progress inside one run is blended into its own
 * percentage. When the loop ends, the statistics are kept as an array and as a histogram, and the
 * histogram provides the summary panel. setAlg must be called before running.
 */
package com.torranex.genecluster;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
*
* CClassAssignmentsLoopAlg executes an ILoopableClassAssignmentsAlg algorithm numPerm times
* on different random permutations of the class assignments.
*
*
*/
public class CClassAssignmentsLoopAlg extends CRunnableAlgImp
                          implements IAlgListener, ISummaryPanel, Serializable
  {
  static Category fCat=Category.getInstance(CClassAssignmentsLoopAlg.class);
  ILoopableClassAssignmentsAlg fAlg;
  ILoopableClassAssignmentsAlg fCurAlg;
  boolean fAddPredictors=true;
  CClassAssignments fCa;
  int fNumPerms;
  /**
   * One statistic per permutation, in run order; null until doRun completes.
   */
  float[] fStats;
  /**
   * Built from fStats at the end of doRun, so createSummaryPanel needs a completed run.
   */
  CHistogram fHist;

  /**
   * The name "Permute__" plus the source name is passed through the object manager to get a unique
   * name.
   */
  CClassAssignmentsLoopAlg(CClassAssignments aCa, int aNumPerms)
    {
    fNumPerms=aNumPerms;
    setClassAssignments(aCa);
    String name = "Permute__" + aCa.getName();
    name=CGlobals.getObjectManager().getUniqueName(name);
    setName(name);
    setGeneralLabel("Permuting Labels");
    setSpecificLabel("0");
    }

  public JPanel createSummaryPanel()
    {
    return getHist().createSummaryPanel();
    }

  public void setAlg(ILoopableClassAssignmentsAlg a)
    {
    fAlg=a;
    fAlg.addAlgListener(this);
    }
  public ILoopableClassAssignmentsAlg getAlg()
    {
    return fAlg;
    }
  public ILoopableClassAssignmentsAlg getCurAlg()
    {
    return fCurAlg;
    }
  
  public void setClassAssignments(CClassAssignments ca)
    {
    fCa=ca;
    }

  void checkStorage() //nop for this class, which does not depend on numdata
    {
    }

  public float[] getStats()
    {
    return fStats;
    }
  public CHistogram getHist()
    {
    return fHist;
    }

  public void doRun() throws Exception
    {
    // The wrapped algorithm is driven on this thread through before, doRun and after, and it reads
    // the random assignments set just before.
    Assert.asssert(fAlg!=null);
    fAlg.addAlgListener(this);

    fCurIteration=0;
    fMaxIterations=fNumPerms;
    float[] permStats=new float[fNumPerms];
    // The label is updated every fifth of the run: with 100 permutations, at 20, 40 and so on.
    // With fewer than 5 permutations the interval is 0 and every iteration updates it.
    int displayInterval=fNumPerms / 5;
    for (int i=0; i < fNumPerms; i++)
      {
      CClassAssignments rndCa=fCa.getRandomAssignments();
      fAlg.setClassAssignments(rndCa);
      fAlg.before();
      fAlg.doRun();
      fAlg.after();
      permStats[i]=fAlg.getStat();

      fCurIteration++;
      if (displayInterval == 0 || fCurIteration % displayInterval == 0)
        setSpecificLabel(Long.toString(fCurIteration));
      notifyListeners(1);
      // The run state is checked between permutations, so a stop request takes effect only after
      // the current inner run finishes.
      CThreads.checkRunState();
      Thread.yield();
      }
      setSpecificLabel(Long.toString(fMaxIterations));
      fStats=permStats;
      fHist=new CHistogram(permStats);
      fCat.debug("Stats: " + CVector.toString(permStats));
      fCat.debug("Mean: " + CVector.getMean(permStats) + " Variance: "
          + CVector.getVar(permStats));
      }

  public void stateChanged(CListenerParams aAlg)
    {
    }
  public void algBegin(CListenerParams aAlg)
    {
    }
  /**
   * Blends completed permutations with the inner run's progress: after 3 of 10 permutations, with
   * the inner algorithm half done, this gives (3+0.5)/10 = 0.35.
   */
  public void algIterated(CListenerParams aParams)
    {
    Object theAlg=aParams.getObject();
    if (theAlg instanceof IRunnableAlg)
      {
      IRunnableAlg pAlg=(IRunnableAlg)theAlg;
      double p=pAlg.getPercentComplete();
      fFinePercent=(fCurIteration+p)/fMaxIterations;
      }
    notifyListeners(1);
    }
  public void algAborted(CListenerParams aParams)
    {
    }
  public void algEnd(CListenerParams aParams)
    {
    }

  public void setAddPredictors(boolean b)
    {
    fAddPredictors=b;
    }

  /**
   * A two-column grid with captions on the left and values on the right, one row each for name,
   * stats list, mean and variance; it reads getStats, so it needs a completed run.
   */
  static class SummaryPanel extends JPanel
    {
    JLabel lName, lStats, lMean, lVar;
    JLabel lNameStr, lStatsStr, lMeanStr, lVarStr;

    public SummaryPanel(CClassAssignmentsLoopAlg aAlg)
      {
      lName=CMJAUI.createLabel("Name");
      lStats=CMJAUI.createLabel("Stats");
      lMean=CMJAUI.createLabel("Stat Mean");
      lVar=CMJAUI.createLabel("Stat Var");
      lNameStr=CMJAUI.createLabel(aAlg.getName());
      lStatsStr=CMJAUI.createLabel(CVector.toString(aAlg.getStats()));
      lMeanStr=CMJAUI.createLabel(Float.toString(CVector.getMean(aAlg.getStats())));
      lVarStr= CMJAUI.createLabel(Float.toString(CVector.getVar(aAlg.getStats())));
      setLayout(new GridBagLayout());
      int r=0;
      add(lName, new GBCWrapper(0, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      add(lNameStr, new GBCWrapper(1, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      r++;
      add(lStats, new GBCWrapper(0, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      add(lStatsStr, new GBCWrapper(1, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      r++;
      add(lMean, new GBCWrapper(0, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      add(lMeanStr, new GBCWrapper(1, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      r++;
      add(lVar, new GBCWrapper(0, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      add(lVarStr, new GBCWrapper(1, r, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
      }
    }
  }
