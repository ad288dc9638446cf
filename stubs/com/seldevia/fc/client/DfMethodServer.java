/*
 * Stand-in for the repository server's method server: when the work item of
 * an automatic activity starts, it runs the activity's method (the class that
 * the dm_method's method_verb names) in this JVM, as the docbase owner, with
 * the user, docbase_name, workitemId and ticket arguments, each a one-value
 * String[]. The method reads the rest, such as its method_args, itself.
 */
package com.seldevia.fc.client;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.fc.common.DfException;
import com.seldevia.mthdservlet.IDmMethod;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DfMethodServer {

	private static Random ourTickets = new Random();

	public static void run(DfWorkitem theWorkitem, DfActivity theActivity) throws DfException {
		DfSession theSession = theWorkitem.getDfSession();
		DfPersistentObject theMethod = (DfPersistentObject) theSession.getObject(theActivity
				.getId("exec_method_id"));
		// the owner of a docbase of the repository stand-in is the user named after it
		String theOwner = theSession.getDocbaseName();
		Map theParams = new HashMap();
		theParams.put("user", new String[] { theOwner });
		theParams.put("docbase_name", new String[] { theSession.getDocbaseName() });
		theParams.put("workitemId", new String[] { theWorkitem.getObjectIdString() });
		theParams.put("ticket", new String[] { Long.toHexString(ourTickets.nextLong()) });
		ByteArrayOutputStream theOut = new ByteArrayOutputStream();
		try {
			IDmMethod theRunner = (IDmMethod) Class.forName(theMethod.getString("method_verb"))
					.getDeclaredConstructor().newInstance();
			theRunner.execute(theParams, theOut);
		} catch (Exception e) {
			throw new DfException("Method " + theMethod.getString("object_name") + " of activity "
					+ theActivity.getObjectName() + " failed: " + e);
		}
		if (theOut.size() > 0) {
			Log.logInform("DfMethodServer", theOut.toString());
		}
	}
}
