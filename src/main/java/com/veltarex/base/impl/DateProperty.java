/*
 * Holds a date property as both a Date and a text form, and keeps the two in step only as far as
 * each constructor and setValue set them.
 */
package com.veltarex.base.impl;

import com.veltarex.base.DateTime;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.resource.Manager;
import com.veltarex.util.ISO8601;

import java.text.ParseException;
import java.util.Date;

public class DateProperty extends BaseProperty implements DateTime {
	
	protected Date				value;
	protected String			stringValue;
	
	public DateProperty() {
		this("");
	}

	public DateProperty(String name) {
		super(name);
		value = new Date();
		// Without a given date, the value is the current time but the text stays null, so getValue
		// returns null until setValue is called.
		stringValue = null;
	}

	public DateProperty( String name, Date value ) {
		super( name );
		this.value = value;
		// The text here is written in UTC, while setValue stores whatever text it receives.
		stringValue = ISO8601.formatUtc(value);
	}

	@Override
	public String getValue() throws VeltarexException {
		return stringValue;
	}

	@Override
	public void setValue(String value) throws VeltarexException {
		// Text is parsed in the root timezone; unparseable text leaves the date null but is still
		// stored as the text value.
		ISO8601 iso = new ISO8601( Manager.getRoot().getTimezone() );
		try {
			this.value = iso.parseDate( value );
		} catch( ParseException e ) {
			this.value = null;
		}
		stringValue = value;
	}

	@Override
	public Date getDateValue() throws VeltarexException {
		return value;
	}

}
