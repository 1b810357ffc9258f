/*
 * Item whose value is a byte stream held in a ResetableInputStream wrapper. String values are
 * stored by encoding them as UTF-8 into a new stream and read back by decoding that stream, so
 * getValue consumes and closes what it reads. The constructors without a stream start with an
 * empty UTF-8 stream, and the stream constructor stores the caller's stream as given.
 */
package com.veltarex.base.binary;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.StringItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;

/**
 * An implementation of a binary item to allow content handling.
 *
 */
public class BinaryItem extends StringItem implements Binary {

	protected ResetableInputStream streamValue = null;

	public BinaryItem() {
		this("");
	}

	public BinaryItem(String name) {
		super(name);
		try {
			streamValue = new ResetableInputStream(new StringInputStream("", "UTF-8"));
		} catch (CharacterCodingException e) {
			//'cannot happen'
		}
	}

	public BinaryItem(Item parent, String name) {
		super(parent, name);
		try {
			streamValue = new ResetableInputStream(new StringInputStream("", "UTF-8"));
		} catch (CharacterCodingException e) {
			//'cannot happen'
		}
	}

	public BinaryItem(Item parent, String name, InputStream value) {
		super(parent, name);
		streamValue = new ResetableInputStream();
		streamValue.setStream(value);
	}

	@Override
	public InputStream getStream() throws VeltarexException {
		return streamValue.getStream();
	}

	public void setStream(InputStream stream) throws VeltarexException {
		if (streamValue == null) {
			streamValue = new ResetableInputStream();
		}
		streamValue.setStream(stream);
	}

	/**
	 * Decodes as UTF-8, the charset setValue writes, one char at a time, then closes the stream. A
	 * later read needs a new stream to be set.
	 */
	@Override
	public String getValue() throws VeltarexException {
		StringBuilder result = new StringBuilder();
		if (value != null) {
			try {
				InputStream in = getStream();
				if (in != null) {
					Reader reader = new InputStreamReader(in, "UTF-8");
					char[] array = new char[1];
					int count = 0;
					while ((count = reader.read(array)) != -1) {
						result.append(array);
					}
					reader.close();
				}
			} catch (IOException e) {
				throw new VeltarexException("IO error.", e);
			}
		}
		return result.toString();
	}

	@Override
	public void setValue(String value) throws VeltarexException {
		try {
			// Replaces the stream, so any previously set stream is dropped rather than appended
			// to.
			streamValue.setStream(new StringInputStream(value, "UTF-8"));
		} catch (CharacterCodingException e) {
			throw new VeltarexException("Character coding not supported.", e);
		}
	}
	
	@Override
	public Property cloneItem()throws VeltarexException{
		Item result = null;
		try {
			// The clone gets this item's current stream wrapped in a TempStream, or an empty byte
			// stream when none is set, and it has no parent.
			result = new BinaryItem(null,getName(), new TempStream(streamValue.getStream() == null
					? new ByteArrayInputStream(new byte[0]) : streamValue.getStream()));
		} catch (IOException e) {
			// If building that stream fails, the clone falls back to an empty BinaryItem with the
			// same name.
			result = new BinaryItem(getName());
		}
		// Only properties are copied; child items are not carried over to the clone.
		for(Property p : getProperties()){
			result.setProperty(p.getName(), p.getValue());
		}
		return result;
	}

	@Override
	public void setValue(InputStream value) throws VeltarexException {
		streamValue.setStream(value);
	}

}
