/*
 * Stand-in for the repository client API: the IDfAliasSet interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfAliasSet extends IDfPersistentObject {
	int getAliasCount() throws DfException;
	String getAliasName(int theArg0) throws DfException;
	String getAliasValue(int theArg0) throws DfException;
	void appendAlias(String theArg0, Object theArg1, int theArg2, int theArg3, Object theArg4) throws DfException;
	void removeAlias(String theArg0) throws DfException;
}
