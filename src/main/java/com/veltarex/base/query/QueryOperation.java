/*
 * Describes a single search: an optional name match, a restriction to items or to plain
 * properties, a condition, ordered sort groups, range limits and a recursive flag. acceptsItem
 * runs the kind and name checks before the condition. compare chains the sort groups in order, and
 * NodeComparator wraps it so that pairs can be sorted, with the pair's integer breaking ties.
 * getSearchOptions rewrites the stored condition into disjunctive normal form and points each
 * resulting option back at this operation.
 */
package com.veltarex.base.query;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.filter.Condition;
import com.veltarex.base.query.filter.NullCondition;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a search operation in the veltarex system.
 */

public class QueryOperation {

	// Pair comparator
	public class NodeComparator implements Comparator<Pair<Property, Integer>> {

		@Override
		public int compare(Pair<Property, Integer> pairA, Pair<Property, Integer> pairB) {
			int cmp;

			try {
				// The checked VeltarexException cannot pass through Comparator.compare, so it is
				// rethrown as a RuntimeException.
				cmp = QueryOperation.this.compare(pairA.first, pairB.first);
			} catch (VeltarexException e) {
				throw new RuntimeException(e);
			}

			if (cmp != 0) {
				return cmp;
			}

			// If both nodes are equal, fall back to the second value of the pair
			return pairA.second - pairB.second;
		}

	}

	protected String elementName = null;
	/**
	 * Sentinel for "no condition"; isFiltered compares against it by identity, so any other
	 * condition counts as filtering.
	 */
	protected Condition condition = NullCondition.Instance;
	protected List<SortGroup> sortGroups = new LinkedList<SortGroup>();
	protected boolean onlyProperties = false;
	protected boolean onlyItems = false;
	protected boolean recursive = false;

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	/**
	 * Both limits default to -1; this class only stores them and hands them back.
	 */
	protected int fromLimit = -1;
	protected int toLimit = -1;

	public boolean isOnlyProperties() {
		return onlyProperties;
	}

	public void setOnlyProperties(boolean onlyProperties) {
		this.onlyProperties = onlyProperties;
	}

	public boolean isOnlyItems() {
		return onlyItems;
	}

	public void setOnlyItems(boolean onlyItems) {
		this.onlyItems = onlyItems;
	}

	public int getFromLimit() {
		return fromLimit;
	}

	public void setFromLimit(int fromLimit) {
		this.fromLimit = fromLimit;
	}

	public int getToLimit() {
		return toLimit;
	}

	public void setToLimit(int toLimit) {
		this.toLimit = toLimit;
	}

	public QueryOperation() {
	}

	public void setItemName(String elementName) {
		// Stores an interned copy; a null argument throws NullPointerException here, while a field
		// left null turns the name check off.
		this.elementName = elementName.intern();
	}

	public void addSortGroup(SortGroup group) {
		sortGroups.add(group);
	}

	public void setCondition(Condition _condition) {
		condition = _condition;
	}

	public String getElementName() {
		return elementName;
	}

	public boolean isFiltered() {
		if (condition != NullCondition.Instance) {
			return true;
		}

		return false;
	}

	public boolean isSorted() {
		return !sortGroups.isEmpty();
	}

	public Condition getCondition() {
		return condition;
	}

	public List<QueryOption> getSearchOptions() throws VeltarexException {
		// Overwrites the stored condition with its normal form, so later acceptsItem calls
		// evaluate the rewritten condition.
		condition = condition.toDisjuntiveNormalForm();

		List<QueryOption> options = condition.getSearchOptions();
		for (QueryOption option : options) {
			option.setSearchOperation(this);
		}

		return options;
	}

	public List<SortGroup> getSortGroups() {
		return sortGroups;
	}

	/**
	 * Checks run as kind, then name, then condition; with onlyProperties and onlyItems both set,
	 * every element is rejected.
	 */
	public boolean acceptsItem(Property element) throws VeltarexException {
		if (onlyProperties) {
			if (element instanceof Item) {
				return false;
			}
		}

		if (onlyItems) {
			if (!(element instanceof Item)) {
				return false;
			}
		}

		if (elementName != null) {
			if (!elementName.equals(element.getName())) {
				return false;
			}
		}

		return condition.acceptsItem(element);
	}

	/**
	 * For example, with groups [byDate, byName] two elements with equal dates are ordered by name;
	 * with no groups every pair compares as 0.
	 */
	public int compare(Property elementA, Property elementB) throws VeltarexException {
		for (Iterator<SortGroup> iterator = sortGroups.iterator(); iterator.hasNext();) {
			SortGroup group = iterator.next();

			int cmp = group.compare(elementA, elementB);
			if (cmp != 0) {
				return cmp;
			}
		}

		return 0;
	}

}
