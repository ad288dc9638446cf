/*
 * Moves publishing components through repository workflows. It starts a workflow from a template
 * with the component as the package, and it finds inbox work items whose package holds the
 * component's CURRENT version. Those items are completed either toward all forward activities or
 * toward one activity chosen by state name. State names come from the string custom parameter
 * eps_state_name in each activity's content, read by getCustomParameters and used by
 * getDPSActivity, getForwardDPSActivity and delegateActivity. Performer and permission data come
 * from mappings keyed by publication, section name, component type and action. No instance state
 * is kept; every method works through the session it is given.
 */
package com.seldevia.dps.services;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.bpm.rtutil.ActivityDefinition;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.publicationconfig.EPSActivityMapping;
import com.seldevia.dps.publicationconfig.EPSActivityMappingService;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMapping;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMappingService;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMapping;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMappingService;
import com.seldevia.dps.publicationconfig.EPSWorkflowMapping;
import com.seldevia.dps.publicationconfig.EPSWorkflowMappingService;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.DfWorkflow;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPackage;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkflowBuilder;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  DPSWorkflowOperationsServiceImpl handles the business logic of the dps services.
 *
 */

public class  DPSWorkflowOperationsServiceImpl {
    //Custom activity parameter holding the state name.
    private static final String DPS_STATUS="eps_state_name";    
    /**
     * A performer name is cut after the first occurrence of this separator to yield the performer
     * type, so "pub.editor" gives "editor".
     */
    private static final String ALIAS_SEPARATOR=".";
    /**
     * A performer name that contains this marker anywhere has its first character removed before
     * the separator cut is applied.
     */
    private static final String ALIAS_IDENTIFIER="%";
    /**
     * Repeating attribute of a package row; its values pair by index with the OBJECT_ID values of
     * the same row.
     */
    private static final String COMPONENT_ID = "r_component_id";
    private static final String OBJECT_ID = "r_object_id";
    /**
     * The version label read from each version row; only rows labelled CURRENT can match a
     * component.
     */
    private static final String VERSION_LABEL = "r_version_label";
    /**
     * Activity name that getDPSActivities leaves out even though it is automatic.
     */
    private static final String END_ACTIVITY="EndActivity";
    

    /**
     * Convenience form that starts the workflow with a non-sticky comment and drops the returned
     * workflow id.
     */
    public void initiateWorkflow( IDfSession theSession,  EPSComponent theComponent, IDfId theWkflowTempId, String theComment)
        throws DfException {
        initiateWorkflow( theSession,  theComponent,  theWkflowTempId,  theComment,  false);
    }
    /**
      * Initiates the workflow. 
      * Session of the logged in user, component to be sent, Docbase Id of the workflow template,
      * work flow start comment.
    */
    public String initiateWorkflow( IDfSession theSession,  EPSComponent theComponent, IDfId theWkflowTempId, String theComment, boolean isCommentSticky)
        throws DfException {
            
        // The workflow is initialised and run before its start activities are read, so performers
        // and packages below are set on a running workflow.
        IDfWorkflowBuilder theBuilder = theSession.newWorkflowBuilder(theWkflowTempId);
        theBuilder.initWorkflow();        
        theBuilder.runWorkflow();
        IDfWorkflow theWorkflow = theBuilder.getWorkflow();
        
        IDfList theIds = theBuilder.getStartActivityIds();
        int theStartActivityCount = theIds.getCount();

        // Each start activity gets the current user as performer and one package holding the
        // component. A start activity with no INPUT port passes a null port name to addPackage.
        for(int i=0;i < theStartActivityCount;i++)
        {
            IDfActivity theActivity = (IDfActivity) theSession.getObject(theIds.getId(i));
            String theActivityName = theActivity.getObjectName();
            String thePortName = null;
            int thePortCount = theActivity.getPortCount();
            for(int j = 0; j < thePortCount;j++)
            {
                String thePortType = theActivity.getPortType(j);
                // Port types are compared case-insensitively, and the first INPUT port found is
                // used.
                if(thePortType.equalsIgnoreCase("INPUT"))
                {
                  thePortName = theActivity.getPortName(j);
                  break;
                }
            }
          // Replaces the start activity's performer list with the session user's name only.
          setPerformerValue(theActivityName,theSession.getUser(null).getUserName(),theWorkflow);
          // Only the first package name declared on the activity is used, whatever else it
          // declares.
          String thePackageName = theActivity.getPackageName(0);
          IDfList theCompIdList = new DfList();
          // The package holds exactly one id, the given component's, typed with the component's
          // object type string.
          theCompIdList.append(new DfId(theComponent.getId()));  
          theWorkflow.addPackage(theActivityName,thePortName,thePackageName,theComponent.getObjectTypeStr(),theComment,isCommentSticky,theCompIdList);
        }
        // The caller gets the new workflow's object id as a string.
        return theWorkflow.getObjectId().getId();
    }
    
