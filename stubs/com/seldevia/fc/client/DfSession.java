/*
 * Stand-in for a repository session: a signed-in user on one in-memory
 * docbase of DfRepository.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfSession implements IDfSession {

	private DfRepository myRepository;

	private IDfLoginInfo myLoginInfo;

	private Map myUser;

	private DfSessionManager myManager;

	private boolean isConnected = true;

	/** the objects newObject made, by id: getObject gives them before their first save */
	private Map myNewObjects = new java.util.HashMap();

	public DfSession(DfRepository theRepository, IDfLoginInfo theLoginInfo)
			throws DfException {
		myRepository = theRepository;
		myLoginInfo = theLoginInfo;
		String theName = ((com.seldevia.fc.common.DfLoginInfo) theLoginInfo).getUser();
		myUser = findUser("user_name", theName);
		if (myUser == null) {
			myUser = findUser("user_os_name", theName);
		}
		if (myUser == null) {
			throw new DfException("Authentication failed for user " + theName
					+ " on docbase " + theRepository.getName());
		}
		myManager = new DfSessionManager(this);
	}

	private Map findUser(String theAttr, String theName) {
		if (theName == null) {
			return null;
		}
		List theUsers = myRepository.getObjects(myRepository.getType("dm_user"), true);
		for (int i = 0; i < theUsers.size(); i++) {
			Map theValues = (Map) theUsers.get(i);
			if (theName.equals(((List) theValues.get(theAttr)).get(0))) {
				return DfTypedObject.copy(theValues);
			}
		}
		return null;
	}

	public DfRepository getRepository() {
		return myRepository;
	}

	public IDfLoginInfo getLoginInfo() {
		return myLoginInfo;
	}

	public String getUserName() {
		return (String) ((List) myUser.get("user_name")).get(0);
	}

	public boolean isSuperUser() {
		return DfTypedObject.asInt(((List) myUser.get("user_privileges")).get(0)) >= 16;
	}

	/** The users of a group and its nested groups, each once. */
	public List getGroupUsers(String theGroup, List theSeen) throws DfException {
		List theUsers = new ArrayList();
		if (theSeen.contains(theGroup)) {
			return theUsers;
		}
		theSeen.add(theGroup);
		IDfGroup theObject = (IDfGroup) getObjectByQualification("dm_group where group_name = '"
				+ theGroup.replaceAll("'", "''") + "'");
		if (theObject != null) {
			DfTypedObject theValues = (DfTypedObject) theObject;
			for (int i = 0; i < theValues.getValueCount("users_names"); i++) {
				String theUser = theValues.getRepeatingString("users_names", i);
				if (!theUsers.contains(theUser)) {
					theUsers.add(theUser);
				}
			}
			for (int i = 0; i < theValues.getValueCount("groups_names"); i++) {
				List theNested = getGroupUsers(theValues.getRepeatingString("groups_names", i),
						theSeen);
				for (Iterator it = theNested.iterator(); it.hasNext();) {
					Object theUser = it.next();
					if (!theUsers.contains(theUser)) {
						theUsers.add(theUser);
					}
				}
			}
		}
		return theUsers;
	}

	public boolean isMember(String theGroup, String theUser) throws DfException {
		return getGroupUsers(theGroup, new ArrayList()).contains(theUser);
	}

	private void checkConnected() throws DfException {
		if (!isConnected) {
			throw new DfException("The session is disconnected");
		}
	}

	public String getDocbaseName() throws DfException {
		return myRepository.getName();
	}

	public IDfType getType(String theName) throws DfException {
		return myRepository.getType(theName);
	}

	public IDfPersistentObject getObject(IDfId theId) throws DfException {
		checkConnected();
		Map theValues = theId == null ? null : myRepository.fetch(theId.getId());
		if (theValues == null && theId != null && myNewObjects.containsKey(theId.getId())) {
			return (IDfPersistentObject) myNewObjects.get(theId.getId());
		}
		if (theValues == null) {
			throw new DfException("Bad id: object " + theId + " does not exist");
		}
		return DfPersistentObject.wrap(this, theValues);
	}

	public IDfPersistentObject getObjectByQualification(String theQualification)
			throws DfException {
		checkConnected();
		List theRows = new DqlEngine(this).execute("select r_object_id from "
				+ theQualification);
		if (theRows.isEmpty()) {
			return null;
		}
		return getObject(DfTypedObject.asId(((List) ((Map) theRows.get(0))
				.get("r_object_id")).get(0)));
	}

	public IDfPersistentObject newObject(String theTypeName) throws DfException {
		checkConnected();
		DfType theType = myRepository.getType(theTypeName);
		if (theType == null) {
			throw new DfException("Type " + theTypeName + " does not exist");
		}
		DfPersistentObject theObject = DfPersistentObject.wrap(this, myRepository.newValues(theType));
		myNewObjects.put(theObject.getObjectIdString(), theObject);
		return theObject;
	}

	public IDfUser getUser(String theName) throws DfException {
		return user("user_name", theName == null ? getUserName() : theName);
	}

	public IDfUser getUserByOSName(String theName, Object theDomain) throws DfException {
		return user("user_os_name", theName);
	}

	private IDfUser user(String theAttr, String theName) throws DfException {
		Map theValues = findUser(theAttr, theName);
		return theValues == null ? null : (IDfUser) DfPersistentObject.wrap(this, theValues);
	}

	public void disconnect() throws DfException {
		isConnected = false;
	}

	public boolean isConnected() throws DfException {
		return isConnected;
	}

	public String getLoginUserName() throws DfException {
		return (String) ((List) myUser.get("user_os_name")).get(0);
	}

	public IDfSessionManager getSessionManager() throws DfException {
		return myManager;
	}

	public IDfWorkflowBuilder newWorkflowBuilder(IDfId theProcessId) throws DfException {
		return new DfWorkflowBuilder(this, theProcessId);
	}

	public IDfCollection getTasks(String theUser, int theFilter, String theAttributes,
			String theOrderBy) throws DfException {
		return DfWorkitem.getTasks(this, theUser, theFilter, theAttributes, theOrderBy);
	}

	public IDfFolder getFolderByPath(String thePath) throws DfException {
		checkConnected();
		List theFolders = myRepository.getObjects(myRepository.getType("dm_folder"), true);
		for (int i = 0; i < theFolders.size(); i++) {
			DfSysObject theFolder = (DfSysObject) DfPersistentObject.wrap(this, DfTypedObject
					.copy((Map) theFolders.get(i)));
			if (theFolder.getPath().equals(thePath)) {
				return theFolder;
			}
		}
		return null;
	}

	public IDfCollection apply(String theId, String theMethod, IDfList theNames,
			IDfList theTypes, IDfList theValues) throws DfException {
		return DfContent.apply(this, theId, theMethod, theNames, theTypes, theValues);
	}

	/**
	 * The data dictionary's description of an attribute: its value
	 * constraint and the message shown when a value breaks it.
	 */
	public IDfTypedObject getTypeDescription(String theType, String theAttr,
			Object thePolicy, Object theState) throws DfException {
		Map theInfo = myRepository.getAttributeInfo(theType, theAttr);
		Map theValues = new LinkedHashMap();
		List theConstraint = new ArrayList();
		List theMessage = new ArrayList();
		if (theInfo != null) {
			theConstraint.addAll((List) theInfo.get("val_constraint"));
			theMessage.addAll((List) theInfo.get("val_constraint_msg"));
		}
		theValues.put("val_constraint", theConstraint);
		theValues.put("val_constraint_msg", theMessage);
		return new DfTypedObject(theValues);
	}
}
