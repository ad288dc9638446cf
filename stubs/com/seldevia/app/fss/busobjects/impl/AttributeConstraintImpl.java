/* Stand-in for the application layer's attribute constraint bean: keeps the expression and its violation message. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.fss.busobjects.IAttributeConstraint;

public class AttributeConstraintImpl implements IAttributeConstraint {
	private String myViolationMessage;
	private String myExpression;

	public AttributeConstraintImpl() {
	}

	public void setViolationMessage(String theViolationMessage) {
		myViolationMessage = theViolationMessage;
	}

	public void setExpression(String theExpression) {
		myExpression = theExpression;
	}
}