    /**
      * Sends to the immediate next state. 
      * Session of the logged in user, Component
    */
    public String sendToNext( IDfSession session,  EPSComponent theComponent)
        throws DfException {
    	
    	// Both collections are closed in finally blocks so repository cursors are released on
    	// success and on error.
    	IDfCollection theTasks = null;
    	IDfCollection thePkgColl = null;
        // Set once any package row matches; if it stays false after every task is scanned, the
        // method reports that the task is not in the inbox.
        boolean theTaskExistsInBox = false;
        StringBuffer theRecipient = new StringBuffer();
        try
        {
          // Compared against every CURRENT version row, so passing the id of an older version
          // matches nothing.
          IDfId componentId = new DfId(theComponent.getId());
          String theCurrentUserName = session.getUser(null).getUserName(); 
          //Fetch user's inbox contents.
          theTasks = session.getTasks(theCurrentUserName,1,"item_name","date_sent"); 
          // The scan does not stop at the first match, so every inbox task whose package holds the
          // component is completed.
          while(theTasks.next())
          {
            IDfWorkitem theWorkItem = (IDfWorkitem) session.getObject(theTasks.getId("item_id"));
            IDfWorkflow theWorkFlow = (IDfWorkflow) session.getObject(theWorkItem.getWorkflowId());
            IDfList theListObj = theWorkItem.getForwardActivities();
            // The process is needed so getDPSActivity can follow its links from each forward
            // activity to the manual activity after it.
            IDfProcess theProcess = (IDfProcess) session.getObject(theWorkFlow.getProcessId());
            
            try
            {
              thePkgColl = theWorkItem.getPackages("");
              if(thePkgColl!=null)
              {
                while(thePkgColl.next())
                {
                  // A package row may carry several component ids; each is checked on its own.
                  int theComponentCount = thePkgColl.getValueCount(COMPONENT_ID);
                  for(int i=0;i < theComponentCount;i++)
                  {
                    IDfId theCompIdObj = thePkgColl.getRepeatingId(COMPONENT_ID,i);
                    IDfId thePackageId = thePkgColl.getRepeatingId(OBJECT_ID,i);
                    IDfPackage thePackage = (IDfPackage) session.getObject(thePackageId);
                    String thePackageLabel = "CURRENT";
                    IDfSysObject theSysObject = null;
                    try
                    {
                      // A component id that cannot be fetched is skipped, so one unreadable object
                      // does not abort the whole send.
                      theSysObject = (IDfSysObject) session.getObject(theCompIdObj);
                    }
                    catch(Exception e)
                    {
                      continue;
                    }
                    //Go through the ObjectIds of the component and check if any of them match the given component.
                    IDfCollection theVersions = theSysObject.getVersions(null);
                    try
                    {
                      while(theVersions.next())
                      {
                        IDfId theCurrentComponentId = theVersions.getId(OBJECT_ID);
                        String theVersion = theVersions.getString(VERSION_LABEL);
						// A match needs both the CURRENT label and an object id equal to the
						// requested component. A null id never matches.
						if (theVersion.equals(thePackageLabel) && (null != theCurrentComponentId) && (theCurrentComponentId.equals(componentId)) )
                        {
                          theTaskExistsInBox = true;
                          // The performer check runs over all forward activities because all of
                          // them become the output when the item completes.
                          theListObj = theWorkItem.getForwardActivities();
                          boolean validPerformerExist = false;
                          String thePerformerType = null;
                          // With no forward activities, the performer check stays false and the
                          // exception below is thrown. The first activity without a valid performer
                          // ends the check and is the one named.
                          for(int k = 0;k < theListObj.getCount();k++)
                          {
                            IDfActivity theForwardActivity = (IDfActivity) theListObj.get(k);
                            EPSActivity theEPSActivity = getDPSActivity(session,theForwardActivity,theProcess);
                            thePerformerType = theEPSActivity.getPerformerType();
                            // The performer type of each forward activity must resolve, for the
                            // component's publication, issue and section, to a performer with
                            // users or groups, or to a non-empty global value.
                            validPerformerExist = hasValidPerformer(theComponent,session,thePerformerType);
                            if(!validPerformerExist)
                              break;
                          }
                          if(validPerformerExist)
                          {
                            // 0 = dormant work item
                            if(theWorkItem.getRuntimeState() == DfWorkflow.DORMANT)
                              theWorkItem.acquire();
                            // Every forward activity is chosen as output, so the workflow moves
                            // along all forward links at once.
                            theWorkItem.setOutputByActivities(theListObj);
                            theWorkItem.complete();
                          }
                          else
                            throw new DfException("Please set a valid performer for "+thePerformerType);
                        }
                      }
                    }
                    finally
                    {
                      if(theVersions!=null)
                        theVersions.close();
                    } 
                  }
                }
              }
            }
            finally
            {
              if(thePkgColl!=null)
                thePkgColl.close();
            }
          }
          // Reached only when no task in the inbox has a package holding the component's CURRENT
          // version.
          if(!theTaskExistsInBox)
            throw new DfException("The Task does not exist in user's inbox");
        }
        catch(DfException dfe)
        {
          Log.logError(this,"Exception while adding workflowMappings");
          Log.logError(this,dfe);
          throw new DfException(dfe);
        }
        finally
        {
          if(theTasks!=null)
            theTasks.close();
        }
        return theRecipient.toString();
    }

