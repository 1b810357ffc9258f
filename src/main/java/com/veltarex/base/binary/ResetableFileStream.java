/*
 * Input stream over a file that opens the file only on first use: each read, skip, mark or query
 * calls init if nothing has been opened yet. reset rewinds the underlying file channel to position
 * zero instead of returning to a mark, so the file can be read again from the start. close and
 * finalize close the file only if it was opened.
 */
package com.veltarex.base.binary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class ResetableFileStream extends InputStream {

	protected File file;
	protected InputStream stream;
	protected boolean didInit;
	protected boolean didClose;

	public ResetableFileStream(File file) {
		this.file = file;
	}

	protected void init() throws IOException {
		stream = new FileInputStream(file);
		didInit = true;
	}

	@Override
	public int read() throws IOException {
		if (!didInit) {
			init();
		}
		return stream.read();
	}

	@Override
	public int available() throws IOException {
		if (!didInit) {
			init();
		}
		return stream.available();
	}

	/**
	 * Closing before any use does nothing, since no file is open yet.
	 */
	public void close() throws IOException {
		if (didInit) {
			stream.close();
			didClose = true;
		}
	}

	public synchronized void mark(int readlimit) {
		try {
			if (!didInit) {
				init();
			}
		} catch (IOException e) {
			// mark and markSupported cannot throw IOException, so a failure to open the file is
			// rethrown unchecked.
			throw new UncheckedIOException(e);
		}
		stream.mark(readlimit);
	}

	public boolean markSupported() {
		try {
			if (!didInit) {
				init();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return stream.markSupported();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (!didInit) {
			init();
		}
		return stream.read(b, off, len);
	}

	public int read(byte[] b) throws IOException {
		if (!didInit) {
			init();
		}
		return stream.read(b);
	}

	public synchronized void reset() throws IOException {
		if (!didInit) {
			init();
		}
		((FileInputStream)stream).getChannel().position(0);
	}

	public long skip(long n) throws IOException {
		if (!didInit) {
			init();
		}
		return stream.skip(n);
	}

	protected void finalize() throws Throwable {
		if (didInit && !didClose) {
			stream.close();
		}
		super.finalize();
	}
}
