/*
 * Stand-in for the repository client API: the IDfCollection interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfCollection extends IDfTypedObject {
	boolean next() throws DfException;
	void close() throws DfException;
}
