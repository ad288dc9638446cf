/*
 * Stand-in for the repository server's workflow engine: DfProcess.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfProcess extends DfSysObject implements IDfProcess {

	public int getActivityCount() throws DfException {
		throw new UnsupportedOperationException("getActivityCount");
	}

	public IDfId getActivityDefId(int p0) throws DfException {
		throw new UnsupportedOperationException("getActivityDefId");
	}

	public String getLinkSrcActivity(int p0) throws DfException {
		throw new UnsupportedOperationException("getLinkSrcActivity");
	}

	public String getLinkDestActivity(int p0) throws DfException {
		throw new UnsupportedOperationException("getLinkDestActivity");
	}

	public void validateProcessAndActivities() throws DfException {
		throw new UnsupportedOperationException("validateProcessAndActivities");
	}

	public void install(boolean p0, boolean p1) throws DfException {
		throw new UnsupportedOperationException("install");
	}

	public int getDefinitionState() throws DfException {
		throw new UnsupportedOperationException("getDefinitionState");
	}

	public void uninstall() throws DfException {
		throw new UnsupportedOperationException("uninstall");
	}

	public void invalidate() throws DfException {
		throw new UnsupportedOperationException("invalidate");
	}

	public void removeLink(String p0) throws DfException {
		throw new UnsupportedOperationException("removeLink");
	}

	public void removeActivity(String p0) throws DfException {
		throw new UnsupportedOperationException("removeActivity");
	}

	public String getLinkDestPort(int p0) throws DfException {
		throw new UnsupportedOperationException("getLinkDestPort");
	}

	public String getActivityName(int p0) throws DfException {
		throw new UnsupportedOperationException("getActivityName");
	}

	public void addLink(String p0, String p1, String p2, String p3, String p4) throws DfException {
		throw new UnsupportedOperationException("addLink");
	}

	public void addActivity(String p0, IDfId p1, String p2, int p3) throws DfException {
		throw new UnsupportedOperationException("addActivity");
	}
}
