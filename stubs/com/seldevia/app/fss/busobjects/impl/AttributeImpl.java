/* Stand-in for the application layer's attribute bean: a name, a type code and one value or a list of values. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IAttributeName;
import com.seldevia.app.fss.busobjects.IValidValue;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;

public class AttributeImpl implements IAttribute {
	private IAttributeName myName;
	private IValidValue myValue;
	private ValidValueList myValues;
	private boolean myRepeating;
	private int myType;

	public AttributeImpl() {
	}

	public void setName(IAttributeName theName) {
		myName = theName;
	}

	public IAttributeName getName() {
		return myName;
	}

	public void setValue(IValidValue theValue) {
		myValue = theValue;
	}

	public IValidValue getValue() {
		return myValue;
	}

	public void setValues(ValidValueList theValues) {
		myValues = theValues;
	}

	public ValidValueList getValues() {
		return myValues;
	}

	public void setRepeating(boolean theRepeating) {
		myRepeating = theRepeating;
	}

	public boolean isRepeating() {
		return myRepeating;
	}

	public void setType(int theType) {
		myType = theType;
	}

	public int getType() {
		return myType;
	}
}
