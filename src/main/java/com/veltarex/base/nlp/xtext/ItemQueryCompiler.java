/*
 * Turns an item query from the parsed grammar into Java source that searches items at run time.
 * compileItem, reached through the three compile overloads, writes a block that declares a
 * ListMerge list and optionally chains subqueries. It then configures a QueryOperation with name,
 * sort, type, position, recursion and condition settings, and loops over the context list adding
 * each Item's search results. Filter values go through ExpressionCompiler, and their setup
 * statements are placed ahead of the operation. The compiler supplies fresh variable names, item
 * name resolution and adjective definitions.
 */
package com.veltarex.base.nlp.xtext;

import com.veltarex.dsl.veltarexEnglish.AdjBooleanExpression;
import com.veltarex.dsl.veltarexEnglish.AdjExpression;
import com.veltarex.dsl.veltarexEnglish.AdjOrExpression;
import com.veltarex.dsl.veltarexEnglish.BooleanFunction;
import com.veltarex.dsl.veltarexEnglish.FilterFunction;
import com.veltarex.dsl.veltarexEnglish.FilterOrExpression;
import com.veltarex.dsl.veltarexEnglish.ItemExpression;
import com.veltarex.dsl.veltarexEnglish.PositionExpression;
import com.veltarex.dsl.veltarexEnglish.QueryExpression;
import com.veltarex.dsl.veltarexEnglish.SortExpression;
import com.veltarex.dsl.veltarexEnglish.SortExpressionTerm;
import com.veltarex.dsl.veltarexEnglish.SubqueryExpression;
import com.veltarex.util.ISO8601;

import java.util.Stack;

public class ItemQueryCompiler {

	protected StringBuffer			result;
	
	protected Compiler				compiler;
	protected String				listName;
	
	public ItemQueryCompiler( Compiler compiler ) {
		this.compiler = compiler;
	}