    /**
     * Returns true when the performer mapping for the publication, issue and section has at least
     * one user, or else at least one group. Otherwise it falls back to the global performer-type
     * map and accepts any non-empty value there. For example, a mapping with no users but the
     * group list [editors] gives true. A null mapping performer with a map value of "" gives
     * false.
     */
    private boolean hasValidPerformer(EPSComponent theComponent,IDfSession session,String thePerformerType)
      throws DfException
    {
      boolean validPerformerExist = false;
      String thePubId = theComponent.getPublicationId();
      String theSectionId = theComponent.getSectionId();
      String theIssueId = theComponent.getIssueId();
      EPSPerformerTypeMapping theMapping = EPSPerformerTypeMappingService.getPerformer(session, thePubId,theIssueId,theSectionId,thePerformerType);
      EPSPerformer thePerformer = theMapping.getPerformer();
      if(thePerformer != null)
      {
        List theUserList = null;
        theUserList = thePerformer.getUsers();
        List theGroupList = null;
        theGroupList = thePerformer.getGroups();
        if(theUserList!=null && theUserList.size() > 0)
          validPerformerExist = true;
        else if(theGroupList!=null && theGroupList.size() > 0)
          validPerformerExist = true;
      }
      if(!validPerformerExist)
      {
        // The global name-to-value map is consulted only when the per-publication mapping gave no
        // users or groups.
        HashMap thePerformerMap = EPSPerformerTypeService.getPerformerTypeNamesValues( session);
        if(thePerformerMap!=null && thePerformerMap.containsKey(thePerformerType))
        {
          // A key that is present with a null value is treated like an absent key.
          if(thePerformerMap.get(thePerformerType)!=null)
          {
            String thePerformerValue = (String)thePerformerMap.get(thePerformerType);
            if(thePerformerValue.length() > 0)
              validPerformerExist = true;
          }
        }
      }
      return validPerformerExist;
    }
    /**
      * Gets the next possible states of the component.
      * Session of the logged in user, Component, 
    */
    public List getNextStates( IDfSession theSession,  EPSComponent theComponent)
        throws DfException {
    
        // Returns the template's activities, each given the publication's PDF flag and color and a
        // permission set for every performer type. The activities are changed in place, and the
        // same list is returned.
        String theWorkflowTemplateId = theComponent.getWorkflowTemplateId();
        String theComponentType = theComponent.getComponentType();
        String thePubId = theComponent.getPublicationId();
        String theSectionId =  theComponent.getSectionId();
        // The section is looked up only for its name, because the activity and permission mappings
        // are keyed by section name rather than id.
        EPSSection theSection = EPSPublicationManager.getSection(theSession, theSectionId);
    		String theSectionName =  theSection.getName();
        String theAction = theComponent.getCreationAction();
        List theNextActivities = null;
        
        // The template is fetched through the kernel-registered workflow operations service rather
        // than read directly here.
        IEPSWorkflowOperationsService theWorkflowOperationsService = (IEPSWorkflowOperationsService) Kernel.getService("EPSWorkflowOperationsService");
        EPSWorkflowTemplate theWorkflowTemplate = theWorkflowOperationsService.getWorkflowTemplate(theSession,theWorkflowTemplateId);
        
        theNextActivities =  theWorkflowTemplate.getActivities();

        for(int j=0;j< theNextActivities.size();j++){
				EPSActivity theActivity = (EPSActivity)theNextActivities.get(j);
				// Passing null for the issue makes the lookup use publication, section name,
				// component type, creation action and activity name.
				EPSActivityMapping theActMapping = EPSActivityMappingService.getActivity(theSession, thePubId,null, theSectionName, theComponentType, theAction,theActivity.getActivityName());
				EPSActivity thePubActivity = theActMapping.getActivity();
				// When the publication has no mapping for this activity, the activity keeps the
				// PDF flag and color it already had.
				if(thePubActivity != null){
					theActivity.setActivityProducingPdf(thePubActivity.isActivityProducingPdf());
					theActivity.setColor(thePubActivity.getColor());
				}
				
				// The performer type names are fetched again for every activity, so each
				// activity's set covers the same list of types.
				List thePerformerTypes = EPSPerformerTypeService.getPerformerTypeNames(theSession);
				EPSPermissionSet thePermissionSet = new EPSPermissionSet();
				for(int k=0;k < thePerformerTypes.size();k++){
					String thePerformerTypeName = (String) thePerformerTypes.get(k);
					EPSActivityPermissionMapping thePermMapping = EPSActivityPermissionMappingService.getPermission( theSession,  thePubId, null,theSectionName,theComponentType,  theAction,  theActivity.getActivityName(),  thePerformerTypeName );
					EPSPermission thePermission = thePermMapping.getPermission();
					// Performer types with no permission mapping are left out of the set rather
					// than added with a default value.
					if(thePermission != null){
						int thePermissionValue = thePermission.getPermission();
						thePermissionSet.addPermission( thePerformerTypeName,thePermissionValue );
					}
				}
				theActivity.setPermissions(thePermissionSet);
			}
			
      return theNextActivities;
    }    
    
