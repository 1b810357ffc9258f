/*
 * Evaluates comparison predicates between two lists of properties with any-pair semantics: a
 * predicate is true as soon as one element of the left list and one of the right list satisfy it.
 * Each public method hands compareLists one of the comparator instances held in the static fields.
 * Ordering comparators compare numerically when both values pass HelperFunction.isNumeric and fall
 * back to lexicographic String.compareTo otherwise, while the substring tests always work on
 * string values. An empty list on either side makes every predicate false.
 */
package com.veltarex.base.function;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BoolFunction {

	/**
	 * The comparators hold no fields, so a single shared instance of each serves every call.
	 */
	protected static final EqualFunction equalFnc = new EqualFunction(); 
	protected static final LowerFunction lowerFnc = new LowerFunction(); 
	protected static final GreaterFunction greaterFnc = new GreaterFunction(); 
	protected static final LowerEqualFunction lowerEqualFnc = new LowerEqualFunction(); 
	protected static final GreaterEqualFunction greaterEqualFnc = new GreaterEqualFunction(); 
	protected static final ContainsFunction containsFnc = new ContainsFunction(); 
	protected static final StartsWithFunction startsWithFnc = new StartsWithFunction(); 
	protected static final EndsWithFunction endsWithFnc = new EndsWithFunction(); 
	
	/**
	 * Tries every left element against every right element, left order outer, and stops at the
	 * first match; the worst case is left size times right size comparisons. With greater, [1, 5]
	 * against [3] checks 1>3 false, then 5>3 true.
	 */
	protected static boolean compareLists(List<Property> left, List<Property> right, CompareFunction fnc) throws VeltarexException {
		Iterator<Property> il = left.iterator();
		Iterator<Property> rl = right.iterator();
		
		if (!il.hasNext() || !rl.hasNext()) {
			return false;
		}
		
		// The right side is copied once because an Iterator cannot be restarted; the copy is
		// re-iterated for each left element, otherwise only the first left element would meet any
		// right elements.
		List<Property> rewindRight = new LinkedList<Property>();
		while(rl.hasNext()) {
			rewindRight.add(rl.next());
		}
		
		while (il.hasNext()) {
			Property l = il.next();
			rl = rewindRight.iterator();
			while(rl.hasNext()) {
				if (fnc.compare(l, rl.next())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Being existential, equal([1, 2], [2, 3]) is true, while equal([], []) is false.
	 */
	public static boolean equal(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, equalFnc);
	}

	public static boolean lower(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, lowerFnc);
	}
	
	public static boolean greater(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, greaterFnc);
	}
	
	public static boolean lowerequal(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, lowerEqualFnc);
	}
	
	public static boolean greaterequal(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, greaterEqualFnc);
	}
	
	public static boolean contains(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, containsFnc);
	}
	
	public static boolean endsWith(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, endsWithFnc);
	}
	

	public static boolean startsWith(List<Property> left, List<Property> right) throws VeltarexException {
		return compareLists(left, right, startsWithFnc);
	}
	
	/**
	 * Arguments are always a left element then a right element, so the asymmetric tests read as
	 * left op right.
	 */
	protected interface CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException;
	}
		

	protected static class EqualFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			// Numeric equality uses double ==, so "1" equals "1.0" and "-0" equals "0", while
			// "abc" against "ABC" falls to case-sensitive string equality and fails.
			if (HelperFunction.isNumeric(p1) && HelperFunction.isNumeric(p2)) {
				if (HelperFunction.getNumberValue(p1) == HelperFunction.getNumberValue(p2)) {
					return true;
				} else {
					return false;
				}
			} else {
				return HelperFunction.getStringValue(p1).equals(HelperFunction.getStringValue(p2));
			}
		}
	}
	
	protected static class LowerFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			// The path depends on both values: "9" < "10" is true numerically, but "9" against
			// "10a" compares as strings where '9' sorts after '1', so it is false.
			if (HelperFunction.isNumeric(p1) && HelperFunction.isNumeric(p2)) {
				if (HelperFunction.getNumberValue(p1) < HelperFunction.getNumberValue(p2)) {
					return true;
				} else {
					return false;
				}
			} else {
				if (HelperFunction.getStringValue(p1).compareTo(HelperFunction.getStringValue(p2)) < 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * The string path is case-sensitive by character code, so "b" > "B" is true.
	 */
	protected static class GreaterFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			if (HelperFunction.isNumeric(p1) && HelperFunction.isNumeric(p2)) {
				if (HelperFunction.getNumberValue(p1) > HelperFunction.getNumberValue(p2)) {
					return true;
				} else {
					return false;
				}
			} else {
				if (HelperFunction.getStringValue(p1).compareTo(HelperFunction.getStringValue(p2)) > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Equality counts on both paths, so "2.0" <= "2" is true numerically and "a" <= "a" is true as
	 * strings.
	 */
	protected static class LowerEqualFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			if (HelperFunction.isNumeric(p1) && HelperFunction.isNumeric(p2)) {
				if (HelperFunction.getNumberValue(p1) <= HelperFunction.getNumberValue(p2)) {
					return true;
				} else {
					return false;
				}
			} else {
				if (HelperFunction.getStringValue(p1).compareTo(HelperFunction.getStringValue(p2)) <= 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * On the string path every value is >= the empty string, so a right property with a null value
	 * matches any non-numeric left value.
	 */
	protected static class GreaterEqualFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			if (HelperFunction.isNumeric(p1) && HelperFunction.isNumeric(p2)) {
				if (HelperFunction.getNumberValue(p1) >= HelperFunction.getNumberValue(p2)) {
					return true;
				} else {
					return false;
				}
			} else {
				if (HelperFunction.getStringValue(p1).compareTo(HelperFunction.getStringValue(p2)) >= 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Tests whether the left string contains the right one; an empty or null right value is
	 * contained in every string, so it always matches.
	 */
	protected static class ContainsFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			return HelperFunction.getStringValue(p1).contains(HelperFunction.getStringValue(p2));
		}
	}

	/**
	 * There is no numeric path, so "12.5" starts with "12" purely as text.
	 */
	protected static class StartsWithFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			System.out.println(p1.getValue() + "-" + p2.getValue());
			return HelperFunction.getStringValue(p1).startsWith(HelperFunction.getStringValue(p2));
		}
	}

	/**
	 * Case-sensitive, so "File.TXT" does not end with ".txt".
	 */
	protected static class EndsWithFunction implements CompareFunction {
		public boolean compare(Property p1, Property p2) throws VeltarexException {
			return HelperFunction.getStringValue(p1).endsWith(HelperFunction.getStringValue(p2));
		}
	}

	
}
