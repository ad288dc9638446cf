package com.seldevia.dps.services.epsstate;

import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.framework.components.services.IService;

import java.util.List;

/**
   Interface definition for a service that processes state objects.
*/
public interface IEPSState extends IService {
    /**
       Service ID.
    */
    public static String SVC_ID = "EPSStateService";

    /**
       Get a state object given a state name.
       @param theSession IDfSession to be used by this service.
       @param theStateName name of the state.
       @return EPSState or null if not found.
       @exception DfException Represents Documentum errors.
    */
    public EPSState getState(IDfSession theSession, String theStateName) throws DfException;

    /**
       Update an existing state in the docbase.
       @param theSession IDfSession to be used by this service.
       @param theOriginalStateName State name before the update.
       @param theState Latest state object to be updated.
       @exception DfException Represents Documentum errors.
    */
    public void updateState(IDfSession theSession, String theOriginalStateName, EPSState theState) throws DfException;

    /**
       Add a state to the docbase.
       @param theSession IDfSession to be used by this service.
       @param theState EPSState to be added.
       @exception DfException Represents Documentum errors.
    */
    public void addState(IDfSession theSession, EPSState theState) throws DfException;

    /**
       Remove an EPSState from the system identified by state name.
       @param theSession IDfSession to be used by this service.
       @param theStateName The name of the state to remove.
       @exception DfException Represents Documentum errors.
    */
    public void removeState(IDfSession theSession, String theStateName) throws DfException;

    /**
       Return a list of states.
       @param theSession IDfSession to be used by this service.
       @return List a list of EPSState.
       @exception DfException Represents Documentum errors.
    */
    public List getStates(IDfSession theSession) throws DfException;

    /**
       Create a bunch of state objects for testing.  Do not use this to create state for the real
       system.
       @param theSession IDfSession to be used by this service.
       @exception DfException Represents Documentum errors.
    */
    public void addStates(IDfSession theSession) throws DfException;

    /**
       Delete the DRAFT, REVIEW and APPROVE states.
       @param theSession IDfSession to be used by this service.
       @exception DfException Represents Documentum errors.
    */
    public void removestates(IDfSession theSession) throws DfException;

    /**
       Get a state object given a state id.
       @param theSession IDfSession to be used by this service.
       @param theStateId id of the state.
       @return EPSState or null if not found.
       @exception DfException Represents Documentum errors.
    */
    public EPSState getStateById(IDfSession theSession, String theStateId) throws DfException;
}
