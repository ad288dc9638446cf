/*
 * Static front for the configuration service. Every public method fetches the shared service
 * through getService and forwards the call; when the Kernel yields no service, it logs an error
 * and returns null instead. Callers must therefore accept null from every method, including the
 * list getters.
 */
package com.seldevia.dps.services.epsconfig;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.List;

public class EPSConfiguration {

	/**
	 * Cached service, which stays null until the Kernel returns an instance, so a failed lookup is
	 * retried on the next call rather than remembered.
	 */
	private static IEPSConfiguration ourService;

	/**
	 * Synchronized on the class so concurrent first calls share a single lookup; unlike the other
	 * static service wrappers, it throws nothing and may return null.
	 */
	private static synchronized IEPSConfiguration getService() {

		if (ourService == null) {
			// The name passed here is the same text as IEPSConfiguration.SVC_ID.
			ourService = (IEPSConfiguration) Kernel
					.getService("EPSConfigurationService");
		}

		return ourService;
	}

	public static List getElementTypes() {
		List theList = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theList = theSvc.getElementTypes();
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theList;
	}

	public static List getWoodwingDialogNames() {

		List theList = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theList = theSvc.getWoodwingDialogNames();
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theList;
	}

	public static List getWoodwingFeatureSet() {
		List theList = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theList = theSvc.getWoodwingFeatureSet();
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theList;
	}

	public static List getWoodwingTerms() {
		List theList = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theList = theSvc.getWoodwingTerms();
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theList;
	}

	public static List getElementActions() {
		List theList = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theList = theSvc.getElementActions();
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theList;
	}

	public static List getTemplatableElementTypes() {
		List theList = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theList = theSvc.getTemplatableElementTypes();
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theList;
	}

	/**
	 * Returns null both when the service is missing and when the service has no template type for
	 * the given type, so callers cannot tell the two cases apart.
	 */
	public static String getTemplateElementTypeForElementType(String theType) {
		String theTemplateType = null;
		IEPSConfiguration theSvc = getService();
		if (theSvc != null) {
			theTemplateType = theSvc.getTemplateElementTypeForElementType(theType);
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}

		return theTemplateType;
	}
	
	public static String getValue(String thePropertyName) {
		
		String theValue = null;
		
		IEPSConfiguration theSvc = getService();
		
		if (theSvc != null) {
			theValue = theSvc.getValue(thePropertyName);
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}
		
		return theValue;
	}
	
	/**
	 * The service's list is returned unchanged, so null may mean a missing service or a property
	 * that is absent or empty.
	 */
	public static List getValues(String thePropertyName) {
		
		List theValues = null;
		
		IEPSConfiguration theSvc = getService();
		
		if (theSvc != null) {
			theValues = theSvc.getValues(thePropertyName);
		} else {
			Log.logError("EPSConfiguration", "Null implementation");
		}
		
		return theValues;
	}
	
}
