/*
 * Base of a condition tree over properties. Callers rewrite a tree with toDisjuntiveNormalForm,
 * turn the result into query options with getSearchOptions, and can test one property with
 * acceptsItem, which walks the tree through the Visitor interface. Conjunction uses double
 * dispatch: applyConjunction lets the left operand choose, then hands off to the right operand's
 * applyConjuntionTo, so an OrCondition on either side triggers distribution.
 */
package com.veltarex.base.query.filter;

import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.query.QueryOption;
import com.veltarex.base.query.QueryTerm;

import java.util.LinkedList;
import java.util.List;

public abstract class Condition {
	
	public abstract Condition toDisjuntiveNormalForm() throws VeltarexException;
	protected abstract Condition applyNegation() throws VeltarexException;

	public Condition applyDisjunction(PredicateCondition condition) {
		return new OrCondition(this,condition);
	}
	
	/**
	 * Default for a left operand that is not an Or: delegate so that the right operand can
	 * distribute itself if it is an OrCondition.
	 */
	protected Condition applyConjunction(Condition condition) throws VeltarexException {
		return condition.applyConjuntionTo(this);
	}

	/**
	 * Method should be called on disjuntiveNormalForm Condition
	 */
	protected Condition applyConjuntionTo(Condition condition) throws VeltarexException {
		// The argument came from the left, so it stays on the left and operand order is kept.
		return new AndCondition(condition,this); 
	}

	/*
	 * Return a collection of search options which can be used to restrict the amount of need
	 * repository items. The whole search condition is the disjunction of all search options.
	 * 
	 * The returned search conditions are suitable if the current condition is a condition
	 * in a disjunctive normal form
	 */
	public List<QueryOption> getSearchOptions() throws VeltarexException {
		// A non-Or condition in normal form is a single conjunction, so it becomes exactly one
		// option whose terms all must hold.
		LinkedList<QueryOption> options = new LinkedList<QueryOption>();
		
		QueryOption option = new QueryOption();
		options.add(option);
		
		option.setSearchTerms(getSearchTerms());
		
		return options;
	}
	
	protected abstract List<QueryTerm> getSearchTerms() throws VeltarexException;

	public final boolean acceptsItem(Property element) throws VeltarexException {
		// The visitor short-circuits: an Or skips its right side once the left accepts, an And
		// once the left rejects, and NullCondition accepts every property.
		Visitor<Boolean> elementValidator = new Visitor<Boolean> () {

			public Boolean visit(OrCondition condition) throws VeltarexException {
				if(!condition.getLeftCondition().visit(this) && !condition.getRightCondition().visit(this))
					return false;

				return true;
			}

			public Boolean visit(AndCondition condition) throws VeltarexException {
				if(condition.getLeftCondition().visit(this) && condition.getRightCondition().visit(this))
					return true;

				return false;
			}

			public Boolean visit(NotCondition condition) throws VeltarexException {
				return !condition.getCondition().visit(this);
			}

			public Boolean visit(PredicateCondition condition) throws VeltarexException {
				return condition.execute(element);
			}

			public Boolean visit(NullCondition condition) {
				return true;
			}
			
		};
		
		return visit(elementValidator);
	}
	
	public abstract <X> X visit(Visitor<X> visitor) throws VeltarexException;
	public abstract String toString();
	
	public interface Visitor<X> {
		public X visit(OrCondition condition) throws VeltarexException;
		public X visit(AndCondition condition) throws VeltarexException;
		public X visit(NotCondition condition) throws VeltarexException;
		public X visit(PredicateCondition condition) throws VeltarexException;
		public X visit(NullCondition condition) throws VeltarexException;
	}

}
