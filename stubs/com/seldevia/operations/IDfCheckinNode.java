/* Stand-in for one object of a check-in operation. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckinNode {
	void setFilePath(String thePath) throws DfException;
	IDfId getNewObjectId() throws DfException;
}
