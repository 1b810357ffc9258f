/*
 * Static functions that compute arithmetic, string and navigation results over lists of
 * properties; none of them changes its input lists. The binary operators look only at the first
 * element of each operand list and answer with a one-element list holding an unnamed result, or
 * with Property.EMPTY_LIST when they cannot compute. The unary functions map every input element
 * to one result in the same order, so an empty input gives an empty output. Numeric tests and
 * conversions go through HelperFunction, so text values such as "-2.5" count as numbers.
 */
package com.veltarex.base.function;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.NumberProperty;
import com.veltarex.base.impl.StringProperty;
import com.veltarex.util.SingleList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseFunction {

	/**
	 * Extra elements beyond the first are ignored: [2, 7] times ["3"] gives [6], because "3"
	 * passes isNumeric and parses to 3. A missing or non-numeric operand makes the whole result
	 * empty rather than zero.
	 */
	public static List<Property> multiply(List<Property> left, List<Property> right) throws VeltarexException {
		Property pl = HelperFunction.getFirstProperty(left);
		Property pr = HelperFunction.getFirstProperty(right);

		if (pl != null && pr != null && HelperFunction.isNumeric(pl) && HelperFunction.isNumeric(pr)) {
			return new SingleList(new NumberProperty("", HelperFunction.getNumberValue(pl) * HelperFunction.getNumberValue(pr)));
		}
		return Property.EMPTY_LIST;

	}
	
	public static List<Property> divide(List<Property> left, List<Property> right) throws VeltarexException {
		Property pl = HelperFunction.getFirstProperty(left);
		Property pr = HelperFunction.getFirstProperty(right);

		if (pl != null && pr != null && HelperFunction.isNumeric(pl) && HelperFunction.isNumeric(pr)) {
			double npr = HelperFunction.getNumberValue(pr); 
			// A zero divisor yields 0 instead of the Infinity or NaN that double division would
			// give, so 6/0 gives [0] while 6/4 gives [1.5].
			return new SingleList(new NumberProperty("", npr == 0 ? 0 : HelperFunction.getNumberValue(pl) / npr));
		}
		return Property.EMPTY_LIST;

	}

	/**
	 * Unlike the other operators, an empty side is not a failure: the other side's first element
	 * is cloned and returned, so [5] plus [] gives a copy of 5, and only two empty lists give
	 * EMPTY_LIST.
	 */
	public static List<Property> plus(List<Property> left, List<Property> right) throws VeltarexException {

		Property pl = HelperFunction.getFirstProperty(left);
		Property pr = HelperFunction.getFirstProperty(right);

		Property result = null;
		
		if (pl == null && pr == null) {
			return Property.EMPTY_LIST;
		} else if (pl == null) {
			result = pr.cloneItem();
		} else if (pr == null) {
			result = pl.cloneItem(); 
		} else if (HelperFunction.isNumeric(pl) && HelperFunction.isNumeric(pr)) {
			// Both values numeric: they are added, so "2" and "3" give the number 5.
			result = new NumberProperty("", HelperFunction.getNumberValue(pr) + HelperFunction.getNumberValue(pl));
		} else {
			// Any non-numeric side turns the operation into concatenation of string values, left
			// then right, so "2" and "a" give "2a"; a null value contributes nothing.
			result = new StringProperty("", HelperFunction.getStringValue(pl) + HelperFunction.getStringValue(pr));
		}

		return new SingleList(result);
	}


	/**
	 * Subtracts right from left, so [10] minus [4] gives [6]; only first elements count, and
	 * non-numeric input gives EMPTY_LIST.
	 */
	public static List<Property> minus(List<Property> left, List<Property> right) throws VeltarexException {
		Property pl = HelperFunction.getFirstProperty(left);
		Property pr = HelperFunction.getFirstProperty(right);
		
		if (pl != null && pr != null && HelperFunction.isNumeric(pl) && HelperFunction.isNumeric(pr)) {
			return new SingleList(new NumberProperty("", HelperFunction.getNumberValue(pl) - HelperFunction.getNumberValue(pr)));
		}
		return Property.EMPTY_LIST;
	}

	/**
	 * Each element becomes the character count of its string value; a property with a null value
	 * counts as 0 because getStringValue substitutes an empty string.
	 */
	public static List<Property> length(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			result.add(new NumberProperty("", HelperFunction.getStringValue(p).length()));
		}
		return result;
	}

	/**
	 * Replaces each numeric element by its square root via Math.sqrt, so 9 gives 3; a negative
	 * number gives NaN, and a non-numeric element gives 0.
	 */
	public static List<Property> sqr(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			double v = 0;
			if (HelperFunction.isNumeric(p)) {
				v = Math.sqrt(HelperFunction.getNumberValue(p));
			}
			result.add(new NumberProperty("", v));
		}
		return result;
	}

	/**
	 * Non-numeric elements become 0, so the output always holds one number per input; -1.5 gives
	 * -1.
	 */
	public static List<Property> ceiling(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			double v = 0;
			if (HelperFunction.isNumeric(p)) {
				v = Math.ceil(HelperFunction.getNumberValue(p));
			}
			result.add(new NumberProperty("", v));
		}
		return result;
	}

	/**
	 * Rounds toward negative infinity, not toward zero, so -1.5 gives -2.
	 */
	public static List<Property> floor(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			double v = 0;
			if (HelperFunction.isNumeric(p)) {
				v = Math.floor(HelperFunction.getNumberValue(p));
			}
			result.add(new NumberProperty("", v));
		}
		return result;
	}

	/**
	 * Negative numbers lose their sign; a non-numeric element such as "abc" gives 0, not an
	 * exception.
	 */
	public static List<Property> abs(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			double v = 0;
			if (HelperFunction.isNumeric(p)) {
				v = Math.abs(HelperFunction.getNumberValue(p));
			}
			result.add(new NumberProperty("", v));
		}
		return result;
	}

	/**
	 * toLowerCase without an argument uses the JVM default locale, so results for some letters
	 * depend on where the program runs.
	 */
	public static List<Property> lowercase(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			result.add(new StringProperty("", HelperFunction.getStringValue(p).toLowerCase()));
		}
		return result;
	}	

	/**
	 * Like lowercase, this uses the default locale.
	 */
	public static List<Property> uppercase(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			result.add(new StringProperty("", HelperFunction.getStringValue(p).toUpperCase()));
		}
		return result;
	}

	/**
	 * Turns each property's name into a value, one per element, so names can be compared or
	 * concatenated like any other value.
	 */
	public static List<Property> name(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			result.add(new StringProperty("", p.getName()));
		}
		return result;
	}
	
	/**
	 * Counts by walking the iterator, which advances in the loop's update clause; an empty list
	 * gives [0], not an empty list.
	 */
	public static List<Property> count(List<Property> param) throws VeltarexException {
		int c = 0;
		for (Iterator<Property> it = param.iterator() ; it.hasNext() ; it.next()) {
			c++;
		}
		return new SingleList(new NumberProperty("", c));
	}
	
	/**
	 * Returns the parent objects themselves, not clones, and drops elements without a parent; two
	 * siblings yield the same parent twice, since duplicates are kept.
	 */
	public static List<Property> parent(List<Property> param) throws VeltarexException {
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : param) {
			Property parent = p.getParent();
			if (parent != null) {
				result.add(parent);
			}
		}
		return result;
	}
	
}
