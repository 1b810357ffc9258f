/*
 * Checked exception used by the property functions; each constructor passes its message and cause
 * straight to Exception.
 */
package com.veltarex.base.exception;

/**
 * Generic I-lastic exception
 *
 */
public class VeltarexException extends Exception {
	protected String message;
	
	private static final long serialVersionUID = -7521340265434330044L;

	public VeltarexException(String message) {
		super(message);
	}

	public VeltarexException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public VeltarexException(Throwable throwable) {
		// The message is set to the empty string rather than taken from the cause's text.
		super("", throwable);
	}

}
