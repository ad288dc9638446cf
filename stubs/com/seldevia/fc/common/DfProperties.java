/* Stand-in for the repository client's property set: named value lists, in the order the names came. */
package com.seldevia.fc.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DfProperties implements IDfProperties {
	private Map myValues = new LinkedHashMap();

	public DfProperties() {
	}

	public IDfList getProperties() throws DfException {
		DfList theNames = new DfList();
		Iterator theIterator = myValues.keySet().iterator();
		while (theIterator.hasNext()) {
			theNames.appendString((String) theIterator.next());
		}
		return theNames;
	}

	// The stored list itself is returned, so values appended to it stay in the set.
	// A name not yet held gets an empty list.
	public IDfList getList(String theName) throws DfException {
		DfList theList = (DfList) myValues.get(theName);
		if (theList == null) {
			theList = new DfList();
			myValues.put(theName, theList);
		}
		return theList;
	}

	public String getString(String theName) throws DfException {
		DfList theList = (DfList) myValues.get(theName);
		if (theList == null || theList.getCount() == 0) {
			return null;
		}
		return theList.getString(0);
	}

	public void putString(String theName, String theValue) throws DfException {
		DfList theList = new DfList();
		theList.appendString(theValue);
		myValues.put(theName, theList);
	}
}
