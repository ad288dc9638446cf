/* Stand-in for the client's export operation. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IDfExportOperation extends IDfOperation {
	void setDestinationDirectory(String theDirectory) throws DfException;
	IDfExportNode add(IDfSysObject theObject) throws DfException;
}
