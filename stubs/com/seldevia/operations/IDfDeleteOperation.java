/* Stand-in for the client's delete operation. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IDfDeleteOperation extends IDfOperation {
	void setVersionDeletionPolicy(int thePolicy) throws DfException;
	void setDeepFolders(boolean isDeep) throws DfException;
	void add(IDfSysObject theObject) throws DfException;
}
