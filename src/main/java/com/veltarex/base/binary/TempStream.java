package com.veltarex.base.binary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Its own copy of everything the given stream holds, read at construction. A source that can
 * reset is left where it was, so copying does not use it up.
 */
public class TempStream extends ByteArrayInputStream {

	public TempStream(InputStream source) throws IOException {
		super(copy(source));
	}

	private static byte[] copy(InputStream source) throws IOException {
		boolean resetable = source.markSupported();
		if (resetable) {
			source.mark(Integer.MAX_VALUE);
		}
		byte[] bytes = source.readAllBytes();
		if (resetable) {
			source.reset();
		}
		return bytes;
	}
}
