/*
 * Gives a read-only list of one element. AbstractList supplies iteration and rejects add and
 * remove, get accepts only index 0, and the size stays 1 even for a null element.
 */
package com.veltarex.util;

import java.util.AbstractList;

/**
 * A fixed list holding exactly one element.
 */
public class SingleList<X> extends AbstractList<X> {

	final private X element;

	public SingleList(X _element) {
		element = _element;
	}

	@Override
	public X get(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: 1");
		}
		return element;
	}

	@Override
	public int size() {
		return 1;
	}
}
