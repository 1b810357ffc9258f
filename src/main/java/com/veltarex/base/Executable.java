/*
 * Base for items that act as operations rather than data holders. It reports no children, no
 * properties, an empty value and a null clone, and each mutator has no effect, so callers only use
 * it through execute. The single-input execute wraps its argument in a one-element list and hands
 * it to the abstract list form, which subclasses implement.
 */
package com.veltarex.base;

import com.veltarex.base.exception.VeltarexException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class Executable extends Item {

	@Override
	public List<Item> getItems() throws VeltarexException {
		return EMPTY_LIST;
	}

	@Override
	public List<Item> getItemsByName(String name) throws VeltarexException {
		return EMPTY_LIST;
	}

	@Override
	public Collection<Property> getProperties() throws VeltarexException {
		return Property.EMPTY_LIST;
	}

	@Override
	public void addItem(Property item) throws VeltarexException {
		// not implemented
	}

	@Override
	public void removeItem(Property item) throws VeltarexException {
		//not implemented
	}

	@Override
	public Property getProperty(String name) throws VeltarexException {
		// No property is ever found, so Item.getPropertyValue on an executable yields null.
		return null;
	}

	@Override
	public void removeProperty(String name) throws VeltarexException {
		// not implemented
	}

	@Override
	public void setProperty(String name, String value)throws VeltarexException {
		// not implemented
	}

	@Override
	public void setName(String name) throws VeltarexException {
		// not implemented
	}

	@Override
	public String getValue() throws VeltarexException {
		return "";
	}

	@Override
	public void setValue(String value) throws VeltarexException {
		//not implemented
	}
	
	@Override
	public Property cloneItem()throws VeltarexException{
		return null;
	}
	
	/**
	 * A null input is still added, which gives a one-element list holding null.
	 */
	public List<? extends Property> execute(Property input) throws VeltarexException {
		LinkedList<Property> list = new LinkedList<Property>();
		list.add(input);
		return execute(list);
	}

	public abstract List<? extends Property> execute(List<? extends Property> inputs) throws VeltarexException;
}
