/*
 * Disjunction node and the top layer of a normalized tree. Normalizing keeps the Or and normalizes
 * each side, while a conjunction with an Or distributes the other operand into both branches. Each
 * branch becomes its own query option, and search terms cannot be taken from an Or directly.
 */
package com.veltarex.base.query.filter;

import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryOption;
import com.veltarex.base.query.QueryTerm;

import java.util.List;

public class OrCondition extends BinaryCondition {
	public OrCondition(Condition _leftCondition, Condition _rightCondition) {
		super(_leftCondition, _rightCondition);
	}

	@Override
	public OrCondition toDisjuntiveNormalForm() throws VeltarexException {
		return new OrCondition(leftCondition.toDisjuntiveNormalForm(),rightCondition.toDisjuntiveNormalForm());
	}

	@Override
	protected Condition applyNegation() throws VeltarexException {
		//By DeMorgans law (¬(p ∨ q)) <=> (¬p ∧ ¬q), normalized again as the negated sides may be Ors
		return new AndCondition(leftCondition.applyNegation(),rightCondition.applyNegation()).toDisjuntiveNormalForm();
	}
	
	@Override
	protected OrCondition applyConjunction(Condition condition) throws VeltarexException {
		// Example: (a | b) & c becomes (a & c) | (b & c); each new And is normalized again because
		// a or b may itself be an Or.
		AndCondition conjunctionA = new AndCondition(leftCondition,condition);
		AndCondition conjunctionB = new AndCondition(rightCondition,condition);

		return new OrCondition(conjunctionA.toDisjuntiveNormalForm(), conjunctionB.toDisjuntiveNormalForm());
	}
	
	@Override
	protected OrCondition applyConjuntionTo(Condition condition) throws VeltarexException {
		// Mirror of applyConjunction with the argument kept on the left: c & (a | b) becomes (c &
		// a) | (c & b).
		AndCondition conjunctionA = new AndCondition(condition,leftCondition);
		AndCondition conjunctionB = new AndCondition(condition,rightCondition);

		return new OrCondition(conjunctionA.toDisjuntiveNormalForm(), conjunctionB.toDisjuntiveNormalForm());
	}

	/*
	 * Returns the concatenation of the search options of
	 * the current leftCondition with the search options
	 * of the current rightCondition
	 */
	public List<QueryOption> getSearchOptions() throws VeltarexException {
		// The left list is extended in place and returned.
		List<QueryOption> options = leftCondition.getSearchOptions();
		options.addAll(rightCondition.getSearchOptions());

		return options;
	}

	@Override
	protected List<QueryTerm> getSearchTerms() throws VeltarexException {
		// Reached when an Or sits below an And or a Not, so the tree was not in normal form.
		throw new VeltarexException("The expression is not in BNF");
	}

	@Override
	public <X> X visit(Visitor<X> visitor) throws VeltarexException {
		return visitor.visit(this);
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Or children are printed without parentheses since | is associative, so a | b | c stays
		// flat; other children are wrapped, as in (x = 1) | (y = 2).
		if(leftCondition instanceof OrCondition)
			builder.append(leftCondition.toString());
		else
			builder.append("(").append(leftCondition.toString()).append(")");

		builder.append(" | ");

		if(rightCondition instanceof OrCondition)
			builder.append(rightCondition.toString());
		else
			builder.append("(").append(rightCondition.toString()).append(")");

		return builder.toString();
	}
}
