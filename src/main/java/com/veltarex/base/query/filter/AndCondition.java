/*
 * Conjunction of two conditions. Its normal form normalizes both sides and joins them through
 * applyConjunction, which distributes over any OrCondition side so that Ands end up below Ors; the
 * search terms of both sides are merged into one list.
 */
package com.veltarex.base.query.filter;

import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryTerm;

import java.util.List;

public class AndCondition extends BinaryCondition {
	public AndCondition(Condition _leftCondition, Condition _rightCondition) {
		super(_leftCondition,_rightCondition);
	}

	/**
	 * Example: a & (b | c) normalizes to (a & b) | (a & c), because the right side's
	 * OrCondition.applyConjuntionTo distributes a into both branches.
	 */
	public Condition toDisjuntiveNormalForm() throws VeltarexException {
		return leftCondition.toDisjuntiveNormalForm().applyConjunction(rightCondition.toDisjuntiveNormalForm());
	}

	@Override
	protected OrCondition applyNegation() throws VeltarexException {
		//By DeMorgans law (¬(p ∧ q)) <=> (¬p ∨ ¬q)
		return new OrCondition(leftCondition.applyNegation(),rightCondition.applyNegation());
	}

	@Override
	protected List<QueryTerm> getSearchTerms() throws VeltarexException {
		List<QueryTerm> terms = leftCondition.getSearchTerms();
		terms.addAll(rightCondition.getSearchTerms());
		
		return terms;
	}

	@Override
	public <X> X visit(Visitor<X> visitor) throws VeltarexException {
		return visitor.visit(this);
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(leftCondition.toString());
			
		builder.append(" & ");
		
		builder.append(rightCondition.toString());
		
		return builder.toString();
	}
}
