/*
 * Stand-in for the client's operation base: keeps the nodes added to it, runs
 * each one on execute() and keeps the failure of each as an error.
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.List;

public abstract class DfOperation implements IDfOperation {

	protected List myNodes = new ArrayList();

	private IDfList myErrors = new DfList();

	/** Runs every node; true if none failed. */
	public boolean execute() throws DfException {
		myErrors = new DfList();
		for (int i = 0; i < myNodes.size(); i++) {
			try {
				run(myNodes.get(i));
			} catch (DfException e) {
				myErrors.append(new DfOperationError(e.getMessage()));
			}
		}
		return myErrors.getCount() == 0;
	}

	public IDfList getErrors() throws DfException {
		return myErrors;
	}

	protected abstract void run(Object theNode) throws DfException;
}
