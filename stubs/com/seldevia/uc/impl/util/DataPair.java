/* Stand-in for the service framework's name/value pair. */
package com.seldevia.uc.impl.util;

public class DataPair {

	private String myName;
	private String myValue;

	public DataPair() {}

	public String getName() {
		return myName;
	}

	public String getValue() {
		return myValue;
	}

	public void setName(String theName) {
		myName = theName;
	}

	public void setValue(String theValue) {
		myValue = theValue;
	}
}
