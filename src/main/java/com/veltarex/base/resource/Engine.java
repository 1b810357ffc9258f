/*
 * Lifecycle contract with start and stop steps, each of which may fail with a VeltarexException.
 */
package com.veltarex.base.resource;

import com.veltarex.base.exception.VeltarexException;

public interface Engine {

	public void start() throws VeltarexException;

	public void stop() throws VeltarexException;
}
