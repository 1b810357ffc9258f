/*
 * One comparison in a search: both arguments resolve to strings against an item, and an Operation
 * combines them, with an optional negation. A Constant ignores the item, while an Attribute looks
 * up a named property and throws UnexistingAttributeException when the property is absent.
 * acceptsElement turns that exception into false before negation applies, so a negated term over a
 * missing attribute still rejects the item.
 */
package com.veltarex.base.query;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;

/**
 * Represents a search term in the veltarex system.
 */

public class QueryTerm {

	/**
	 * The ordering operations use String.compareTo, which compares char values, so "10" is lower
	 * than "9" and "B" is lower than "a".
	 */
	public enum Operation {
		Equal {
			@Override
			public boolean apply(String left, String right) {
				if (left.compareTo(right) == 0) {
					return true;
				}
				return false;
			}

		},
		Not_Equal {
			@Override
			public boolean apply(String left, String right) {
				if (left.compareTo(right) != 0) {
					return true;
				}
				return false;
			}

		},
		Lower_Than {
			@Override
			public boolean apply(String left, String right) {
				if (left.compareTo(right) < 0) {
					return true;
				}
				return false;
			}

		},
		Greater_Than {
			@Override
			public boolean apply(String left, String right) {
				if (left.compareTo(right) > 0) {
					return true;
				}
				return false;
			}

		},
		Lower_Than_Equal {
			@Override
			public boolean apply(String left, String right) {
				if (left.compareTo(right) <= 0) {
					return true;
				}
				return false;
			}

		},
		Greater_Than_Equal {
			@Override
			public boolean apply(String left, String right) {
				if (left.compareTo(right) >= 0) {
					return true;
				}
				return false;
			}

		},
		/**
		 * These test left against right; e.g. Contains with left "foobar" and right "oba" is true.
		 */
		Starts_With {
			@Override
			public boolean apply(String left, String right) {
				return left.startsWith(right);
			}

		},
		Ends_With {
			@Override
			public boolean apply(String left, String right) {
				return left.endsWith(right);
			}

		},
		Contains {
			@Override
			public boolean apply(String left, String right) {
				return left.contains(right);
			}

		};

		public abstract boolean apply(String left, String right);

	};

	/**
	 * A checked exception separate from VeltarexException, so acceptsElement can catch just the
	 * missing-attribute case.
	 */
	public static class UnexistingAttributeException extends Exception {

		public UnexistingAttributeException(String message) {
			super(message);
		}

	}

	public abstract static class Argument {

		public abstract String getValue(Item element) throws VeltarexException, UnexistingAttributeException;

		public boolean isConstant() {
			return false;
		}

		public boolean isAttribute() {
			return false;
		}

	}

	public static class Attribute extends Argument {

		private final String name;

		public Attribute(String _name) {
			name = _name;
		}

		public boolean isAttribute() {
			return true;
		}

		public String getName() {
			return name;
		}

		public String getValue(Item element) throws VeltarexException, UnexistingAttributeException {
			// A null property means the attribute is absent; otherwise its value is returned as
			// is.
			Property attribute = element.getProperty(name);
			if (attribute == null) {
				throw new UnexistingAttributeException("Attribute " + name + " does not exist in element");
			}

			return attribute.getValue();
		}

	}

	public static class Constant extends Argument {

		private final String value;

		public Constant(String _value) {
			value = _value;
		}

		public boolean isConstant() {
			return true;
		}

		public String getValue() {
			return value;
		}

		/**
		 * The item is ignored, so a constant yields the same value for any item.
		 */
		public String getValue(Item element) {
			return value;
		}

	}

	protected Operation operation;
	protected Argument left;
	protected Argument right;

	protected boolean negated = false;

	public QueryTerm(Argument _left, Operation _operation, Argument _right) {
		left = _left;
		operation = _operation;
		right = _right;
	}

	/**
	 * One-way: nothing clears the flag, and calling this twice leaves the term negated once.
	 */
	public void negate() {
		negated = true;
	}

	public Argument getLeftArgument() {
		return left;
	}

	public Argument getRightArgument() {
		return right;
	}

	public Operation getOperation() {
		return operation;
	}

	public boolean isNegated() {
		return negated;
	}

	public boolean acceptsElement(Item element) throws VeltarexException {
		try {
			boolean result = operation.apply(left.getValue(element), right.getValue(element));
			return negated ? !result : result;
		} catch (UnexistingAttributeException e) {
			// A missing attribute on either side makes the term reject whatever the negation flag
			// says, e.g. a negated Equal on a missing "color" gives false.
			return false;
		}
	}

}
