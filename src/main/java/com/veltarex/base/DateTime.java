package com.veltarex.base;

import com.veltarex.base.exception.VeltarexException;

import java.util.Date;

/**
 * An interface to represent property values that act like a date time value.
 *
 */
public interface DateTime {
	/**
	 * Returns this value as a date; a failed conversion surfaces as VeltarexException.
	 */
	public Date getDateValue() throws VeltarexException;
}
