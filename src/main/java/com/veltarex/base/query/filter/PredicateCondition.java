/*
 * Leaf test comparing two parameters with one Operation. Parameters supply candidate string values
 * for a property, and execute reports true when any left/right pair satisfies the operation. A
 * node-list parameter holds several values; toDisjuntiveNormalForm expands it into an Or of
 * predicates over single string constants, because getSearchTerms can only turn a constant or an
 * attribute into a query term. Each operation also maps itself to the matching QueryTerm.Operation
 * and renders itself as text.
 */
package com.veltarex.base.query.filter;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.function.HelperFunction;
import com.veltarex.base.query.QueryTerm;
import com.veltarex.util.Single;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PredicateCondition extends Condition {
	/**
	 * The comparisons use String.compareTo, so ordering is lexicographic by UTF-16 char, not
	 * numeric: "10" < "9" holds because '1' sorts before '9'.
	 */
	public enum Operation {
		Equal {

			@Override
			public String toString(String left, String right) {
				return left + " = " + right;
			}

			@Override
			public boolean apply(String left, String right) {
				if(left.compareTo(right) == 0)
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Equal;
			}
		
		},
		Unequal {

			@Override
			public String toString(String left, String right) {
				return left + " != " + right;
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.compareTo(right) != 0)
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Not_Equal;
			}
		},
		Greater {

			@Override
			public String toString(String left, String right) {
				return left + " > " + right;
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.compareTo(right) > 0)
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Greater_Than;
			}
		},
		Lower {

			@Override
			public String toString(String left, String right) {
				return left + " < " + right;
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.compareTo(right) < 0)
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Lower_Than;
			}
		},
		GreaterEqual {

			@Override
			public String toString(String left, String right) {
				return left + " >= " + right;
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.compareTo(right) >= 0)
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Greater_Than_Equal;
			}
		},
		LowerEqual {

			@Override
			public String toString(String left, String right) {
				return left + " <= " + right;
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.compareTo(right) <= 0)
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Lower_Than_Equal;
			}
		},
		Contains {

			@Override
			public String toString(String left, String right) {
				return "contains(" + left + "," + right + ")";
			}
			
			@Override
			public boolean apply(String left, String right) {
				// Unlike String.contains, an empty string on either side never matches, so
				// contains("abc","") is false; StartsWith and EndsWith keep the same rule.
				if(left.isEmpty() || right.isEmpty())
					return false;
				
				if(left.contains(right))
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Contains;
			}
		},
		StartsWith {


			@Override
			public String toString(String left, String right) {
				return "starts-with(" + left + "," + right + ")";
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.isEmpty() || right.isEmpty())
					return false;
				
				if(left.startsWith(right))
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Starts_With;
			}
		},
		EndsWith {
			@Override
			public String toString(String left, String right) {
				return "ends-with(" + left + "," + right + ")";
			}
			
			@Override
			public boolean apply(String left, String right) {
				if(left.isEmpty() || right.isEmpty())
					return false;
				
				if(left.endsWith(right))
					return true;
				
				return false;
			}

			@Override
			public QueryTerm.Operation getSearchTermOperation() {
				return QueryTerm.Operation.Ends_With;
			}
		};
		
		/**
		 * Transforms the left and right expression to a string representation
		 */
		public abstract String toString(String left, String right);
		
		/**
		 * Should be used to apply the operation to the values described through left and right
		 */
		public abstract boolean apply(String left, String right);
		
		/**
		 * Picks the QueryTerm operator used when this predicate becomes a query term.
		 */
		public abstract QueryTerm.Operation getSearchTermOperation();
	}
	
	/**
	 * A predicate operand: getValues gives the strings compared for a property in execute,
	 * getSearchTermArgument gives the operand of a query term.
	 */
	public static abstract class Parameter {
		public abstract Iterable<String> getValues(Property element) throws VeltarexException;
		public abstract QueryTerm.Argument getSearchTermArgument() throws VeltarexException;
	}
	
	public static class AttributeParameter extends Parameter {
		private final String name;

		public AttributeParameter(String _name) {
			// Interning makes equal names share one String instance.
			name = _name.intern();
		}
		
		public String getName() {
			return name;
		}

		public Iterable<String> getValues(Property element) throws VeltarexException {
			// For an Item the named property is looked up; any other property is used itself and
			// the name is ignored. A missing property compares as "", which Contains, StartsWith
			// and EndsWith never match.
			Property attribute = (element instanceof Item)? ((Item)element).getProperty(name) : element;
			return new Single<String>((attribute != null)? HelperFunction.getStringValue(attribute) : "");
		}
		
		public QueryTerm.Argument getSearchTermArgument() {
			return new QueryTerm.Attribute(name);
		}

		public String toString() {
			return name;
		}
	}
	
	/**
	 * Constant operand whose one value is the same for every property.
	 */
	public static class StringParameter extends Parameter {
		private final String value;
		
		public StringParameter(String _value) {
			value = _value;
		}
		
		public String getValue() {
			return value;
		}
		
		public Iterable<String> getValues(Property element) {
			return new Single<String>(value);
		}
		
		public QueryTerm.Argument getSearchTermArgument() {
			return new QueryTerm.Constant(value);
		}

		public String toString() {
			return value;
		}
	}
	
	/**
	 * Operand with several values, one per listed property; execute tries each, and normalization
	 * expands it before query terms are built.
	 */
	public static class NodeListParameter extends Parameter {
		private final List<Property> value;	//List is separated in atoms (not concatenation)
		
		public NodeListParameter (List<Property> _value) {
			value = _value;
		}

		public Iterator<Property> iterator() {
			return value.iterator();
		}

		/**
		 * The checked exception is wrapped in a RuntimeException because this is also called from
		 * Iterator.next, which cannot throw checked exceptions.
		 */
		public static String transformNode(Property node) {
			try {
				return HelperFunction.getStringValue(node);
			} catch (VeltarexException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * The property is ignored: the values are those of the listed properties.
		 */
		public Iterable<String> getValues(Property element) throws VeltarexException {
			return getValues();
		}
		
		public Iterable<String> getValues() throws VeltarexException {
			return new CloseableIterable(value);
		}
		
		public QueryTerm.Argument getSearchTermArgument() throws VeltarexException {
			// A node list cannot become one search term. toDisjuntiveNormalForm expands a list that
			// is not empty into StringParameter predicates before this is needed.
			throw new VeltarexException("Failed to build SearchTerm using a node list");
		}

	}
	
	/**
	 * Each iterator() call replaces the shared cursor _iter that every CloseableIterator from this
	 * iterable reads, so an earlier iterator jumps to the new cursor's position.
	 */
	static class CloseableIterable implements Iterable<String> {
	    private List<Property> _list;
	    Iterator<Property> _iter;
	    
	    public CloseableIterable(List<Property> list) {
	        _list = list;
	        _iter = null;
	    }
	    
		public Iterator<String> iterator() {
			_iter = _list.iterator();
	        return new CloseableIterator(this);
		}
	}
	
	/**
	 * Properties
	 */
	private final Operation operation;

	//left and right should be immutable
	private final Parameter left;
	private final Parameter right;
	
	public PredicateCondition (Operation _operation, Parameter _left, Parameter _right) {
		operation = _operation;

		left = _left;
		right = _right;
	}
	
	public Condition toDisjuntiveNormalForm() throws VeltarexException {
		//If list containment condition convert to Or of single conditions
		if(left instanceof NodeListParameter) {
			//Transform node list to Or of single conditions
			Condition condition = NullCondition.Instance;
			
			// Building starts from NullCondition. An empty list gives no predicate, so this one is
			// kept, and like execute it accepts no item.
			Iterator<Property> iter = ((NodeListParameter)left).iterator();
			// Example: [a, b] op r folds to (a op r) | (b op r); the first step gives just a op r
			// through NullCondition.applyDisjunction.
			while(iter.hasNext()) {
				String value = NodeListParameter.transformNode(iter.next());

				condition = condition.applyDisjunction(new PredicateCondition(operation,new StringParameter(value),right));
			}
			
			// Normalizing the built Or again expands a node list still on the right: [a, b] op [c,
			// d] becomes ((a op c) | (a op d)) | ((b op c) | (b op d)).
			return condition == NullCondition.Instance ? this : condition.toDisjuntiveNormalForm();
		}
		
		//If list containment condition convert to Or of single conditions
		if(right instanceof NodeListParameter) {
			//Transform node list to Or of single conditions
			Condition condition = NullCondition.Instance;

			Iterator<Property> iter = ((NodeListParameter)right).iterator();
			while(iter.hasNext()) {
				String value = NodeListParameter.transformNode(iter.next());
				
				condition = condition.applyDisjunction(new PredicateCondition(operation,left,new StringParameter(value)));
			}
			
			// Here the left side stays as it is; it is not a node list, since that case returned
			// above.
			return condition == NullCondition.Instance ? this : condition.toDisjuntiveNormalForm();
		}
		
		return this;
	}

	@Override
	protected Condition applyNegation() throws VeltarexException {
		// Negation wraps the predicate instead of inverting the Operation, so
		// NotCondition.getSearchTerms later negates the one term built here.
		return new NotCondition(this);
	}
	
	@Override
	protected List<QueryTerm> getSearchTerms() throws VeltarexException {
		List<QueryTerm> terms = new LinkedList<QueryTerm>();
		// A NodeListParameter operand throws here, which includes an empty list that normalization
		// kept unexpanded.
		QueryTerm term = new QueryTerm(left.getSearchTermArgument(),operation.getSearchTermOperation(),right.getSearchTermArgument());
		terms.add(term);
		
		return terms;
	}

	@Override
	public <X> X visit(Visitor<X> visitor) throws VeltarexException {
		return visitor.visit(this);
	}
	
	public Parameter getLeftParameter() {
		return left;
	}
	
	public Parameter getRightParameter() {
		return right;
	}

	public String toString() {
		return operation.toString(left.toString(),right.toString());
	}
	
	public Operation getOperation() {
		return operation;
	}
	
	public boolean execute(Property element) throws VeltarexException {
		Iterable<String> left = getLeftParameter().getValues(element);
		Iterable<String> right = getRightParameter().getValues(element);

		// Every left value is tried against every right value, and an empty side gives false.
		// Example: left values "a" and "b", right "b", Equal: ("a","b") fails, ("b","b") matches,
		// so true.
		Iterator<String> iLeft = left.iterator();
		while(iLeft.hasNext()) {
			String sLeft = iLeft.next();
			
			// The right iterator is requested again for each left value so that the right side is
			// rescanned; for a node list this resets its shared cursor.
			Iterator<String> iRight = right.iterator();
			while(iRight.hasNext()) {
				String sRight = iRight.next();
				if (getOperation().apply(sLeft, sRight)) {
					return true; //One of the expressions is true
				}
			}
		}
		
		return false;
	}

}
