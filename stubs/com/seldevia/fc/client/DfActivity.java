/*
 * Stand-in for the repository server's workflow engine: DfActivity.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfActivity extends DfSysObject implements IDfActivity {

	public int getPortCount() throws DfException {
		throw new UnsupportedOperationException("getPortCount");
	}

	public String getPortType(int p0) throws DfException {
		throw new UnsupportedOperationException("getPortType");
	}

	public String getPortName(int p0) throws DfException {
		throw new UnsupportedOperationException("getPortName");
	}

	public String getPackageName(int p0) throws DfException {
		throw new UnsupportedOperationException("getPackageName");
	}

	public int getExecType() throws DfException {
		throw new UnsupportedOperationException("getExecType");
	}

	public String getPerformerName() throws DfException {
		throw new UnsupportedOperationException("getPerformerName");
	}

	public void setPerformerName(String p0) throws DfException {
		throw new UnsupportedOperationException("setPerformerName");
	}

	public ByteArrayInputStream getContent() throws DfException {
		throw new UnsupportedOperationException("getContent");
	}

	public String getFile(Object p0) throws DfException {
		throw new UnsupportedOperationException("getFile");
	}

	public void setPerformerFlag(int p0) throws DfException {
		throw new UnsupportedOperationException("setPerformerFlag");
	}

	public void setExecType(int p0) throws DfException {
		throw new UnsupportedOperationException("setExecType");
	}

	public void setExecMethodId(IDfId p0) throws DfException {
		throw new UnsupportedOperationException("setExecMethodId");
	}

	public void setExecErrHandling(int p0) throws DfException {
		throw new UnsupportedOperationException("setExecErrHandling");
	}

	public void setExecSaveResults(boolean p0) throws DfException {
		throw new UnsupportedOperationException("setExecSaveResults");
	}

	public void setExecTimeOut(int p0) throws DfException {
		throw new UnsupportedOperationException("setExecTimeOut");
	}

	public void setContentType(String p0) throws DfException {
		throw new UnsupportedOperationException("setContentType");
	}

	public void setTransitionMaxOutputCount(int p0) throws DfException {
		throw new UnsupportedOperationException("setTransitionMaxOutputCount");
	}

	public void setTransitionType(int p0) throws DfException {
		throw new UnsupportedOperationException("setTransitionType");
	}

	public void setPerformerType(int p0) throws DfException {
		throw new UnsupportedOperationException("setPerformerType");
	}

	public void addPort(String p0, String p1) throws DfException {
		throw new UnsupportedOperationException("addPort");
	}

	public void addPackageInfo(String p0, String p1, String p2, Object p3, String p4, String p5) throws DfException {
		throw new UnsupportedOperationException("addPackageInfo");
	}

	public void setContent(ByteArrayOutputStream p0) throws DfException {
		throw new UnsupportedOperationException("setContent");
	}
}
