package com.veltarex.base.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * <p>
 * Provides the mime message / body parts with a datasource using an Input
 * Stream that is reset each time the data is accesed.
 * </p>
 *
 */
public class ResetableDataSource implements DataSource {
	/**
	 * Every getInputStream call resets the one shared stream. The stream must support reset, and
	 * all readers share its position.
	 */
	private final String name;
	private final InputStream stream;
	private final String contentType;

	public ResetableDataSource(String name, InputStream stream, String contentType) {
		this.name = name;
		this.stream = stream;
		this.contentType = contentType;
	}
	
	public ResetableDataSource(InputStream stream, String contentType) {
		this("", stream, contentType);
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		stream.reset();
		return stream;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Read-only source; writing always fails.
		throw new IOException("undefined"); //$NON-NLS-1$
	}
}
