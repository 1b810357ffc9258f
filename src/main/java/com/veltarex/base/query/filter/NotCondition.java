/*
 * Negates one condition. Normalizing pushes the negation inward through applyNegation of the
 * normalized child, and negating again returns the wrapped child unchanged.
 */
package com.veltarex.base.query.filter;

import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryTerm;

import java.util.List;

public class NotCondition extends Condition {
	private Condition condition;
	
	public NotCondition(Condition _condition) {
		condition = _condition;
	}
	
	public Condition getCondition() {
		return condition;
	}

	public Condition toDisjuntiveNormalForm() throws VeltarexException {
		//Use DeMorgans law
		return condition.toDisjuntiveNormalForm().applyNegation();
	}
	
	@Override
	protected Condition applyNegation() {
		//Double negation cancels out
		return condition;
	}

	@Override
	protected List<QueryTerm> getSearchTerms() throws VeltarexException {
		// Only the first term is negated, which matches a predicate child that yields one term; an
		// empty list would make get(0) throw IndexOutOfBoundsException.
		List<QueryTerm> terms = condition.getSearchTerms();
		terms.get(0).negate();
		
		return terms;
	}
	
	@Override
	public <X> X visit(Visitor<X> visitor) throws VeltarexException {
		return visitor.visit(this);
	}

	public String toString() {
		return "!(" + condition.toString() + ")";
	}
}
