/*
 * One initialization step that may fail with a VeltarexException.
 */
package com.veltarex.base.resource;

import com.veltarex.base.exception.VeltarexException;

public interface LibraryResource {

	public void initialize() throws VeltarexException;
}
