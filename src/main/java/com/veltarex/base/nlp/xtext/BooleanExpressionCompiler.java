/*
 * Compiles a boolean expression into Java source: a condition string built from BoolFunction
 * calls, plus the setup statements its operands need. Comparisons within one OR expression are
 * joined with ||, and OR expressions are joined with &&, with no added parentheses. Each side of a
 * comparison is compiled by one shared ExpressionCompiler, whose code is read right after each
 * compile because the next call resets it.
 */
package com.veltarex.base.nlp.xtext;

import com.veltarex.dsl.veltarexEnglish.BooleanExpression;
import com.veltarex.dsl.veltarexEnglish.BooleanFunction;
import com.veltarex.dsl.veltarexEnglish.ComparisonExpression;
import com.veltarex.dsl.veltarexEnglish.OrExpression;

public class BooleanExpressionCompiler {

	protected Compiler					compiler;
	
	protected StringBuffer				result;
	protected String					boolResult;
	
	
	public BooleanExpressionCompiler( Compiler compiler ) {
		this.compiler = compiler;
	}
	public void compile( BooleanExpression be, String context ) throws CompilerException {
		result = new StringBuffer();
		StringBuffer boolCode = new StringBuffer();
		ExpressionCompiler ec = new ExpressionCompiler( compiler );
		boolean firstAnd = true;
		for( OrExpression or : be.getAndExpression().getOrExpression() ) {
			if( ! firstAnd ) {
				boolCode.append(" && ");
			} else {
				firstAnd = false;
			}
			boolean firstOr = true;
			for( ComparisonExpression ce : or.getComparison() ) {
				if( ! firstOr ) {
					boolCode.append(" || ");
				} else {
					firstOr = false;
				}
				BooleanFunction bf = ce.getFunction();
				// For example, a negated contains comparison yields !BoolFunction.contains(left,
				// right), where left and right are the operands' list names.
				if( bf.isNot() ) boolCode.append("!");
				boolCode.append("BoolFunction.");
				if( bf.isContain() ) boolCode.append("contains"); else
				if( bf.isEndsWith() ) boolCode.append("endsWith"); else
				if( bf.isGreater() ) boolCode.append("greater"); else
				if( bf.isLower() ) boolCode.append("lower"); else
				if( bf.isStartsWith() ) boolCode.append("startsWith");
				if( bf.isEqual() ) boolCode.append("equal");
				boolCode.append("(");
				ec.compile(ce.getLeftExpr(), context);
				// Setup code collects in the order the operands appear, left before right, so
				// every list name used in the condition is declared before it is used.
				result.append(ec.getListCode());
				boolCode.append(ec.getListName()).append(", ");
				ec.compile(ce.getRightExpr(), context);
				result.append(ec.getListCode());
				boolCode.append(ec.getListName()).append(")");
			}
		}
		boolResult = boolCode.toString();
	}
	/**
	 * Both getters reflect only the latest compile call.
	 */
	public String getListCode() {
		return result.toString();
	}
	public String getBooleanCode() {
		return boolResult;
	}
}
