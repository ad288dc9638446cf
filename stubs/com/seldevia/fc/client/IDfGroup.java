/*
 * Stand-in for the repository client API: the IDfGroup interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfGroup extends IDfPersistentObject {
	void setGroupName(String theArg0) throws DfException;
	void setPrivate(boolean theArg0) throws DfException;
	void removeAllGroups() throws DfException;
	void removeAllUsers() throws DfException;
	void addUser(String theArg0) throws DfException;
	void addGroup(String theArg0) throws DfException;
	IDfCollection getUsersNames() throws DfException;
	IDfCollection getGroupsNames() throws DfException;
	int getAllUsersNamesCount() throws DfException;
	String getAllUsersNames(int theArg0) throws DfException;
}
