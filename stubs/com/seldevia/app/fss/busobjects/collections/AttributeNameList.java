/* Stand-in for the application layer's named list of attribute names. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.app.fss.busobjects.IAttributeName;

public class AttributeNameList {
	private String myName;
	private List myNames = new ArrayList();

	public AttributeNameList(String theName) {
		myName = theName;
	}

	public void add(IAttributeName theName) {
		myNames.add(theName);
	}

	public int getSize() {
		return myNames.size();
	}

	public IAttributeName get(int theIndex) {
		return (IAttributeName) myNames.get(theIndex);
	}
}
