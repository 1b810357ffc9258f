package com.veltarex.base.binary;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * The bytes of a string in the given charset; a character the charset cannot encode fails.
 */
public class StringInputStream extends ByteArrayInputStream {

	public StringInputStream(String value, String charsetName) throws CharacterCodingException {
		super(encode(value, charsetName));
	}

	private static byte[] encode(String value, String charsetName) throws CharacterCodingException {
		ByteBuffer buffer = Charset.forName(charsetName).newEncoder().encode(CharBuffer.wrap(value));
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}
}
