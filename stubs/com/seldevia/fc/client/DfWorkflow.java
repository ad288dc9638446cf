/*
 * Stand-in for the repository server's workflow engine: DfWorkflow.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfWorkflow extends DfPersistentObject implements IDfWorkflow {

	public void setObjectName(String p0) throws DfException {
		throw new UnsupportedOperationException("setObjectName");
	}

	public void setPerformers(String p0, IDfList p1) throws DfException {
		throw new UnsupportedOperationException("setPerformers");
	}

	public void addPackage(String p0, String p1, String p2, String p3, String p4, boolean p5, IDfList p6) throws DfException {
		throw new UnsupportedOperationException("addPackage");
	}

	public IDfId getProcessId() throws DfException {
		throw new UnsupportedOperationException("getProcessId");
	}

	public void getPerformers(String p0) throws DfException {
		throw new UnsupportedOperationException("getPerformers");
	}

	public void setProcessId(IDfId p0) throws DfException {
		throw new UnsupportedOperationException("setProcessId");
	}

	public void execute() throws DfException {
		throw new UnsupportedOperationException("execute");
	}
}
