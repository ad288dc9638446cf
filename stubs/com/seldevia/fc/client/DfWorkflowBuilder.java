/*
 * Stand-in for the client's workflow builder: makes a workflow of a process,
 * starts it, and names the process's begin activities.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.List;

public class DfWorkflowBuilder implements IDfWorkflowBuilder {

	private DfSession mySession;

	private IDfId myProcessId;

	private DfWorkflow myWorkflow;

	public DfWorkflowBuilder(DfSession theSession, IDfId theProcessId) {
		mySession = theSession;
		myProcessId = theProcessId;
	}

	public void initWorkflow() throws DfException {
		IDfProcess theProcess = (IDfProcess) mySession.getObject(myProcessId);
		myWorkflow = (DfWorkflow) mySession.newObject("dm_workflow");
		myWorkflow.setProcessId(myProcessId);
		myWorkflow.setObjectName(theProcess.getObjectName());
		myWorkflow.save();
	}

	public void runWorkflow() throws DfException {
		if (myWorkflow == null) {
			throw new DfException("The workflow was not initialized");
		}
		myWorkflow.execute();
	}

	public IDfWorkflow getWorkflow() throws DfException {
		return myWorkflow;
	}

	public IDfList getStartActivityIds() throws DfException {
		DfProcess theProcess = (DfProcess) mySession.getObject(myProcessId);
		List theNames = theProcess.getActivityNames("begin");
		IDfList theIds = new DfList();
		for (int i = 0; i < theNames.size(); i++) {
			theIds.append(theProcess.getActivity((String) theNames.get(i)).getObjectId());
		}
		return theIds;
	}
}
