/*
 * Moves components through repository workflows: initiateWorkflow starts one for a component,
 * sendToNext completes the current work item toward the template's default next state, and sendTo
 * routes to a named state or reassigns within the current one. Routing decisions rest on a model
 * of the workflow template: getDPSActivities builds it from the process's activities and links,
 * getSortedActivityList puts it into default-next order, and getWorkflowTemplate caches it per
 * template id in this instance's map. Performer groups come from the performer-type mappings of
 * the component's publication, issue and section. The live work item comes from a dm_queue query,
 * and a move may start a timed monitor thread.
 */
package com.seldevia.dps.services.epsworkflowoperation;

import com.seldevia.app.common.util.TimeKeeper;
import com.seldevia.app.common.util.logging.Log;
import com.seldevia.bpm.rtutil.ActivityDefinition;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.busobjects.EPSUserGroup;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMapping;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMappingService;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.servermethod.EPSWorkflowMethodUtils;
import com.seldevia.dps.services.DPSStateService;
import com.seldevia.dps.services.EPSPerformerTypeService;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfWorkflow;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance keeps its own template cache in myWorkflowListMap, so a template model built by
 * one instance is not seen by another; the map is a plain HashMap filled lazily by
 * getWorkflowTemplate.
 */
public class EPSWorkflowOperationsServiceImpl extends BaseServiceImpl implements IEPSWorkflowOperationsService
{
    /**
     * Name of the custom activity parameter that getDPSState reads to learn which EPS state an
     * activity stands for.
     */
    private final String EPS_STATUS = "eps_state_name";
    /**
     * Configuration key whose value is the performer type treated as supervisor in
     * getPerformerTypeValue.
     */
    public final static String WORKFLOW_SUPERVISOR_KEY = "workflow.supervisor";
    /**
     * Configuration key read by startWorkflowTaskMonitor; only a positive integer value starts a
     * monitor thread.
     */
    public final static String WORKFLOW_MONITOR_TIMEOUT = "workflow.monitor.timeout";
    /**
     * Separator in performer names; getPerformerType keeps only the text after its first
     * occurrence, so "grp.Editor" gives "Editor".
     */
    private final String ALIAS_SEPARATOR = ".";
    /**
     * Marks an alias performer name; when it is present getPerformerType first drops the leading
     * character before splitting on the separator.
     */
    private final String ALIAS_IDENTIFIER = "%";
    /**
     * Cache from workflow template id to the EPSWorkflowTemplate built for it; entries are added
     * by getWorkflowTemplate and nothing here removes them.
     */
    private HashMap myWorkflowListMap = new HashMap();

    public EPSWorkflowOperationsServiceImpl()
    {
    }
    /**
     * initiateWorkflow
     *
     * @param theSession IDfSession
     * @param theComponent Component
     * @param theWkflowTempId IDfId
     * @param theComment String
     * @param isCommentSticky boolean
     * @exception DfException
     * @return String
     */
    public String initiateWorkflow(IDfSession theSession,
                                   EPSComponent theComponent,
                                   IDfId theWkflowTempId,
                                   String theComment,
                                   boolean isCommentSticky)
        throws DfException
   {
       Log.logInform("EPSWorkflowOperationsServiceImpl", "initiateWorkflow()");
       Log.logVerboseDebug("EPSWorkflowOperationsServiceImpl",
                                        "initiateWorkflow for " +
                                        theComponent.getName() + ""+
                                        " with workflowTemplate Id [" +
                                        theWkflowTempId + "]");


       IDfProcess theProcess = null;
       IDfWorkflow theWorkflow = null;
       IDfActivity theActivity = null;
       IDfId theActivityId = null;
       String theActivityName = null;
       String theWorkflowId = null;
       String thePortName = null;
       String thePortType = null;
       String theCurrentUserName = null;
       String thePackageName = null;
       int theActivityCount = 0;
       int thePortCount = 0;
       try
       {
           Log.logVerboseDebug("EPSWorkflowOperationsServiceImpl", "initiateWorkflow, creating worfklow object..." );
           // The template id must name a process object, since the result is cast to IDfProcess;
           // the new workflow takes that process's object name.
           theProcess = (IDfProcess) theSession.getObject(theWkflowTempId);
           theWorkflow = (IDfWorkflow) theSession.newObject("dm_workflow");
           theWorkflow.setProcessId(theWkflowTempId);
           theWorkflow.setObjectName(theProcess.getObjectName());
           // The workflow is saved before execute so it already has an object id to log and
           // return; execute then starts it from the process definition.
           theWorkflow.save();
           Log.logVerboseDebug("EPSWorkflowOperationsServiceImpl", "initiateWorkflow, workflow id: " +  theWorkflow.getObjectId().getId() );

           Log.logVerboseDebug("EPSWorkflowOperationsServiceImpl", "initiateWorkflow, Starting the workflow... " );

           theWorkflow.execute();

           // After the start, every activity of the process is scanned; only one named exactly
           // "StartupActivity" gets a performer and the component package, so a process without
           // such an activity still starts but carries no package.
           theActivityCount = theProcess.getActivityCount();

           for (int i = 0; i < theActivityCount; i++)
           {
               theActivityId = theProcess.getActivityDefId(i);
               theActivity = (IDfActivity) theSession.getObject(theActivityId);
               if (theActivity != null &&
                   theActivity.getObjectName().equals("StartupActivity"))
               {
                   theActivityName = theActivity.getObjectName();
                   thePortName = null;
                   thePortCount = theActivity.getPortCount();
                   // The first port whose type is INPUT, compared case-insensitively, is the port
                   // the package is attached to; when there is none, thePortName stays null.
                   for (int j = 0; j < thePortCount; j++)
                   {
                       thePortType = theActivity.getPortType(j);
                       if (thePortType.equalsIgnoreCase("INPUT"))
                       {
                           thePortName = theActivity.getPortName(j);
                           break;
                       }
                   }
                   theCurrentUserName = null;
                   // The session user's OS name is mapped back to a repository user so the start
                   // activity's performer is the repository user name; when no user matches, no
                   // performer is set and the package is still added.
                   IDfUser theUser = theSession.getUserByOSName(theSession.getUser(null).getUserOSName(),
                                                                               null);
                   if (theUser != null)
                   {
                       theCurrentUserName = theUser.getUserName();
                       setPerformerValue(theActivityName, theCurrentUserName,
                                                    theWorkflow);
                   }
                   Log.logVerboseDebug("EPSWorkflowOperationsServiceImpl", "initiateWorkflow, start Activity is:  " + theActivityName + "" + " with performer ( current user Name) [" + theCurrentUserName + "]" );
                   // Only the first package name defined on the start activity is used.
                   thePackageName = theActivity.getPackageName(0);
                   // The package holds a single id, the component's, typed with the component's
                   // object type string.
                   DfList theCompIdList = new DfList();
                   theCompIdList.append(new DfId(theComponent.getId()));
                   theWorkflow.addPackage(theActivityName,
                                                    thePortName,
                                                    thePackageName,
                                                    theComponent.getObjectTypeStr(),
                                                    theComment,
                                                    isCommentSticky,
                                                    theCompIdList);
               }
           }
           // sendToNext and sendTo find the work item through the component's getWorkflowId, so
           // this returned id is what ties those calls to the workflow started here.
           theWorkflowId = theWorkflow.getObjectId().getId();
       }
       catch (DfException e)
       {
       	// Any repository failure is rethrown as a new DfException whose message is the original
       	// message prefixed with this method's name; the original exception object is not attached.
       	throw new DfException("EPSWorkflowOperationsServiceImpl, initiateWorkflow(), Cause: " +
       	        e.getMessage());
       }
       Log.logInform("EPSWorkflowOperationsServiceImpl", "Done initiateWorkflow()");
       return theWorkflowId;
   }