    /**
     * Collects the activities of every distinct workflow mapped for any configured element type,
     * action and publication section. For example, 2 types, 3 actions and 4 sections make 24
     * lookups; if they name 2 workflow ids, the two templates' activity lists are joined. Because
     * the ids are map keys, a template reached by several combinations is read once. Template
     * order follows HashMap iteration, not lookup order.
     */
    public List getNextStates( IDfSession theSession,  EPSPublication thePublication)
        throws DfException {
        List theDpsActivityList = null;
        try
        {
          List theComponentTypes = EPSConfiguration.getElementTypes();
          List theDPSActions = EPSConfiguration.getElementActions();
          List theSectionNames = thePublication.getSectionNames();
          HashMap theWorkflowIds=new HashMap();
          for(int i=0;i<theComponentTypes.size();i++)
          {
            String theComponentType = (String)theComponentTypes.get(i);
            for(int j=0;j<theDPSActions.size();j++)
            {
              String theAction = (String)theDPSActions.get(j);
              for(int k=0;k<theSectionNames.size();k++)
              {
                String theSectionName = (String)theSectionNames.get(k);
                EPSWorkflowMapping theMapping = EPSWorkflowMappingService.getWorkflow(theSession, thePublication.getId(),null, theSectionName,theComponentType, theAction);
                String theWorkflowId = theMapping.getWorkflowId();
                if(theWorkflowId!=null)
                  theWorkflowIds.put(theWorkflowId,theMapping);
              }
            }
          }
          Set theIDSet = theWorkflowIds.keySet();
          Iterator theIdIter = theIDSet.iterator();
          theDpsActivityList = new ArrayList();
          while(theIdIter.hasNext())
          {
            String theId = (String) theIdIter.next();
            IEPSWorkflowOperationsService theWorkflowOperationsService = (IEPSWorkflowOperationsService) Kernel.getService("EPSWorkflowOperationsService");
            EPSWorkflowTemplate theWorkflowTemplate = theWorkflowOperationsService.getWorkflowTemplate(theSession,theId);
            List theActivities = theWorkflowTemplate.getActivities();
            theDpsActivityList.addAll(theActivities);
          }
          return theDpsActivityList;
        }
        catch(Exception dfe)
        {
          Log.logError(this,"Exception while adding workflowMappings");
          Log.logError(this,dfe);
          throw new DfException(dfe);
        }
    }        
    /**
     * Builds an EPSActivity for each automatic activity of the process except EndActivity, in the
     * process's activity order. Manual activities appear only through the performer data that
     * getDPSActivity attaches.
     */
    public List getDPSActivities(IDfSession theSession, String theWorkflowTemplateId)
      throws DfException
    {
    	List theDpsActivityList = null;
		  try
		  {  
        HashMap theWorkflowActivitiesMap=new HashMap();
    		if(theWorkflowActivitiesMap.containsKey(theWorkflowTemplateId))
    			return (List)theWorkflowActivitiesMap.get(theWorkflowTemplateId);
    		else
    		{
	      	theDpsActivityList = new ArrayList();
        	// The template id is used directly as the process object id.
        	IDfProcess theProcess = (IDfProcess) theSession.getObject(new DfId(theWorkflowTemplateId));
        	int theActivityCount = theProcess.getActivityCount();
        	for(int j=0;j<theActivityCount;j++)
        	{
        		IDfId theActivityId = theProcess.getActivityDefId(j);
        		IDfActivity theActivity = (IDfActivity)theSession.getObject(theActivityId);
        		// Exec Type AUTOMATIC
				if(theActivity.getExecType()==1 && !theActivity.getObjectName().equals(END_ACTIVITY))
				{
					EPSActivity theEPSActivity = getDPSActivity(theSession, theActivity,theProcess);
					theDpsActivityList.add(theEPSActivity);
				}
        	}
        	theWorkflowActivitiesMap.put(theWorkflowTemplateId,theDpsActivityList);

        	return theDpsActivityList;
    		}
		}
		catch(DfException dfe)
		{
		   Log.logError(this,"Exception while adding workflowMappings");
		   Log.logError(this,dfe);
		   throw new DfException(dfe);
		}
    }
            
          
  	 /**
      * Sends to the mentioned state. 
      * Session of the logged in user, Component, new state 
    */
    public String sendTo( IDfSession theSession,  String theComId, String theActivityName, String theUserName)
        throws DfException {
    	
    	IDfCollection thePkgColl = null;
        IDfCollection theTasks = null;
        try{  
        	// Component Id
            IDfId theComponentId = new DfId(theComId);
          	// The current user's name is used both to read the inbox and as the target when no
          	// user name is passed.
          	String theCurrentUserName = theSession.getUser(null).getUserName(); 
        	//Fetch user's inbox contents.
        	theTasks = theSession.getTasks(theCurrentUserName,1,"item_name, due_date, message","date_sent"); 
        	// As in sendToNext, every inbox task whose package holds the component's CURRENT
        	// version is processed, not just the first.
        	while(theTasks.next())
        	{
        		IDfWorkitem theWorkItem = (IDfWorkitem) theSession.getObject(theTasks.getId("item_id"));
            	IDfWorkflow theWorkFlow = (IDfWorkflow) theSession.getObject(theWorkItem.getWorkflowId());
             
            	try
            	{	
            		thePkgColl = theWorkItem.getPackages("");
            		if(thePkgColl!=null)
            		{	
            			while(thePkgColl.next())
           				{
           					int theComponentCount = thePkgColl.getValueCount(COMPONENT_ID);
                  	for(int i=0;i < theComponentCount;i++)
                  	{
                    	IDfId theCompIdObj = thePkgColl.getRepeatingId(COMPONENT_ID,i);
                    	IDfId thePackageId = thePkgColl.getRepeatingId(OBJECT_ID,i);
                    	IDfPackage thePackage = (IDfPackage) theSession.getObject(thePackageId);
                    	String thePackageLabel = "CURRENT";
                    	IDfSysObject theSysObject = null;
                    	try
                    	{
	                    	theSysObject = (IDfSysObject) theSession.getObject(theCompIdObj);
                    	}
                    	catch(Exception e)
                    	{
                    		continue;
                    	}
                    	//Go through the ObjectIds of the component and check if any of them match the given component.
                    	IDfCollection theVersions = theSysObject.getVersions(null);
                    	try
                    	{
                      		while(theVersions.next())
                      		{
                        		IDfId theCurrentComponentId = theVersions.getId(OBJECT_ID);
                        		String theVersion = theVersions.getString(VERSION_LABEL);
                        		//	Current version of the component
                        		if (theVersion.equals(thePackageLabel) && (null != theCurrentComponentId) && (theCurrentComponentId.equals(theComponentId)) )
                        		{
	                           		IDfGroup theGroup = null;
	                           		// A null or empty target means the work is sent on to the
	                           		// current user.
	                           		if(theUserName==null || theUserName.length() == 0)
	                           			theUserName=theCurrentUserName;
	                           		// Single quotes are doubled so the name forms a valid DQL
	                           		// literal; for example a'b becomes 'a''b'.
	                           		IDfUser theUser = (IDfUser) theSession.getObjectByQualification("dm_user where user_name = '"+theUserName.replace("'", "''")+"'"); 
	                           		if(theUser == null)
	                           			throw new DfException("No user or group named "+theUserName);
                           			// A group is named directly as performer. A single user is
                           			// wrapped in a private ad_hoc group from getGroupName, so the
                           			// performer is always a group name.
                           			if(theUser.isGroup()){
                           				delegateActivity(theSession,theActivityName,theWorkItem,theUserName);
                           			}
                           			else{
		                  				String theGroupName = getGroupName(theSession, theUserName);
		                  				delegateActivity(theSession,theActivityName,theWorkItem,theGroupName);
                           			}
		                  			// Set Permissions for the component
		                  			setPermissions( theSession, theComponentId.getId(), theActivityName,theWorkFlow);
		                		}
		                    }
	                }
	                finally
	                {
	                    if(theVersions!=null)
	                        theVersions.close();
	                }
      		      }
              }
	        }
	    }
	    finally
	    {
	        if(thePkgColl!=null)
	            thePkgColl.close();
        }
       }
      }
      finally
      {
        if(theTasks!=null)
            theTasks.close();
      }
      // The caller always gets null; the outcome is seen only in the repository or through an
      // exception.
      return null;
    }
    
