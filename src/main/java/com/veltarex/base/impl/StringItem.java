/*
 * Implements an in-memory item holding a name, a string value, named header properties and an
 * ordered list of child items. Non-item properties live in a map keyed by name, so each name maps
 * to at most one header, while items are kept as attachments. addItem moves items under this
 * parent through adoptItem, and it copies other properties by name and value through setProperty.
 */
package com.veltarex.base.impl;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.resource.Root;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StringItem extends Item {

	protected String								name;
	protected String								value;
	
	protected HashMap<String,Property>				headers;
	protected List<Item>							attachments;
	
	public StringItem() {
		this("");
	}

	public StringItem(String name) {
		this.name = name;
		value = "";
		headers = new HashMap<String,Property>();
		attachments = new LinkedList<Item>();
	}

	public StringItem(Item parent, String name) {
		this(name);
		this.parent = parent;
	}

	/**
	 * Entries are stored as given, without adoptItem or any parent change; a later property with a
	 * repeated name replaces the earlier one.
	 */
	public StringItem(String name, List<? extends Property> values) throws VeltarexException {
		this(name);
		for( Property v : values ) {
			if( v instanceof Item )
				attachments.add((Item)v);
			else
				headers.put(v.getName(), v);
		}
	}

	/**
	 * Returns the backing list itself, so changes made through it affect this item.
	 */
	@Override
	public List<Item> getItems() throws VeltarexException {
		return attachments;
	}

	/**
	 * Returns the HashMap values view, which is unordered and reflects later changes to the
	 * headers.
	 */
	@Override
	public Collection<Property> getProperties() throws VeltarexException {
		return headers.values();
	}

	@Override
	public void addItem(Property item) throws VeltarexException {
		if( item instanceof Item ) {
			attachments.add((Item)adoptItem(item));
		} else {
			setProperty( item.getName(), item.getValue() );
		}
	}

	protected Property adoptItem(Property item) throws VeltarexException {
		// An item that already has a parent is detached first: it is cloned unless that parent is
		// exactly a StringItem or a Root, and the original is removed from the old parent either
		// way.
		Item parent = item.getParent();
		if( parent != null ) {
			Property originalItem = item;
			if( parent.getClass() != StringItem.class && ! (parent instanceof Root) )
				item = item.cloneItem();
			parent.removeItem(originalItem);
		}
		item.setParent(this);
		return item;
	}

	@Override
	public void removeItem(Property item) throws VeltarexException {
		if( item instanceof Item ) {
			attachments.remove(item);
		} else {
			removeProperty( item.getName() );
		}
	}

	@Override
	public Property getProperty(String name) throws VeltarexException {
		return headers.get( name );
	}

	@Override
	public void removeProperty(String name) throws VeltarexException {
		headers.remove(name);
	}

	@Override
	public void setProperty(String name, String value) throws VeltarexException {
		// An existing header keeps its own type and parses the text itself, so a NumberProperty
		// stores 0 for non-numeric text; only a new name gets a StringProperty.
		Property header = getProperty(name);
		if( header == null ) {
			header = new StringProperty(name,value);
			header.setParent(this);
			headers.put(name, header);
		} else {
			header.setValue(value);
		}
	}

	@Override
	public void setName(String name) throws VeltarexException {
		this.name = name;
	}

	@Override
	public String getName() throws VeltarexException {
		return name;
	}

	@Override
	public String getValue() throws VeltarexException {
		return value;
	}

	@Override
	public void setValue(String value) throws VeltarexException {
		this.value = value;
	}

}
