package com.seldevia.dps.services.epsstatetransition;

import com.seldevia.dps.busobjects.EPSTransitionReport;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.uc.framework.components.services.IService;

import java.util.List;

/**
   State transition service interface.  An implementation of this service implements
   an interface to the state transition logic.
*/
public interface IEPSStateTransitionService extends IService {
    /**
       Service ID.
    */
    public static String SVC_ID = "EPSStateTransitionService";

    /**
       Add a state transition.
       @param theSession IDfSession to be used by this service.
       @param theElementChronicleId Chronicle id of the element whose state changes.
       @param theStartState The state to transition from.
       @param theEndState The state to transition to.
       @throws DfException Represents Documentum errors.
    */
    public void addStateTransition(IDfSession theSession, String theElementChronicleId, String theStartState, String theEndState) throws DfException;

    /**
       Get all the state transitions.
       @param theSession IDfSession to be used by this service.
       @param theElementChronicleId Chronicle id of the element to filter the state transitions.
       @return List states transitions.
       @throws DfException Represents Documentum errors.
    */
    public List getStateTransitions(IDfSession theSession, String theElementChronicleId) throws DfException;
    /**
       Add state transition override data.
       @param theSession IDfSession to be used by this service.
       @param theElementChronicleId Chronicle id of the element this override data is for.
       @param theStateName state date to be overriden.
       @param theOverrideValue override value (in days).
       @throws DfException Represents Documentum errors.
    */
    public void addOverrideData(IDfSession theSession, String theElementChronicleId, String theStateName, int theOverrideValue) throws DfException;
    
    /**
       Get state transition override data.
       @param theSession IDfSession to be used by this service.
       @param theElementChronicleId Chronicle id of the element used to lookup override data.
       @param theStateName Name of state to check override.
       @return int override duration (in days).
       @throws DfException Represents Documentum errors.       
    */
    public int getOverrideData(IDfSession theSession, String theElementChronicleId, String theStateName) throws DfException;
    
    /**
       Get a planned workflow template (workflow templates that the system will be able to use).
       @param theSession IDfSession to be used by this service.
       @param theElementId Id of the element whose workflow is planned.
       @return EPSWorkflowTemplate the workflow template. null is no such workflow exists.
       @throws DfException Represents Documentum errors.
    */
    public EPSWorkflowTemplate getPlannedWorkflowTemplate(IDfSession theSession, String theElementId) throws DfException;

    /**
       Check to see if a workflow is ready to create all the workflows and tasks needed.
       @param theSession IDfSession to be used by this service.
       @param theElementId Id of the element whose planned workflow is checked.
       @return boolean if the planned tasks have been instantiated and started.
    */
    public boolean isReady(IDfSession theSession, String theElementId) throws DfException;
    
    /**
       Get the start date of the workflow.  If the workflow is not ready (still planned),
       then this method will return null.  The start date is calculated by the initializer
       workflow.
       @param theSession IDfSession to be used by this service
       @param theElementChronicleId chronicle id of the element to check
       @return IDfTime start date of the workflow 
    */
    public IDfTime getStartDate(IDfSession theSession, String theElementChronicleId) throws DfException;
    
    /**
       Get a state transition/delta report.
       @param theSession IDfSession to be used by this service.
       @param thePubId Id of the publication whose components are reported.
       @param theIssueId Id of the issue whose components are reported.
       @param theSectionId Id of the section whose components are reported.
       @param theComponentType Type of the components to report.
       @return EPSTransitionReport
    */
    public EPSTransitionReport getStateTransitionReport(IDfSession theSession, String thePubId, String theIssueId, String theSectionId, String theComponentType) throws DfException;
}
