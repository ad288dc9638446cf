/*
 * Stand-in for the repository server's workflow engine: DfWorkflowBuilder.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfWorkflowBuilder implements IDfWorkflowBuilder {

	private DfSession mySession;

	private IDfId myProcessId;

	public DfWorkflowBuilder(DfSession theSession, IDfId theProcessId) {
		mySession = theSession;
		myProcessId = theProcessId;
	}

	public void initWorkflow() throws DfException {
		throw new UnsupportedOperationException("initWorkflow");
	}

	public void runWorkflow() throws DfException {
		throw new UnsupportedOperationException("runWorkflow");
	}

	public IDfWorkflow getWorkflow() throws DfException {
		throw new UnsupportedOperationException("getWorkflow");
	}

	public IDfList getStartActivityIds() throws DfException {
		throw new UnsupportedOperationException("getStartActivityIds");
	}
}
