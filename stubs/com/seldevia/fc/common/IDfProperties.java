/* Stand-in for the repository client's property set interface. */
package com.seldevia.fc.common;

public interface IDfProperties {
	IDfList getProperties() throws DfException;
	IDfList getList(String theName) throws DfException;
	String getString(String theName) throws DfException;
	void putString(String theName, String theValue) throws DfException;
}
