/*
 * Stand-in for a repository group (dm_group): its user and group members.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfGroup extends DfPersistentObject implements IDfGroup {

	public void setGroupName(String theName) throws DfException {
		setString("group_name", theName);
	}

	public void setPrivate(boolean isPrivate) throws DfException {
		setBoolean("is_private", Boolean.valueOf(isPrivate));
	}

	public void removeAllGroups() throws DfException {
		removeAll("groups_names");
	}

	public void removeAllUsers() throws DfException {
		removeAll("users_names");
	}

	public void addUser(String theName) throws DfException {
		if (!values("users_names").contains(theName)) {
			appendString("users_names", theName);
		}
	}

	public void addGroup(String theName) throws DfException {
		if (!values("groups_names").contains(theName)) {
			appendString("groups_names", theName);
		}
	}

	/** One row per member, in the column named after the attribute. */
	private IDfCollection members(String theName) throws DfException {
		List theRows = new ArrayList();
		List theList = values(theName);
		for (int i = 0; i < theList.size(); i++) {
			Map theRow = new LinkedHashMap();
			List theValue = new ArrayList();
			theValue.add(theList.get(i));
			theRow.put(theName, theValue);
			theRows.add(theRow);
		}
		return new DfCollection(theRows);
	}

	public IDfCollection getUsersNames() throws DfException {
		return members("users_names");
	}

	public IDfCollection getGroupsNames() throws DfException {
		return members("groups_names");
	}

	/** The users of this group and of the groups in it, each once. */
	public List getAllUsers() throws DfException {
		return mySession.getGroupUsers(getString("group_name"), new ArrayList());
	}

	public int getAllUsersNamesCount() throws DfException {
		return getAllUsers().size();
	}

	public String getAllUsersNames(int theIndex) throws DfException {
		return (String) getAllUsers().get(theIndex);
	}
}
