/* Stand-in for the client's operation: runs on the objects added to it, keeping each failure as an error. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfOperation {
	boolean execute() throws DfException;
	IDfList getErrors() throws DfException;
}