	/**
	 * Each call resets result and listName, so an instance holds only its latest query; context is
	 * Java source for the list to search.
	 */
	protected void compileItem(Object target, String context) throws CompilerException {
		result = new StringBuffer();
		StringBuffer code = new StringBuffer();

		String itemName = null;
		ItemExpression e = null;
		SortExpression se = null;
		QueryExpression qe = null;
		
		// The target is unwrapped layer by layer, from sort to query to item expression, so se and
		// qe stay null when their layer is absent.
		if( target instanceof SortExpression ) {
			se = (SortExpression)target;
			qe = se.getExpr();
			e = qe.getItemExpr();
		} else {
			if( target instanceof QueryExpression ) {
				qe = (QueryExpression)target;
				e = qe.getItemExpr();
			} else {
				if( target instanceof ItemExpression ) {
					e = (ItemExpression)target;
				}
			}
		}
		
		// The result and current keywords replace the incoming context with a one-element list
		// around a new item holding the runtime results or currentList, and they also turn off the
		// subqueries below.
		if( e.isResult() ) {
			context = "new SingleList<Property>(new StringItem(\"\", results))";
		} else {
			if( e.isCur() ) {
				context = "new SingleList<Property>(new StringItem(\"\", currentList))";
			}
		}
		
		listName = compiler.getVariableName("list");
		// The operation variable is named after the list name, so a list name L gives L_op, its
		// sort group L_opsg and the iterator L_i.
		String variableName = listName+"_op";
		
		result.append("List<Property> ").append(listName).append(" = new ListMerge();\n");
		// Opens a block that keeps setup and loop variables local; the three closing braces at the
		// end close the if, the loop and this block.
		result.append("{\n");
		
		if( qe != null && qe.getUnderExpr().size() > 0 && !e.isResult() && !e.isCur() ) {
			ItemQueryCompiler iec = new ItemQueryCompiler( compiler );
			// Subqueries are pushed in written order and popped in reverse, so the last one
			// written searches the incoming context first, and each result list becomes the
			// context of the next. The single compiler instance can be reused because its code is
			// read right after each compile.
			Stack<SubqueryExpression> ses = new Stack<SubqueryExpression>();
			for( SubqueryExpression sq : qe.getUnderExpr() )
				ses.push(sq);
			while( !ses.isEmpty() ) {
				SubqueryExpression sq = ses.pop();
				iec.compile(sq.getItem(), context);
				result.append(iec.getListCode());
				context = iec.getListName();
			}
		}
		
		code.append("QueryOperation ").append(variableName).append(" = new QueryOperation();\n");
		
		// itemName stays null without a name filter, and it is passed to the later resolveItemName
		// calls either way.
		if( e.getNameFilter() != null ) {
			itemName = compiler.resolveItemName( e.getNameFilter() );
			code.append(variableName).append(".setItemName(\"").append(itemName).append("\");\n");
		}
		
		if( se != null && se.getSortTerm().size() > 0 ) {
			// Each sort term becomes a SortTerm with its resolved name and descending flag, and
			// all terms go into one group in written order.
			code.append("SortGroup ").append(variableName).append("sg = new SortGroup();\n");
			for( SortExpressionTerm term : se.getSortTerm() ) {
				code.append(variableName).append("sg.addSortTerm(new SortTerm(\"")
					.append( compiler.resolveItemName(term.getSortBy(),itemName) ).append("\",")
					.append(term.isSortDesc() ? "true" : "false").append("));\n");
			}
			code.append(variableName).append(".addSortGroup(").append(variableName).append("sg);\n");
		}
		
		// The item filter takes precedence; the property filter is checked only when the item
		// filter is absent.
		if( e.isItemFilter() ) {
			code.append(variableName).append(".setOnlyItems(true);\n");
		} else {
			if( e.isPropertyFilter() )
				code.append(variableName).append(".setOnlyProperties(true);\n");
		}

		if( e.getPosition() != null ) {
			PositionExpression p = e.getPosition();
			// Here -1 means unset, and only positive limits are emitted. Traces: from last gives
			// only setToLimit(1); from 3 alone gives from and to limits of 3; from 2 to 5 gives 2
			// and 5; from 2 to last gives only setFromLimit(2); to 4 alone gives setToLimit(4) and
			// setFromLimit(4).
			int from = -1;
			int to = -1;
			if( p.isFromLast() ) {
				to = 1;
			} else {
				if( p.getFrom() != null ) {
					from = p.getFrom().getNumber();
					if( p.getTo() == null && ! p.isToLast() )
						to = from;
				}
				if( p.getTo() != null )
					to = p.getTo().getNumber();
			}
			if( from > 0 )
				code.append(variableName).append(".setFromLimit(").append(from).append(");\n");
			if( to > 0 ) {
				code.append(variableName).append(".setToLimit(").append(to).append(");\n");
				if( from < 1  && !p.isFromLast() )
					code.append(variableName).append(".setFromLimit(").append(to).append(");\n");
			}
		}
		
		if( e.isRecurse() ) {
			code.append(variableName).append(".setRecursive(true);\n");
		}
		
		boolean hasFilter = e.getFilter() != null;
		boolean hasAdjetives = e.getAdjetives() != null;
		if( hasFilter || hasAdjetives ) {
			code.append(variableName).append(".setCondition(");
			// With both filter and adjectives, the two condition trees become the two arguments of
			// one AndCondition, which is closed at the end.
			if( hasFilter && hasAdjetives )
				code.append("new AndCondition(");
			// every predicate after the first in its group closes one of the group's Or conditions,
			// and every group after the first closes one of the And conditions
			int pCount = 0, gCount = 0;
			if( hasFilter ) {
				for( int i=1 ; i < e.getFilter().getAndExpression().getOrExpression().size() ; i++ )
					code.append("new AndCondition(");
				for( FilterOrExpression oe : e.getFilter().getAndExpression().getOrExpression() ) {
					if( gCount++ > 0 )
						code.append(",");
					pCount = 0;
					// For predicates p, q and r this writes OrCondition(OrCondition(p,q),r);
					// groups nest the same way inside AndCondition.
					for( int i=1 ; i < oe.getFilter().size() ; i++ )
						code.append("new OrCondition(");
					for( FilterFunction fnc : oe.getFilter() ) {
						if( pCount++ > 0 )
							code.append(",");
						ExpressionCompiler ec = new ExpressionCompiler( compiler );
						// Right-hand values are compiled against the root context, not the query's
						// context, and their setup lands in result before the operation code,
						// which is appended later.
						ec.compile(fnc.getExprRight(), compiler.getRootContext());
						result.append(ec.getListCode());
						compilePredicate(code, compiler.resolveItemName(fnc.getExprLeft(), itemName), fnc.getFunction(), ec.getListName());
						if( pCount > 1 ) {
							code.append(")");
						}
					}
					if( gCount > 1 )
						code.append(")");
				}
			}
			if( hasFilter && hasAdjetives )
				code.append(",");
			// The adjectives nest like the groups above, one level more: each adjective after the
			// first closes one of the And/Or conditions opened for the adjectives.
			int aCount = 0;
			if( hasAdjetives ) {
				// The adjectives are joined by And when isLogicalAnd is set and by Or otherwise.
				for( int i=1 ; i < e.getAdjetives().getName().size() ; i++ )
					code.append("new ").append( e.getAdjetives().isLogicalAnd() ? "And" : "Or" ).append("Condition(");
				for( String name : e.getAdjetives().getName() ) {
					if( aCount++ > 0 )
						code.append(",");
					// Adjectives are looked up per item name, and an unknown one stops
					// compilation. The registry finds the item by the name written, not its id.
					AdjBooleanExpression ex = compiler.getAdjetiveExpression(name, e.getNameFilter());
					if( ex == null ) {
						throw new CompilerException("Adjetive '"+name+"' for item '"+itemName+"' is undefined.");
					}
					// Each adjective's definition expands inline into its own And-of-Or tree,
					// reusing gCount and pCount, which are reset here.
					gCount = 0;
					for( int i=1 ; i < ex.getAndExpression().getOrExpression().size() ; i++ )
						code.append("new AndCondition(");
					for( AdjOrExpression oe : ex.getAndExpression().getOrExpression() ) {
						if( gCount++ > 0 )
							code.append(",");
						pCount = 0;
						for( int i=1 ; i < oe.getExpression().size() ; i++ )
							code.append("new OrCondition(");
						for( AdjExpression adje : oe.getExpression() ) {
							if( pCount++ > 0 )
								code.append(",");
							String value = null;
							// The literal is chosen in order: a non-empty string, then a date
							// written in UTC and parsed again at run time, then a non-zero double,
							// and otherwise the integer; an empty string falls through to the
							// later checks.
							if( adje.getString() != null && ! adje.getString().isEmpty() ) {
								value = "Property.getAsPropertyList(\""
									+ ExpressionCompiler.escapeString(adje.getString()) + "\")";
							} else {
								if( adje.getDate() != null ) {
									value = "Property.getAsPropertyList(com.veltarex.util.ISO8601.parseString(\""
										+ ISO8601.formatUtc(adje.getDate())
										+ "\"))";
								} else {
									if( adje.getDouble() != 0 ) {
										value = "Property.getAsPropertyList(" + adje.getDouble() + ")";
									} else {
										 value = "Property.getAsPropertyList(" + adje.getNumber() + ")";
									}
								}
							}
							compilePredicate(code, compiler.resolveItemName(adje.getAttr(), itemName), adje.getFunction(), value);
							if( pCount > 1 ) {
								code.append(")");
							}
						}
						if( gCount > 1 )
							code.append(")");
					}
					if( aCount > 1 )
						code.append(")");
				}
			}
			if( hasFilter && hasAdjetives )
				code.append(")");
			code.append(");\n");
		}
		
		result.append(code);

		String iteratorName = listName+"_i";
		// The search runs on each Item in the context list, other Property entries are skipped,
		// and every result is added to the one shared list.
		result.append("for( Property ").append(iteratorName).append(" : ").append(context).append( " ) {\n");
		result.append("if( ").append(iteratorName).append(" instanceof Item ) {\n");
		result.append(listName).append( ".addAll(((Item)").append(iteratorName).append(").search(").append(variableName).append("));\n");
		result.append("}\n}\n}\n");
	}
	
