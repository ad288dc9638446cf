/*
 * Stand-in for the repository client API: the IDfTypedObject interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfTypedObject {
	String getString(String theArg0) throws DfException;
	IDfId getId(String theArg0) throws DfException;
	int getInt(String theArg0) throws DfException;
	boolean getBoolean(String theArg0) throws DfException;
	double getDouble(String theArg0) throws DfException;
	IDfTime getTime(String theArg0) throws DfException;
	int getValueCount(String theArg0) throws DfException;
	String getRepeatingString(String theArg0, int theArg1) throws DfException;
	int getRepeatingInt(String theArg0, int theArg1) throws DfException;
	double getRepeatingDouble(String theArg0, int theArg1) throws DfException;
	IDfTime getRepeatingTime(String theArg0, int theArg1) throws DfException;
	IDfId getRepeatingId(String theArg0, int theArg1) throws DfException;
	String getAllRepeatingStrings(String theArg0, String theArg1) throws DfException;
}
