/* Stand-in for the client's cancel-checkout operation. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

public interface IDfCancelCheckoutOperation extends IDfOperation {
	void add(IDfPersistentObject theObject) throws DfException;
}
