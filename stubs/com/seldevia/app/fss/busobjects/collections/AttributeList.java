/* Stand-in for the application layer's attribute list: attributes with the same name, in any case, count as equal. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.app.fss.busobjects.IAttribute;

public class AttributeList {
	private List myAttributes = new ArrayList();

	public AttributeList() {
	}

	public void add(IAttribute theAttribute) {
		myAttributes.add(theAttribute);
	}

	public int getSize() {
		return myAttributes.size();
	}

	public IAttribute get(int theIndex) {
		return (IAttribute) myAttributes.get(theIndex);
	}

	public boolean contains(IAttribute theAttribute) {
		return indexOf(theAttribute) >= 0;
	}

	// Removes the first attribute of the same name
	public void remove(IAttribute theAttribute) {
		int theIndex = indexOf(theAttribute);
		if (theIndex >= 0) {
			myAttributes.remove(theIndex);
		}
	}

	private int indexOf(IAttribute theAttribute) {
		String theName = theAttribute.getName().getActualString();
		for (int i = 0; i < myAttributes.size(); i++) {
			if (get(i).getName().getActualString().equalsIgnoreCase(theName)) {
				return i;
			}
		}
		return -1;
	}
}