    /**
     * For each performer type with a publication performer, reads the permission mapping for the
     * create action and the given activity. It then saves the component object. The action is
     * fixed to create whatever action produced the component.
     */
    private void setPermissions(IDfSession theSession, String theCompId, String theActivityName, IDfWorkflow theWorkFlow)
        throws DfException {
        
        IDfSysObject theSysObject = (IDfSysObject) theSession.getObject(new DfId(theCompId));
        EPSComponent theComponent  = EPSPublicationManager.getComponent(theSession, theCompId);
        String thePubId  = theComponent.getPublicationId();
        String theSectionId = theComponent.getSectionId();
        EPSSection theSection = EPSPublicationManager.getSection(theSession, theSectionId);
    	String theSectionName = theSection.getName();
        String theComponentType = theComponent.getComponentType();
        String theAction= "create";
		
        List thePerformerNames = EPSPerformerTypeService.getPerformerTypeNames( theSession);
        for (int i=0; i<thePerformerNames.size();i++){
        	String thePerformerName = (String)thePerformerNames.get(i);
    		EPSPerformerTypeMapping thePerformerMapping = EPSPerformerTypeMappingService.getPerformer(theSession, thePubId,null, theSectionName, thePerformerName);
    		EPSPerformer thePerformer =  thePerformerMapping.getPerformer();
    		if(thePerformer!=null){
    			thePerformer.getPerformerGroup();
    			EPSActivityPermissionMapping thePermissionMapping = EPSActivityPermissionMappingService.getPermission(theSession, thePubId, null, 
    																							theSectionName, theComponentType, theAction, theActivityName, thePerformerName );
				EPSPermission thePermission = thePermissionMapping.getPermission();
				if(thePermission!=null){
					thePermission.getPermission();
				}
				
            }
        }
        theSysObject.save();
    }

