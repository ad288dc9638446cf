/*
 * Stand-in for the repository client API: the IDfWorkitem interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfWorkitem extends IDfPersistentObject {
	IDfActivity getActivity() throws DfException;
	IDfId getWorkflowId() throws DfException;
	int getRuntimeState() throws DfException;
	void acquire() throws DfException;
	void complete() throws DfException;
	IDfList getForwardActivities() throws DfException;
	IDfCollection getPackages(String theArg0) throws DfException;
	void setOutputByActivities(IDfList theArg0) throws DfException;
	IDfList getRejectActivities() throws DfException;
	void delegateTask(String theArg0) throws DfException;
}
