/* Stand-in for the service framework's kernel: one instance per service name, of the class the configuration names for it. */
package com.seldevia.uc.impl.components.services.kernel;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.uc.framework.components.services.IService;
import com.seldevia.uc.impl.UCF;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;

import java.util.Hashtable;

public class Kernel {

	private static Hashtable ourServices = new Hashtable();

	/** The service of that name, or null when the configuration names no class for it or the class fails. */
	public static synchronized IService getService(String theName) {
		IService theService = (IService) ourServices.get(theName);
		if (theService == null) {
			String theClassName = UCF.getServiceClassName(theName);
			if (theClassName == null) {
				Log.logError("Kernel", "No service named " + theName);
				return null;
			}
			try {
				theService = (IService) Class.forName(theClassName).getDeclaredConstructor().newInstance();
			} catch (Exception theError) {
				Log.logError("Kernel", "Cannot create service " + theName + " of class " + theClassName);
				Log.logError("Kernel", theError);
				return null;
			}
			if (theService instanceof BaseServiceImpl) {
				((BaseServiceImpl) theService).setServiceName(theName);
			}
			ourServices.put(theName, theService);
		}
		return theService;
	}
}
