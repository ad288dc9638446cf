package com.seldevia.dps.services;

import com.seldevia.dps.busobjects.EPSRelation;
import com.seldevia.dps.services.epsrelation.IEPSRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.List;

/**
 * Static utility class for performing operations on EPS relations.
 * @see <code>IEPSRelation</code> for complete description of methods
 */
public class DPSRelationService {

	/**
	 * Reference to the component service. Static, so instantiated only once for this
	 * class.
	 */
	private static IEPSRelation ourService;
	
	/**
	 * Get the <code>IEPSRelation</code> service. If the service is not already instantiated,
	 * request the <code>Kernel</code> instantiate the service.
	 * @return the <code>IEPSRelation</code> service
	 */
	private static synchronized IEPSRelation getService() throws DfException {
		
		// The Kernel is asked for the service only while no reference is cached. A failed lookup
		// leaves the field null, so the next call tries again.
		if (ourService == null) {
			ourService = (IEPSRelation)Kernel.getService("EPSRelationService");
			// A null from the Kernel becomes a DfException, so callers never receive a null
			// service and the public methods need no null check.
			if (ourService == null) {
				throw new DfException("Can't instantiate Page Service");
			}
		}
		
		// Reached only with a non-null reference, either cached or just obtained.
		return ourService;
	}

	/**
	 * Remove a relation between two components.
	 */
    public static void removeRelation(IDfSession theSession, String theParentId, String theChildId) throws DfException {
    	// Every public method goes through getService, which holds the class lock only for the
    	// lookup. The delegated call itself runs outside that lock.
    	getService().removeRelation(theSession, theParentId, theChildId);
    }
    
    /**
     * Create a relation.
     */
    public static EPSRelation createRelation(IDfSession theSession, EPSRelation theRelation) throws DfException {
    	return getService().createRelation(theSession, theRelation);
    }
    
    /**
     * Get the version number for a particular component.
     */
    public static String getVersionNumber(IDfSession theSession, String theId) throws DfException {
    	return getService().getVersionNumber(theSession, theId);
    }
    
    /**
     * Get all the relations for a particular component.
     */
    public static List getRelations(IDfSession theSession, String theId) throws DfException {
    	return getService().getRelations(theSession, theId);
    }
    
    /**
     * Get a list of  the child relations for a particular component.
     * @param theSession session on which the Documentum operation should be performed
     * @param theParentId parent id
     * @return a list of relations
     */
    public static List getChildRelations(IDfSession theSession, String theParentId) throws DfException {
    	return getService().getChildRelations(theSession, theParentId);
    }
    
    /**
     * Get a list of parent relations for a particular component.
     * @param theSession session on which the Documentum operation should be performed
     * @param theChildId child id
     * @return a list of relations.
     */
    public static List getParentRelations(IDfSession theSession, String theChildId) throws DfException {
    	return getService().getParentRelations(theSession, theChildId);
    }
    
    /**
     * Update all relations with a particular id. i.e. update the relations from the
     * chronicle id to the child id.
     * @param theSession session on which the Documentum operation should be performed
     * @param theChronId the id to use for the relation to a parent 
     * @param theNewId the id to use for the relation from a child
     */ 
    public static void updateRelations(IDfSession theSession, String theChronId, String theNewId) throws DfException{
    	getService().updateRelations(theSession, theChronId, theNewId);
    }
    
    /**
     * Save existing relations in the database.
     */
    public static void saveRelation(IDfSession theSession, EPSRelation theRelation) throws DfException {
    	getService().saveRelation(theSession, theRelation);
    }
}
