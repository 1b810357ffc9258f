/*
 * One shared instance standing for no condition: it is its own negation and normal form, yields no
 * search terms and accepts every item.
 */
package com.veltarex.base.query.filter;

import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryTerm;

import java.util.LinkedList;
import java.util.List;

public class NullCondition extends Condition {
	public static final NullCondition Instance;
	
	static {
		Instance = new NullCondition();
	}
	
	@Override
	protected Condition applyNegation() throws VeltarexException {
		return this;
	}
	
	public Condition applyDisjunction(PredicateCondition condition) {
		// Returning the predicate itself lets a fold that starts from Instance produce p1, then p1
		// | p2, with no empty leading branch.
		return condition;
	}
	
	public Condition toDisjuntiveNormalForm() throws VeltarexException {
		return this;
	}

	/*
	 * Returns an empty list
	 */
	@Override
	protected List<QueryTerm> getSearchTerms() {
		return new LinkedList<QueryTerm>();
	}
	
	@Override
	public <X> X visit(Visitor<X> visitor) throws VeltarexException {
		return visitor.visit(this);
	}

	public String toString() {
		return "[No Condition]";
	}
}
