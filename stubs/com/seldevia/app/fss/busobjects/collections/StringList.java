/* Stand-in for the application layer's named list of strings. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

public class StringList {
	private String myName;
	private List myStrings = new ArrayList();

	public StringList(String theName) {
		myName = theName;
	}

	public void add(String theString) {
		myStrings.add(theString);
	}

	public int getSize() {
		return myStrings.size();
	}

	public String get(int theIndex) {
		return (String) myStrings.get(theIndex);
	}
}
