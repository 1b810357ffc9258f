package com.veltarex.base;

/**
 * This is an interface which represents property values which can be read as
 * numeric.
 *
 */
public interface Numeric {
	/**
	 * Returns this value read as a double.
	 */
	public double getNumberValue();
}
