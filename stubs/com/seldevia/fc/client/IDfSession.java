/*
 * Stand-in for the repository client API: the IDfSession interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfSession {
	String getDocbaseName() throws DfException;
	IDfType getType(String theArg0) throws DfException;
	IDfPersistentObject getObject(IDfId theArg0) throws DfException;
	IDfPersistentObject getObjectByQualification(String theArg0) throws DfException;
	IDfPersistentObject newObject(String theArg0) throws DfException;
	IDfUser getUser(String theArg0) throws DfException;
	void disconnect() throws DfException;
	IDfWorkflowBuilder newWorkflowBuilder(IDfId theArg0) throws DfException;
	IDfCollection getTasks(String theArg0, int theArg1, String theArg2, String theArg3) throws DfException;
	IDfSessionManager getSessionManager() throws DfException;
	IDfUser getUserByOSName(String theArg0, Object theArg1) throws DfException;
	IDfFolder getFolderByPath(String theArg0) throws DfException;
	boolean isConnected() throws DfException;
	String getLoginUserName() throws DfException;
	IDfCollection apply(String theArg0, String theArg1, IDfList theArg2, IDfList theArg3, IDfList theArg4) throws DfException;
	IDfTypedObject getTypeDescription(String theArg0, String theArg1, Object theArg2, Object theArg3) throws DfException;
}
