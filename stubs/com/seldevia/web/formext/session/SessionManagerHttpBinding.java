/*
 * Stand-in for the web layer's binding of the signed-in user to the request:
 * the session manager and current docbase of the user signed in on this
 * thread, or null when nobody is.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

public class SessionManagerHttpBinding {

	private static ThreadLocal ourManager = new ThreadLocal();

	private static ThreadLocal ourDocbase = new ThreadLocal();

	/** Signs the session's user in on this thread, null signs out. */
	public static void bind(IDfSession theSession) throws DfException {
		ourManager.set(theSession == null ? null : theSession.getSessionManager());
		ourDocbase.set(theSession == null ? null : theSession.getDocbaseName());
	}

	public static IDfSessionManager getSessionManager() {
		return (IDfSessionManager) ourManager.get();
	}

	public static String getCurrentDocbase() {
		return (String) ourDocbase.get();
	}
}
