/*
 * Declares the service operations for creating, reading, re-versioning and deleting component
 * relations together with their placements. Each method takes the session to run in and reports
 * repository failures as DfException.
 */
package com.seldevia.dps.services.epsrelation;

import com.seldevia.dps.busobjects.EPSRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.framework.components.services.IService;

import java.util.List;

public interface IEPSRelation extends IService 
{
    /**
     * Identifier string under which this service is known.
     */
    String SVC_ID = "EPSRelationService";
    
    public void removeRelation(IDfSession theSession, String theParentId, String theChildId) throws DfException;

    public EPSRelation createRelation(IDfSession theSession, EPSRelation theRelation) throws DfException;

    public String getVersionNumber(IDfSession theSession, String theId) throws DfException;
    
    public List getRelations(IDfSession theSession, String theId) throws DfException;

    public List getChildRelations(IDfSession theSession, String theParentId) throws DfException;

    public List getParentRelations(IDfSession theSession, String theChildId) throws DfException;

    public void updateRelations(IDfSession theSession, String theChronId, String theNewId) throws DfException;
    
    public void saveRelation(IDfSession theSession, EPSRelation theRelation) throws DfException;

}
