/* Stand-in for the client's checkout operation. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IDfCheckoutOperation extends IDfOperation {
	void add(IDfSysObject theObject) throws DfException;
}