    /**
     * sendToNext
     *
     * @param theSession IDfSession
     * @param theComponent Component
     * @param shouldMonitor boolean
     * @exception DfException
     * @return String
     */
    public String sendToNext(IDfSession theSession,
                             EPSComponent theComponent,
                             boolean shouldMonitor)
        throws DfException
    {
        System.gc();
        Log.logInform("EPSWorkflowOperationsServiceImpl", "sendToNext()");
        String thePerformerList = null;
        IDfWorkitem theWorkitem = null;
        EPSState theNextState = null;
        IDfSysObject theSysObject = null;
        String theWorkflowId = null;
        boolean hasValidWorkflow = false;

        String theNextPerformer = null;
        String theNextStateName = null;
        try
        {
            Log.logVerboseDebug(this, "Got EPSComponent " + theComponent.getName());
            theWorkflowId = theComponent.getWorkflowId();
            Log.logVerboseDebug(this, "Got theWorkflowId " + theWorkflowId );
            // A workflow id counts as valid only when it is non-null, non-empty and not a null
            // DfId; otherwise the else branch throws "No Workflow attached to this Element".
            hasValidWorkflow = (!(theWorkflowId == null ||
                                  theWorkflowId.length() == 0 ||
                                  new DfId(theWorkflowId).isNull()));
            if (hasValidWorkflow && theWorkflowId != null)
            {
                // The component's object must exist; it is then replaced by its current version,
                // so later reads see the latest version rather than the one whose id the component
                // holds.
                theSysObject = (IDfSysObject) theSession.getObject(new DfId(theComponent.getId()));
                if (theSysObject == null)
                {
                    throw new DfException("EPSWorkflowOperationsServiceImpl, method sentToNext, Cause: " +
                                           "Null IDfSysObject for component: " + theComponent.getName()  );
                }
    	        theSysObject = EPSWorkflowMethodUtils.getCurrentVersionSysObject(theSession, theSysObject);
                Log.logVerboseDebug(this, "Got theSysObject " + theSysObject.getObjectName() );
                // The next step comes from the cached template model, not from the live work item:
                // it is the default next activity of the activity whose state name matches the
                // component's status.
                EPSActivity theNextActivity = getNextActivity(theSession, theComponent);
                // When no next activity is found, the performer checks and saveWorkflowData are
                // skipped, the work item is still completed along its forward activities and null
                // is returned.
                if (theNextActivity != null)
                {
                    theNextState = theNextActivity.getState();
                    if (theNextState != null)
                    {
                        theNextStateName = theNextState.getName();
                    }
                    Log.logVerboseDebug(this, "Got theNextStateName " + theNextStateName );
                    // The next activity's performer type is mapped, for the component's
                    // publication, issue and section, to a performer group name; a missing mapping
                    // yields null and stops the move before anything is saved.
                    theNextPerformer =
                        getPerformerGroupName(theSession,
                                              theComponent,
                                              theNextActivity.getPerformerType());
                    Log.logVerboseDebug(this, "Got theNextPerformer " + theNextPerformer );
                    if (theNextPerformer == null)
                    {
                        throw new DfException("EPSWorkflowOperationsServiceImpl, method sentToNext, Cause: " +
                                              "Performer not set for " + theNextStateName +
                                              " activity");
                    }
                    // The group must expand to at least one owner; an empty comma-separated list
                    // also aborts the move, leaving the work item untouched.
                    thePerformerList = getPerformers(theSession, theNextPerformer);
                    if (thePerformerList == null ||
                        (thePerformerList != null &&
                         thePerformerList.length() == 0))
                    {
                        throw new DfException("EPSWorkflowOperationsServiceImpl, method sentToNext, Cause: " +
                                              "Performer not set for " +
                                              theNextStateName + " activity");
                    }
                    // The new state and performer group are recorded only after both performer
                    // checks have passed and before the work item is completed.
                    EPSWorkflowMethodUtils.saveWorkflowData(theSession,
                                                            theComponent,
                                                            theNextStateName,
                                                            theNextPerformer);
                    Log.logVerboseDebug(this, "saveWorkflowData " );
                }

                // The repository work item is looked up separately from the template model,
                // through open dm_queue rows of the component's workflow.
                theWorkitem = getWorkitem(theSession, theComponent);
                Log.logVerboseDebug(this, "Got WorkItem: " + theWorkitem );
                if (theWorkitem == null)
                {
                    throw new DfException(  "EPSWorkflowOperationsServiceImpl, method sentToNext, Cause: " +
                                            "  Could not find workflowItem");
                }
                // All forward activities of the work item become its output, so completion follows
                // every forward link; the first one is read only for the log line.
                IDfList theListObj = theWorkitem.getForwardActivities();
                IDfActivity theFirstActivity = (IDfActivity) theListObj.get(0);
                Log.logVerboseDebug(this, "Forward Activity: " + theFirstActivity.getObjectName() );
                //Acquire and complete the workflow item
                Log.logVerboseDebug(this, "Acquire WorkItem. " );
                // runtime state 0: dormant
                if (theWorkitem.getRuntimeState() == DfWorkflow.DORMANT)
                {
                    // A dormant work item is acquired by this session before completion; one that
                    // is already acquired is completed as it is.
                    theWorkitem.acquire();
                    Log.logVerboseDebug(this, "Acquire WorkItem. " );
                }
                theWorkitem.setOutputByActivities(theListObj);
                // Outputs are set before complete() so that the completion follows the forward
                // activities chosen above.
                theWorkitem.complete();
                Log.logVerboseDebug(this, "Completed WorkItem. " );
                // The monitor receives the same state and performer group that were saved; when no
                // next activity was found both are null.
                if (shouldMonitor)
                {
                    startWorkflowTaskMonitor(theSession,
                                             theComponent,
                                             theNextStateName,
                                             theNextPerformer, true);
                }

            }
            else
            {
                throw new DfException("No Workflow attached to this Element");
            }
        }
        catch (DfException e)
        {
            // Every DfException, including the ones thrown above in this method, is rewrapped, so
            // callers see nested "Cause" prefixes in the message.
            throw new DfException(
                    "EPSWorkflowOperationsServiceImpl, method sentToNext, Cause " +
                    e.getMessage());

        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done sendToNext()");
        // Returns the comma-separated owner list of the next performer group, for example
        // "userA,userB", or null when no next activity was found.
        return thePerformerList;
    }
    /**
     * sendTo
     *
     * @param theSession IDfSession
     * @param theComponent Component
     * @param theState String
     * @param thePerformer String
     * @param shouldMonitor boolean
     * @exception DfException
     * @return String
     */
    public String sendTo(IDfSession theSession,
                         EPSComponent theComponent,
                         String theState,
                         String thePerformer,
                         boolean shouldMonitor)
        throws DfException
    {

        Log.logInform("EPSWorkflowOperationsServiceImpl", "sendTo()");
        IDfSysObject theSysObject = null;
        IDfWorkitem theWorkitem = null;
        String theWorkflowId = null;
        boolean hasValidWorkflow = false;
        String thePerformerOSName = null;

        try
        {
            Log.logVerboseDebug(this, "Got EPSComponent " + theComponent.getName());
            theWorkflowId = theComponent.getWorkflowId();
            Log.logVerboseDebug(this, "Got theWorkflowId " + theWorkflowId );
            hasValidWorkflow = (!(theWorkflowId == null ||
                                  theWorkflowId.length() == 0 ||
                                  new DfId(theWorkflowId).isNull()));

            if (hasValidWorkflow && theWorkflowId != null)
            {
                // As in sendToNext, the component object must exist and is replaced by its current
                // version, which is the object updated when the state stays the same.
                theSysObject = (IDfSysObject) theSession.getObject(new DfId(theComponent.getId()));
                if (theSysObject == null)
                {
                    throw new DfException("EPSWorkflowOperationsServiceImpl, method sentToNext, Cause: " +
                                          "Null IDfSysObject for component: " + theComponent.getName() );
                }
    	        theSysObject = EPSWorkflowMethodUtils.getCurrentVersionSysObject(theSession, theSysObject);
                // The work item is fetched before any performer is resolved, so a workflow without
                // an open queue entry fails before any lookups of groups or users.
                theWorkitem = getWorkitem(theSession, theComponent);
                if (theWorkitem == null)
                {
                    throw new DfException("EPSWorkflowOperationsServiceImpl, sentTo(), Cause: " +
                                          "Could not find a valid workitem");
                }
                //This is user we are talking about
                boolean isUser = (thePerformer != null &&
                                  thePerformer.length() != 0);
                // A null or empty performer means routing to the state's group: the target
                // activity is found by state name in the template model and its performer type is
                // mapped to a group name.
                if (! isUser)
                {
                    EPSActivity theNextActivity = getActivity(theSession, theComponent, theState);
                    if (theNextActivity == null)
                    {
                        throw new DfException("EPSWorkflowOperationsServiceImpl, sentTo(), Cause: " +
                                              "No activity for state: " + theState);
                    }
                    thePerformer = getPerformerGroupName(theSession,
                                                         theComponent,
                                                         theNextActivity.getPerformerType());
                    if (thePerformer == null)
                    {
                        throw new DfException("EPSWorkflowOperationsServiceImpl, sentTo(),"+
                                              "Cause: " + " No performer type set for state: " +
                                               theState);
                    }
                    // The group is read through a DQL qualification; single quotes in the name are
                    // doubled, so "Editor's Desk" becomes 'Editor''s Desk' and stays one string
                    // literal.
                    IDfGroup theGroup = (IDfGroup) theSession.getObjectByQualification("dm_group where group_name = '" +
                                                                     thePerformer.replace("'", "''") +
                                                                     "'");

                    // A group that is missing or has no users at all counts as empty and aborts
                    // the move with the same no-performer message.
                    boolean isGroupEmpty = true;
                    if (theGroup != null)
                    {
                        int theAllUserNamesCount = theGroup.getAllUsersNamesCount();
                        if (theAllUserNamesCount > 0)
                        {
                          isGroupEmpty = false;
                        }
                    }
                    if (isGroupEmpty || theGroup == null)
                    {
                        throw new DfException("EPSWorkflowOperationsServiceImpl, sentTo()," +
                                                                          "Cause: " + " No performer type set for state: " +
                                                                          theState);
                    }
                }
                else
                {
                    try
                    {
                        // A named performer is treated as an OS login name; when a repository user
                        // matches, the repository user name is used for delegation and the OS name
                        // for the owner attribute. Lookup failures are swallowed and the name is
                        // then used as passed.
                        IDfUser theUser = theSession.getUserByOSName(thePerformer, null);
                        if (theUser != null)
                        {
                            thePerformer = theUser.getUserName();
                            thePerformerOSName = theUser.getUserOSName();
                        }
                    }
                    catch (DfException ignore)
                    {
                    }
                }
                // Same state means reassignment: the state argument is non-empty and equals the
                // component's current status; any other case, including an empty state, goes
                // through the routing branch below.
                boolean isState = (theState != null && theState.length() != 0);
                String theOldState = theComponent.getStatus();
                boolean isSameState = (isState && theState.equals(theOldState));
                //if state is same we will just set it to new performer
                if (isSameState)
                {
                  // runtime state 0: dormant
                  if (theWorkitem.getRuntimeState() == DfWorkflow.DORMANT)
                  {
                    theWorkitem.acquire();
                  }
                  //set the performer
                  theWorkitem.delegateTask(thePerformer);
                  // The owner attribute and the component's author prefer the OS name found above;
                  // for a group, or a name that did not resolve, the performer string itself is
                  // stored.
                  if (thePerformerOSName != null)
                  {
                    theSysObject.setString("eps_route_to_owners", thePerformerOSName);
                    theComponent.setAuthor(thePerformerOSName);
                  }
                  else
                  {
                    theSysObject.setString("eps_route_to_owners", thePerformer);
                    theComponent.setAuthor(thePerformer);
                  }
                  // A checked-out object is saved with saveLock so the checkout lock is kept;
                  // otherwise a plain save is used.
                  if (theSysObject.isCheckedOut())
                  {
                      theSysObject.saveLock();
                  }
                  else
                  {
                      theSysObject.save();
                  }
                }
                else
                {
                    IDfList theListObj = null;
                    // Whether the session user may route backwards is decided from the performer
                    // mappings of the component's section, and it governs whether reject
                    // activities may be taken below.
                    IDfActivity theCurrentActivity = theWorkitem.getActivity();
                    boolean hasRevert = hasRevertPrivilege(theSession, theComponent, theCurrentActivity);
                    // The returned list holds at most one activity: the first forward activity
                    // whose state matches, else the first matching reject activity when revert is
                    // allowed.
                    theListObj = getNextActivity(theSession, theWorkitem, theState, hasRevert);
                    // An empty result means neither list has an activity for the target state, and
                    // the work item is left untouched.
                    if (theListObj.getCount() == 0)
                    {
                        throw new DfException("EPSWorkflowOperationsServiceImpl, sentTo(), Cause: " +
                          						"No matching activities for " + theState);
                    }
                    // Workflow data is saved only once the target activities are known, so a
                    // refused call records nothing.
                    EPSWorkflowMethodUtils.saveWorkflowData(theSession, theComponent, theState, thePerformer);
                    // As in sendToNext, the work item is acquired only when dormant and is then
                    // completed along the single activity chosen above.
                    if (theWorkitem.getRuntimeState() == DfWorkflow.DORMANT)
                    {
                        theWorkitem.acquire();
                    }
                    theWorkitem.setOutputByActivities(theListObj);
                    theWorkitem.complete();
                }
                // In both branches the monitor gets the requested state and the performer actually
                // used.
                if (shouldMonitor)
                {
                    startWorkflowTaskMonitor(theSession, theComponent, theState, thePerformer, true);
                }
            }
            else
            {
                throw new DfException("No Workflow attached to this Element");
            }
        }
        catch (DfException df)
        {
            throw new DfException("EPSWorkflowOperationsServiceImpl, sentTo(), Cause: " +
                                    df.getMessage());
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done sendTo()");
        // Returns the performer actually used: the group name when none was passed, the repository
        // user name when the passed OS name resolved, or the passed name otherwise.
        return thePerformer;
    }

    /**
     * Grants revert when any performer type mapped for the component's publication, issue and
     * section has a performer that includes the session user and allows overriding the next
     * status. The loop stops at the first such performer; a member performer without that right
     * leaves the result false and the search goes on.
     */
    private boolean hasRevertPrivilege(IDfSession theSession,
                                       EPSComponent theElement,
                                       IDfActivity theCurrentActivity)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "hasRevertPrivilege()");
        EPSPerformerTypeMapping theMapping = null;
        EPSPerformer thePerformer = null;
        boolean hasRevertPrivilege = false;
        String thePerformerType = null;
        String thePubId = theElement.getPublicationId();
        String theIssueId = theElement.getIssueId();
        String theSectionId = theElement.getSectionId();
        // The section must be found, since its name is read without a null check; the name, not
        // the id, is the key the mapping service takes.
        EPSSection theSection = EPSPublicationManager.getSection(theSession,
                                                                 theSectionId);
        String theSectionName = theSection.getName();
        // Every performer type name known to the repository is tried, so the number of mapping
        // lookups grows with the number of types.
        List thePerformerTypes = EPSPerformerTypeService.getPerformerTypeNames(theSession);

        //iterate through the performers
        for (int i = 0; i < thePerformerTypes.size(); i++)
        {
            thePerformerType = (String) thePerformerTypes.get(i);
            theMapping = EPSPerformerTypeMappingService.getPerformer(theSession, thePubId,
                theIssueId, theSectionName, thePerformerType);
            if (theMapping != null)
            {
                thePerformer = theMapping.getPerformer();
                if (thePerformer != null)
                {
                    boolean isMember = isMember(theSession, thePerformer);
                    if (isMember)
                    {
                        hasRevertPrivilege = thePerformer.canOverrideNextStatus();
                        if (hasRevertPrivilege)
                        {
                            break;
                        }
                    }
                }
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done hasRevertPrivilege()");
        return hasRevertPrivilege;
    }

    /**
     * Membership is decided by the session user's OS name: first against the performer's direct
     * users by exact, case-sensitive name, then against all user names of each of its groups.
     */
    private boolean isMember(IDfSession theSession, EPSPerformer thePerformer)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "isMember()");
        boolean isMember = false;
        String theLoggedInUser = theSession.getUser(null).getUserOSName();

        EPSUser theDPSUser = null;
        List theUsers = thePerformer.getUsers();
        for (int i = 0; i < theUsers.size(); i++)
        {
            theDPSUser = (EPSUser) theUsers.get(i);
            if (theDPSUser.getName().equals(theLoggedInUser))
            {
                isMember = true;
                break;
            }
        }
        if (!isMember)
        {
            List theGroups = thePerformer.getGroups();
            EPSUserGroup theGroup = null;
            for (int i = 0; i < theGroups.size(); i++)
            {
                theGroup = (EPSUserGroup) theGroups.get(i);
                String theGroupId = theGroup.getId();
                // Each group is loaded by id from the repository, so every group id held by the
                // performer must name an existing group object.
                IDfGroup theDFCGroup = (IDfGroup) theSession.getObject(new DfId(theGroupId));
                int theUsersCount = theDFCGroup.getAllUsersNamesCount();
                for (int j = 0; j < theUsersCount; j++)
                {
                    String theUserName = theDFCGroup.getAllUsersNames(j);
                    if (theUserName.equals(theLoggedInUser))
                    {
                        isMember = true;
                        break;
                    }
                }
                // Breaking here as well as in the inner loop stops the scan of further groups once
                // a match is found.
                if (isMember)
                {
                    break;
                }
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done isMember()");
        return isMember;
    }

    /**
     * Chooses the work item's target for a destination state name, comparing it with the
     * eps_state_name parameter of each candidate activity; activities without that parameter never
     * match.
     */
    private IDfList getNextActivity(IDfSession theSession,
                                    IDfWorkitem theWorkitem,
                                    String theDestState,
                                    boolean hasRevert)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getNextActivity()");
        IDfList theActivityList = new DfList();
        IDfList theForwardActivities = theWorkitem.getForwardActivities();

        IDfActivity theNextActivity = null;
        String theNextActivityStateName = null;
        //first check the forward activities
        for (int i = 0; i < theForwardActivities.getCount(); i++)
        {
            theNextActivity = (IDfActivity) theForwardActivities.get(i);
            theNextActivityStateName = getDPSState(theNextActivity);
            if (theNextActivityStateName != null &&
                theNextActivityStateName.equals(theDestState))
            {
                theActivityList.append(theNextActivity);
                break;
            }
        }
        //now if we didnt find the option in forward list get reject list
        if (theActivityList.getCount() == 0)
        {
            IDfList theAlternateActivities = theWorkitem.getRejectActivities();
            for (int i = 0; i < theAlternateActivities.getCount(); i++)
            {
                theNextActivity = (IDfActivity) theAlternateActivities.get(i);
                theNextActivityStateName = getDPSState(theNextActivity);
                if (theNextActivityStateName != null &&
                    theNextActivityStateName.equals(theDestState))
                {
                  // A matching reject activity without revert privilege throws at once, naming the
                  // session user, instead of returning an empty list.
                  if (hasRevert)
                  {
                    theActivityList.append(theNextActivity);
                    break;
                  }
                  else
                  {
                    String theLoggedInUser = theSession.getUser(null).getUserOSName();
                    throw new DfException("No Revert State Privilege: " +
                                          "Make sure the performer (" + theLoggedInUser + ") " +
                                          " has the revert state privilege");
                  }

                }
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getNextActivity()");
        // Returns an empty list when no forward or reject activity carries the destination state.
        return theActivityList;
    }
    /**
     * Expands a performer group to its owners and joins them with commas, so [userA, userB] gives
     * "userA,userB"; an empty owner list gives "", which sendToNext treats as no performer.
     */
    public String getPerformers(IDfSession theSession, String thePerformer)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getPerformers()");
        List theList = EPSWorkflowMethodUtils.getDPSActivityOwnerList(theSession, thePerformer);
        StringBuffer thePerformers = new StringBuffer();
        // The separator starts empty and becomes a comma after the first name, so no leading or
        // trailing comma is written.
        String theSeparator = "";
        for (int i = 0; i < theList.size(); i++)
        {
            thePerformers.append(theSeparator);
            thePerformers.append(theList.get(i));
            theSeparator = ",";
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getPerformers()");
        return thePerformers.toString();
    }

    /**
     * Finds the work item of the component's workflow through a read query on dm_queue rows whose
     * router_id is the workflow id and whose delete_flag is 0; returns null when there is no such
     * row.
     */
    private IDfWorkitem getWorkitem(IDfSession theSession, EPSComponent theComponent)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getWorkitem()");
        IDfCollection theResults = null;
        IDfWorkitem theWorkitem = null;
        String theWorkitemId = null;
        String theWorkflowId = theComponent.getWorkflowId();
        List theAttrNames = new ArrayList();
        theAttrNames.add("item_id");
        // The workflow id is passed through DocbaseUtils.createStringValue before it enters the
        // DQL text.
        String theWhereClause =
            "router_id = " + DocbaseUtils.createStringValue(theWorkflowId) + " and " +
            "delete_flag" + " = 0";
        String theSelectSql = DocbaseUtils.buildSelectDql(theAttrNames, "dm_queue",
            theWhereClause, null);
        try
        {
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theSelectSql);
            theResults = theQuery.execute(theSession, IDfQuery.DF_READ_QUERY);
            // Every row overwrites the id, so when several open queue rows match, the last one
            // returned wins.
            while (theResults.next())
            {
                theWorkitemId = theResults.getString("item_id");
            }
            if (theResults != null)
            {
                theResults.close();
                // Nulling the collection after closing keeps the finally block from closing it a
                // second time; that block closes it only when a failure came before this point.
                theResults = null;
            }
			if (theWorkitemId != null)
			{
                theWorkitem = (IDfWorkitem) theSession.getObject(new DfId(theWorkitemId));
			}
        }
        finally
        {
            if (theResults != null)
            {
                theResults.close();
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getWorkitem()");
        return theWorkitem;
    }
    /**
     * getNextActivity
     *
     * @param theSession IDfSession
     * @param theComponent Component
     * @exception DfException
     * @return EPSActivity
     */
    public EPSActivity getNextActivity(IDfSession theSession, EPSComponent theComponent)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getNextActivity()");
        // Works only from the cached template model and the component's status: the activity whose
        // state name equals the status is the current one, and its default next activity is
        // returned.
        String theWorkflowId = theComponent.getWorkflowId();
        boolean hasValidWorkflow = (!(theWorkflowId == null ||
                                  theWorkflowId.length() == 0 ||
                                  new DfId(theWorkflowId).isNull()));
        if (!hasValidWorkflow)
        {
            throw new DfException("No Workflow attached to this Element");
        }

        String theWorkflowTemplateId = theComponent.getWorkflowTemplateId();
        // The template is a clone from getWorkflowTemplate, with activities in default-next order,
        // so index 0 below is the first activity of the chain.
        EPSWorkflowTemplate theWorkflow = getWorkflowTemplate(theSession, theWorkflowTemplateId);
        List theActivities = theWorkflow.getActivities();
        EPSState theState = null;
        String theCurrentStateName = theComponent.getStatus();
        //Find the current activity
        EPSActivity theCurrentActivity = null;
        for (int i = 0; i < theActivities.size(); i++)
        {
            EPSActivity theActivity = (EPSActivity) theActivities.get(i);
            if (theActivity != null)
            {
                theState = theActivity.getState();
                if (theState != null)
                {
                    String theStateName = theState.getName();
                    // State names are compared exactly; the component status must also be non-null
                    // for the INITIAL check below.
                    if (theStateName.equals(theCurrentStateName))
                    {
                        theCurrentActivity = theActivity;
                        break;
                    }
                }
            }
        }
        //if no current activity is found and the status is initial
        //the first activity is the next one
        EPSActivity theNextDefaultActivity = null;
        // A component still in status INITIAL with no matching activity starts at the first
        // activity of the sorted chain; any other unmatched status returns null.
        if (theCurrentActivity == null && theCurrentStateName.equals("INITIAL"))
        {
            theNextDefaultActivity = (EPSActivity) theActivities.get(0);
        }

        if (theCurrentActivity != null)
        {
            theNextDefaultActivity = theCurrentActivity.getDefaultNextActivity();
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getNextActivity()");
        return theNextDefaultActivity;
    }

    /**
     * Looks up a template activity by the name of its state, not by its activity name, and returns
     * null when no activity has that state; unlike the component overload of getNextActivity, it
     * does not skip null entries.
     */
    private EPSActivity getActivity(IDfSession theSession, EPSComponent theComponent,
                                              String theNextActivityName)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getDPSActivityByName()");
        String theWorkflowTemplateId = theComponent.getWorkflowTemplateId();
        EPSWorkflowTemplate theWorkflowTemplate = getWorkflowTemplate(theSession,
                                                                                   theWorkflowTemplateId);
        List theActivities = theWorkflowTemplate.getActivities();
        EPSState theState = null;
        EPSActivity theEPSActivity = null;
        for (int i = 0; i < theActivities.size(); i++)
        {
            EPSActivity theActivity = (EPSActivity) theActivities.get(i);
            theState = theActivity.getState();
            if (theState != null)
            {
                String theStateName = theState.getName();
                if (theStateName.equals(theNextActivityName))
                {
                    theEPSActivity = theActivity;
                    break;
                }
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getDPSActivityByName()");
        return theEPSActivity;
    }

    /**
     * getPerformerGroupName
     *
     * @param theSession IDfSession
     * @param theComponent Component
     * @param theNextPerformerType String
     * @exception DfException
     * @return String
     */
    public String getPerformerGroupName(IDfSession theSession,
                                         EPSComponent theComponent,
                                         String theNextPerformerType)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getPerformerGroupName()");
        // The mapping is keyed by publication id, issue id, section name and performer type; a
        // missing mapping or performer yields null, which both send methods turn into an error.
        String thePubId = theComponent.getPublicationId();
        String theIssueId = theComponent.getIssueId();
        String theSectionId = theComponent.getSectionId();
        // The section must be found, since its name is read without a null check.
        EPSSection theSection = EPSPublicationManager.getSection(theSession,
                theSectionId);
        String theSectionName = theSection.getName();
        EPSPerformerTypeMapping theMapping = null;
        EPSPerformer thePerformer = null;
        String theNextPerformer = null;
        theMapping = EPSPerformerTypeMappingService.getPerformer(theSession, thePubId,
            theIssueId, theSectionName, theNextPerformerType);
        if (theMapping != null)
        {
            thePerformer = theMapping.getPerformer();
            if (thePerformer != null)
            {
                theNextPerformer = thePerformer.getPerformerGroup();
            }
        }

        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getPerformerGroupName()");
        return theNextPerformer;
    }
    /**
     * getWorkflowTemplate
     *
     * @param theSession IDfSession
     * @param theWorkflowTemplateId String
     * @exception DfException
     * @return EPSWorkflowTemplate
     */
    public EPSWorkflowTemplate getWorkflowTemplate(IDfSession theSession, String theWorkflowTemplateId)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getWorkflowTemplate()");
        List theDPSActivities = null;
        // A fresh template object is prepared up front; it is used only when the cache has no
        // usable entry.
        EPSWorkflowTemplate theWorkflowTemplate = new EPSWorkflowTemplate();
        EPSWorkflowTemplate theCloneTemplate = null;
        EPSWorkflowTemplate theCacheWorkflowTemplate = null;
        try
        {
            TimeKeeper.startTimer("EPSWorkflowOperationsServiceImpl", "getWorkflowTemplate" );
            HashMap theWorkflowListMap = getWorkflowListMap();
            // On a cache hit the cached model is kept, but the states of its activities are
            // reloaded first so state data is current, and the clone is handed out instead of the
            // cached object.
            if (theWorkflowListMap.containsKey(theWorkflowTemplateId))
            {
                TimeKeeper.stopTimer("EPSWorkflowOperationsServiceImpl", "getWorkflowTemplate" );
                //so we already have this wiring, just take the copy and reset
                theCacheWorkflowTemplate = (EPSWorkflowTemplate) theWorkflowListMap.get(theWorkflowTemplateId);
                //get the new EPSStates
                getNewEPSStates(theSession, theCacheWorkflowTemplate);
                // If clone() yields null, execution falls through, and the template is rebuilt and
                // stored again under the same id.
                theCloneTemplate = (EPSWorkflowTemplate) theCacheWorkflowTemplate.clone();
                if (theCloneTemplate != null)
                {
                  return theCloneTemplate;
                }
            }
            // On a miss the model is built from the repository process, put into default-next
            // order, stored under the template id and cloned for the caller.
            theDPSActivities = getDPSActivities(theSession, theWorkflowTemplateId);
            theDPSActivities = getSortedActivityList(theDPSActivities);
            theWorkflowTemplate.setId(theWorkflowTemplateId);
            theWorkflowTemplate.setActivities(theDPSActivities);
            theWorkflowListMap.put(theWorkflowTemplateId, theWorkflowTemplate);
            theCloneTemplate = (EPSWorkflowTemplate) theWorkflowTemplate.clone();
            TimeKeeper.stopTimer("EPSWorkflowOperationsServiceImpl", "getWorkflowTemplate" );
        }
        catch (Exception theError)
        {
            // Any exception, including a default-next cycle reported by getSortedActivityList or a
            // DfException from the repository, is logged and rethrown as a DfException naming the
            // template id.
            String errorMessage = "Exception while getting states for workflow tempate: ";
            if (theCloneTemplate != null)
            {
                errorMessage += theCloneTemplate.getName() +
                                             " Template Id: " + theWorkflowTemplateId;
            }
            else
            {
                errorMessage += " Id: " + theWorkflowTemplateId;
            }
            errorMessage += ", Error: " + theError.getMessage();

            Log.logError("EPSWorkflowOperationsServiceImpl", errorMessage);
            throw new DfException(errorMessage);
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getWorkflowTemplate()");
        return theCloneTemplate;
    }

    /**
     * Orders activities so each one comes before its default next activity, by prepending: ends of
     * chains first, then activities whose default next is already placed. With default links A to
     * B to C and input order [C, A, B], the first pass places C, skips A because B is absent, and
     * prepends B to give [B, C]; the second pass prepends A, giving [A, B, C].
     */
    private List getSortedActivityList(List theDPSActivities)
      throws Exception
    {
      Log.logInform("EPSWorkflowOperationsServiceImpl", "getSortedActivityList()");
      List theSortedActivityList = new ArrayList();
      int theDPSActivitiesSize = theDPSActivities.size();
      // Stays null until the first activity without a default next is placed; until then no
      // activity that has a default next can be placed, and the value is kept across passes.
      EPSActivity theLastActivity = null;
      // The outer loop ends once every activity has been placed. Every activity must therefore
      // reach, along its default-next links, an activity with no default next; a pass that
      // places nothing means a default-next cycle and fails.
      while (theSortedActivityList.size() != theDPSActivitiesSize)
      {
        int thePlacedSize = theSortedActivityList.size();
        for (int i = 0; i < theDPSActivities.size(); i++ )
        {
          EPSActivity theEPSActivity = (EPSActivity) theDPSActivities.get(i);
          EPSActivity theDefaultNextActivity = theEPSActivity.getDefaultNextActivity();
          if (theDefaultNextActivity == null)
          {
            if (! theSortedActivityList.contains(theEPSActivity))
            {
              // Prepending puts the end of a chain at the back, so the final list runs from the
              // first activity to the last.
              theSortedActivityList.add(0, theEPSActivity);
              theLastActivity = theEPSActivity;
            }
          }
          // An activity is placed only once its default next is placed; on a single chain that is
          // the one placed last. If list order brings it up too early, it waits for a later pass.
          if (theLastActivity != null && theDefaultNextActivity != null)
          {
            if (theSortedActivityList.contains(theDefaultNextActivity))
            {
              if (! theSortedActivityList.contains(theEPSActivity))
              {
                theSortedActivityList.add(0, theEPSActivity);
                theLastActivity = theEPSActivity;
              }
            }
          }
        }
        if (theSortedActivityList.size() == thePlacedSize)
        {
          throw new DfException("Activities with a default-next cycle: no chain end to order them by");
        }
      }
      Log.logInform("EPSWorkflowOperationsServiceImpl", "done getSortedActivityList()");
      return theSortedActivityList;
    }
    /**
     * Builds the EPS model of a process: one EPSActivity per manual activity, keyed by name in a
     * HashMap, with performer type, state and default or alternate successors. Auto activities are
     * not kept themselves; they carry the eps_state_name given to the manual activity they lead
     * to, and links into them are followed through to that activity.
     */
    private List getDPSActivities(IDfSession theSession, String theWorkflowTemplateId)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getDPSActivities()");
        // The template id must name a process object.
        IDfProcess theProcess = (IDfProcess) theSession.getObject(new DfId(theWorkflowTemplateId));
        int theActivityCount = theProcess.getActivityCount();
        IDfId theActivityId = null;
        IDfActivity theActivity = null;
        String theActivityName = null;
        EPSActivity theEPSActivity = null;
        EPSState theEPSState = null;
        String theStateName = null;
        int theLinkCount = 0;
        String theLinkSrcActivityName = null;
        HashMap theDPSActivities = new HashMap();
        int theActivityType = 0;
        // Exec types compared below; activities of any other exec type are skipped.
        int AUTO_ACTIVITY_TYPE = 1;
        int MANUAL_ACTIVITY_TYPE = 0;
        int activityIndex = 0;
        for (int i = 0; i < theActivityCount; i++)
        {
            theActivityId = theProcess.getActivityDefId(i);
            theActivity = (IDfActivity) theSession.getObject(theActivityId);
            theActivityName = theActivity.getObjectName();
            theActivityType = theActivity.getExecType();

            // Names are matched by prefix, so any activity whose name begins with StartupActivity
            // or End is left out of the model.
            if (theActivityName.startsWith("StartupActivity") ||
                theActivityName.startsWith("End"))
            {
                continue;
            }
            if (theActivityType == AUTO_ACTIVITY_TYPE)
            {
                // Link data is read from the process by link index, with the value count of
                // r_link_name as the number of links.
                theLinkCount = theProcess.getValueCount("r_link_name");
                for (int j = 0; j < theLinkCount; j++ )
                {
                    theLinkSrcActivityName = theProcess.getLinkSrcActivity(j);
                    //only the first outgoing link of the auto activity is used
                    if (theLinkSrcActivityName.equals(theActivityName))
                    {
                        //so lets find the activity that this activity is going to
                        String theDestinationActivityName = theProcess.getLinkDestActivity(j);
                        //get or create the destination activity
                        theEPSActivity = (EPSActivity) theDPSActivities.get(theDestinationActivityName);
                        // An activity can be reached from several links, so each is created once
                        // on first sight and afterwards shared through the map.
                        if (theEPSActivity == null)
                        {
                            theEPSActivity = new EPSActivity();
                            theEPSActivity.setActivityName(theDestinationActivityName);
                            theDPSActivities.put(theDestinationActivityName, theEPSActivity);
                        }
                        // A destination that already has a named state keeps it, and this auto
                        // activity's parameter is ignored; getName() is called directly, so
                        // getState() must return a state even for a just-created EPSActivity.
                        theEPSState = theEPSActivity.getState();
                        theStateName =theEPSState.getName();
                        if (theStateName != null && theStateName.length() != 0)
                        {
                            break;
                        }

                        theStateName = getDPSState(theActivity);
                        if (theStateName != null)
                        {
                            // A known state is loaded from DPSStateService; an unknown name still
                            // gets a bare EPSState carrying just the name, so routing by state
                            // name keeps working.
                            theEPSState = DPSStateService.getState(theSession,
                                theStateName);
                            if (theEPSState == null)
                            {
                                theEPSState = new EPSState();
                                theEPSState.setName(theStateName);
                            }
                        }
                        // When the auto activity has no state parameter, the destination is given
                        // back its own current, unnamed state.
                        theEPSActivity.setState(theEPSState);
                        break;
                    }
                }
            }
            else if (theActivityType == MANUAL_ACTIVITY_TYPE)
            {
                theEPSActivity = (EPSActivity) theDPSActivities.get(theActivityName);
                if (theEPSActivity == null)
                {
                    theEPSActivity = new EPSActivity();
                    theEPSActivity.setActivityName(theActivityName);
                    theDPSActivities.put(theActivityName, theEPSActivity);
                }
                // The performer type is derived from the activity's performer name, so
                // "%wf.Editor" gives "Editor"; see getPerformerType.
                String thePerformerType = getPerformerType(theActivity);
                theEPSActivity.setPerformerType(thePerformerType);
                //so now we found one of the manual activities, so
                //find which activity it is linked to
                theLinkCount = theProcess.getValueCount("r_link_name");
                for (int j = 0; j < theLinkCount; j++ )
                {
                    theLinkSrcActivityName = theProcess.getLinkSrcActivity(j);
                    if (theLinkSrcActivityName.startsWith("StartupActivity") ||
                        theLinkSrcActivityName.startsWith("End"))
                    {
                        continue;
                    }
                    if (theLinkSrcActivityName.equals(theActivityName))
                    {
                        //so lets find the activity that this activity is going to
                        String theDestinationActivityName = theProcess.getLinkDestActivity(j);
                        // A link is a default transition when its destination port is an input
                        // port of the destination activity; links into a port of any other type
                        // become alternates.
                        boolean isDefault = false;
                        if (theDestinationActivityName.startsWith("StartupActivity") ||
                            theDestinationActivityName.startsWith("End"))
                        {
                            continue;
                        }
                        // The destination is looked up by name and must be found, since its ports
                        // are read next.
                        IDfActivity theDestinationActivity = getActivityByName(theSession, theProcess,
                            theDestinationActivityName);
                        String theLinkDestinationPortName =
                            theProcess.getLinkDestPort(j);
                        for (int k = 0; k < theDestinationActivity.getPortCount();
                             k++)
                        {
                            String thePortName = theDestinationActivity.getPortName(k);
                            if (thePortName.equals(theLinkDestinationPortName))
                            {
                                String thePortType =
                                    theDestinationActivity.getPortType(k);
                                // Port types are compared in lower case, so INPUT and input both
                                // count.
                                if (thePortType != null &&
                                    thePortType.toLowerCase().equals("input"))
                                {
                                    isDefault = true;
                                }

                            }
                        }
                        int theDestActType = theDestinationActivity.getExecType();
                        // An auto destination is skipped over: the link is recorded to the
                        // activity the auto activity leads to, found through that activity's first
                        // outgoing link.
                        if (theDestActType == AUTO_ACTIVITY_TYPE)
                        {
                            String theNextActivityName =
                                getNextActivityName(theProcess,
                                                    theDestinationActivityName);
                            EPSActivity theDestEPSActivity =
                                (EPSActivity)
                                theDPSActivities.get(theNextActivityName);
                            if (theDestEPSActivity == null)
                            {
                                theDestEPSActivity = new EPSActivity();
                                theDestEPSActivity.setActivityName(theNextActivityName);
                                theDPSActivities.put(theNextActivityName,
                                                     theDestEPSActivity);
                            }
                            if (isDefault)
                            {
                                theEPSActivity.setDefaultNextActivity(
                                    theDestEPSActivity);
                            }
                            else
                            {
                                theEPSActivity.addAlternateActivity(
                                    theDestEPSActivity);
                            }
                            //if the next activity does not have a state yet
                            //we need to set it
                            theEPSState = theDestEPSActivity.getState();
                            // The state comes from the auto activity's parameter only when the
                            // target has no named state yet, as in the auto branch above; without
                            // the parameter the target keeps its unnamed state.
                            theStateName = theEPSState.getName();
                            if (theStateName == null ||
                                theStateName.length() == 0)
                            {
                                theStateName = getDPSState(theDestinationActivity);
                                if (theStateName != null)
                                {
                                    theEPSState = DPSStateService.getState(
                                        theSession, theStateName);
                                    if (theEPSState == null)
                                    {
                                        theEPSState = new EPSState();
                                        theEPSState.setName(theStateName);
                                    }
                                }
                                theDestEPSActivity.setState(theEPSState);
                            }
                        }
                        else if (theDestActType == MANUAL_ACTIVITY_TYPE)
                        {
                            // A manual destination is linked directly, with no auto activity in
                            // between.
                            EPSActivity theDestEPSActivity =
                                (EPSActivity)
                                theDPSActivities.get(
                                    theDestinationActivityName);
                            if (theDestEPSActivity == null)
                            {
                                theDestEPSActivity = new EPSActivity();
                                theDestEPSActivity.setActivityName(
                                    theDestinationActivityName);
                                theDPSActivities.put(theDestinationActivityName,
                                    theDestEPSActivity);
                            }
                            if (isDefault)
                            {
                                theEPSActivity.setDefaultNextActivity(
                                    theDestEPSActivity);
                            }
                            else
                            {
                                theEPSActivity.addAlternateActivity(
                                    theDestEPSActivity);
                            }
                            // The source's own state is copied onto the manual destination,
                            // replacing whatever state it had; what the source holds at this point
                            // depends on the order in which the outer loop visits activities.
                            EPSState theState = theEPSActivity.getState();
                            if (theState != null)
                            {
                                theDestEPSActivity.setState(theState);
                            }
                        }
                    }
                }
            }
        }

        // Only the map's values are returned, in HashMap order; getSortedActivityList puts them
        // into chain order afterwards.
        Iterator theIter = theDPSActivities.values().iterator();
        List theActivityList = new ArrayList();
        while (theIter.hasNext())
        {
          theActivityList.add(theIter.next());
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getDPSActivities()");
        return theActivityList;
    }
    /**
     * Sets a single performer for the named activity of a workflow, passing a one-element list to
     * setPerformers.
     */
    private void setPerformerValue(String theActivityName,
                                            String thePerformerValue,
                                            IDfWorkflow theWorkflow)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "setPerformerValue()");
        IDfList thePerformerValues = new DfList();
        thePerformerValues.append(thePerformerValue);
        theWorkflow.setPerformers(theActivityName, thePerformerValues);
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done setPerformerValue()");
    }

    /**
     * Returns the destination of the first link leaving the named activity, or null when none
     * leaves it; further links from it are ignored.
     */
    private String getNextActivityName(IDfProcess theWorkflowTemplate,
                                                String theAutoActivityName)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getNextActivityName()");
        String theDestinationActivityName = null;
        int theLinkCount = theWorkflowTemplate.getValueCount("r_link_name");
        String theLinkSrcActivityName = null;
        for (int j = 0; j < theLinkCount; j++ )
        {
            theLinkSrcActivityName = theWorkflowTemplate.getLinkSrcActivity(j);
            if (theLinkSrcActivityName.equals(theAutoActivityName))
            {
                //so lets find the activity that this activity is going to
                theDestinationActivityName =
                    theWorkflowTemplate.getLinkDestActivity(j);
                break;
            }
        }

        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getNextActivityName()");
        return theDestinationActivityName;
    }

