/*
 * Base node of the tree: each property has a name, a string value, an optional parent item and a
 * lazily assigned numeric id. Parent links drive root lookup, update propagation and deletion.
 * setValue over a collection joins the values of several properties into this one, as bytes when
 * this property is Binary and as characters otherwise. The static helpers wrap a single value in
 * an unnamed one-element list.
 */
package com.veltarex.base;

import com.veltarex.base.binary.Binary;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.DateProperty;
import com.veltarex.base.impl.NumberProperty;
import com.veltarex.base.impl.StringProperty;
import com.veltarex.base.resource.Manager;
import com.veltarex.util.SingleList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class Property {
	public static final List<Property> EMPTY_LIST = new LinkedList<Property>();
	protected Item parent;
	/**
	 * -1 marks an id that is not yet assigned; getNumericId replaces it on first use.
	 */
	protected long propId = -1;

	public Property() {
		super();
	}

	public Property(Item parent) {
		this.parent = parent;
	}

	public abstract void setName(String name) throws VeltarexException;
	public abstract String getName() throws VeltarexException;
	public abstract String getValue() throws VeltarexException;

	public abstract void setValue(String value) throws VeltarexException;

	public final void setParent(Item newParent) {
		parent = newParent;
	}

	public Item getParent() throws VeltarexException {
		return parent;
	}

	/**
	 * Climbs parent links until it reaches one with no parent; a property with no parent is its
	 * own root.
	 */
	public Property getRoot() throws VeltarexException {
		Property parent = getParent();
		if (parent == null) {
			return this;
		}
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * An Updatable parent receives this property, and propagation stops there. Any other parent
	 * calls its own update, so the call climbs until it reaches an Updatable ancestor or the root.
	 */
	public void update() throws VeltarexException {
		if (parent != null) {
			if (parent instanceof Updatable) {
				((Updatable) parent).update(this);
			} else {
				parent.update();
			}
		}
	}
	
	public Property cloneItem() throws VeltarexException {
		return new StringProperty(getName(), getValue());
	}

	public void setValue(Collection<? extends Property> list) throws VeltarexException {
		if (this instanceof Binary) {
			try {
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				for (Property p : list) {
					if (p instanceof Binary) {
						InputStream i = ((Binary) p).getStream();
						// Null streams and null or empty string values add nothing, and string
						// values are written as UTF-8 bytes.
						if (i != null) {
							int c = 0;
							while ((c = i.read()) != -1) {
								value.write(c);
							}
						}
					} else {
						String v = p.getValue();
						if (v != null && !v.isEmpty()) {
							value.write(v.getBytes("UTF-8"));
						}
					}
				}
				InputStream vin = new ByteArrayInputStream(value.toByteArray());
				((Binary)this).setValue(vin);
			} catch(Exception e) {
				throw new VeltarexException("Failed to set binary value.", e);
			}
		} else {
			StringBuffer value = new StringBuffer();
			for(Property p : list) {
				if (p instanceof Binary) {
					try {
						InputStream i = ((Binary) p).getStream();
						if (i != null) {
							int c = 0;
							while ((c = i.read()) != -1) {
								// Each byte becomes one char, so a two-byte UTF-8 sequence such as
								// C3 A9 yields two chars rather than one.
								value.append((char) c);
							}
						}
					} catch(IOException e){
						throw new VeltarexException("Failed to set binary value.", e);
					}
				} else {
					String v = p.getValue();
					if (v != null && !v.isEmpty()) {
						value.append(v);
					}
				}
			}
			setValue(value.toString());
		}
	}
	
	public void addAll(Collection<? extends Property> list) throws VeltarexException {
		setValue(list);
	}

	public void delete() throws VeltarexException {
		Item parent = getParent();
		if (parent != null) {
			parent.removeItem(this);
		}
	}

	public long getNumericId() {
		if (propId == -1) {
			// Assigned once by the root manager and cached, so later calls return the same id.
			propId = Manager.getRoot().generateUniqueId(this);
		}
		return propId;
	}

	public String getId() {
		return Long.toString(getNumericId());
	}

	public static List<Property> getAsPropertyList(String value) {
		return new SingleList<Property>(new StringProperty("", value));
	}
	
	public static List<Property> getAsPropertyList(int value) {
		return new SingleList<Property>(new NumberProperty("", value));
	}
	
	public static List<Property> getAsPropertyList(double value) {
		return new SingleList<Property>(new NumberProperty("", value));
	}
	
	public static List<Property> getAsPropertyList(Date value) {
		return new SingleList<Property>(new DateProperty("", value));
	}
}
