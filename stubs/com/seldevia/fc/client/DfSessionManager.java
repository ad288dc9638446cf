/*
 * Stand-in for the client's session manager: hands out the signed-in user's
 * session for a docbase and runs the docbase's transactions.
 */
package com.seldevia.fc.client;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.fc.common.DfException;

public class DfSessionManager implements IDfSessionManager {

	private DfSession mySession;

	private boolean isTransactionActive;

	public DfSessionManager(DfSession theSession) {
		mySession = theSession;
	}

	public IDfSession getSession(String theDocbase) throws DfException {
		if (!mySession.getDocbaseName().equals(theDocbase)) {
			return DfClient.getLocalClient().newSession(theDocbase, mySession.getLoginInfo());
		}
		return mySession;
	}

	/** A session opened here for another docbase is closed; the signed-in session stays open. */
	public void release(IDfSession theSession) {
		if (theSession != mySession) {
			try {
				theSession.disconnect();
			} catch (DfException theError) {
				Log.logError("DfSessionManager", theError);
			}
		}
	}

	public void beginTransaction() throws DfException {
		mySession.getRepository().beginTransaction();
		isTransactionActive = true;
	}

	public void commitTransaction() throws DfException {
		endTransaction(true);
	}

	public void abortTransaction() throws DfException {
		endTransaction(false);
	}

	private void endTransaction(boolean isCommit) throws DfException {
		if (!isTransactionActive) {
			throw new DfException("No transaction was begun by this session manager");
		}
		isTransactionActive = false;
		mySession.getRepository().endTransaction(isCommit);
	}

	public boolean isTransactionActive() throws DfException {
		return isTransactionActive;
	}
}
