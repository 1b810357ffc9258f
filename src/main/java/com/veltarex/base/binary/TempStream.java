package com.veltarex.base.binary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Its own copy of everything the given stream holds, read at construction.
 */
public class TempStream extends ByteArrayInputStream {

	public TempStream(InputStream source) throws IOException {
		super(source.readAllBytes());
	}
}