    /**
     * Returns the value of the activity's eps_state_name custom parameter, or null when that
     * parameter is absent; a parameter with no value yields an empty string.
     */
    private String getDPSState(IDfActivity theActivity)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getDPSState()");
        IDfProperties theCustomProps = getCustomParameters(theActivity);
        String properityName = null;
        String theStateName = null;
        //the custom parameters may hold the eps state attribute
        if (theCustomProps != null)
        {
            IDfList props = theCustomProps.getProperties();
            for (int j = 0; j < props.getCount(); j++)
            {
                properityName = props.getString(j);
                if (properityName != null &&
                    properityName.equals(EPS_STATUS))
                {
                    theStateName = theCustomProps.getString(properityName);
                    break;
                }
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getDPSState()");
        return theStateName;
    }

    /**
     * Derives a performer type by dropping an alias marker and any prefix up to the first
     * separator. With the marker present the first character is dropped: "%wf.Editor" becomes
     * "wf.Editor" and then "Editor", and "%a.b.c" gives "b.c". Without it, "grp.Editor" gives
     * "Editor" and "Editor" stays as is.
     */
    private String getPerformerType(IDfActivity theActivity)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getPerformerType()");
        String thePerformerType = null;
        if (theActivity.getPerformerName().indexOf(ALIAS_IDENTIFIER) != -1)
        {
            thePerformerType = theActivity.getPerformerName().substring(1);
            if (thePerformerType.indexOf(ALIAS_SEPARATOR) != -1)
            {
                thePerformerType = thePerformerType.
                    substring(thePerformerType.
                              indexOf(ALIAS_SEPARATOR) + 1);
            }
        }
        else
        {
            thePerformerType = theActivity.getPerformerName();
            if (thePerformerType.indexOf(ALIAS_SEPARATOR) != -1)
            {
                thePerformerType = thePerformerType.
                    substring(thePerformerType.
                              indexOf(ALIAS_SEPARATOR) + 1);
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getPerformerType()");
        return thePerformerType;
    }


    /**
     * Linear search of the process's activities by exact name, loading the first match from the
     * repository; returns null when no activity has that name.
     */
    private IDfActivity getActivityByName(IDfSession theSession, IDfProcess theWorkflowTemplate,
                                                   String theRequiredActivityName)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getActivityByName()");
        int theActivityCount = theWorkflowTemplate.getActivityCount();
        IDfActivity theActivity = null;
        for (int i = 0; i < theActivityCount; i++)
        {
            String theActivityName = theWorkflowTemplate.getActivityName(i);


            if (theActivityName.equals(theRequiredActivityName))
            {
                IDfId theActivityId = theWorkflowTemplate.getActivityDefId(i);
                theActivity = (IDfActivity) theSession.getObject(theActivityId);
                break;
            }
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getActivityByName()");
        return theActivity;
    }

    /**
     * Reads the activity's content as an activity definition and returns its string-typed
     * parameters as properties, with null values stored as empty strings. Any failure while
     * reading or parsing is caught as Throwable and returns the properties gathered up to that
     * point, so the result is never null.
     */
    private IDfProperties getCustomParameters(IDfActivity theActivity)
        throws DfException
    {
        Log.logInform("EPSWorkflowOperationsServiceImpl", "getCustomParameters()");

        IDfProperties theCustomProps = new DfProperties();

        try
        {
            // An activity without content gives an empty property set.
            ByteArrayInputStream actContentIS = theActivity.getContent();
            if (actContentIS != null)
            {
                ActivityDefinition actDef = new ActivityDefinition();
                try
                {
                  actDef.load(actContentIS);
                }
                catch (Exception e)
                {
                  throw e;
                }
                int count = actDef.getParameterCount();
                for (int index = 0; index < count; index++)
                {
                    String id = actDef.getParameterId(index);
                    String type = actDef.getParameterType(index);
                    String value = actDef.getParameterValue(index);
                    if (value == null)
                    {
                        value = "";
                    }
                    String resolvedValue = new String(value);
                    // Parameters of any type other than "string" are left out.
                    if ("string".equals(type))
                    {
                        theCustomProps.putString(id, resolvedValue );
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Log.logInform("EPSWorkflowOperationsServiceImpl", "done getCustomParameters()");
            return theCustomProps;
        }
        Log.logInform("EPSWorkflowOperationsServiceImpl", "done getCustomParameters()");
        return theCustomProps;
    }
    /**
     * Resolves the performer group mapped to the supervisor performer type named in configuration,
     * for the component's publication, issue and section. A missing section passes a null section
     * name on; the mapping itself must be found, since its performer is read without a null check.
     */
    private String getPerformerTypeValue(IDfSession theSession,
                                                  EPSComponent theComponent)
        throws DfException
    {
      String thePubId = theComponent.getPublicationId();
      String theSectionId = theComponent.getSectionId();
      String theIssueId = theComponent.getIssueId();
      EPSSection theSection = EPSPublicationManager.getSection(theSession,
              theSectionId);
      String theSectionName = null;
      if (theSection != null)
      {
            theSectionName = theSection.getName();
      }
      String theSuperVisor = EPSConfiguration.getValue(WORKFLOW_SUPERVISOR_KEY);

      // The configured supervisor type is passed where the other lookups pass an activity's
      // performer type.
      EPSPerformerTypeMapping thePerformerMapping =
           EPSPerformerTypeMappingService.getPerformer(
                    theSession, thePubId,
                    theIssueId,
                    theSectionName,
                    theSuperVisor);
      EPSPerformer thePerformer = thePerformerMapping.getPerformer();
      String theActualPerformer = null;
      if (thePerformer != null)
      {
            theActualPerformer = thePerformer.getPerformerGroup();
      }

      return theActualPerformer;
    }

    /**
     * Refreshes, in place, the states of the cached template's activities from DPSStateService by
     * name, so later clones carry current state data. A state no longer known there is replaced by
     * a new EPSState with the same name, a fixed id and an empty permission set. Every activity
     * must already have a state, since its name is read directly.
     */
    private void getNewEPSStates(IDfSession theSession,
                                          EPSWorkflowTemplate theCacheWorkflowTemplate)
      throws DfException
    {
        List theActivities = theCacheWorkflowTemplate.getActivities();
        EPSState theState = null;
        EPSState theNewEPSState = null;
        for (int i = 0; i < theActivities.size(); i++ )
        {
            EPSActivity theEPSActivity = (EPSActivity) theActivities.get(i);
            theState = theEPSActivity.getState();
            theNewEPSState = DPSStateService.getState(theSession, theState.getName());
            if (theNewEPSState != null)
            {
                theEPSActivity.setState(theNewEPSState);
            }
            else
            {
              theNewEPSState = new EPSState();
              theNewEPSState.setId("0000000000000000");
              theNewEPSState.setName(theState.getName());
              EPSPermissionSet theNewPermissionSet = new EPSPermissionSet();
              theNewEPSState.setPermissionSet(theNewPermissionSet);
              theEPSActivity.setState(theNewEPSState);
            }
        }
    }


    /**
     * Starts a background EPSWorkflowTaskMonitor for the component when the configured timeout is
     * a positive integer: "30" starts one, while "0", "-1" or a missing key start none. A
     * non-numeric value makes the Integer parse throw NumberFormatException. The call returns as
     * soon as the thread is started and does not wait for it.
     */
    public void startWorkflowTaskMonitor(IDfSession theSession,
                                         EPSComponent theComponent,
                                         String theNextState,
                                         String thePerformer,
                                         boolean isValueComparisionRequired)
        throws DfException
    {
      String theMonitorTimeOut = EPSConfiguration.getValue(WORKFLOW_MONITOR_TIMEOUT);
      // The component's object is loaded once here and handed to the monitor together with the
      // session, state, performer and timeout.
      IDfSysObject theSysObject = (IDfSysObject) theSession.getObject(new DfId(theComponent.getId()));
      EPSWorkflowTaskMonitor theWorkflowMonitor = null;
      int theTimeout = -1;
      Thread myThread = null;
      if (theMonitorTimeOut != null)
      {
        theTimeout = new Integer(theMonitorTimeOut).intValue();
        if (theTimeout != -1 && theTimeout > 0)
        {
            theWorkflowMonitor = new EPSWorkflowTaskMonitor(theSession,
                                               theNextState,
                                               thePerformer,
                                               theComponent,
                                               theSysObject,
                                               theTimeout, isValueComparisionRequired);
            myThread = new Thread(theWorkflowMonitor);
            Log.logVerboseDebug(this, "Starting Monitor task ");
            Log.logVerboseDebug(this, "EPSComponent: " + theComponent.getName() );
            Log.logVerboseDebug(this, "theNextState: " + theNextState );
            Log.logVerboseDebug(this, "thePerformer: " + thePerformer );
            myThread.start();
        }
      }
    }

    /**
     * Returns the cache map object itself, so changes made through it affect later
     * getWorkflowTemplate calls.
     */
    public HashMap getWorkflowListMap()
    {
        return myWorkflowListMap;
    }
    /**
     * Loads the template model for one fixed process id and prints its activity names; it logs in
     * through EPSPublicationManager.login() and reports any exception on standard output.
     */
    public static void main(String[] args)
        throws Exception
  {
      // test harness that prints the activities of a workflow template
      com.seldevia.fc.client.IDfSession theSession = EPSPublicationManager.login();
      try
      {

          IDfProcess theProcess = (IDfProcess) theSession.getObject(new DfId("4b0030398001ed3c"));
          EPSWorkflowOperationsServiceImpl theOperations = new EPSWorkflowOperationsServiceImpl();
          // Goes through getWorkflowTemplate, so the names are printed in the order produced by
          // getSortedActivityList.
          EPSWorkflowTemplate theWorkflowTemplate = theOperations.getWorkflowTemplate(theSession,
              "4b0030398001ed3c");
          List theActivityList = theWorkflowTemplate.getActivities();
          for (int i = 0; i < theActivityList.size(); i++)
          {
              EPSActivity theEPSActivity = (EPSActivity) theActivityList.get(i);
               System.out.println("Activity Name: " + theEPSActivity.getActivityName());
          }
      }
      catch (Exception e)
      {
              System.out.println("The error " + e);
              e.printStackTrace();

      }

  }
}
