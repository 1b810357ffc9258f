/*
 * Joins several iterators into one sequence. Since they sit on a stack, the iterator added last is
 * read first. initialize must run before iterating, or hasNext stays false.
 */
package com.veltarex.util;

import com.veltarex.base.Property;

import java.util.Iterator;
import java.util.Stack;

public class IteratorMerge implements Iterator<Property>{
	
	private Stack<Iterator<? extends Property>> collections = new Stack<Iterator<? extends Property>>();
	
	private Iterator<? extends Property> current = null;
	
	public void addCollection(Iterator<? extends Property> c, int size) {
		collections.push(c);
	}
	
	public void initialize() {
		
		if (collections.size() > 0) {
			current = collections.pop();
		}
	}
	
	public boolean hasNext() {
		if (current != null) {
			if (current.hasNext()) {
				return true;
			}
			
			while (!collections.isEmpty() && !current.hasNext()) {
				current =  collections.pop();
				if (current != null && current.hasNext()) {
					return true;
				}
			}
			current = null;
		}
		return false;
	}

	/**
	 * Only delegates, so call hasNext first to move past exhausted iterators.
	 */
	public Property next() {
		return current.next();
	}

	public void remove() {
	}
}
