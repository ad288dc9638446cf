/* Stand-in for the application layer's value bean: the actual value and the text to display. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.fss.busobjects.IValidValue;

public class ValidValueImpl implements IValidValue {
	private Object myActual;
	private String myDisplayString;

	public ValidValueImpl() {
	}

	public void setActual(Object theActual) {
		myActual = theActual;
	}

	public Object getActual() {
		return myActual;
	}

	public String getActualString() {
		return myActual == null ? null : myActual.toString();
	}

	public void setDisplayString(String theDisplayString) {
		myDisplayString = theDisplayString;
	}
}
