/*
 * Compiles an arithmetic expression from the parsed grammar into Java source that yields a
 * property list. The public compile resets result, compiles the first value, and chains any
 * further values through BaseFunction calls. Each value becomes either a query, compiled through
 * ItemQueryCompiler, or a literal wrapped in Property.getAsPropertyList, and either can sit inside
 * a one-argument BaseFunction. Query setup statements collect in result and are read by
 * getListCode, while getListName gives the final expression.
 */
package com.veltarex.base.nlp.xtext;

import com.veltarex.dsl.veltarexEnglish.Expression;
import com.veltarex.dsl.veltarexEnglish.ExpressionFunction;
import com.veltarex.dsl.veltarexEnglish.ExpressionValue;
import com.veltarex.dsl.veltarexEnglish.ItemExpression;
import com.veltarex.dsl.veltarexEnglish.QueryExpression;
import com.veltarex.dsl.veltarexEnglish.SingleArgumentFunction;
import com.veltarex.util.ISO8601;

import java.util.LinkedList;

public class ExpressionCompiler {

	protected StringBuffer		result;
	protected String			listName;
	protected Compiler			compiler;
	
	
	public ExpressionCompiler( Compiler compiler ) {
		this.compiler = compiler;
	}
	
	public void compile( Expression e, String context ) throws CompilerException {
		result = new StringBuffer();
		listName = compile( e.getExpr(), context );
		if( e.getFunction().size() > 0 ) {
			StringBuffer listBuffer = new StringBuffer();
			// listNames holds the value expressions in written order, first the base and then one
			// per function, and each pass of the loop below removes the next one.
			LinkedList<String> listNames = new LinkedList<String>();
			listNames.add(listName);
			for( ExpressionFunction fnc : e.getFunction() )
				listNames.add( compile(fnc.getExpr(), context) );
			listBuffer.append(listNames.remove());
			for( ExpressionFunction fnc : e.getFunction() ) {
				String fncName = null;
				if( fnc.getFunction().isDivide() ) fncName = "divide"; else
				if( fnc.getFunction().isMinus() ) fncName = "minus"; else
				if( fnc.getFunction().isMultiply() ) fncName = "multiply"; else
				if( fnc.getFunction().isPlus() ) fncName = "plus";
				// Calls nest to the left, so operands join in the order written: a minus b plus c
				// becomes BaseFunction.plus(BaseFunction.minus(a,b),c).
				listBuffer.insert(0, "BaseFunction."+fncName+"(")
					.append(",").append( listNames.remove() ).append(")");
			}
			listName = listBuffer.toString();
		}
	}

	/**
	 * Returns the expression text for one value and appends any query setup to result, so it
	 * relies on compile(Expression) having created result first.
	 */
	protected String compile(ExpressionValue expr, String context) throws CompilerException {
		StringBuffer builder = new StringBuffer();
		
		// When a one-argument function is set, its call is opened here and closed after the
		// operand; abs of 5, for example, gives BaseFunction.abs(Property.getAsPropertyList(5)).
		if( expr.getFunction() != null ) {
			SingleArgumentFunction fnc = expr.getFunction();
			builder.append("BaseFunction.");
			if( fnc.isAbs() ) builder.append("abs"); else
			if( fnc.isCeiling() ) builder.append("ceiling"); else
			if( fnc.isFloor() ) builder.append("floor"); else
			if( fnc.isLower() ) builder.append("lowercase"); else
			if( fnc.isName() ) builder.append("name"); else
			if( fnc.isSize() ) builder.append("length"); else
			if( fnc.isSqr() ) builder.append("sqr"); else
			if( fnc.isUpper() ) builder.append("uppercase"); else
			if( fnc.isNumber() ) builder.append("count"); else
			if( fnc.isParent() ) builder.append("parent");
			builder.append("(");
		}
		
		if( expr.getQuery() != null ) {
			ItemQueryCompiler iqc = new ItemQueryCompiler( compiler );
			// Item and query expressions go to the matching ItemQueryCompiler overload, and any
			// other query type raises CompilerException.
			if( expr.getQuery() instanceof ItemExpression ) {
				iqc.compile((ItemExpression)expr.getQuery(), context);
			} else {
				if( expr.getQuery() instanceof QueryExpression ) {
					iqc.compile(expr.getQuery(), context);
				} else {
					throw new CompilerException("Unknown query object type.");
				}
			}
			// The query's setup statements go into result, and only its list name goes into the
			// returned expression.
			result.append( iqc.getListCode() );
			builder.append( iqc.getListName() );
		} else {
			if( expr.getString() != null ) {
				builder.append("Property.getAsPropertyList(\"")
					.append(escapeString(expr.getString()))
					.append("\")");
			} else {
				if( expr.getDate() != null ) {
					// Dates are embedded as UTC text and parsed back into a date when the
					// generated code runs.
					builder.append("Property.getAsPropertyList(com.veltarex.util.ISO8601.parseString(\"")
						.append( ISO8601.formatUtc(expr.getDate()) )
						.append("\"))");
				} else {
					// A double of zero takes the integer branch, so the integer value is emitted
					// instead.
					if( expr.getDouble() != 0 ) {
						builder.append("Property.getAsPropertyList(").append(expr.getDouble()).append(")");
					} else {
						 builder.append("Property.getAsPropertyList(").append(expr.getInteger()).append(")");
					}
				}
			}
		}
		if( expr.getFunction() != null )
			builder.append(")");
		
		return builder.toString();
	}

	/**
	 * Escapes newline, carriage return, tab, backslash and double quote so the text stays valid
	 * inside a Java string literal. Other characters pass through unchanged, and null or empty
	 * input is returned as is.
	 */
	public static String escapeString( String input ) {
		if( input == null || input.isEmpty() )
			return input;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == '\n')
				result.append("\\n");
			else if (c == '\r')
				result.append("\\r");
			else if (c == '\t')
				result.append("\\t");
				else if (c == '\\')
					result.append("\\\\");
					else if (c == '\"')
						result.append("\\\"");
						else
							result.append(c);
			}
		return result.toString();
	}
	
	/**
	 * Both getters are meaningful only after compile(Expression): the name is the value
	 * expression, and the code is the statements that must run before it.
	 */
	public String getListName() {
		return listName;
	}
	public String getListCode() {
		return result.toString();
	}
}
