package com.veltarex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields its element exactly once, even when it is null. A second next throws
 * NoSuchElementException, and remove is unsupported.
 */
public class SingleIterator<X> implements Iterator<X> {

	private boolean ready = true;
	
	final private X element;

	public SingleIterator(X _element) {
		element = _element;
	}

	public boolean hasNext() {
		return ready;
	}

	public X next() {
		if (ready) {
			ready = false;
			return element;
		} else {
			throw new NoSuchElementException();
		}
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