    /**
     * Completes the work item toward the forward activity whose eps_state_name equals the
     * requested state. Only when no forward activity matches does it look among automatic reject
     * activities. For example, with forward states Edit and Proof and Proof requested, the second
     * activity is chosen. The break takes only the first match, and with no match in either list
     * the work item is left unchanged.
     */
    private void delegateActivity(IDfSession theSession,String theActivityState,
    				IDfWorkitem theWorkItem, String theUserName)
            throws DfException {
    		//New State
			IDfList theListObj = theWorkItem.getForwardActivities();
			String theState = null;
			boolean isForwardActivity = false;
    		// Forward Activity
			for(int i = 0;i < theListObj.getCount();i++)
			{
				IDfActivity theNextActivity = (IDfActivity)theListObj.get(i);
				IDfProperties activityProps = getCustomParameters(theNextActivity);
				if(activityProps!=null){
				  IDfList props = activityProps.getProperties();
				  for(int j=0;j<props.getCount(); j++){
					  String properityName = props.getString(j);
					  // Only the eps_state_name parameter is of interest; other custom parameters
					  // are ignored.
					  if (properityName!=null && properityName.equals(DPS_STATUS) ){
						  theState = activityProps.getString(properityName);
					  }
				  }
				}
				if(theState!=null && theState.equals(theActivityState) ){
		  			isForwardActivity=true;
					completeWorkItem(theSession, theNextActivity, theWorkItem, theUserName);
					break;
				}
			}
			if(!isForwardActivity){
				// Reject activities are a second choice, so a state reachable both ways is always
				// taken forward.
				theListObj = theWorkItem.getRejectActivities();
				for(int i = 0;i < theListObj.getCount();i++)
				{
					IDfActivity theNextActivity = (IDfActivity)theListObj.get(i);
					// Exec Type AUTOMATIC
					if(theNextActivity.getExecType()==1){
					IDfProperties activityProps = getCustomParameters(theNextActivity);
					if(activityProps!=null){
					  IDfList props = activityProps.getProperties();
					  for(int j=0;j<props.getCount(); j++){
						  String properityName = props.getString(j);
						  if (properityName!=null && properityName.equals(DPS_STATUS) ){
							  theState = activityProps.getString(properityName);
						  }
					  }
					 }
					}
					if(theState!=null && theState.equals(theActivityState) ){
						completeWorkItem(theSession, theNextActivity, theWorkItem, theUserName);
						break;
					}
				}
			}
    }	
    
