/* Stand-in for the framework's timer: logs, as debug, how long each named timer ran. */
package com.seldevia.app.common.util;

import com.seldevia.app.common.util.logging.Log;

import java.util.Hashtable;

public class TimeKeeper {

	private static Hashtable ourStartTimes = new Hashtable();

	public static void startTimer(String theGroup, String theName) {
		ourStartTimes.put(theGroup + "." + theName, Long.valueOf(System.currentTimeMillis()));
	}

	public static void stopTimer(String theGroup, String theName) {
		Long theStart = (Long) ourStartTimes.remove(theGroup + "." + theName);
		if (theStart != null) {
			Log.logDebug(theGroup, theName + " took "
					+ (System.currentTimeMillis() - theStart.longValue()) + " ms");
		}
	}
}
