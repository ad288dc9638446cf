/*
 * Stand-in for the application's session manager: one session per session
 * key, whose docbase session is opened for the key's user on the key's
 * docbase when first asked for, and closed when every user has released it.
 * A docbase session that can't be opened is logged and given as null.
 */
package com.seldevia.app.fss.components.services.security.authentication;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;

import java.util.HashMap;
import java.util.Map;

public class FSSSessionManager {

	private static Map ourSessions = new HashMap();

	public static synchronized IFSSSession getSession(FSSSessionKey theKey) {
		FSSSession theSession = (FSSSession) ourSessions.get(theKey);
		if (theSession == null) {
			theSession = new FSSSession(theKey);
			ourSessions.put(theKey, theSession);
		}
		return theSession;
	}

	private static class FSSSession implements IFSSSession {

		private FSSSessionKey myKey;

		private IDfSession myDocbaseSession;

		private int myUsers;

		FSSSession(FSSSessionKey theKey) {
			myKey = theKey;
		}

		public synchronized IDfSession getDocbaseSession() {
			if (myDocbaseSession == null) {
				try {
					DfLoginInfo theLoginInfo = new DfLoginInfo();
					theLoginInfo.setUser(myKey.getUser());
					myDocbaseSession = DfClient.getLocalClient().newSession(myKey.getDocbase(),
							theLoginInfo);
				} catch (DfException e) {
					Log.logError("FSSSessionManager", e);
					return null;
				}
			}
			myUsers++;
			return myDocbaseSession;
		}

		public synchronized void releaseDocbaseSession() {
			if (myUsers > 0 && --myUsers == 0) {
				try {
					myDocbaseSession.disconnect();
				} catch (DfException e) {
					Log.logError("FSSSessionManager", e);
				}
				myDocbaseSession = null;
			}
		}
	}
}
