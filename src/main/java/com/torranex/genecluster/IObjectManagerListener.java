package com.torranex.genecluster;

import javax.swing.event.ChangeListener;

/**
 * interface for listening to messages from an object manager
 */
public interface IObjectManagerListener extends ChangeListener {
	/**
	 * Receive Messages from object manager
	 */
	public void objectManagerMessage(int aId, Object aSource);
	
    /**
     * Called when a list becomes empty, and when it gets its first object.
     */
    public void objectManagerListEmpty(int listId);
    public void objectManagerListFirstAdded(int listId, Object added);
}
