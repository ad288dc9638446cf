package com.seldevia.dps.services;

import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.services.epspage.IEPSPage;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.List;

/**
 * Static utility class for performing operations on EPS page components. 
 * @see <code>IEPSPage</code> for full description of methods
 */
public class EPSPageService {
	
	/**
	 * Reference to the page service. Static, so only one instance for this application.
 	 */
	private static IEPSPage ourService;
	
	/**
	 * Obtain a reference to the page service. If the service is not already instantiated,
	 * instantiate it 
	 * @return the page service
	 * @throws DfException
	 */
	private static synchronized IEPSPage getService() throws DfException {
		
		// The reference is cached after the first successful Kernel lookup. Until then each call
		// retries, and a null result throws instead of being cached.
		if (ourService == null) {
			ourService = (IEPSPage)Kernel.getService("EPSPageService");
			if (ourService == null) {
				throw new DfException("Can't instantiate Page Service");
			}
		}
		
		return ourService;
	}
	
	/**
	 * Obtain a list of pages for an id.
	 * @param theSession Session to use for the Documentum operation
	 * @param theId the id to get pages for
	 * @return a list of pages for the given id.
	 */
	public static List getPages(IDfSession theSession, String theId) throws DfException {
		// Each call re-enters the synchronized getService, so the class lock is held only while
		// the reference is fetched.
		return getService().getPages(theSession, theId);
	}
	
	/**
	 * Save details of a particular page. 
	 * @param theSession Session to use for the Documentum operation
	 * @param theComponent the page details to save
	 */
	public static void savePageDetails(IDfSession theSession, EPSComponent theComponent) throws DfException {
		getService().savePageDetails(theSession, theComponent);
	}
}
