package com.veltarex.base.binary;

import com.veltarex.base.exception.VeltarexException;

import java.io.InputStream;

/**
 * An interface that represents a property value which is a binary stream.
 *
 */
public interface Binary {

	/**
	 * Gets the stream the property refers to. If <code>InputStream.reset()</code> is not
	 * supported then remember to call
	 * <code>Binary.setValue(InputStream)</code> when you are done reading from
	 * the stream.
	 * @return The stream.
	 * @throws VeltarexException
	 */
	public InputStream getStream() throws VeltarexException;
	
	/**
	 * Replaces the content with this stream. Needed after reading a getStream result that cannot
	 * be reset.
	 */
	public void setValue(InputStream stream) throws VeltarexException;
}