	public void compile( ItemExpression e, String context ) throws CompilerException {
		compileItem( e, context );
	}
	public void compile( SortExpression e, String context ) throws CompilerException {
		compileItem( e, context );
	}
	public void compile( QueryExpression e, String context ) throws CompilerException {
		compileItem( e, context );
	}

	/**
	 * Writes one PredicateCondition comparing the resolved attribute with value, which is Java
	 * source for a property list. The operation name is picked in the order contains, greater,
	 * lower, starts with, ends with, equal, and Equal is added to Greater or Lower when set. For
	 * example, not plus greater plus equal gives new NotCondition(new
	 * PredicateCondition(...GreaterEqual...)).
	 */
	protected void compilePredicate( StringBuffer code, String itemName, BooleanFunction fnc, String value ) {
		// The predicate is wrapped in NotCondition unless it is a plain equal; a negated plain
		// equal is emitted as Unequal.
		boolean negate = fnc.isNot() && ( ! fnc.isEqual() || fnc.isGreater() || fnc.isLower() );
		if( negate )
			code.append("new NotCondition(");
		code.append("new PredicateCondition(PredicateCondition.Operation.");
		if( fnc.isContain() ) {
			code.append("Contains");
		} else {
			if( fnc.isGreater() ) {
				code.append("Greater");
				if( fnc.isEqual() )
					code.append("Equal");
			} else {
				if( fnc.isLower() ) {
					code.append("Lower");
					if( fnc.isEqual() )
						code.append("Equal");
				} else {
					if( fnc.isStartsWith() ) {
						code.append("StartsWith");
					} else {
						if( fnc.isEndsWith() ) {
							code.append("EndsWith");
						} else {
							if( fnc.isEqual() ) {
								if( fnc.isNot() )
									code.append("Unequal"); else
									code.append("Equal");
							}
						}
					}
				}
			}
		}
		code.append(", new PredicateCondition.AttributeParameter(\"").append(itemName).append("\")");
		code.append(", new PredicateCondition.NodeListParameter(").append(value).append("))");
		if( negate )
			code.append(")");
	}
	/**
	 * Valid only after a compile call: the list name is the variable holding the results, and the
	 * list code is the full block that fills it.
	 */
	public String getListName() {
		return listName;
	}
	public String getListCode() {
		return result.toString();
	}
}
