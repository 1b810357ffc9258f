/*
 * Mutable holder for one input stream; it does no resetting itself and only stores and returns
 * whatever stream was last set.
 */
package com.veltarex.base.binary;

import java.io.InputStream;

public class ResetableInputStream {

	private InputStream stream;

	public ResetableInputStream() {
		//std no-args constructor
	}

	public ResetableInputStream(InputStream stream) {
		this.stream = stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}

	public InputStream getStream() {
		return stream;
	}
}
