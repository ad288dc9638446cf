/*
 * Stand-in for the repository client API: the IDfPersistentObject interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfPersistentObject extends IDfTypedObject {
	IDfId getObjectId() throws DfException;
	void save() throws DfException;
	IDfValidator getValidator() throws DfException;
	void setString(String theArg0, String theArg1) throws DfException;
	void appendString(String theArg0, String theArg1) throws DfException;
	void removeAll(String theArg0) throws DfException;
	void setBoolean(String theArg0, Boolean theArg1) throws DfException;
	void setDouble(String theArg0, Double theArg1) throws DfException;
	void setId(String theArg0, IDfId theArg1) throws DfException;
	void setInt(String theArg0, Integer theArg1) throws DfException;
	void setTime(String theArg0, IDfTime theArg1) throws DfException;
	void setRepeatingString(String theArg0, int theArg1, String theArg2) throws DfException;
	void setRepeatingDouble(String theArg0, int theArg1, Double theArg2) throws DfException;
	void setRepeatingId(String theArg0, int theArg1, IDfId theArg2) throws DfException;
	void setRepeatingInt(String theArg0, int theArg1, Integer theArg2) throws DfException;
	void setRepeatingTime(String theArg0, int theArg1, IDfTime theArg2) throws DfException;
	void setRepeatingBoolean(String theArg0, int theArg1, Boolean theArg2) throws DfException;
}
