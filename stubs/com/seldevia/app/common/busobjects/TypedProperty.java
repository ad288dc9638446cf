/* Stand-in for the framework's typed configuration property: a key, its value and the type named for it. */
package com.seldevia.app.common.busobjects;

public class TypedProperty {

	private String myKey;
	private String myValue;
	private String myType;

	public TypedProperty(String theKey, String theValue, String theType) {
		myKey = theKey;
		myValue = theValue;
		myType = theType;
	}

	public String getKey() {
		return myKey;
	}

	public String getValue() {
		return myValue;
	}

	public String getType() {
		return myType;
	}
}