    /**
     * Reads the activity's eps_state_name and resolves it to an EPSState. If a state is found, it
     * follows the first process link whose source is this activity. When that link's target is
     * manual, the target supplies the performer type, the activity name and the states it leads
     * to. For example, a performer name of %pub.editor loses its first character to become
     * pub.editor, then "editor" after the dot. Without a state, an empty EPSActivity is returned.
     */
    private EPSActivity getDPSActivity(IDfSession theSession, IDfActivity theActivity,IDfProcess theProcess)
   	throws DfException
   	{
		EPSState theState = null;
    	IDfActivity theNextActivity = null;
    	EPSActivity theEPSActivity = new EPSActivity();
   		IDfProperties activityProps = getCustomParameters(theActivity);
   		if(activityProps!=null)
   		{
	 		IDfList props = activityProps.getProperties();
	 		for(int j=0;j<props.getCount(); j++)
	 		{
		  		String properityName = props.getString(j);
		  		if (properityName!=null && properityName.equals(DPS_STATUS) )
		  		{
		  			String theStateName =  activityProps.getString(properityName);
   			 		theState = DPSStateService.getState(theSession,theStateName);
		  			theEPSActivity.setState(theState);
		  		}
   	  		}
   		}
   		if(theState != null)
   		{
   		    // The count of link names gives the number of links; source and destination are read
   		    // at the same index.
   		    for(int j=0;j<theProcess.getValueCount("r_link_name");j++)
   		    {
     			if(theProcess.getLinkSrcActivity(j).equals(theActivity.getObjectName()))
     			{
     				String theDestinationActivityName = theProcess.getLinkDestActivity(j);
     				theNextActivity = getActivityByName(theSession,theDestinationActivityName,theProcess);
					String thePerformer = null;	
     				// Exec Type MANUAL
     				if(theNextActivity!=null && theNextActivity.getExecType()==0)
     				{	
						if(theNextActivity.getPerformerName().indexOf(ALIAS_IDENTIFIER)!=-1)
						{
							thePerformer = theNextActivity.getPerformerName().substring(1);
							if(thePerformer.indexOf(ALIAS_SEPARATOR)!=-1)
								thePerformer = thePerformer.substring(thePerformer.indexOf(ALIAS_SEPARATOR)+1);		 						
						}
						else
						{
							thePerformer = theNextActivity.getPerformerName();
							if(thePerformer.indexOf(ALIAS_SEPARATOR)!=-1)
								thePerformer = thePerformer.substring(thePerformer.indexOf(ALIAS_SEPARATOR)+1);
						}
						theEPSActivity.setPerformerType(thePerformer);
						theEPSActivity.setActivityName(theNextActivity.getObjectName());
		    			// The other available activities are the state names that the manual
		    			// target can move to through automatic activities.
		    			List theForwardActivities = getForwardDPSActivity(theSession,theNextActivity,theProcess);
			    		theEPSActivity.setOtherAvailableActivities(theForwardActivities);
    				}
    				return theEPSActivity;	
			  	}
		  	} 
   		}
   		return theEPSActivity;
    }
    
    /**
     * Returns, one entry per matching link, the eps_state_name of each automatic activity linked
     * directly from the given activity. Two links to the same activity add its state twice, and
     * automatic activities without the parameter add nothing.
     */
    private List getForwardDPSActivity(IDfSession theSession, IDfActivity theActivity,IDfProcess theProcess)
   	throws DfException
   	{
 		String theState=null;
 		IDfActivity theForwardActivity = null;
 		List theForwardActivitiesList = new ArrayList();
        int thePortCount = theActivity.getPortCount();
        for(int i = 0; i < thePortCount;i++) 
        {
        	String thePortName = theActivity.getPortName(i);
        	if(thePortName.startsWith("OUTPUT"))
        	{
      		}
     	}
     	// Every link from the activity is examined, unlike getDPSActivity, which stops at the
     	// first.
     	for(int j=0;j<theProcess.getValueCount("r_link_name");j++)
     	{
     		if(theProcess.getLinkSrcActivity(j).equals(theActivity.getObjectName()))
     		{
     			String theDestinationActivityName = theProcess.getLinkDestActivity(j);
     			theForwardActivity = getActivityByName(theSession,theDestinationActivityName,theProcess);	
     			// Exec Type AUTOMATIC
     			if(theForwardActivity!=null && theForwardActivity.getExecType()==1)
     			{
	     			IDfProperties activityProps = getCustomParameters(theForwardActivity);
	   				if(activityProps!=null){
		  				IDfList props = activityProps.getProperties();
		  				for(int k=0;k<props.getCount(); k++)
		  				{
			  				String properityName = props.getString(k);
			  				if (properityName!=null && properityName.equals(DPS_STATUS) )
			  				{
				  				theState = activityProps.getString(properityName);
				  				theForwardActivitiesList.add(theState);
			  				}
		  				}
	   				}
	   			}
     		}
     	}    	
   	return theForwardActivitiesList;
   	} 	
    /**
     * Finds the activity definition by an exact, case-sensitive name match in r_act_name, taking
     * the id at the same index of r_act_def_id. The loop does not stop, so with duplicate names
     * the last one wins; with no match it returns null.
     */
    private IDfActivity getActivityByName(IDfSession theSession, String theActivityName, IDfProcess theProcess)
    throws DfException
	{
		IDfActivity theActivity =null;
    	for(int i=0;i<theProcess.getValueCount("r_act_name");i++)
    	{
    		if((theProcess.getRepeatingString("r_act_name",i)).compareTo(theActivityName) == 0)
    		{
        		String theActivityDefId = theProcess.getRepeatingString("r_act_def_id",i);
     			theActivity = (IDfActivity) theSession.getObject(new DfId(theActivityDefId));
    		}
    	}
    	return theActivity;
	}
    /**
     * For a dormant item, finds the first link leaving the chosen activity. If that link leads to
     * a manual activity, the target user is set as its performer; the item is then acquired and
     * given the chosen activity as its only output. An item that is not dormant is completed
     * without an output being chosen here.
     */
    private void completeWorkItem(IDfSession theSession, IDfActivity theNextActivity,
    				IDfWorkitem theWorkItem, String theUserName)
            throws DfException {
            	
        String thePerformer = null;
        IDfActivity theDestinationActivity = null;
        // 0 = dormant work item
        if(theWorkItem.getRuntimeState() == DfWorkflow.DORMANT)
        {
            IDfWorkflow theWorkFlow = (IDfWorkflow) theSession.getObject(theWorkItem.getWorkflowId());
            IDfProcess theProcess = (IDfProcess) theSession.getObject(theWorkFlow.getProcessId());
    		// For Manual Activities get the next activity name.
            for(int j=0;j<theProcess.getValueCount("r_link_name");j++)
            {
            	//get the source activity in link
                if((theProcess.getRepeatingString("r_link_src_act",j)).compareTo(theNextActivity.getObjectName()) == 0)
                {
                	//get the destination activity in link
                    String theDestinationActivityName = theProcess.getRepeatingString("r_link_dest_act",j);
                	//get the next activity
                    theDestinationActivity = getActivityByName(theSession, theDestinationActivityName,theProcess);
                    // Exec Type MANUAL
                    if(theDestinationActivity!=null && theDestinationActivity.getExecType()==0){
   		                // Changes the activity definition object's performer name and, through
   		                // setPerformerValue, the running workflow's performer list for that
   		                // activity.
   		                theDestinationActivity.setPerformerName(theUserName);
   		                setPerformerValue(theDestinationActivity.getObjectName(),theUserName,theWorkFlow);
                    }
                    // The search ends at the first link leaving the chosen activity, whether or
                    // not its target was manual.
                    break;
                }
            }
          // Acquiring comes after the performer is set and before the output is chosen, as
          // completion of a dormant item needs.
          theWorkItem.acquire();
          IDfList actList = new DfList();
          actList.append(theNextActivity);
          theWorkItem.setOutputByActivities(actList);
        }
        theWorkItem.complete();
    }
    
