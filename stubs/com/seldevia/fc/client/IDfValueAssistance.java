/*
 * Stand-in for the repository client API: the IDfValueAssistance interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfValueAssistance {
	boolean isListComplete() throws DfException;
	IDfList getActualValues() throws DfException;
	String getDisplayValue(String theArg0) throws DfException;
}
