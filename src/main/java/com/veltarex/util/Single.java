package com.veltarex.util;

import java.util.Iterator;

/**
 * Iterable over one element; each call returns a new one-shot iterator.
 */
public class Single<X> implements Iterable<X> {
	
	final private X element;
	
	public Single (X _element) {
		element = _element;
	}

	public Iterator<X> iterator() {
		return new SingleIterator<X>(element);
	}

}