    /**
     * Replaces the workflow's performer list for the named activity with a single value, so
     * earlier performers of that activity are dropped.
     */
    private void setPerformerValue(String theActivityName,String thePerformerValue,IDfWorkflow theWorkflow)throws DfException
    {
      theWorkflow.getPerformers(theActivityName);
      IDfList thePerformerValues = new DfList();
      thePerformerValues.append(thePerformerValue);
      theWorkflow.setPerformers(theActivityName,thePerformerValues);
    }
    
    /**
     * Parses the activity's content as an activity definition and keeps only parameters typed
     * "string", storing a null value as "". For example, eps_state_name (string, "Edit") and a
     * parameter typed int are read, and only eps_state_name=Edit is kept. Any Throwable is
     * swallowed and the properties gathered so far are returned, so a non-null, possibly empty
     * object always comes back.
     */
    private static IDfProperties getCustomParameters(IDfActivity theActivity) throws DfException
    {
      IDfProperties theCustomProps = new DfProperties();
      try
      {
        ByteArrayInputStream actContentIS = theActivity.getContent();
        // An activity without content yields empty properties, and callers then find no state
        // name.
        if(actContentIS!=null)
        {
          ActivityDefinition actDef = new ActivityDefinition();
          try
          {
            actDef.load(actContentIS);
          }
          catch(Exception e)
          {
            throw e;
          }

          int count = actDef.getParameterCount();
          for(int index=0; index < count; index++)
          {
            String id = actDef.getParameterId(index);
            String type = actDef.getParameterType(index);
            String value = actDef.getParameterValue(index);
            if(value == null)
              value = "";
            String resolvedValue = new String(value);
            // The type check is exact and case-sensitive, so parameters of any other type are not
            // stored.
            if("string".equals(type))
            {
              theCustomProps.putString(id, resolvedValue);
            }
          }
        }
        return theCustomProps;
      }
      catch (Throwable e)
      {
      }
      return theCustomProps;
    }
    /**
     * Returns "ad_hoc_" plus the user name, for example ad_hoc_writer1 for writer1. If that group
     * does not exist, it is created as a private group holding only that user. An existing group
     * is reused as it is, and its members are not checked.
     */
    private String getGroupName(IDfSession theSession, String theUserName)
    throws DfException
	{
		String theGroupName = "ad_hoc_"+theUserName;
		// The group name is quoted the same way as user names in sendTo, with single quotes
		// doubled.
		IDfGroup theDfGroup = (IDfGroup) theSession.getObjectByQualification("dm_group where group_name = '"+theGroupName.replace("'", "''")+"'");
		if(theDfGroup==null)
		{
			theDfGroup = (IDfGroup) theSession.newObject("dm_group");
			theDfGroup.setGroupName(theGroupName);
			theDfGroup.setPrivate(true);
			theDfGroup.addUser(theUserName);
			theDfGroup.save();	
		}
		return theGroupName;
	}
	
	/**
	 * Only performs the publication manager's login; no workflow operation is run.
	 */
	public static void main(String[] args) throws DfException{
		
		EPSPublicationManager.login();
	}

    
}
