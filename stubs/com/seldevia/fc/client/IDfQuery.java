/*
 * Stand-in for the repository client API: the IDfQuery interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfQuery {
	public static final int DF_READ_QUERY = 0;
	public static final int DF_EXEC_QUERY = 3;
	public static final int DF_EXECREAD_QUERY = 4;
	void setDQL(String theArg0) throws DfException;
	IDfCollection execute(IDfSession theArg0, int theArg1) throws DfException;
}
