/*
 * Stand-in for the repository client API: the IDfWorkflow interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfWorkflow extends IDfPersistentObject {
	void setObjectName(String theArg0) throws DfException;
	void setPerformers(String theArg0, IDfList theArg1) throws DfException;
	void addPackage(String theArg0, String theArg1, String theArg2, String theArg3, String theArg4, boolean theArg5, IDfList theArg6) throws DfException;
	IDfId getProcessId() throws DfException;
	void getPerformers(String theArg0) throws DfException;
	void setProcessId(IDfId theArg0) throws DfException;
	void execute() throws DfException;
}
