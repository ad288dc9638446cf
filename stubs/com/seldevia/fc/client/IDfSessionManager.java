/*
 * Stand-in for the repository client API: the IDfSessionManager interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfSessionManager {
	IDfSession getSession(String theArg0) throws DfException;
	void release(IDfSession theArg0);
	void beginTransaction() throws DfException;
	void commitTransaction() throws DfException;
	void abortTransaction() throws DfException;
	boolean isTransactionActive() throws DfException;
}
