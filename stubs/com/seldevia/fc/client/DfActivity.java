/*
 * Stand-in for the repository server's workflow engine: an activity definition
 * (dm_activity). It keeps how it runs (manual, or automatic with a method),
 * its performer, its ports with the package each one carries, and its
 * parameters as xml content.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DfActivity extends DfSysObject implements IDfActivity {

	/** The format of the content that holds the activity's parameters. */
	private static final String CONTENT_FORMAT = "xml";

	public int getPortCount() throws DfException {
		return getValueCount("r_port_name");
	}

	public String getPortType(int theIndex) throws DfException {
		return getRepeatingString("r_port_type", theIndex);
	}

	public String getPortName(int theIndex) throws DfException {
		return getRepeatingString("r_port_name", theIndex);
	}

	/** The type of the port with this name, or null. */
	public String getPortType(String thePortName) throws DfException {
		int theIndex = values("r_port_name").indexOf(thePortName);
		return theIndex < 0 ? null : getPortType(theIndex);
	}

	public String getPackageName(int theIndex) throws DfException {
		return getRepeatingString("r_package_name", theIndex);
	}

	/** The label of the package that a port carries, or null. */
	public String getPackageLabel(String thePortName, String thePackageName) throws DfException {
		for (int i = 0; i < getValueCount("r_package_port"); i++) {
			if (getRepeatingString("r_package_port", i).equals(thePortName)
					&& getRepeatingString("r_package_name", i).equals(thePackageName)) {
				return getRepeatingString("r_package_label", i);
			}
		}
		return null;
	}

	public int getExecType() throws DfException {
		return getInt("exec_type");
	}

	public String getPerformerName() throws DfException {
		return getString("performer_name");
	}

	public void setPerformerName(String theName) throws DfException {
		setString("performer_name", theName);
	}

	/** The parameter content, or null when the activity has none. */
	public ByteArrayInputStream getContent() throws DfException {
		if (DfContent.find(this, CONTENT_FORMAT, 0) == null) {
			return null;
		}
		return new ByteArrayInputStream(DfContent.getBytes(this, CONTENT_FORMAT, 0));
	}

	public void setContent(ByteArrayOutputStream theContent) throws DfException {
		DfContent.store(this, theContent.toByteArray(), CONTENT_FORMAT, 0, 0);
	}

	/** Writes the content to a new temporary file and gives its path. */
	public String getFile(Object theFileName) throws DfException {
		byte[] theBytes = DfContent.getBytes(this, CONTENT_FORMAT, 0);
		try {
			File theFile = File.createTempFile("activity", "." + CONTENT_FORMAT);
			FileOutputStream theOut = new FileOutputStream(theFile);
			try {
				theOut.write(theBytes);
			} finally {
				theOut.close();
			}
			return theFile.getPath();
		} catch (IOException e) {
			throw new DfException(e);
		}
	}

	public void setPerformerFlag(int theFlag) throws DfException {
		setInt("performer_flag", new Integer(theFlag));
	}

	public void setExecType(int theType) throws DfException {
		setInt("exec_type", new Integer(theType));
	}

	public void setExecMethodId(IDfId theMethodId) throws DfException {
		setId("exec_method_id", theMethodId);
	}

	public void setExecErrHandling(int theHandling) throws DfException {
		setInt("exec_err_handling", new Integer(theHandling));
	}

	public void setExecSaveResults(boolean isSaveResults) throws DfException {
		setBoolean("exec_save_results", Boolean.valueOf(isSaveResults));
	}

	public void setExecTimeOut(int theSeconds) throws DfException {
		setInt("exec_time_out", new Integer(theSeconds));
	}

	public void setContentType(String theFormat) throws DfException {
		setString("a_content_type", theFormat);
	}

	public void setTransitionMaxOutputCount(int theCount) throws DfException {
		setInt("transition_max_output_cnt", new Integer(theCount));
	}

	public void setTransitionType(int theType) throws DfException {
		setInt("transition_type", new Integer(theType));
	}

	public void setPerformerType(int theType) throws DfException {
		setInt("performer_type", new Integer(theType));
	}

	public void addPort(String theName, String theType) throws DfException {
		appendString("r_port_name", theName);
		appendString("r_port_type", theType);
	}

	public void addPackageInfo(String thePortName, String thePackageName, String thePackageType,
			Object thePackageId, String theLabel, String theOperation) throws DfException {
		appendString("r_package_port", thePortName);
		appendString("r_package_name", thePackageName);
		appendString("r_package_type", thePackageType);
		appendString("r_package_label", theLabel);
	}
}
