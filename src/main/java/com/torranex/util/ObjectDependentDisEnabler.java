package com.torranex.util;

import com.torranex.genecluster.CGlobals;
import com.torranex.genecluster.CObjectManager;
import com.torranex.genecluster.IObjectManagerListener;

import javax.swing.event.ChangeEvent;

/**
 * ObjectDependentDisEnabler is an abstract class used to enable and disable
 * buttons and menus when data structures are empty, members
 * of object lists.
 */
public abstract class ObjectDependentDisEnabler
    implements IObjectManagerListener {

  private int[] object_list_types;
  /**
   * enablers may be used to control an action, the action of which
   * requires that a certain set of objects are present.
   *
   * example: an algorithm may require a dataset.
   *
   */
  public ObjectDependentDisEnabler(int[] object_types) {
    object_list_types = object_types;
    CObjectManager objman=(CObjectManager) CGlobals.getObjectManager();
    // Registers with the global object manager as soon as it is built.
    objman.addListener(this);
  }

  /**
   * doSomeEmpty is invoked when one of the watched
   * object lists becomes empty.
   */
  protected abstract void doSomeEmpty();
  
  /**
   * doAllHaveSomeObjects is invoked when every list in
   * object_list_types holds at least one object.
   */
  protected abstract void doAllHaveSomeObjects();
  /**
   * the object manager fires refined messages. to enable fine grained
   * enables/disables, doSomethingChanged may be overridden.
   */
  protected void doSomethingChanged(int whichEvent, Object obj) {
  }

  /**
   * Calls doSomethingChanged at most once, and only when the event's list type is one of the
   * watched lists. Any event other than 128 is compared as a list type directly.
   */
  public void objectManagerMessage(int whichEvent, Object obj) {
	  // event 128 carries an object whose list type is looked up
	  int type = (whichEvent == 128) ?
	  	CObjectManager.getIndex(obj) : whichEvent;
	  int limit = object_list_types.length; 
		for(int i=0; i< limit; i++) {
		    if(object_list_types[i]==type) {
		    		doSomethingChanged(whichEvent, obj);
		        return;
		    }
		}
  }
  public void stateChanged(ChangeEvent changeEvent) {
  }
  /**
   * invoked when one of the object lists becomes empty
   */
  public void objectManagerListEmpty(int which_list) {
	  System.out.println(CObjectManager.getObjectTypeName(which_list)+" is an empty list");
    int limit = object_list_types.length; 
		for(int i=0; i< limit; i++) {
		    if(object_list_types[i]==which_list) {
		        doSomeEmpty();
		        return;
		    }
		}
  }

  /**
   * Enables only when the new list is watched and no watched list is still empty, so the first
   * object in the last empty list triggers doAllHaveSomeObjects.
   */
  public void objectManagerListFirstAdded(int which_list, Object list) {
	  System.out.println(CObjectManager.getObjectTypeName(which_list)+" has an object in its' list");
  		boolean could_enable = false;
		int limit = object_list_types.length; 
  		for(int i=0; i<limit; i++) {
  		  if(object_list_types[i]==which_list) {
  		    could_enable = true;
  		    break;
  		  }
  		}
  		System.out.println("could enable="+could_enable);
  		if(could_enable) {
  		  CObjectManager objman = CGlobals.getObjectManager();
			limit = object_list_types.length; 
  		  for(int i=0; i< limit; i++) {
  		    // One empty watched list is enough to stop; nothing is called for this event.
  		    if(objman.hasNoObjects(object_list_types[i])) {
			  System.out.println("Cannot enable "+CObjectManager.getObjectTypeName(object_list_types[i])+" is empty");
  		        return;
  		    }
  		  }
  		  this.doAllHaveSomeObjects();
  		}
  	}
}
