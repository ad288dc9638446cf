/* Stand-in for the repository client's value list interface. */
package com.seldevia.fc.common;

public interface IDfList {
	int getCount() throws DfException;
	Object get(int theIndex) throws DfException;
	String getString(int theIndex) throws DfException;
	int getElementType() throws DfException;
	IDfTime getTime(int theIndex) throws DfException;
	IDfId getId(int theIndex) throws DfException;
	void append(Object theValue) throws DfException;
	void appendString(String theValue) throws DfException;
}
