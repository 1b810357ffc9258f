/*
 * Base for named properties: it stores the name given at construction and lets it be changed,
 * leaving value handling to subclasses.
 */
package com.veltarex.base.impl;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;

public abstract class BaseProperty extends Property {

	protected String name;
	
	public BaseProperty( String name ) {
		this.name = name;
	}

	@Override
	public void setName(String name) throws VeltarexException {
		this.name = name;
	}

	@Override
	public String getName() throws VeltarexException {
		return name;
	}
	
}
