/*
 * Stand-in for the repository client API: the IDfActivity interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface IDfActivity extends IDfSysObject {
	int getPortCount() throws DfException;
	String getPortType(int theArg0) throws DfException;
	String getPortName(int theArg0) throws DfException;
	String getPackageName(int theArg0) throws DfException;
	int getExecType() throws DfException;
	String getPerformerName() throws DfException;
	void setPerformerName(String theArg0) throws DfException;
	ByteArrayInputStream getContent() throws DfException;
	String getFile(Object theArg0) throws DfException;
	void setPerformerFlag(int theArg0) throws DfException;
	void setExecType(int theArg0) throws DfException;
	void setExecMethodId(IDfId theArg0) throws DfException;
	void setExecErrHandling(int theArg0) throws DfException;
	void setExecSaveResults(boolean theArg0) throws DfException;
	void setExecTimeOut(int theArg0) throws DfException;
	void setContentType(String theArg0) throws DfException;
	void setTransitionMaxOutputCount(int theArg0) throws DfException;
	void setTransitionType(int theArg0) throws DfException;
	void setPerformerType(int theArg0) throws DfException;
	void addPort(String theArg0, String theArg1) throws DfException;
	void addPackageInfo(String theArg0, String theArg1, String theArg2, Object theArg3, String theArg4, String theArg5) throws DfException;
	void setContent(ByteArrayOutputStream theArg0) throws DfException;
}
