/*
 * Compares two elements by the value of a named property: for an Item the property is looked up by
 * name, while any other Property is compared by its own value. A missing property sorts before a
 * present one and two missing ones tie; descending flips the sign, so missing ones then sort last.
 */
package com.veltarex.base.query;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;

/**
 * Represents a sort term in the veltarex system.
 */

public class SortTerm {

	private final String name;
	private boolean descending;

	public SortTerm(String _name, boolean _descending) {
		name = _name.intern();
		descending = _descending;
	}

	public String getName() {
		return name;
	}

	public boolean getDescending() {
		return descending;
	}

	public int compare(Property elementA, Property elementB) throws VeltarexException {
		Property attributeA = (elementA instanceof Item) ? ((Item) elementA).getProperty(name) : elementA;
		Property attributeB = (elementB instanceof Item) ? ((Item) elementB).getProperty(name) : elementB;

		int cmp;
		if (attributeA == null && attributeB == null) {
			cmp = 0;
		} else if (attributeA == null && attributeB != null) {
			cmp = -1;
		} else if (attributeA != null && attributeB == null) {
			cmp = 1;
		} else {
			// Lexicographic String comparison, so "apple" sorts before "banana" and "10" before
			// "9".
			cmp = attributeA.getValue().compareTo(attributeB.getValue());
		}

		return descending ? -cmp : cmp;
	}

}
