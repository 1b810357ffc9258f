package com.veltarex.base.function;

import com.veltarex.base.Numeric;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Basic utility functions used in other places 
 *
 */
public class HelperFunction {

	/**
	 * Creates a clone of the given list input
	 * @param input the list to be cloned
	 * @return a cloned list
	 * @throws VeltarexException in case an error occurs while creating the clone
	 */
	public static List<Property> clone(List<Property> input) throws VeltarexException {
		// Each element is cloned with cloneItem and the list order is kept.
		LinkedList<Property> result = new LinkedList<Property>();
		for (Property p : input) {
			result.add(p.cloneItem());
		}
		
		return result;
	}
	
	/**
	 * Checks whether the given property denotes a numeric value 
	 * @param property the property to be checked
	 * @return true if the property value denoted by value is numeric, otherwise false
	 * @throws VeltarexException in case of processing errors 
	 */
	public static boolean isNumeric(Property property) throws VeltarexException {
		
		// Numeric implementations count as numeric without their value being inspected.
		if (property instanceof Numeric) {
			return true;
		}
		
		String value = property.getValue();
		if (value == null || value.isEmpty()) {
			return false;
		}
		
		boolean sawDot = false;
		boolean sawDigit = false;
		
		// Accepts an optional leading minus, digits and at most one dot that is not first.
		// Exponents and plus signs are rejected, so "-3.5", "3." and "-.5" pass while ".5" and
		// "1e3" fail.
		for (int c = 0 ; c < value.length() ; c++) {
			char ch = value.charAt(c);
			if (ch == '-') {
				if (c > 0) {
					return false;
				}
			} else if (ch == '.') {
				if (sawDot || c == 0) {
					return false;
				}
				sawDot = true;
			} else if (Character.isDigit(ch)) {
				sawDigit = true;
			} else {
				return false;
			}
		}
		
		// At least one digit is required, so "-" and "-." are rejected.
		return sawDigit;
	}
	
	/**
	 * Calculates the numeric value of the property denoted by value 
	 * @param property the property to be evaluate
	 * @return the double value of value
	 * @throws VeltarexException in case of processing errors
	 */
	public static double getNumberValue(Property property) throws VeltarexException {
		if (property instanceof Numeric) {
			return ((Numeric) property).getNumberValue();
		} else {
			// Callers here check isNumeric first. A non-numeric value would make parseDouble throw
			// NumberFormatException, and null would throw NullPointerException.
			return Double.parseDouble(property.getValue());
		}
	}

	/**
	 * Returns the string value of the property 
	 * @param property the property to be evaluate
	 * @return the value of the property or an empty string if it has none
	 * @throws VeltarexException in case of processing errors
	 */
	public static String getStringValue(Property property) throws VeltarexException {
		String value = property.getValue();
		return (value != null ? value : "");
	}

	/**
	 * Returns null for an empty list, and the list itself must not be null.
	 */
	public static Property getFirstProperty(List<Property> list) {
		Iterator<Property> iterator = list.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		
		return null;
	}

}
