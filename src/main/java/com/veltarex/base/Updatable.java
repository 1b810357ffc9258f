package com.veltarex.base;

import com.veltarex.base.exception.VeltarexException;

/**
 * Callback interface that can be used to trap updates to a property.
 *
 */
public interface Updatable {
	/**
	 * Called by the update caller when the given property requires an update.
	 * 
	 * @param property
	 *            The property requiring updating
	 * @throws VeltarexException
	 */
	public void update(Property property) throws VeltarexException;
}
