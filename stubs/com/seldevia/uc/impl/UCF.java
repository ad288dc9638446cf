/*
 * Stand-in for the service framework's start-up: sets the -Dname=value start-up strings as system
 * properties and (re)loads the service configuration, the file services.conf in UCF_CONFIG_DIR.
 * In that file a line "[Name] class" starts a service; the lines after it, up to the next such
 * line, are its configuration: "key=value", or "type:key=value" for a typed property (the others
 * have the type "String"). Lines starting with # and blank lines are skipped.
 */
package com.seldevia.uc.impl;

import com.seldevia.app.common.busobjects.TypedProperty;
import com.seldevia.uc.framework.config.IComponentConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UCF {

	private static final String SERVICES_FILE = "services.conf";

	/** service name to class name */
	private static Hashtable ourClassNames = new Hashtable();
	/** service name to its IComponentConfig */
	private static Hashtable ourConfigs = new Hashtable();

	public static void start(String[] theArgs) {
		setSystemPropertiesFromCommandLine(theArgs);
		String theConfigDir = System.getProperty("UCF_CONFIG_DIR");
		if (theConfigDir == null) {
			throw new IllegalStateException("UCF_CONFIG_DIR is not set");
		}
		loadServices(new File(theConfigDir, SERVICES_FILE));
	}

	public static void setSystemPropertiesFromCommandLine(String[] theArgs) {
		for (int i = 0; i < theArgs.length; i++) {
			int theEquals = theArgs[i].indexOf('=');
			if (theArgs[i].startsWith("-D") && theEquals > 2) {
				System.setProperty(theArgs[i].substring(2, theEquals), theArgs[i].substring(theEquals + 1));
			}
		}
	}

	/** The start-up log is standard error; the name returned heads its lines (see Log.init). */
	public static Object createStartupLog(String theFileName, String theLogName, boolean theAppend) {
		return theLogName;
	}

	public static int getLoggingLevel() {
		return Integer.parseInt(System.getProperty("UCF_LOGGING_LEVEL", "3"));
	}

	/** The class the configuration names for that service, or null. */
	public static synchronized String getServiceClassName(String theName) {
		return (String) ourClassNames.get(theName);
	}

	/** The configuration of that service, or null. */
	public static synchronized IComponentConfig getComponentConfig(String theName) {
		return theName == null ? null : (IComponentConfig) ourConfigs.get(theName);
	}

	private static void loadServices(File theFile) {
		Hashtable theClassNames = new Hashtable();
		Hashtable theConfigs = new Hashtable();
		ComponentConfig theConfig = null;
		BufferedReader theReader = null;
		try {
			theReader = new BufferedReader(new FileReader(theFile));
			String theLine;
			for (int theLineNo = 1; (theLine = theReader.readLine()) != null; theLineNo++) {
				theLine = theLine.trim();
				int theEquals = theLine.indexOf('=');
				int theClose = theLine.indexOf(']');
				if (theLine.length() == 0 || theLine.startsWith("#")) {
					continue;
				} else if (theLine.startsWith("[") && theClose > 1) {
					String theName = theLine.substring(1, theClose).trim();
					theClassNames.put(theName, theLine.substring(theClose + 1).trim());
					theConfig = new ComponentConfig();
					theConfigs.put(theName, theConfig);
				} else if (theConfig != null && theEquals > 0) {
					String theKey = theLine.substring(0, theEquals).trim();
					String theType = "String";
					int theColon = theKey.indexOf(':');
					if (theColon > 0) {
						theType = theKey.substring(0, theColon).trim();
						theKey = theKey.substring(theColon + 1).trim();
					}
					theConfig.add(new TypedProperty(theKey, theLine.substring(theEquals + 1).trim(), theType));
				} else {
					throw new IllegalStateException(theFile + ":" + theLineNo + ": not a service or property: " + theLine);
				}
			}
		} catch (IOException theError) {
			throw new IllegalStateException("Cannot read " + theFile + ": " + theError);
		} finally {
			try {
				if (theReader != null) {
					theReader.close();
				}
			} catch (IOException theCloseError) {
				// nothing was written, nothing is lost
			}
		}
		synchronized (UCF.class) {
			ourClassNames = theClassNames;
			ourConfigs = theConfigs;
		}
	}

	private static class ComponentConfig implements IComponentConfig {

		private Vector myKeys = new Vector();
		private Hashtable myProperties = new Hashtable();

		void add(TypedProperty theProperty) {
			if (!myProperties.containsKey(theProperty.getKey())) {
				myKeys.add(theProperty.getKey());
			}
			myProperties.put(theProperty.getKey(), theProperty);
		}

		public Enumeration getPropertyKeys() {
			return myKeys.elements();
		}

		public TypedProperty getProperty(String theKey) {
			return (TypedProperty) myProperties.get(theKey);
		}

		public String getPropertyValue(String theKey) {
			TypedProperty theProperty = getProperty(theKey);
			return theProperty == null ? null : theProperty.getValue();
		}
	}
}
