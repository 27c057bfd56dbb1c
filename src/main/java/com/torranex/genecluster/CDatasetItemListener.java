/*
 * Watches a dataset combo box and an optional class-assignment combo box. On each selection it
 * sends every registered ChangeListener a CDatasetChangedEvent with a change code and the current
 * selections. When both a dataset and assignments are selected, it then compares the dataset's row
 * count with the assignments' data count and sends kMatch or kMismatch. Selecting "Random
 * Assignments" builds and registers a new random assignment. Throwables raised while handling are
 * logged, not rethrown.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractItemListener;

import java.awt.event.ItemEvent;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//Given some DatasetParam components, listen for events and turn other things off if necessary.
public class CDatasetItemListener
    extends AbstractItemListener
    implements Serializable {

  /**
   * Change codes carried by CDatasetChangedEvent.getChange().
   */
  public final static int kNullDataset = 0;
  public final static int kDatasetChanged = 1;
  public final static int kNullAssignments = 2;
  public final static int kAssignmentsChanged = 3;
  public final static int kMatch = 4;
  public final static int kMismatch = 5;
  public final static int kDisable = 6;
  public final static int kEnable = 7;

  public static class CDatasetChangedEvent extends ChangeEvent
      implements Serializable {
    int fChange;
    CDataset fDataset;
    CClassAssignments fAssignments;

    public CDatasetChangedEvent(CDatasetItemListener aListener,
                                int aChange) {
      super(aListener);
      fChange = aChange;
      fDataset = aListener.getDataset();
      // The selections are captured when the event is built. A non-assignment item, such as the
      // "Random Assignments" string, gives null here.
      Object item = aListener.cbClassVectors == null ? null
          : aListener.cbClassVectors.getSelectedItem();
      fAssignments = (item instanceof CClassAssignments) ? (CClassAssignments) item : null;
    }

    public int getChange() {
      return fChange;
    }
    public CDataset getDataset() {
      return fDataset;
    }
    public CClassAssignments getClassAssignments() {
      return fAssignments;
    }


  }

  /**
   * Listeners in registration order; addListener skips duplicates.
   */
  List fListeners;

  public CDatasetItemListener(JComboBox aCbDataset) {
    this(aCbDataset, null);
  }
  /**
   * Registers itself on each box it is given; the class-vector box may be null.
   */
  public CDatasetItemListener(JComboBox aCbDataset, JComboBox aCbClassVectors) {
    cbDatasets = aCbDataset;
    cbDatasets.addItemListener(this);
    cbClassVectors = aCbClassVectors;
    if (cbClassVectors != null) {
      cbClassVectors.addItemListener(this);
    }
    fListeners = CMJAUtil.createList();
  }
  JComboBox cbDatasets, cbClassVectors;

  CDataset getDataset() {
    Object item = cbDatasets.getSelectedItem();
    if (item instanceof CDataset) {
      return (CDataset) item;
    } else {
      return null;
    }
  }

  public void removeListener(ChangeListener l) {
    fListeners.remove(l);
  }
  public void addListener(ChangeListener l) {
    if (!fListeners.contains(l)) {
      fListeners.add(l);
    }
  }

  CClassAssignments getClassAssignments() {
    return getClassAssignments( -1, -1);
  }

  /**
   * With "Random Assignments" selected, both counts must be positive to pass the assertions. Each
   * call creates and registers a new uniquely named "random" assignment; for example (2, 100) asks
   * CMath.randomClasses for 100 IDs over 2 classes. Otherwise it returns the selected
   * CClassAssignments, or null.
   */
  CClassAssignments getClassAssignments(int aNumClasses, int aNumAssignments) {
    CClassAssignments ca = null;
    if (cbClassVectors == null) {
      return null;
    }
    Object item = cbClassVectors.getSelectedItem();
    if ( (item instanceof String) &&
        ( ( (String) item).equals("Random Assignments"))) {
      Assert.asssert(aNumClasses > 0);
      Assert.asssert(aNumAssignments > 0);
      ca = new CClassAssignments(aNumClasses);
      ca.setClassIDs(CMath.randomClasses(aNumAssignments, aNumClasses));
      ca.setName(CObjectManager.getUniqueName("random"));
      CGlobals.getObjectManager().add(ca, true);
    } else if (item instanceof CClassAssignments) {
      ca = (CClassAssignments) item;
    }
    return ca;
  }

  void notifyListeners(int aEvent) {
    Iterator ii = fListeners.iterator();
    while (ii.hasNext()) {
      ChangeListener l = (ChangeListener) ii.next();
      // Builds a new event for each listener, so each one sees the selections as they stand when
      // it is called.
      CDatasetChangedEvent dce = new CDatasetChangedEvent(this, aEvent);
      l.stateChanged(dce);
    }
  }

  public void doItemChanged(ItemEvent e) {
    Object source = e.getItemSelectable();
    try {
      if (source == cbClassVectors) {
        // Deselection is ignored; only the SELECTED event that follows a change triggers
        // notifications.
        if (e.getStateChange() == ItemEvent.DESELECTED) {}
        if (e.getStateChange() == ItemEvent.SELECTED) {
          CDataset d1 = getDataset();
          // numRows stays -1 without a dataset, which fails the random-assignment assertions and
          // ends in the catch below.
          int numRows = -1;
          if (d1 != null) {
            numRows = d1.getNumRows();
          }
          CClassAssignments ca = getClassAssignments(2, numRows);

          if (ca == null) {
            notifyListeners(CDatasetItemListener.kNullAssignments);
          } else {
            notifyListeners(CDatasetItemListener.kAssignmentsChanged);
          }
          // The match check needs both a dataset and assignments; otherwise only the first
          // notification is sent.
          if (d1 == null || ca == null) {
            return;
          }
          if (numRows == ca.getNumData()) {
            notifyListeners(CDatasetItemListener.kMatch);
          } else {
            notifyListeners(CDatasetItemListener.kMismatch);
          }
        }
      } else if (source == cbDatasets) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          if (e.getItem() instanceof CDataset) {
            CDataset d1 = (CDataset) e.getItem();
            int numRows = d1.getNumRows();
            notifyListeners(CDatasetItemListener.kDatasetChanged);
            CClassAssignments ca = getClassAssignments();

            if (d1 == null || ca == null) {
              return;
            }
            if (numRows == ca.getNumData()) {
              notifyListeners(CDatasetItemListener.kMatch);
            } else {
              notifyListeners(CDatasetItemListener.kMismatch);
            }
          } else {
            // A selected item that is not a CDataset is reported as kNullDataset.
            notifyListeners(CDatasetItemListener.kNullDataset);
          }
        }

      }
    } catch (Throwable t) {
      // Any Throwable, including Errors, is logged and swallowed so it does not propagate back
      // into the combo box.
      CMJAUtil.logMsg("Error: " + t);
    }

  }

}
