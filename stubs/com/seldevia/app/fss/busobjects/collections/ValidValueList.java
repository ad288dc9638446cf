/* Stand-in for the application layer's list of valid values, and whether values outside it are refused. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.app.fss.busobjects.IValidValue;

public class ValidValueList {
	private List myValues = new ArrayList();
	private boolean myListComplete;

	public ValidValueList() {
	}

	public void setListComplete(boolean theListComplete) {
		myListComplete = theListComplete;
	}

	public void add(IValidValue theValue) {
		myValues.add(theValue);
	}

	public int getSize() {
		return myValues.size();
	}

	public IValidValue get(int theIndex) {
		return (IValidValue) myValues.get(theIndex);
	}
}
