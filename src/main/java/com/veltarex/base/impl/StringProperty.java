/*
 * Keeps a property's value as a plain string. The constructors default both name and value to the
 * empty string, and getValue returns exactly what setValue last stored.
 */
package com.veltarex.base.impl;

import com.veltarex.base.exception.VeltarexException;

public class StringProperty extends BaseProperty {

	protected String value;

	public StringProperty() {
		this("");
	}

	public StringProperty(String name) {
		this(name, "");
	}

	public StringProperty(String name, String value) {
		super(name);
		this.value = value;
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
