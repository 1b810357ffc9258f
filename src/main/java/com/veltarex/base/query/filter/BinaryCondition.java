/*
 * Holds the two operands shared by the And and Or nodes; both are fixed at construction and reach
 * visitors through the getters.
 */
package com.veltarex.base.query.filter;

public abstract class BinaryCondition extends Condition {
	protected final Condition leftCondition;
	protected final Condition rightCondition;
	
	public BinaryCondition (Condition _leftCondition, Condition _rightCondition) {
		leftCondition = _leftCondition;
		rightCondition = _rightCondition;
	}

	public Condition getLeftCondition() {
		return leftCondition;
	}
	
	public Condition getRightCondition() {
		return rightCondition;
	}
}
