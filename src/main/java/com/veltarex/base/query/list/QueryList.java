package com.veltarex.base.query.list;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryOperation;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The results of one search: the source in the operation's sort order, filtered and limited by
 * QueryIterator.
 */
public class QueryList extends LinkedList<Property> {

	private static final long serialVersionUID = 4117021925387163380L;

	public QueryList(QueryOperation operation, Iterator<Property> source) throws VeltarexException {
		Iterator<Property> items = operation.isSorted() ? new SortIterator(operation, source) : source;
		QueryIterator iterator = new QueryIterator(operation, items);
		while (iterator.hasNext()) {
			add(iterator.next());
		}
	}
}
