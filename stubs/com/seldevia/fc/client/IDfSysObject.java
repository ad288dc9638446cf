/*
 * Stand-in for the repository client API: the IDfSysObject interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfSysObject extends IDfPersistentObject {
	String getObjectName() throws DfException;
	void setObjectName(String theArg0) throws DfException;
	void link(String theArg0) throws DfException;
	void grant(String theArg0, int theArg1, Object theArg2) throws DfException;
	boolean isCheckedOut() throws DfException;
	int getPermit() throws DfException;
	void getFileEx(String theArg0, String theArg1, int theArg2, boolean theArg3) throws DfException;
	String getContentType() throws DfException;
	IDfCollection getVersions(Object theArg0) throws DfException;
	IDfId getChronicleId() throws DfException;
	void saveLock() throws DfException;
	void fetch(Object theArg0) throws DfException;
	String getImplicitVersionLabel() throws DfException;
	void setWorldPermit(int theArg0) throws DfException;
	void bindFile(int theArg0, IDfId theArg1, int theArg2) throws DfException;
	void addRenditionEx(String theArg0, String theArg1, int theArg2, String theArg3, boolean theArg4) throws DfException;
	boolean isVirtualDocument() throws DfException;
	IDfVirtualDocument asVirtualDocument(String theArg0, boolean theArg1) throws DfException;
	void setLogEntry(String theArg0) throws DfException;
	void setFile(String theArg0) throws DfException;
	String getLockOwner() throws DfException;
	IDfSession getSession() throws DfException;
}
