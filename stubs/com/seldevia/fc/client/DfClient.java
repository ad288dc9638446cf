/*
 * Stand-in for the local repository client: opens sessions on the in-memory
 * docbases of DfRepository. A login succeeds for any dm_user of the docbase,
 * found by user name or OS name, whatever the password or ticket (a plain
 * sign-in stand-in), and fails for an unknown user.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfClient implements IDfClient {

	public static IDfClient getLocalClient() throws DfException {
		return new DfClient();
	}

	public IDfSession newSession(String theDocbase, IDfLoginInfo theLoginInfo)
			throws DfException {
		DfRepository theRepository = DfRepository.getRepository(theDocbase);
		return new DfSession(theRepository, theLoginInfo);
	}

	/**
	 * A client service by its interface name; the class that serves it has the
	 * same name without the leading I and takes the session manager.
	 */
	public Object newService(String theName, IDfSessionManager theManager)
			throws DfException {
		int theDot = theName.lastIndexOf('.');
		String theClass = theName.substring(0, theDot + 1)
				+ theName.substring(theDot + 2);
		try {
			return Class.forName(theClass).getConstructor(
					new Class[] { IDfSessionManager.class }).newInstance(
					new Object[] { theManager });
		} catch (Exception e) {
			throw new DfException("No service " + theName + ": " + e);
		}
	}
}
