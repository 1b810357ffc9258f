/*
 * Reads the whole source in the constructor into a tree set ordered by the operation's comparator,
 * then hands out the properties in that order. Each property is paired with its 1-based arrival
 * index before insertion.
 */
package com.veltarex.base.query.list;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.Pair;
import com.veltarex.base.query.QueryOperation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class SortIterator implements Iterator<Property> {

    private final SortedSet<Pair<Property, Integer>> tree;
    private final Iterator<Pair<Property, Integer>> treeIterator;

    public SortIterator(QueryOperation operation, Iterator<Property> iterator)
            throws VeltarexException {
        try {
            // If the comparator returns zero for two pairs, the TreeSet keeps only the pair added
            // first.
            this.tree = new TreeSet<Pair<Property, Integer>>(
                    operation.new NodeComparator());
            int index = 0;
            while (iterator.hasNext()) {
                tree.add(new Pair<Property, Integer>(iterator.next(), ++index));
            }
            treeIterator = tree.iterator();
        } catch (ClassCastException e) {
            throw new VeltarexException(
                    "Unexpected non-element node on SortIterator", e);
        }

    }

    public boolean hasNext() {
        return treeIterator.hasNext();
    }

    public Property next() {
        return treeIterator.next().first;
    }

    public void remove() {
    }

}
