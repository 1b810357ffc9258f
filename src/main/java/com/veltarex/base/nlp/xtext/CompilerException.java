/*
 * Raised for compile errors such as an unknown query type or an undefined adjective.
 */
package com.veltarex.base.nlp.xtext;

import com.veltarex.base.exception.VeltarexException;

public class CompilerException extends VeltarexException {

	private static final long serialVersionUID = -2602801345661768456L;

	public CompilerException(String message) {
		super(message);
	}

}
