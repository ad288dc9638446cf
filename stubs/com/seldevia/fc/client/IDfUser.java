/*
 * Stand-in for the repository client API: the IDfUser interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfUser extends IDfPersistentObject {
	String getUserOSName() throws DfException;
	boolean isGroup() throws DfException;
	String getUserName() throws DfException;
}
