/*
 * Stand-in for the client's cancel-checkout operation: unlocks each object
 * added, dropping its unsaved changes.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

public class DfCancelCheckoutOperation extends DfOperation implements
		IDfCancelCheckoutOperation {

	public void add(IDfPersistentObject theObject) throws DfException {
		myNodes.add(theObject);
	}

	protected void run(Object theNode) throws DfException {
		((DfSysObject) theNode).cancelCheckout();
	}
}
