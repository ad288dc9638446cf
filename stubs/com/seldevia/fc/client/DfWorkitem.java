/*
 * Stand-in for the repository server's workflow engine: DfWorkitem.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfWorkitem extends DfPersistentObject implements IDfWorkitem {

	/** The user's inbox: one row per queued task, with its item_id. */
	public static IDfCollection getTasks(DfSession theSession, String theUser, int theFilter,
			String theAttributes, String theOrderBy) throws DfException {
		throw new UnsupportedOperationException("getTasks");
	}

	public IDfActivity getActivity() throws DfException {
		throw new UnsupportedOperationException("getActivity");
	}

	public IDfId getWorkflowId() throws DfException {
		throw new UnsupportedOperationException("getWorkflowId");
	}

	public int getRuntimeState() throws DfException {
		throw new UnsupportedOperationException("getRuntimeState");
	}

	public void acquire() throws DfException {
		throw new UnsupportedOperationException("acquire");
	}

	public void complete() throws DfException {
		throw new UnsupportedOperationException("complete");
	}

	public IDfList getForwardActivities() throws DfException {
		throw new UnsupportedOperationException("getForwardActivities");
	}

	public IDfCollection getPackages(String p0) throws DfException {
		throw new UnsupportedOperationException("getPackages");
	}

	public void setOutputByActivities(IDfList p0) throws DfException {
		throw new UnsupportedOperationException("setOutputByActivities");
	}

	public IDfList getRejectActivities() throws DfException {
		throw new UnsupportedOperationException("getRejectActivities");
	}

	public void delegateTask(String p0) throws DfException {
		throw new UnsupportedOperationException("delegateTask");
	}
}
