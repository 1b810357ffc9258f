/*
 * Ordered list of sort terms that compare asks in insertion order, returning the first non-zero
 * result, or 0 when every term ties or the list is empty. QueryOperation chains groups in the same
 * way, and getSortTerms returns the live list.
 */
package com.veltarex.base.query;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a sort group in the veltarex system.
 */

public class SortGroup {

	private List<SortTerm> sortTerms = new LinkedList<SortTerm>();

	public SortGroup() {
	}

	public void addSortTerm(SortTerm sort) {
		sortTerms.add(sort);
	}

	public List<SortTerm> getSortTerms() {
		return sortTerms;
	}

	public int compare(Property elementA, Property elementB) throws VeltarexException {
		for (Iterator<SortTerm> iterator = sortTerms.iterator(); iterator.hasNext();) {
			SortTerm term = iterator.next();

			int cmp = term.compare(elementA, elementB);
			if (cmp != 0) {
				return cmp;
			}
		}

		return 0;
	}

}
