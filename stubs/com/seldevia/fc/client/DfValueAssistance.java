/*
 * Stand-in for a data dictionary value assistance list: the actual values and
 * the display value of each.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

import java.util.List;

public class DfValueAssistance implements IDfValueAssistance {

	private List myActual;

	private List myDisplay;

	public DfValueAssistance(List theActual, List theDisplay) {
		myActual = theActual;
		myDisplay = theDisplay;
	}

	// The values are the mapped ones alone, a fixed list, so no other value is offered.
	public boolean isListComplete() throws DfException {
		return true;
	}

	public IDfList getActualValues() throws DfException {
		DfList theList = new DfList();
		for (int i = 0; i < myActual.size(); i++) {
			theList.appendString(String.valueOf(myActual.get(i)));
		}
		return theList;
	}

	public String getDisplayValue(String theActual) throws DfException {
		int theIndex = myActual.indexOf(theActual);
		return theIndex >= 0 && theIndex < myDisplay.size() ? String.valueOf(myDisplay
				.get(theIndex)) : theActual;
	}
}
