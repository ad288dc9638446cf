package com.seldevia.dps.services;

import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.services.epsstate.IEPSState;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.List;

/**
 * Static utility class for performing operations on EPS states. 
 * @see <code>IEPSState</code> for full description of methods.
 */
public class DPSStateService {

	/**
	 * Reference to the state service component. Static, so only instantiated once.
	 */
	private static IEPSState ourService;
	
	/**
	 * Obtain a reference to the state service from the Kernel. If there is not one currently 
	 * instantiated, ask the Kernel to instantiate the service.
	 * @return a reference to the state service
	 * @throws DfException
	 */
	private static synchronized IEPSState getService() throws DfException {
		
		// The lookup runs under the class lock, so concurrent first calls make one Kernel request.
		// A failed lookup is not cached and is retried on the next call.
		if (ourService == null) {
			ourService = (IEPSState)Kernel.getService("EPSStateService");
			// A missing service becomes a DfException rather than letting a null reach the
			// delegating methods below.
			if (ourService == null) {
				throw new DfException("Can't instantiate Page Service");
			}
		}
		
		return ourService;
	}

	/**
	 * Obtain the state with a given name. 
	 * @param theSession Session to use for the Documentum operation
	 * @param theStateName the name of the state 
	 * @return a state 
	 * @throws DfException
	 */
    public static EPSState getState(IDfSession theSession, String theStateName) throws DfException {
    	// Each public method fetches the service through the synchronized getService, so the class
    	// lock is held only while the reference is obtained.
    	return getService().getState(theSession, theStateName);
    }
    
    /**
     * Update details for the state with given name with the given state
     * @param theSession Session to use for the Documentum operation
     * @param theOriginalStateName the name of the state to set
     * @param theState the state to use
     */
    public static void updateState(IDfSession theSession, String theOriginalStateName, EPSState theState) throws DfException {
    	getService().updateState(theSession, theOriginalStateName, theState);
    }
    
    /**
     * Add the given state to the system
     * @param theSession Session to use for the Documentum operation
     * @param theState the new state to add
     */
    public static void addState(IDfSession theSession, EPSState theState) throws DfException {
    	getService().addState(theSession, theState);
    }

    /**
     * Remove the state with a given name
     * @param theSession Session to use for the Documentum operation
     * @param theStateName the state to remove
     */
    public static void removeState(IDfSession theSession, String theStateName) throws DfException {
    	getService().removeState(theSession, theStateName);
    }
    
    /**
     * Obtain the available states
     * @param theSession Session to use for the Documentum operation
     * @return A list of all states
     */
    public static List getStates(IDfSession theSession) throws DfException {
    	return getService().getStates(theSession);
    }
    
    /**
     * Add default states for the system.
     */
    public static void addStates(IDfSession theSession) throws DfException{
    	// addStates and removestates act on all states at once, whereas addState and removeState
    	// take a single state or name.
    	getService().addStates(theSession);
    }
    
    /**
     * Remove all states.
     */	
    public static void removestates(IDfSession theSession) throws DfException{
    	getService().removestates(theSession);
    }

    /**
     * Get a state with a particular id.
     */
    public static EPSState getStateById(IDfSession theSession, String theStateId) throws DfException {
    	return getService().getStateById(theSession, theStateId);
    }
}
