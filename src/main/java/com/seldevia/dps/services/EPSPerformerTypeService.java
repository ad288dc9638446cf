package com.seldevia.dps.services;

import com.seldevia.dps.services.epsperformertype.IEPSPerformerType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.HashMap;
import java.util.List;

/**
 * Static utility class for performing operations on EPS performer types. 
 * @see <code>IEPSPerformerType</code> for full description of methods
 */
public class EPSPerformerTypeService {
	/**
	 * Reference to the performer type service. Static, so only one instance for this application.
	 */	
	private static IEPSPerformerType ourService;

	/**
	 * Obtain a reference to the performer type service. If the service is not already instantiated,
	 * instantiate it 
	 * @return the performer type service
	 * @throws DfException
	 */	
	private static synchronized IEPSPerformerType getService() throws DfException {		
		// The service is looked up lazily under the class lock. A null result is not cached, so
		// later calls retry the lookup.
		if (ourService == null) {
			ourService = (IEPSPerformerType)Kernel.getService("EPSPerformerTypeService");
			if (ourService == null) {
				// Every method except getAliasSetName lets this exception reach the caller.
				throw new DfException("Can't instantiate Performer Type Service");
			}
		}
		
		return ourService;
	}

	/**
	 * Obtain a list of performer type names from the system.
	 * @param theSession Session to use for the Documentum operation
	 * @return a List of performer type names.
	 * @throws DfException
	 */
	public static List getPerformerTypeNames(IDfSession theSession)throws DfException {		
		return getService().getPerformerTypeNames(theSession);
	}
	
	/**
	 * Obtain the performer types from the system.
	 * A performer type is made up of a name and value.
	 * @param theSession Session to use for the Documentum operation
	 * @return performer type names with their values.
	 * @throws DfException
	 */	
	public static HashMap getPerformerTypeNamesValues(IDfSession theSession)throws DfException {		
		return getService().getPerformerTypeNamesValues(theSession);
	}
	
	/**
	 * Add a performer type to the aliascontext.
	 * @param theSession Session to use for the Documentum operation
	 * @param theName Performer type name
	 * @throws DfException
	 */
	public static void addPerformerType(IDfSession theSession, String theName)throws DfException {		
		getService().addPerformerType(theSession, theName);
	}

	/**
	 * Remove a performer type from the aliascontext.
	 * @param theSession Session to use for the Documentum operation
	 * @param theName Performer type to remove
	 * @throws DfException
	 */
	public static void removePerformerType(IDfSession theSession, String theName)throws DfException {		
		getService().removePerformerType(theSession, theName);
	}
	
	/**
	 * Obtain the alias set name, or null if the service is unavailable.
	 */
	public static String getAliasSetName()
	{
		// Any DfException raised in this call, including a failed service lookup, becomes null.
		// Callers must treat null as unavailable and cannot tell the causes apart.
		try
		{
			return getService().getAliasSetName();
		}
		catch (DfException ex)
		{
			return null;
		}
	}
}
