/*
 * Defines a tree node that owns child items and named properties. It builds searching, lookup by
 * name, bulk add and deep copy on the abstract accessors that subclasses supply. search merges the
 * item and property iterators and filters them through a QueryList, while lookups scan getItems in
 * order. New children made from a name or by cloning are StringItem instances.
 */
package com.veltarex.base;

import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.StringItem;
import com.veltarex.base.query.QueryOperation;
import com.veltarex.base.query.list.QueryList;
import com.veltarex.util.IteratorMerge;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class Item extends Property {
	public static final List<Item> EMPTY_LIST = new LinkedList<Item>();

	public Item() {
		super();
	}

	public Item(Item parent) {
		super(parent);
	}

	public abstract List<Item> getItems() throws VeltarexException;
	public abstract Collection<Property> getProperties() throws VeltarexException;

	public List<Property> search(QueryOperation query) throws VeltarexException {
		IteratorMerge merge = new IteratorMerge();
		merge.addCollection(getItems().iterator(), 0);
		merge.addCollection(getProperties().iterator(), 0);
		merge.initialize();
		List<Property> results;
		// Recursive search copies this level's matches first, then appends each child's own
		// recursive results in child order. The result is a depth-first list with each parent
		// before its children.
		if (query.isRecursive()) {
			results = new LinkedList<Property>();
			for (Property p : new QueryList(query, merge)) {
				results.add(p);
			}
			for (Item child : getItems()) {
				for (Property p : child.search(query)) {
					results.add(p);
				}
			}
			return results;
		} else {
			// Non-recursive search returns the QueryList over the merged iterators directly, with
			// no copy.
			return new QueryList(query, merge);
		}
	}

	public List<Item> getItemsByName(String name) throws VeltarexException {
		LinkedList<Item> result = new LinkedList<Item>();
		for (Item item : getItems()) {
			if (item.getName().equals(name)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Returns the first child whose name matches, or null; getItemsByName collects every match
	 * instead.
	 */
	public Item getItemByName(String name) throws VeltarexException {
		for (Item item : getItems()) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

	public abstract void addItem(Property item) throws VeltarexException;
	public abstract void removeItem(Property item) throws VeltarexException;
	
	@Override
	public void addAll(Collection<? extends Property> list) throws VeltarexException {
		for (Property p : list) {
			if (p instanceof Item) {
				addItem(p);
			} else {
				setProperty(p.getName(), p.getValue());
			}
		}
	}
	
	public Item addItem(String name) throws VeltarexException {
		Item item = new StringItem(name);
		addItem(item);
		return item;
	}

	public abstract Property getProperty(String name) throws VeltarexException;
	public abstract void removeProperty(String name) throws VeltarexException;
	public abstract void setProperty(String name, String value) throws VeltarexException;

	public String getPropertyValue(String name) throws VeltarexException {
		Property p = getProperty(name);
		return (p != null ? p.getValue() : null);
	}
	
	@Override
	public Property cloneItem() throws VeltarexException{
		Item result = new StringItem(getName());
		for(Property p : getProperties()){
			result.setProperty(p.getName(), p.getValue());
		}
		for(Item i : getItems()){
			result.addItem(i.cloneItem());
		}
		String value = getValue();
		if (value != null && !value.isEmpty()) {
			result.setValue(value);
		}
		return result;
	}
}
