/* Stand-in for the repository client's value list: an ordered list whose element type follows what it holds. */
package com.seldevia.fc.common;

import java.util.ArrayList;
import java.util.List;

public class DfList implements IDfList {
	private List myValues = new ArrayList();

	public DfList() {
	}

	public int getCount() throws DfException {
		return myValues.size();
	}

	public Object get(int theIndex) throws DfException {
		return myValues.get(theIndex);
	}

	public String getString(int theIndex) throws DfException {
		Object theValue = myValues.get(theIndex);
		return theValue == null ? null : theValue.toString();
	}

	// Type codes: 2 string, 3 id, 4 time, 7 any other object; taken from the first element
	public int getElementType() throws DfException {
		Object theFirst = myValues.isEmpty() ? null : myValues.get(0);
		if (theFirst instanceof String) {
			return 2;
		}
		if (theFirst instanceof IDfId) {
			return 3;
		}
		if (theFirst instanceof IDfTime) {
			return 4;
		}
		return 7;
	}

	public IDfTime getTime(int theIndex) throws DfException {
		return (IDfTime) myValues.get(theIndex);
	}

	public IDfId getId(int theIndex) throws DfException {
		Object theValue = myValues.get(theIndex);
		if (theValue instanceof IDfId) {
			return (IDfId) theValue;
		}
		return new DfId(getString(theIndex));
	}

	public void append(Object theValue) throws DfException {
		myValues.add(theValue);
	}

	public void appendString(String theValue) throws DfException {
		myValues.add(theValue);
	}
}
