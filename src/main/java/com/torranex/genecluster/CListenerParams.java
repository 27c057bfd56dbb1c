package com.torranex.genecluster;

import java.util.Iterator;

/**
 * What an IAlgListener callback gets: the source object and the live iterator over its
 * listeners, through which a listener may remove itself.
 */
public class CListenerParams {

	private final Object fObject;
	private final Iterator fIterator;

	public CListenerParams(Object aSource, Iterator aIterator) {
		fObject = aSource;
		// Kept as given, so remove acts on the source's own listener list.
		fIterator = aIterator;
	}

	public Object getObject() {
		return fObject;
	}

	public Iterator getIterator() {
		return fIterator;
	}
}
