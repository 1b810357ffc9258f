/*
 * Filters a source of properties through a query operation and limits the result to a range of
 * positions. The first accepted item is fetched in the constructor, and computeNextNode fetches
 * each later one after next hands out the current one, so hasNext only checks the held item. The
 * constructor can also reduce the stream to its last accepted item, or skip ahead to the start
 * position.
 */
package com.veltarex.base.query.list;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryOperation;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class QueryIterator implements Iterator<Property> {

    private final QueryOperation operation;
    private final Iterator<Property> iterator;

    /**
     * Item that next returns; null means the iterator is exhausted.
     */
    private Property next;
    /**
     * Number of items fetched so far, counted from 1; it only advances when both limits are
     * positive.
     */
    private int position = 0;

    public QueryIterator(QueryOperation operation, Iterator<Property> iterator)
            throws VeltarexException {
        this.operation = operation;
        this.iterator = iterator;
        computeNextNode();

        // a single-item request without a start position keeps the last accepted item
        if (operation.getToLimit() == 1 && operation.getFromLimit() < 1) {
            Property last = next;

            while (hasNext()) {
                computeNextNode();
                if (next != null) {
                    last = next;
                }
            }
            next = last;
        }

        else if (operation.getFromLimit() > 1) {
            // Skips fromLimit minus one accepted items: with fromLimit 3, c passes 1 and 2, so the
            // third accepted item is returned first.
            int c = 1;
            while (c++ < operation.getFromLimit() && hasNext()) {
                computeNextNode();
            }
        }
    }

    public boolean hasNext() {

        if (next != null) {
            return true;
        }
        return false;
    }

    public Property next() {
        try {
            // A checked VeltarexException cannot escape Iterator.next, so it is rethrown unchecked.
            if (next == null) {
                throw new NoSuchElementException();
            }
            Property current = next;
            computeNextNode();
            return current;
        } catch (VeltarexException e) {
            throw new RuntimeException(e);
        }
    }

    private void computeNextNode() throws VeltarexException {
        try {
            // The cap applies only when both limits are positive, and it counts from the first
            // item, not from the start position: with from 3 and to 5, items 3, 4 and 5 are
            // returned.
            if (operation.getFromLimit() > 0 && operation.getToLimit() > 0
                    && ++position > operation.getToLimit()) {
                next = null;
                return;
            }
            while (iterator.hasNext()) {
                next = iterator.next();
                if (operation.acceptsItem(next)) {
                    return;
                }
            }
            next = null;
        } catch (ClassCastException e) {
            throw new VeltarexException("Unexpected item", e);
        }
    }

    public void remove() {
    }

}
