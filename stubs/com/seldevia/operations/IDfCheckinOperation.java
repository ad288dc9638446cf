/* Stand-in for the client's check-in operation. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;

public interface IDfCheckinOperation extends IDfOperation {
	IDfCheckinNode add(IDfVirtualDocument theDocument) throws DfException;
	IDfCheckinNode add(IDfSysObject theObject) throws DfException;
	void setCheckinVersion(int theVersion) throws DfException;
}
