/*
 * Stand-in for the framework's logger: writes to standard error the messages whose severity bit
 * is set in the severity level (1 error, 2 warning, 4 inform, 8 debug, 16 verbose debug).
 */
package com.seldevia.app.common.util.logging;

public class Log {

	private static final int ERROR = 1;
	private static final int WARNING = 2;
	private static final int INFORM = 4;
	private static final int DEBUG = 8;
	private static final int VERBOSE_DEBUG = 16;

	private static int ourLevel = ERROR | WARNING;
	private static String ourLogName = "";

	/** The log is standard error; the name of the start-up log heads every line. */
	public static void init(Object theLog) {
		ourLogName = theLog == null ? "" : theLog + " ";
	}

	public static void setSeverityLevel(int theLevel) {
		ourLevel = theLevel;
	}

	public static void logDebug(Object theSource, Object theMessage) {
		log(DEBUG, "DEBUG", theSource, theMessage);
	}

	public static void logInform(Object theSource, String theMessage) {
		log(INFORM, "INFORM", theSource, theMessage);
	}

	public static void logInform(String theMessage) {
		log(INFORM, "INFORM", null, theMessage);
	}

	public static void logVerboseDebug(Object theSource, String theMessage) {
		log(VERBOSE_DEBUG, "VERBOSE", theSource, theMessage);
	}

	public static void logWarning(Object theSource, String theMessage) {
		log(WARNING, "WARNING", theSource, theMessage);
	}

	public static void logError(String theMessage) {
		log(ERROR, "ERROR", null, theMessage);
	}

	public static void logError(Object theSource, String theMessage) {
		log(ERROR, "ERROR", theSource, theMessage);
	}

	public static void logError(Object theSource, Throwable theError) {
		log(ERROR, "ERROR", theSource, theError);
	}

	private static void log(int theSeverity, String theLabel, Object theSource, Object theMessage) {
		if ((ourLevel & theSeverity) == 0) {
			return;
		}
		StringBuffer theLine = new StringBuffer(ourLogName).append(theLabel);
		if (theSource != null) {
			theLine.append(" ").append(theSource instanceof String ? theSource : theSource.getClass().getName());
		}
		System.err.println(theLine.append(": ").append(theMessage));
		if (theMessage instanceof Throwable) {
			((Throwable) theMessage).printStackTrace();
		}
	}
}
