/*
 * Stand-in for the repository client API: the IDfClient interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfClient {
	IDfSession newSession(String theArg0, IDfLoginInfo theArg1) throws DfException;
	Object newService(String theArg0, IDfSessionManager theArg1) throws DfException;
}
