/*
 * Yields the string form of each property by reading the owning iterable's shared cursor, so it
 * follows whichever cursor the owner's latest iterator() call created; removal is unsupported.
 */
package com.veltarex.base.query.filter;

import java.util.Iterator;

class CloseableIterator implements Iterator<String> {
    final PredicateCondition.CloseableIterable owner;

    CloseableIterator(PredicateCondition.CloseableIterable iterable) {
        owner = iterable;
    }

	public boolean hasNext() {
		return owner._iter.hasNext();
	}

	public String next() {
		return PredicateCondition.NodeListParameter.transformNode(owner._iter.next());
	}

	public void remove() {
		throw new UnsupportedOperationException ();
	}

}
