/*
 * Holds a numeric property as a double, 0 unless given, and converts it to and from text.
 */
package com.veltarex.base.impl;

import com.veltarex.base.Numeric;
import com.veltarex.base.exception.VeltarexException;

public class NumberProperty extends BaseProperty implements Numeric {

	protected double value;

	public NumberProperty() {
		this("");
	}

	public NumberProperty(String name) {
		super(name);
	}

	public NumberProperty( String name, double value ) {
		super( name );
		this.value = value;
	}

	@Override
	public String getValue() throws VeltarexException {
		// Values that survive an int round trip print without a fraction: 3.0 gives "3" and 2.5
		// gives "2.5", while 1e10 overflows the cast and gives "1.0E10".
		if( (int)value == value )
			return Integer.toString( (int)value );
		return Double.toString(value);
	}

	@Override
	public void setValue(String value) throws VeltarexException {
		try {
			// Text that is not a number sets the value to 0.
			this.value = Double.parseDouble( value );
		} catch( NumberFormatException e ) {
			this.value = 0;
		}
	}

	@Override
	public double getNumberValue() {
		return value;
	}

}
