package com.torranex.genecluster;

import java.io.Serializable;

	/**
	 * Contains the event type and additional parameters for use
	 *   by the message listener and its associates.
	 *
	 */
	public class CMatrixEvent implements Serializable {
		//Things specific to an event.
		public static final int kClearMatrix = 0;
		/**
		 * Event type, e.g. kClearMatrix.
		 */
		int fEventType;
		/**
		 * May be null when built with the type-only constructor.
		 */
		Object[] fParams;

		//Storage of the event type and parameters.
	 	CMatrixEvent(int eventType, Object[] aParams) {
			fEventType = eventType;
			fParams = aParams;
		}

		//Wrapper for oft-unused parameters.
		CMatrixEvent(int eventType) {
			this(eventType, null);
		}

		//Retrieval methods for the event parameters and type.
		Object[] getParams() {
			// Returns the stored array itself, so changes are visible to the event.
			return fParams;
		}
		
		int getEvent(){
			return fEventType;
		}
		
	}
