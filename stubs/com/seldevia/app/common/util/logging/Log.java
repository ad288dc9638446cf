/* Stand-in skeleton. */
package com.seldevia.app.common.util.logging;

import java.io.*;
import java.util.*;
import com.seldevia.app.common.busobjects.*;
import com.seldevia.app.common.util.*;
import com.seldevia.app.dbtask.*;
import com.seldevia.app.fss.busobjects.*;
import com.seldevia.app.fss.busobjects.collections.*;
import com.seldevia.app.fss.busobjects.impl.*;
import com.seldevia.app.fss.components.services.security.authentication.*;
import com.seldevia.bpm.rtutil.*;
import com.seldevia.com.*;
import com.seldevia.fc.client.*;
import com.seldevia.fc.common.*;
import com.seldevia.mthdservlet.*;
import com.seldevia.operations.*;
import com.seldevia.services.dam.df.*;
import com.seldevia.uc.framework.components.services.*;
import com.seldevia.uc.framework.config.*;
import com.seldevia.uc.impl.*;
import com.seldevia.uc.impl.components.services.*;
import com.seldevia.uc.impl.components.services.kernel.*;
import com.seldevia.uc.impl.util.*;
import com.seldevia.web.formext.session.*;

public class Log {
	public static void logDebug(Object p0, Object p1) {
		throw new UnsupportedOperationException("Log.logDebug");
	}
	public static void logInform(Object p0, String p1) {
		throw new UnsupportedOperationException("Log.logInform");
	}
	public static void logInform(String p0) {
		throw new UnsupportedOperationException("Log.logInform");
	}
	public static void logVerboseDebug(Object p0, String p1) {
		throw new UnsupportedOperationException("Log.logVerboseDebug");
	}
	public static void logWarning(Object p0, String p1) {
		throw new UnsupportedOperationException("Log.logWarning");
	}
	public static void logError(String p0) {
		throw new UnsupportedOperationException("Log.logError");
	}
	public static void logError(Object p0, String p1) {
		throw new UnsupportedOperationException("Log.logError");
	}
	public static void logError(Object p0, Throwable p1) {
		throw new UnsupportedOperationException("Log.logError");
	}
	public static void setSeverityLevel(int p0) {
		throw new UnsupportedOperationException("Log.setSeverityLevel");
	}
	public static void init(Object p0) {
		throw new UnsupportedOperationException("Log.init");
	}
}
