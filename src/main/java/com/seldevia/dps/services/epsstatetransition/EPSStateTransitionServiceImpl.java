/*
 * Records element state transitions and per-state duration overrides as repository rows through
 * DQL, reads them back, and builds a report that compares each component's planned schedule with
 * its actual one. getStateTransitionReport drives the flow. For each component of the requested
 * type, it loads one planned workflow template, finds the start date from the INITIAL transition,
 * and fills planned dates by summing activity durations with addDuration. It fills actual dates by
 * walking the transitions with getDays. Both day counters skip days off, using a holiday schedule
 * looked up per year through getSchedule and kept in a HashMap shared across one report call. All
 * dates are handled at day precision, through Calendars built from the IDfTime year, month minus
 * one and day.
 */
package com.seldevia.dps.services.epsstatetransition;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSHolidaySchedule;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSScheduleDay;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.busobjects.EPSStateTransition;
import com.seldevia.dps.busobjects.EPSTransitionElementDetail;
import com.seldevia.dps.busobjects.EPSTransitionReport;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.publicationconfig.EPSActivityMapping;
import com.seldevia.dps.publicationconfig.EPSActivityMappingService;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMapping;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMappingService;
import com.seldevia.dps.publicationconfig.EPSScheduleMapping;
import com.seldevia.dps.publicationconfig.EPSScheduleMappingService;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.EPSPerformerTypeService;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.uc.impl.util.DataPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The class declares no fields, so each call depends only on its arguments and the repository; the
 * holiday map lives only for one getStateTransitionReport call.
 */
