/*
 * Stand-in for the client's export operation: writes each object's content of
 * a format (its content type unless told) to the node's file, or to
 * <object name>.<format> in the destination directory.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfContent;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.File;

public class DfExportOperation extends DfOperation implements IDfExportOperation {

	private String myDirectory;

	public void setDestinationDirectory(String theDirectory) throws DfException {
		myDirectory = theDirectory;
	}

	public IDfExportNode add(IDfSysObject theObject) throws DfException {
		Node theNode = new Node();
		theNode.myObject = (DfSysObject) theObject;
		myNodes.add(theNode);
		return theNode;
	}

	protected void run(Object theNode) throws DfException {
		Node theExport = (Node) theNode;
		String theFormat = theExport.myFormat != null ? theExport.myFormat : theExport.myObject
				.getContentType();
		String thePath = theExport.myPath != null ? theExport.myPath : new File(myDirectory,
				theExport.myObject.getObjectName() + "." + theFormat).getPath();
		DfContent.getFile(theExport.myObject, thePath, theFormat, 0);
	}

	private static class Node implements IDfExportNode {

		private DfSysObject myObject;

		private String myPath;

		private String myFormat;

		public void setFilePath(String thePath) {
			myPath = thePath;
		}

		public void setFormat(String theFormat) {
			myFormat = theFormat;
		}
	}
}
