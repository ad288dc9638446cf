/*
 * Stand-in for the client's check-in operation: checks each checked-out
 * object in as its next version (or as the same version), with the node's
 * file as its new primary content, and tells the node the new object id.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.DfVirtualDocument;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class DfCheckinOperation extends DfOperation implements IDfCheckinOperation {

	/** check-in version: the object itself is replaced, keeping its id */
	public static final int SAME_VERSION = 2;

	private int myVersion = -1;

	public IDfCheckinNode add(IDfVirtualDocument theDocument) throws DfException {
		return add(((DfVirtualDocument) theDocument).getRootObject());
	}

	public IDfCheckinNode add(IDfSysObject theObject) throws DfException {
		Node theNode = new Node();
		theNode.myObject = (DfSysObject) theObject;
		myNodes.add(theNode);
		return theNode;
	}

	public void setCheckinVersion(int theVersion) throws DfException {
		myVersion = theVersion;
	}

	protected void run(Object theNode) throws DfException {
		Node theCheckin = (Node) theNode;
		DfSysObject theObject = theCheckin.myObject;
		if (!theObject.isCheckedOut()) {
			throw new DfException("Object " + theObject.getObjectIdString()
					+ " is not checked out");
		}
		if (myVersion != SAME_VERSION) {
			theObject = (DfSysObject) theObject.getSession().getObject(
					theObject.checkin(false, ""));
		}
		if (theCheckin.myPath != null) {
			theObject.setFile(theCheckin.myPath);
		}
		theObject.save();
		theCheckin.myNewId = theObject.getObjectId();
	}

	private static class Node implements IDfCheckinNode {

		private DfSysObject myObject;

		private String myPath;

		private IDfId myNewId;

		public void setFilePath(String thePath) {
			myPath = thePath;
		}

		public IDfId getNewObjectId() {
			return myNewId;
		}
	}
}
