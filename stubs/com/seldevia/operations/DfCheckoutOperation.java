/* Stand-in for the client's checkout operation: locks each object added. */
package com.seldevia.operations;

import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public class DfCheckoutOperation extends DfOperation implements IDfCheckoutOperation {

	public DfCheckoutOperation() {
	}

	public void add(IDfSysObject theObject) throws DfException {
		myNodes.add(theObject);
	}

	protected void run(Object theNode) throws DfException {
		((DfSysObject) theNode).checkout();
	}
}
