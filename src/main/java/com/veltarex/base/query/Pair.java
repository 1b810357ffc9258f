/*
 * Pairs two values with null-aware equality: pairs are equal when their first values and their
 * second values are each both null or equal.
 */
package com.veltarex.base.query;

/**
 * Two values compared together; either may be null.
 */
public class Pair<A, B> {

	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) o;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		// Example: a first value with hash 1 and a second with hash 2 give 1 * 31 + 2 = 33; a null
		// member counts as 0.
		return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
	}
}
