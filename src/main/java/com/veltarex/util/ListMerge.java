package com.veltarex.util;

import com.veltarex.base.Property;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A LinkedList whose addAll goes through add one element at a time.
 */
public class ListMerge extends LinkedList<Property> {

	private static final long serialVersionUID = -6685423742268441377L;

	@Override
	public boolean addAll(Collection<? extends Property> c) {
		for (Property p : c) {
			add(p);
		}
		// Returns true even for an empty collection.
		return true;
	}
}