public class EPSStateTransitionServiceImpl
    extends BaseServiceImpl
    implements IEPSStateTransitionService
{

	 /**
     * Add an entry into a state transition table which 
     * tracks an element's state transitions.
     * Properties set:
     * element id
     * start state
     * end state
     * time stamp
     * 
     * @param theSession
     * @param theElementChronicleId 
     * @param theStartState
     * @param theEndState
     * @exception DfException
     */
    public void addStateTransition(
        IDfSession theSession,
        String theElementChronicleId,
        String theStartState,
        String theEndState)
        throws DfException
    {
    	// Each attribute becomes a name/value DataPair. String values go through createStringValue
    	// so they are written as DQL string literals.
    	List theAttrs = new ArrayList();
        DataPair theAttr = new DataPair();
        theAttr.setName("eps_element_id");
        theAttr.setValue(DocbaseUtils.createStringValue(theElementChronicleId));
        theAttrs.add(theAttr);
        theAttr = new DataPair();
        theAttr.setName("eps_start_state");
        theAttr.setValue(DocbaseUtils.createStringValue(theStartState));
        theAttrs.add(theAttr);
        theAttr = new DataPair();
        theAttr.setName("eps_end_state");
        theAttr.setValue(DocbaseUtils.createStringValue(theEndState));
        theAttrs.add(theAttr);
        theAttr = new DataPair();
        theAttr.setName("eps_time_stamp");
        // Today's date is formatted to mm/dd/yyyy and parsed back, which drops the time of day.
        // getStateTransitions and getStartDate parse the stored stamp with the same pattern.
        IDfTime theStartTime = new DfTime(new DfTime().asString("mm/dd/yyyy"), "mm/dd/yyyy");
        
        theAttr.setValue(
                DocbaseUtils.createStringValue(
                		String.valueOf(theStartTime.toString())));
        theAttrs.add(theAttr);
        
        // buildCreateDql turns the pair list into a create statement for the transition object
        // type, so one call inserts exactly one row.
        String theQueryStr = DocbaseUtils.buildCreateDql(
        			theAttrs, 
        			EPSStateTransition.getObjectType());
         
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr.toString());
        // The collection from execute is closed in finally; if execute throws, theResult is still
        // null and nothing is closed.
        IDfCollection theResult = null;
        try
        {
            theResult =
                theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if (theResult != null)
            {
                theResult.close();
            }
        }
    }

    /**
     * Retrieve an element's state transitions
     * 
     * @param theSession
     * @param theElementChronicleId 
     * @return array list of transitions
     * @exception DfException
     */
    public List getStateTransitions(
        IDfSession theSession,
        String theElementChronicleId)
        throws DfException
    {
           IDfCollection theResults = null;
        EPSStateTransition theStateTransition = null;
        List theStateTransitions = new ArrayList();
        try
        {
            List theAttrNames = new ArrayList();
            theAttrNames.add("eps_start_state");
            theAttrNames.add("eps_end_state");
            theAttrNames.add("eps_time_stamp");
            
             // The element id is matched and the rows are ordered by time stamp, so the list comes
             // out oldest first. The duration pass below and setActualElementTransitionDetails
             // both depend on that order.
             String theWhereClause =
                new StringBuffer()
                    .append("eps_element_id = ")
                    .append(DocbaseUtils.createStringValue(theElementChronicleId))
                    .append(" ORDER BY ")
                    .append("eps_time_stamp")
                    .toString();
            String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, 
            		EPSStateTransition.getObjectType(), theWhereClause, null);
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);
            

            while (theResults.next())
            {
                String theStartState;
                String theEndState;
                String theTimeStamp;
                IDfTime theDfTime;
                theStartState =
                    theResults.getString("eps_start_state");
                theEndState =
                    theResults.getString("eps_end_state");
                theTimeStamp =
                    theResults.getString("eps_time_stamp");
                theDfTime = null;
                // A row with no stamp yields a transition whose date stamp is null.
                if (theTimeStamp != null)
                {
                    theDfTime = new DfTime(theTimeStamp, "mm/dd/yyyy");
                }
                theStateTransition = new EPSStateTransition();
                theStateTransition.setElementChronicleId(theElementChronicleId);
                theStateTransition.setStartState(theStartState);
                theStateTransition.setEndState(theEndState);
                theStateTransition.setDateStamp(theDfTime);
                theStateTransitions.add(theStateTransition);
            }
        }
        finally
        {
            if (theResults != null)
            {
                theResults.close();
            }
        }
        /**
         * Code to compute the duration of each state in a workflow.
         */
        if(theStateTransitions!=null)
        {
        	// Each transition's duration runs from its own stamp to the next transition's stamp;
        	// the last one runs to today. For example, stamps of 1 Mar and 4 Mar give the first
        	// transition a duration of 4, because getTransitionDuration counts both ends.
        	EPSStateTransition theTransition = null;
        	for(int i=0;i<theStateTransitions.size();i++)
        	{	
        		EPSStateTransition theNextTransition = (EPSStateTransition)theStateTransitions.get(i);
				// theTransition still holds the previous entry here, so the duration is set one
				// step late, once the following stamp is known.
				if(i>0)
				{	
					IDfTime idfStartTime = theTransition.getTransitionTimeStamp();
					IDfTime idfEndTime = theNextTransition.getTransitionTimeStamp();
					Calendar transStartDate = idfTimeToCalendar(idfStartTime);
					Calendar transEndDate = idfTimeToCalendar(idfEndTime);
					theTransition.setDuration(getTransitionDuration(transStartDate, transEndDate));	
				}
				theTransition = theNextTransition;
				// This also runs when the list has a single entry, measuring it from its stamp to
				// today with the time cleared.
				if(i==(theStateTransitions.size()-1))
				{
					IDfTime idfStartTime = theTransition.getTransitionTimeStamp();
					Calendar transStartDate = idfTimeToCalendar(idfStartTime);
					Calendar transEndDate = Calendar.getInstance();
					clearTime(transEndDate);
					theTransition.setDuration(getTransitionDuration(transStartDate, transEndDate));
				}
			}
        }        
        return theStateTransitions;
    }
    
    
    /**
     * Returns the date when a component was initially created.
     * 
     * @param IDfSession theSession
     * @param String theElementChronicleId 
     * @return the start date, or null if no initial transition exists
     * @exception DfException
     */
    public IDfTime getStartDate(
        IDfSession theSession,
        String theElementChronicleId)
        throws DfException
    {
    	IDfCollection theResults = null;
        String theStartDate = null;
        IDfTime theStartDfTime = null;
        try
        {
            List theAttrNames = new ArrayList();
            theAttrNames.add("eps_time_stamp");
            // Only rows whose start state is the literal INITIAL are selected; this is the row
            // addStateTransition writes when an element first enters its workflow.
            String theWhereClause =
                new StringBuffer()
                    .append("eps_element_id = ")
                    .append(DocbaseUtils.createStringValue(theElementChronicleId))
                    .append(" and  ")
                    .append("eps_start_state")
                    .append(" =  'INITIAL'")
                    .toString();
                       
            String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, 
            		EPSStateTransition.getObjectType(), theWhereClause, null);
            		
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);
            // If several INITIAL rows exist, the last one read wins. If none exists, the method
            // returns null, and the report then leaves that component out.
            while (theResults.next())
            {
            	theStartDate = theResults.getString("eps_time_stamp"); 
            }
            if(theStartDate!=null)
            {
            	theStartDfTime = new DfTime(theStartDate, "mm/dd/yyyy");
            }
        }
        finally
        {
            if (theResults != null)
            {
                theResults.close();
            }
        }
        return theStartDfTime;
    }

    
    /**
     * Inserts a value in the override table
     * 
     * @param theSession 
     * @param theElementChronicleId
     * @param theStateName
     * @param theDuration
     * @exception DfException
     */
    public void addOverrideData(
        IDfSession theSession,
        String theElementChronicleId,
        String theStateName,
        int theDuration)
        throws DfException
    {
        
        // Unlike the string attributes, the duration is written unquoted, as a number.
        List theAttrs = new ArrayList();
        DataPair theAttr = new DataPair();
        theAttr.setName("eps_element_id");
        theAttr.setValue(DocbaseUtils.createStringValue(theElementChronicleId));
        theAttrs.add(theAttr);
        theAttr = new DataPair();
        theAttr.setName("eps_state");
        theAttr.setValue(DocbaseUtils.createStringValue(theStateName));
        theAttrs.add(theAttr);
        theAttr = new DataPair();
        theAttr.setName("eps_state_duration");
        theAttr.setValue(String.valueOf(theDuration));
        theAttrs.add(theAttr);
        String theQueryStr = DocbaseUtils.buildCreateDql(
			theAttrs, 
			"dmc_eps_transition_override");
        
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr.toString());
        IDfCollection theResult = null;
        try
        {
            theResult =
                theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if (theResult != null)
            {
                theResult.close();
            }
        }
    }

    /**
     * Retrieve override data for an element
     * 
     * @param theSession
     * @param theElementChronicleId 
     * @param theStateName
     * @return integer representing duration in days
     * @exception DfException
     */
    public int getOverrideData(
        IDfSession theSession,
        String theElementChronicleId,
        String theStateName)
        throws DfException
    {
        IDfCollection theResults = null;
        // -1 is the "no override" marker that setPlannedElementTransitionDetails tests for. With
        // several matching rows, the last one read wins.
        int theDuration = -1;
        try
        {
            List theAttrNames = new ArrayList();
            theAttrNames.add("eps_state_duration");
            // The row is matched on both the element id and the state name, so each state of an
            // element can carry its own override.
            String theWhereClause =
                new StringBuffer()
                    .append("eps_element_id = ")
                    .append(DocbaseUtils.createStringValue(theElementChronicleId))
                    .append("and eps_state")
                    .append(" = ")
                    .append(DocbaseUtils.createStringValue(theStateName))
                    .toString();
                    
            String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, 
            "dmc_eps_transition_override", theWhereClause, null);
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);
            
            while (theResults.next())
            {
                theDuration =
                    theResults.getInt(
                        "eps_state_duration");
            }
        }
        finally
        {
            if (theResults != null)
            {
                theResults.close();
            }
        }
        return theDuration;
    }

    /**
     * The template comes from EPSWorkflowOperationsService, looked up from the Kernel. Each of its
     * activities is then enriched from publication-level mappings keyed by publication, issue,
     * section name, component type, creation action and activity name.
     */
    public EPSWorkflowTemplate getPlannedWorkflowTemplate(
        IDfSession theSession,
        String theElementId)
        throws DfException
    {
        // get planned workflow from EPSWorkflowService
        EPSComponent theComponent =
            EPSPublicationManager.getComponent(theSession, theElementId);
        // The component must exist: its ids select the template, the section and the mapping keys
        // used below.
        String theWorkflowTemplateId = theComponent.getWorkflowTemplateId();
        String thePubId = theComponent.getPublicationId();
        String theIssueId = theComponent.getIssueId();
        String theSectionId = theComponent.getSectionId();

        EPSSection theSection =
            EPSPublicationManager.getSection(theSession, theSectionId);
        String theSectionName = theSection.getName();
        String theAction = theComponent.getCreationAction();
        String theComponentType = theComponent.getComponentType();

        // retrieve planned activities for component that belong to publication
        // workflow and update these activities with mapped permissions and
        // duration
        List theEPSActivities = null;
        //  get epsworkflowops service
        IEPSWorkflowOperationsService theWorkflowOperationsService =
            (IEPSWorkflowOperationsService) Kernel.getService(
            "EPSWorkflowOperationsService");
        EPSWorkflowTemplate theEPSWorkflowTemplate =
            theWorkflowOperationsService.getWorkflowTemplate(
                theSession,
                theWorkflowTemplateId);

        // The template's own activity objects are changed in place, and that same template is
        // returned.
        theEPSActivities = theEPSWorkflowTemplate.getActivities();
        for (int j = 0; j < theEPSActivities.size(); j++)
        {
            EPSActivity theActivity = (EPSActivity) theEPSActivities.get(j);
            // get duration from activity mapping for corresponding workflow
            // template activity
            EPSActivityMapping theActMapping =
                EPSActivityMappingService.getActivity(
                    theSession,
                    thePubId,
                    theIssueId,
                    theSectionName,
                    theComponentType,
                    theAction,
                    theActivity.getActivityName());
            // When the mapping has no activity, the template's own PDF flag, color and expected
            // duration are kept.
            EPSActivity thePubActivity = theActMapping.getActivity();

            if (thePubActivity != null)
            {
                theActivity.setActivityProducingPdf(
                    thePubActivity.isActivityProducingPdf());
                theActivity.setColor(thePubActivity.getColor());
                theActivity.setExpectedDuration(
                    thePubActivity.getExpectedDuration());
            }
            // get permission from activity permission mapping for
            // corresponding workflow
            // template activity and each of the performer types, build up a
            // permission set
            List thePerformerTypes =
                EPSPerformerTypeService.getPerformerTypeNames(theSession);
            EPSPermissionSet thePermissionSet = new EPSPermissionSet();

            for (int k = 0; k < thePerformerTypes.size(); k++)
            {
                EPSActivityPermissionMapping thePermMapping;
                EPSPermission thePermission;
                String thePerformerTypeName =
                    (String) thePerformerTypes.get(k);
                thePermMapping =
                    EPSActivityPermissionMappingService.getPermission(
                        theSession,
                        thePubId,
                        theIssueId,
                        theSectionName,
                        theComponentType,
                        theAction,
                        theActivity.getActivityName(),
                        thePerformerTypeName);
                thePermission = thePermMapping.getPermission();
                // Performer types with no mapped permission are simply left out of the activity's
                // permission set.
                if (thePermission != null)
                {
                    int thePermissionValue = thePermission.getPermission();
                    thePermissionSet.addPermission(
                        thePerformerTypeName,
                        thePermissionValue);
                }
            }
            theActivity.setPermissions(thePermissionSet);

        }
        return theEPSWorkflowTemplate;
    }
    
	public boolean isReady(IDfSession theSession, String theElementId) throws DfException {
		return false;
	}


	/**
	 * Returns true when compareTo gives -1, that is, when the planned end date lies before the
	 * actual end date.
	 */
	private boolean isLate(IDfTime thePlannedEndDate,IDfTime theActualEndDate)
	{
		boolean isElementLate = false;
		int theDateComparison = thePlannedEndDate.compareTo(theActualEndDate);
		if(theDateComparison==-1)
			isElementLate=true;
		return isElementLate;    
	}
	
	

    /**
     * 
     * @param theSession
     * @param thePubId
     * @param theIssueId
     * @param theSectionId
     * @param theComponentType
     * @return
     * @throws DfException
     */
    public EPSTransitionReport getStateTransitionReport(
        IDfSession theSession,
        String thePubId,
        String theIssueId,
        String theSectionId,
        String theComponentType)
        throws DfException
    {
        EPSTransitionReport theReport = new EPSTransitionReport();
       
        // Holiday schedules fetched for one component are cached by year and reused for the rest
        // of this report.
        HashMap theHolidayScheduleMap = new HashMap();
       EPSHolidaySchedule theSchedule =null;
       
	   List theComponents =  EPSPublicationManager.getComponents(
	        theSession,
	        thePubId,
			theIssueId,
	        theSectionId); 
       EPSWorkflowTemplate thePlannedWorkflowTemplate=null;
       
		for(int i=0;i<theComponents.size();i++)
		{	
			EPSTransitionElementDetail theElementDetails = new EPSTransitionElementDetail();
			EPSComponent theComponent = (EPSComponent)theComponents.get(i);
			// Only components of the requested type are reported; the others are skipped without
			// any repository calls.
			if(theComponent.getComponentType().equals(theComponentType))
			{
				// The planned template is taken from the first matching component and reused for
				// every later one, so all elements are measured against that single template.
				if(thePlannedWorkflowTemplate==null)
				{
					thePlannedWorkflowTemplate = getPlannedWorkflowTemplate(theSession,theComponent.getId());
					theReport.setWorkflowTemplate(thePlannedWorkflowTemplate);
				}	
				String theEPSStatus = theComponent.getStatus();
				IDfTime theStartDate = getStartDate(theSession, 
						theComponent.getChronicleId());
				// Components with no INITIAL transition get no details and appear in neither map.
				if(theStartDate!=null)
				{
					setElementTransitionDetails(theSession,theComponent, thePlannedWorkflowTemplate, 
							theStartDate, theElementDetails, theHolidayScheduleMap );
					
					// Both maps are keyed by the component's status and hold lists of element
					// details; the first element of a status creates its list.
					if(theReport.getTotalElements()!=null && 
							theReport.getTotalElements().containsKey(theEPSStatus))
					{
						// Total Elements
						List theTotalElements = (List)theReport.getTotalElements().get(theEPSStatus);
					    theTotalElements.add(theElementDetails );
					    theReport.getTotalElements().put(theEPSStatus, theTotalElements);
					    
					    // Late Elements
					    if(theElementDetails.isLate())
					    {	
						    // The late list for a status may not exist yet even when its total
						    // list does, because the earlier elements with that status were not
						    // late.
						    List theTotalLateElements = (List)theReport.getLateElements().get(theEPSStatus);
						    if(theTotalLateElements!=null){
						    	theTotalLateElements.add(theElementDetails);
						    	theReport.getLateElements().put(theEPSStatus, theTotalLateElements);
						    }
						    else
						    {
						    	List theLateElements = new ArrayList();
						    	theLateElements.add(theElementDetails);
						    	theReport.getLateElements().put(theEPSStatus, theLateElements);
						    }
					    }
					}
					else
					{
						// Total Elements
						List theElements = new ArrayList();
						theElements.add(theElementDetails );		
						theReport.getTotalElements().put(theEPSStatus, theElements);
						
						// Late Elements
						if(theElementDetails.isLate())
						{
							List theLateElements = new ArrayList();
							theLateElements.add(theElementDetails);
							theReport.getLateElements().put(theEPSStatus, theLateElements);
						}
					}
				}
			}
		}
        return theReport;

    }
    /**
     * Method to set an elements planned/actual start/end date
     * @param theSession
     * @param theComponent
     * @param thePlannedWorkflowTemplate
     * @param theStartDate
     * @param theElementDetails
     * @param theHolidayMap
     * @throws DfException
     */
    private void setElementTransitionDetails(IDfSession theSession, 
    										EPSComponent theComponent, 
											EPSWorkflowTemplate thePlannedWorkflowTemplate, 
											IDfTime theStartDate,
											EPSTransitionElementDetail theElementDetails,
											HashMap theHolidayMap)
		throws DfException
	{
        // Planned details are set before actual details because setActualElementTransitionDetails
        // reads the planned end date to decide lateness.
        theElementDetails.setElementId(theComponent.getId());
        theElementDetails.setElementName(theComponent.getName());
        theElementDetails.setPerformers(theComponent.getPerformers());
        setPlannedElementTransitionDetails(theSession,theComponent, thePlannedWorkflowTemplate, theStartDate, theElementDetails, theHolidayMap);
        setActualElementTransitionDetails(theSession,theComponent, theElementDetails, theHolidayMap);
        
    }

	/**
	 * The method walks the template activities in order, adding up the durations of those before
	 * the activity whose status equals the component's status. With no days off, a start of 1 Mar
	 * and preceding durations 2 and 3 give a sum of 5. If the current duration is 4, the planned
	 * start becomes 6 Mar and the planned end becomes addDuration(start, 9) = 9 Mar.
	 */
	private void setPlannedElementTransitionDetails(IDfSession theSession, 
													EPSComponent theComponent, 
													EPSWorkflowTemplate thePlannedWorkflowTemplate, 
													IDfTime theStartDate, 
													EPSTransitionElementDetail theElementDetails,
													HashMap theHolidayMap)
			throws DfException
	{
		// Planned Start & End date
		String theComponentStatus = theComponent.getStatus();
		List theEPSActivities = thePlannedWorkflowTemplate.getActivities();
		int theDuration=0;
		int theOverrideDuration = -1;
		for(int j=0;j<theEPSActivities.size();j++)
		{
			EPSActivity theActivity = (EPSActivity)theEPSActivities.get(j);
			String theActivityStatus = theActivity.getStatus();
			// If no activity has the component's status, no planned dates are set, and the
			// lateness check later is skipped for want of a planned end.
			if(theComponentStatus!=null && theComponentStatus.equals(theActivityStatus)) {
				theOverrideDuration = getOverrideData(
					theSession, theComponent.getChronicleId(), theActivity.getState().getName());
				IDfTime theDfPlannedEndTime = null;
				IDfTime theDfPlannedStartTime = null;
				int theCurrentStatePlannedDuration = 0;
				// An override row, when present, replaces the activity's expected duration for
				// this state.
				if (theOverrideDuration != -1)
				{
					theCurrentStatePlannedDuration = theOverrideDuration;
				}
				else
				{
					theCurrentStatePlannedDuration = theActivity.getExpectedDuration();	
				}
					
				theDfPlannedEndTime = addDuration(
						        									theSession,
						        									theStartDate,
						        									theDuration+
						        									    theCurrentStatePlannedDuration,
						        									theComponent,
						        									theHolidayMap);
				
				if(theDuration == 0)
				{
					// With nothing before it, the current state starts on the element's start date
					// itself.
					theDfPlannedStartTime = new DfTime(theStartDate.getDate());
				}
				else
				{
					IDfTime theEndOfPreviousState = addDuration(
                        theSession,
                        theStartDate,
                        theDuration,
                        theComponent,
                        theHolidayMap);
                    
					// A zero-length current state starts on the same day the previous state ends.
					if(theCurrentStatePlannedDuration == 0)
					{
						theDfPlannedStartTime = theEndOfPreviousState;
					}
					else
					{
                        // The code treats IDfTime months as 1-based and Calendar months as
                        // 0-based, hence the minus one.
                        Calendar theCalendar =
                        	new GregorianCalendar(
								theEndOfPreviousState.getYear(),
								theEndOfPreviousState.getMonth()-1,
								theEndOfPreviousState.getDay());
                        // The planned start is the next calendar day; it is not checked against
                        // the holiday schedule, although the planned end computed by addDuration
                        // is.
                        theCalendar.add(Calendar.DATE, 1);
						theDfPlannedStartTime = new DfTime(theCalendar.getTime());
					}
				}
					
				theElementDetails.setPlannedStartDate(theDfPlannedStartTime);
				theElementDetails.setPlannedEndDate(theDfPlannedEndTime);
				/*
				 * added for element duration
				 */
				theElementDetails.setPlannedDuration(theCurrentStatePlannedDuration);
				// Only the first activity that matches the component's status is used.
				break;
			}
			else
			{
				// Each preceding activity contributes its override for its own state name, or its
				// expected duration when getOverrideData returns -1.
				theOverrideDuration = getOverrideData(
						theSession, theComponent.getChronicleId(), theActivity.getState().getName());
				if(theOverrideDuration != -1)
				{
				   theDuration+=theOverrideDuration;;	
				}
				else
				{	
					theDuration += theActivity.getExpectedDuration();
				}
			}
		}
	}

	/**
	 * The transitions are walked twice over in effect. Every visit to the current status that has
	 * a later transition adds its working days to the total duration. The last visit sets the
	 * actual start date, and its time up to today becomes the actual duration and is added to the
	 * total as well.
	 */
	private void setActualElementTransitionDetails(IDfSession theSession, 
													EPSComponent theComponent, 
													EPSTransitionElementDetail theElementDetails,
													HashMap theHolidayMap)
			throws DfException
	{
		String theComponentStatus = theComponent.getStatus();
		IDfTime theActualStartDate = null;
		IDfTime theActualEndDate = null;
		List theStateTransitions = getStateTransitions(theSession, theComponent.getChronicleId());
		int theActualDuration = 0;
		int theTotalDuration=0;
		/*
		 * Total Duration code
		 */
		for(int i=0;i<theStateTransitions.size();i++)
		{
			EPSStateTransition theEPSStateTransition = 
	    	     (EPSStateTransition)theStateTransitions.get(i);
			// The check on the index keeps get(i+1) inside the list; the final transition is
			// measured against today further down instead.
			if(theEPSStateTransition.getEndState().equals(theComponentStatus)&& i!=theStateTransitions.size()-1)
			{
				theActualStartDate = theEPSStateTransition.getTransitionTimeStamp();
				EPSStateTransition theNextEPSStateTransition = 
		    	     (EPSStateTransition)theStateTransitions.get(i+1);
				IDfTime theNextTimeStamp = theNextEPSStateTransition.getTransitionTimeStamp();
				
				Calendar theStartCalendar = Calendar.getInstance();
				theStartCalendar.set(theActualStartDate.getYear(), theActualStartDate.getMonth() - 1, theActualStartDate.getDay());
				Calendar theNextCalendar = Calendar.getInstance();
				theNextCalendar.set(theNextTimeStamp.getYear(), theNextTimeStamp.getMonth() - 1, theNextTimeStamp.getDay());
				// getDays counts both ends, so a state entered on 1 Mar and left on 3 Mar adds 3
				// when none of those days is off.
				int theTotalDays = getDays(theSession, theStartCalendar, theNextCalendar, theComponent,theHolidayMap);
				theTotalDuration += theTotalDays;
				
			}
			// A status can be re-entered; each later match overwrites the actual start date, so
			// the most recent entry wins.
			if(theEPSStateTransition.getEndState().equals(theComponentStatus))
			{
				theActualStartDate = theEPSStateTransition.getTransitionTimeStamp();
				theElementDetails.setActualStartDate(theActualStartDate);
			}
		}
		/*
		 * Actual duration
		 */
	    if (theActualEndDate == null)
		{
			// Today's date, reparsed so the time of day is dropped, serves as the actual end date
			// while the element remains in its state.
			DfTime theCurrentDfTime = new DfTime(new DfTime().asString("mm/dd/yyyy"), "mm/dd/yyyy");	
			Calendar theCurrentCalendar = Calendar.getInstance();
			theCurrentCalendar.set(theCurrentDfTime.getYear(), theCurrentDfTime.getMonth() - 1, theCurrentDfTime.getDay());
			clearTime(theCurrentCalendar);
			// If no transition ever ended in the current status, the actual end date stays null
			// and both durations stay 0.
			if(theActualStartDate!=null)
			{	
				Calendar theActualStartCalendar = Calendar.getInstance();
				theActualStartCalendar.set(theActualStartDate.getYear(), theActualStartDate.getMonth() - 1, theActualStartDate.getDay());
				clearTime(theActualStartCalendar);
				// For example, an entry on 1 Mar with today being 3 Mar and no days off gives 3,
				// and that value becomes both the actual duration and part of the total.
				int theTotalDaysForCurrentDate = getDays(theSession, theActualStartCalendar, theCurrentCalendar, theComponent,theHolidayMap);
				theTotalDuration += theTotalDaysForCurrentDate;
				theActualDuration = theTotalDaysForCurrentDate;
				theActualEndDate = theCurrentDfTime;
			}
				
		 }
	    theElementDetails.setActualEndDate(theActualEndDate);
	    theElementDetails.setActualDuration(theActualDuration);
	    theElementDetails.setTotalDuration(theTotalDuration);
	    // get(size-1) needs at least one transition; the report calls this only after getStartDate
	    // has found an INITIAL row for the same element.
	    EPSStateTransition theEPSLastStateTransition = 
	    	     (EPSStateTransition)theStateTransitions.get(theStateTransitions.size()-1);
	    // Lateness is judged only while the element is still in the state it last transitioned to
	    // and a planned end exists. It is late when the planned end comes before today.
	    if(theComponentStatus.equals(theEPSLastStateTransition.getEndState()) && 
				theElementDetails.getPlannedEndDate() != null)
		{
			boolean isElementLate = false;
			int theDateComparison = theElementDetails.getPlannedEndDate().compareTo(theActualEndDate);
			if(theDateComparison==-1)
			   isElementLate=true;
			if(isElementLate)
			{
			   theElementDetails.setLate(true);
			}   
	    }
	    
	}

    /**
     * Method to add a number of working days, skipping days off, to
     * the specified start date
     * @param theSession
     * @param theStartDfTime
     * @param theDuration
     * @param theComponent
     * @param theHolidayMap
     * @return
     * @throws DfException
     */
    private IDfTime addDuration(
        IDfSession theSession,
        IDfTime theStartDfTime,
        int theDuration,
        EPSComponent theComponent,
        HashMap theHolidayMap)
        throws DfException
    {
        // The start date counts as day 1, and the date advances only past working days. A day off
        // moves the date forward without using up the count, through j--. For example, if 2 Mar is
        // a day off, a start of 1 Mar with a duration of 2 steps to 2 Mar, skips to 3 Mar, and
        // returns 3 Mar.
        DfTime theFinalTime=null;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Calendar theStartDateCalendar = Calendar.getInstance(); 
            // The time fields are cleared before the date is set, so only the year, month and day
            // from theStartDfTime carry meaning.
            clearTime(theStartDateCalendar); 
            theStartDateCalendar.set(
                theStartDfTime.getYear(),
                theStartDfTime.getMonth()-1,
                theStartDfTime.getDay());
            Calendar theClonedStartDate = 
            (Calendar) theStartDateCalendar.clone();
            
            // The schedule is fetched for the start year and fetched again whenever the loop
            // crosses into a new year.
            int theYear = new Integer(theClonedStartDate.get(Calendar.YEAR)).intValue();
            
            EPSHolidaySchedule theSchedule = getSchedule(theSession,theComponent,theYear,theHolidayMap);
              
            // With a duration of 0, the start date is returned unchanged, even if it is a day off.
            if(theDuration !=0)
            {
                
                for (int j = 0; j < theDuration; j++)
                {
                   int theNewYear = new Integer(theClonedStartDate.get(Calendar.YEAR)).intValue();
                    if(theYear != theNewYear)
                    {
                        theYear = theNewYear;
                        theSchedule = getSchedule(theSession,theComponent,theYear,theHolidayMap);
                    }            
                    if (!isDayOff(theSchedule, theClonedStartDate))
                    {
                        // On the last counted working day the date stays put, which makes the
                        // returned date inclusive.
                        if(j != theDuration-1 )
					    {
						   theClonedStartDate.add(Calendar.DATE, 1);
					    }
                    }
                    else
                    {
                        theClonedStartDate.add(Calendar.DATE, 1);
                        j--;
                    }
                }
            }
            // The date is formatted as MM/dd/yyyy and read back by DfTime with its own mm/dd/yyyy
            // pattern.
            theFinalTime = new DfTime(sdf.format(theClonedStartDate.getTime()), "mm/dd/yyyy");
        }
        catch(Exception e)
        {
            // Any failure, including a DfException from getSchedule, is wrapped in a new
            // DfException.
            throw new DfException(e);
        }
        return theFinalTime;
    }
    
    /**
     * This method returns the calculated duration between two transitions
     * @param startDate
     * @param endDate
     * @return
     */
    private int getTransitionDuration(Calendar startDate, Calendar endDate)
    {
    	// Counts calendar days inclusive of both ends and ignores days off: the same day gives 1,
    	// and 1 Mar to 4 Mar gives 4. If the end is not after the start, the result is 1.
    	int days = 1;
    	Calendar date = (Calendar) startDate.clone();
		while(date.before(endDate))
    	{
			days++;
			date.add(Calendar.DATE,1);
    	}
		return days;
    }
    /**
     * This method converts the IDfTime to calendar
     * @param idfTime
     * @return Calendar
     * 
     */
    private Calendar idfTimeToCalendar(IDfTime idfTime)
    {
    	// The time fields are cleared before the date is set, matching how getStateTransitions
    	// prepares today's calendar before comparing the two.
    	Calendar calendar = Calendar.getInstance();
    	clearTime(calendar);
    	calendar.set(
		        idfTime.getYear(),
				idfTime.getMonth()-1,
				idfTime.getDay());
		return calendar;
    	
    }

    
    
    /**
     * Returns the number of days from start date to end date excluding
     * any days off specified by a cycle plan.
     * 
     * @param theSession
     * @param theStartDate
     * @param theEndDate
     * @return int number of days
     */
    private int getDays(
        IDfSession theSession,
        Calendar theStartDate,
        Calendar theEndDate,
        EPSComponent theComponent,
        HashMap theHolidayMap)
        throws DfException
    {
    	
    	 // If the start date is after the end date or if either of the 
        // dates is null, return -1 for failure.
        if (theStartDate == null
            || theEndDate == null
            || theStartDate.after(theEndDate))
        {
            return -1;
        }
        
        Calendar theClonedStartDate = (Calendar) theStartDate.clone();
        Calendar theClonedEndDate = (Calendar) theEndDate.clone();
        // Moving the end one day later lets the loop's before test count the end date itself.
        theClonedEndDate.add(Calendar.DATE, 1);

     	int theYear = new Integer(theClonedStartDate.get(Calendar.YEAR)).intValue();


        // As in addDuration, the schedule is reloaded whenever the walk crosses into a new
        // calendar year.
        EPSHolidaySchedule theSchedule = getSchedule(theSession,theComponent,theYear,theHolidayMap);
       
        int theActualDays = 0;
        
        while (theClonedStartDate.getTime().before(theClonedEndDate.getTime()))
        {

           int theNewYear = new Integer(theClonedStartDate.get(Calendar.YEAR)).intValue();
           
            if(theYear != theNewYear)
            {
                 theYear = theNewYear;
                 theSchedule = getSchedule(theSession,theComponent,theYear,theHolidayMap);
            }            
            if (!isDayOff(theSchedule, theClonedStartDate))
            {
                theActualDays++;
                theClonedStartDate.add(Calendar.DATE, 1);
            }
            else
            {
                theClonedStartDate.add(Calendar.DATE, 1);
            }
        }
        return theActualDays;
    }
    
    /**
     * for the given year, gets the holiday schedule for the given component
     * @param theSession
     * @param theComponent
     * @param theYear
     * @param theHolidayScheduleMap
     * @return
     */
    private EPSHolidaySchedule getSchedule(
    		IDfSession theSession, 
    		EPSComponent theComponent, 
    		int theYear,
			HashMap     theHolidayScheduleMap) throws DfException
    {
    	// The schedule is looked up by publication, issue, section name and year; the section is
    	// fetched on every call to get its name.
    	EPSHolidaySchedule theSchedule = null;
    	EPSScheduleMapping theMapping = null;
        // A cached entry for the year is kept only when the lookup finds no mapping.
        // Otherwise the lookup's schedule replaces it. The cache is keyed by year alone, so a kept
        // entry may come from a different component earlier in the same report.
        theSchedule = (EPSHolidaySchedule)theHolidayScheduleMap.get(new Integer(theYear));
        try {
          
			theMapping =
				EPSScheduleMappingService.getSchedule(
					theSession,
					theComponent.getPublicationId(),
					theComponent.getIssueId(),
					EPSPublicationManager.getSection(theSession, theComponent.getSectionId()).getName(),
					theYear);

			if (theMapping != null)
			{
				theSchedule = theMapping.getSchedule();
			}
			// A year whose lookup and cache both give null is stored as null; only the caller sees
			// the default schedule built below.
			theHolidayScheduleMap.put(new Integer(theYear), theSchedule);
        } catch (DfException theError) {
            throw theError;
        }
        // A new EPSHolidaySchedule is returned instead of null, so isDayOff can always call
        // isNotWorkingDay on it.
        if (theSchedule == null) {
            theSchedule = new EPSHolidaySchedule();   
        }
        return theSchedule;
    }
    /**
     * Method to check if the day is selected in the Schedule
     * @param theSchedule
     * @param theDay
     * @return true/false
     */
    private boolean isDayOff(
        EPSHolidaySchedule theSchedule,
        Calendar theDay)
    {
    	/*
    	 *  Here EPSScheduleDay object is for the Month number 0-11
    	 *  Calendar.MONTH gives the month number 0-11
    	 */
        EPSScheduleDay theScheduleDay = new EPSScheduleDay();
        // A fresh schedule day is built on each call from the calendar's day of month and month,
        // and the answer comes wholly from isNotWorkingDay.
        theScheduleDay.setDayOfMonth(theDay.get(Calendar.DAY_OF_MONTH));
        theScheduleDay.setMonthNumber(
            new Integer(theDay.get(Calendar.MONTH)));
        return theSchedule.isNotWorkingDay(theScheduleDay);
    }
    
    /**
     * Clears the hh:mm:ss time portion of a date
     * 
     * @param date The Calendar object to have its time value cleared 
     */
    private void clearTime(Calendar date)
    {
        // Only the time fields are cleared; the year, month and day are kept.
        date.clear(Calendar.MILLISECOND);
        date.clear(Calendar.SECOND);
        date.clear(Calendar.MINUTE);
        date.clear(Calendar.HOUR_OF_DAY);
    }

    public static void main(String[] args) throws Exception {
        IDfTime theEndTime = new DfTime("02/07/2006", "mm/dd/yyyy");
        IDfTime theStartTime = new DfTime("01/26/2006", "mm/dd/yyyy");

        Calendar theEndCalendar = Calendar.getInstance();
        // The month is reduced by one for Calendar's zero-based months, as elsewhere in this
        // class.
        theEndCalendar.set(theEndTime.getYear(), theEndTime.getMonth() - 1, theEndTime.getDay());
        Calendar theStartCalendar = Calendar.getInstance();
        theStartCalendar.set(theStartTime.getYear(), theStartTime.getMonth() - 1, theStartTime.getDay());

        new EPSStateTransitionServiceImpl();

        int days = -1;
        System.out.println("Number of days: " + days);
    }

}
