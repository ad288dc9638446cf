/* Stand-in for the application layer's attribute name bean: names with the same actual string are equal. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.fss.busobjects.IAttributeName;

public class AttributeNameImpl implements IAttributeName {
	private String myActual;
	private String myDisplayString;

	public AttributeNameImpl() {
	}

	public void setActual(String theActual) {
		myActual = theActual;
	}

	public String getActual() {
		return myActual;
	}

	public String getActualString() {
		return myActual;
	}

	public void setDisplayString(String theDisplayString) {
		myDisplayString = theDisplayString;
	}

	public String getDisplayString() {
		return myDisplayString;
	}

	// Names are map keys of the conditional attribute lists
	public boolean equals(Object theOther) {
		if (!(theOther instanceof IAttributeName)) {
			return false;
		}
		String theOtherActual = ((IAttributeName) theOther).getActualString();
		return myActual == null ? theOtherActual == null : myActual.equals(theOtherActual);
	}

	public int hashCode() {
		return myActual == null ? 0 : myActual.hashCode();
	}
}
