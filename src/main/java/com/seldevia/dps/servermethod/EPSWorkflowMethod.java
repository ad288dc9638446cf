/*
 * Runs as a server method for one workflow workitem: it reads login and configuration values from
 * the parameter map, logs in, starts UCF and finds the component document packaged in the
 * workitem's workflow. On the activity named EndActivity it marks the component's state as
 * completed. On any other activity it takes the next state and performer from stored workflow data
 * or from the workflow operations service, and applies them to the workflow and the component. It
 * then records the transition, completes the workitem, stores the next performers and saves the
 * component, using one session that init opens and execute closes.
 */
package com.seldevia.dps.servermethod;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsstatetransition.IEPSStateTransitionService;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.mthdservlet.IDmMethod;
import com.seldevia.uc.impl.UCF;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the parsed arguments and the open session in fields, so state set up by init
 * carries into the rest of execute.
 */
public class EPSWorkflowMethod implements IDmMethod
{

   /**
    * Parameter names are matched case-insensitively by initWorkflowParams; WORKITEM_KEY and
    * PACKAGE_ID both fill myWorkitemId, so when both are present the key iterated last wins.
    */
   private static final String USER_KEY = "user";
   private static final String DOCBASE_KEY = "docbase_name";
   private static final String WORKITEM_KEY = "workitemId";
   private static final String TICKET_KEY = "ticket";
   private static final String PACKAGE_ID = "packageId";
   private static final String CONFIG_DIR_KEY = "gaf_config_dir";

   /**
    * Object name of the dm_method row whose method_args supply the configuration directory when no
    * gaf_config_dir parameter is given.
    */
   private static final String METHOD_NAME = "EPSWorkflowMethod";

   /**
    * Filled only by initWorkflowParams; login needs the user name, docbase name and ticket all to
    * be non-null, or it returns no session.
    */
   private String myUsername;
   private String myDocbaseName;
   private String myWorkitemId;
   private String myLoginTicket;
   private String myConfigDir;

   /**
    * Opened in init and reused by execute, which logs in again only if it is still null; execute
    * disconnects it in its finally block.
    */
   private IDfSession mySession = null;

   /**
    * Failures inside the try are logged and not rethrown, so a failure still reaches the caller as
    * a normal return. The session, if there is one, is disconnected on the way out of the try.
    */
   public void execute(Map theParams, OutputStream theCSLog) throws Exception
   {
      // Declared before the try so the catch block can see how far processing got: theWorkflowId
      // and theSysObject stay null until found, and isEndActivity selects the recovery path.
      String theNewState = null;
      String theStartState = null;
      String thePerformer = null;
      List theAssignedPerformers = null;
      String theAssignedPerformersStr = null;
      boolean isEndActivity = false;
      IDfSysObject theSysObject = null;
      IDfId theWorkflowId = null;

      // init runs outside the try, so a failure while logging in, reading the configuration
      // directory or starting UCF propagates from execute without reaching the finally block.
      init(theParams);

      Log.logVerboseDebug(this, "execute()");

      try
      {
         //login to repository
         if (mySession == null)
         {
            mySession = login();
         }
         Log.logVerboseDebug(this, "Successfully logged in");

         //get workflow id from workitem
         IDfWorkitem theWorkitem =
            (IDfWorkitem) mySession.getObject(new DfId(myWorkitemId));
         Log.logVerboseDebug(this, "Got workitem id " + myWorkitemId);

         // The workitem's activity decides which path is taken below, and its workflow id leads to
         // the dmi_package rows that name the component.
         IDfActivity theCurrentActivity = theWorkitem.getActivity();

         theWorkflowId = theWorkitem.getWorkflowId();
         Log.logVerboseDebug(this, "Got workflow id " + theWorkflowId);

         //find component id associated with workflow
         String theComponentId = getComponentId(mySession, theWorkflowId.getId());
         Log.logVerboseDebug(this, "Got component id " + theComponentId);

         // The package may point at an older version, so getCurrentVersion swaps in the version
         // labelled CURRENT, and both theComponentId and the start state are then read from that
         // version.
         theSysObject = (IDfSysObject)mySession.getObject(new DfId(theComponentId));
         if(theSysObject != null)
         {
            theSysObject = getCurrentVersion(theSysObject, theComponentId);
            theComponentId = theSysObject.getObjectId().getId();
            theStartState = theSysObject.getString("eps_state_name");
            Log.logVerboseDebug(this, "Current Component: "+theSysObject.getObjectName()+" Got theStartState "  +theStartState);
         }
         else
         {
            Log.logVerboseDebug(this, "SysObject is null for theComponentId: "+theComponentId);
         }

         //If the current activity is End Activity, clear performer and workflow id,
         //and set state to xyz(Workflow Completed)
         if(theCurrentActivity != null &&
                  theCurrentActivity.getObjectName().equals("EndActivity"))
         {
            // A start state of Review, for example, is stored as Review(Workflow Completed); these
            // attribute changes reach the repository only through a later saveLock, either at the
            // end of the try or in the catch block.
            isEndActivity = true;
            Log.logVerboseDebug(this, "Current Component: "+theSysObject.getObjectName()+" Going throught the EndActivity: ");

            theSysObject.setString("eps_workflow_id", "");
            String theEndState = theStartState+"(Workflow Completed)";
            theNewState = theEndState;
            theSysObject.setString("eps_state_name", theEndState);
            theSysObject.setString("eps_route_to_owners", "");
            Log.logVerboseDebug(this, " Current Component: "+theSysObject.getObjectName()+" Set workflow attribute "+"eps_workflow_id"+" to "+"");
            Log.logVerboseDebug(this, " Current Component: "+theSysObject.getObjectName()+" Set object attribute "+"eps_state_name"+" to "+theEndState);
            Log.logVerboseDebug(this, " Current Component: "+theSysObject.getObjectName()+" Set perfomer attribute "+"eps_route_to_owners"+" to "+"");
         }
         else
         {
            //Get EPS State and Performer from the stored workflow data
            HashMap theComponentTransitionData =
               EPSWorkflowMethodUtils.getWorkflowData(mySession, theSysObject.getChronicleId().getId(), theWorkflowId.getId());
            Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" After getting component transition data" + theComponentTransitionData);
            // An empty map, as opposed to one with entries, means no transition data was stored
            // for this chronicle and workflow; the next activity, its state name and its performer
            // group are then derived from the component by the workflow operations service.
            if((theComponentTransitionData!=null) && theComponentTransitionData.isEmpty()){
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" This request is initiated from DAM");
               EPSComponent theComponent = EPSPublicationManager.getComponent(mySession, theComponentId);
               IEPSWorkflowOperationsService theWorkflowOperationsService =
                  (IEPSWorkflowOperationsService)Kernel.getService("EPSWorkflowOperationsService");
               EPSActivity theNextActivity = theWorkflowOperationsService.getNextActivity(mySession, theComponent);
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" EPSComponent: "+theComponent.getName());
               if(theNextActivity != null){
                  // With no next activity, or a next activity without a state, theNewState stays
                  // null and the start state is kept further down.
                  EPSState theNextState = theNextActivity.getState();
                  if(theNextState != null)
                     theNewState = theNextState.getName();
                  thePerformer = theWorkflowOperationsService.getPerformerGroupName(mySession, theComponent,theNextActivity.getPerformerType());
               }
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" State from DAM: "+theNewState);
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" thePerformer from DAM: "+thePerformer);
            }else{
               // Stored data is read under the keys eps_state_name and eps_performer_name; an
               // absent key gives null.
               theNewState = (String) theComponentTransitionData.get("eps_state_name");
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" theState "  +theNewState);
               thePerformer = (String) theComponentTransitionData.get("eps_performer_name");
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" thePerformer"+thePerformer);
            }
            //For the Current Activity set the new state and performers
            theAssignedPerformers = EPSWorkflowMethodUtils.getDPSActivityOwnerList(mySession, thePerformer);
            theAssignedPerformersStr = EPSWorkflowMethodUtils.getAllPerformers(mySession, theAssignedPerformers);
            Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" theActualPerformers " + theAssignedPerformersStr);

            // If no next state was found, eps_state_name, the performers and the permissions keep
            // those of the start state, and the transition records the start state as the new one.
            if(theNewState!=null){
               // The list holds the single performer name, and the new state name is passed as the
               // activity name, so the state has to name an activity of this workflow for the
               // performer to be assigned.
               IDfList thePerformerValues = new DfList();
               thePerformerValues.append(thePerformer);

               IDfWorkflow theWorkflow = (IDfWorkflow)mySession.getObject(theWorkflowId);
               theWorkflow.setPerformers(theNewState, thePerformerValues); 
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Successfully set performer "+thePerformer+" for activity name "+theNewState);
               theSysObject.setString("eps_state_name", theNewState);
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Set object attribute "+"eps_state_name"+" to "+theNewState);
               EPSWorkflowMethodUtils.setPermissions(mySession, theSysObject, theNewState, theAssignedPerformers);
               Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Sucessfully set the permissions");
            }else{
               theNewState = theStartState;
            }
         }
         // The transition is keyed by the component's chronicle id, so it follows the document
         // across versions; on the end activity the recorded new state is the Workflow Completed
         // text.
         IEPSStateTransitionService theStateTransitionService = (IEPSStateTransitionService)Kernel.getService("EPSStateTransitionService");
         theStateTransitionService.addStateTransition(mySession,
                                                      theSysObject.getChronicleId().getId(),
                                                      theStartState,
                                                      theNewState);
         Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Activity Name before completion "+theWorkitem.getActivity().getObjectName());
         Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" WorkItem State before completion "+theWorkitem.getRuntimeState());
         //complete the workitem to get workflow continued
         theWorkitem.acquire();
         theWorkitem.complete();
         Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" WorkItem completed successfully ");
         if(!isEndActivity){
            // Skipped on the end activity, where eps_route_to_owners has already been cleared; a
            // null performer string leaves the attribute as it was.
            List theWorkItemPerformers = EPSWorkflowMethodUtils.getPerformers(mySession, theWorkflowId.getId());
            theAssignedPerformersStr = EPSWorkflowMethodUtils.getAllPerformers(mySession, theWorkItemPerformers);
            if (theAssignedPerformersStr != null) {
              // record the performers of the next workitems
              theSysObject.setString("eps_route_to_owners", theAssignedPerformersStr);
              Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Set object attribute "+"eps_route_to_owners"+" to "+theAssignedPerformersStr);
            }
         }
         // The stored transition data is removed only after the workitem has completed, so a
         // failure earlier in the try leaves it in place.
         EPSWorkflowMethodUtils.removeWorkflowData(mySession, theSysObject.getChronicleId().getId(), theWorkflowId.getId());
         Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Successfully removed the workflow data ");
         Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" Before Saving");
         // saveLock writes every attribute change made above in one save and keeps the lock on the
         // object.
         theSysObject.saveLock();
         Log.logVerboseDebug(this," Current Component: "+theSysObject.getObjectName()+" After Saving");
      }
      catch (Exception theError)
      {
         // Recovery writes only when the component was found: off the end activity it refreshes
         // eps_route_to_owners from the workflow's current performers, on it repeats the
         // completed-state changes. Either way saveLock also persists attribute changes already
         // set in the try, and an exception thrown in this block leaves execute after the finally
         // block disconnects.
         Log.logVerboseDebug(this, "Exception from execute method, error: " + theError.getMessage());
         if(!isEndActivity){
            if(theWorkflowId != null && theSysObject != null){
               List theWorkItemPerformers = EPSWorkflowMethodUtils.getPerformers(mySession, theWorkflowId.getId());
               theAssignedPerformersStr = EPSWorkflowMethodUtils.getAllPerformers(mySession, theWorkItemPerformers);

               if(theAssignedPerformersStr!=null){
                  theSysObject.setString("eps_route_to_owners", theAssignedPerformersStr);
                  theSysObject.saveLock();
                  Log.logVerboseDebug(this," From Exception Current Component: "+theSysObject.getObjectName()+" Set object attribute "+"eps_route_to_owners"+" to "+theAssignedPerformersStr);
               }
            }
         }else if(theSysObject != null){
            Log.logVerboseDebug(this,"From Exception From Exception Current Component: "+theSysObject.getObjectName()+" Going throught the EndActivity: ");
            theSysObject.setString("eps_workflow_id", "");
            String theEndState = theStartState+"(Workflow Completed)";
            theSysObject.setString("eps_state_name", theEndState);
            theSysObject.setString("eps_route_to_owners", "");
            theSysObject.saveLock();
            Log.logVerboseDebug(this,"From Exception Current Component: "+theSysObject.getObjectName()+" Set workflow attribute "+"eps_workflow_id"+" to "+"");
            Log.logVerboseDebug(this,"From Exception Current Component: "+theSysObject.getObjectName()+" Set object attribute "+"eps_state_name"+" to "+theEndState);
            Log.logVerboseDebug(this,"From Exception Current Component: "+theSysObject.getObjectName()+" Set perfomer attribute "+"eps_route_to_owners"+" to "+"");
         }
      }
      finally
      {
         //disconnect from repository
         if (mySession != null)
            mySession.disconnect();
      }
      Log.logVerboseDebug(this, " done execute()");
   }

   /**
    * Order matters: the parameters must be parsed before login, the directory lookup needs the
    * session, and the UCF properties are built from the directory.
    */
   private void init(Map theParams) throws Exception
   {
      Log.setSeverityLevel(15);
      Log.logInform(this, "init()");

      //initialize method/workflow parameters
      initWorkflowParams(theParams);

      //login to repository
      if (mySession == null)
      {
         mySession = login();
      }

      //get EPS configuration directory
      if (myConfigDir == null)
      {
         // A gaf_config_dir parameter takes precedence; only when it is absent is the directory
         // read from the dm_method object.
         myConfigDir = getEPSConfigDirectory(mySession);
      }
      System.out.println("Config Dir: "+myConfigDir);
      Log.logInform(this, "Configuration Directory: " + myConfigDir);

      //Start UCF
      String[] theSystemProps =
         {
            "-DUCF_CONFIG_DIR=" + myConfigDir,
              "-DVERSION_HELPER_IMPL_CLASS=com.seldevia.app.fss.util.JDK12VersionHelper",
             "-DXML_HANDLER_PROPS=" + myConfigDir
                  + System.getProperty("file.separator")
                  + "XMLHandler.properties",
            "-DKERNEL_IMPL_CLASS=com.seldevia.uc.impl.components.services."
               + "kernel.KernelServiceImpl",
            "-DCONFIG_IMPL_CLASS=com.seldevia.uc.impl."
               + "components.services.configuration.ConfigurationServiceImpl",
            "-DVERSION_HELPER_IMPL_CLASS=com.seldevia.app.fss.util.JDK12VersionHelper",
            "-DUCF_LOGGING_LEVEL=15"
      };
      // UCF is started on every init call, before execute looks up services through
      // Kernel.getService.
      UCF.start(theSystemProps);

      Log.logInform(this, "done init()");
   }

   /**
    * The where clause matches rows for this workflow id whose repeating r_package_label values
    * include CURRENT. Only the first row returned is used, so other matching components are
    * ignored, and with no rows the method returns null.
    */
   private String getComponentId(IDfSession theSession,
                                 String theWorkflowId)
      throws DfException
   {
      Log.logInform(this, "getComponentId()");

      String theId = null;
      List theAttrNames = new ArrayList();
      theAttrNames.add("distinct r_component_id");

      String theWhereClause =
         "r_workflow_id"
         + " = "
         + DocbaseUtils.createStringValue(theWorkflowId)
         + " and "
         + "any "
         + "r_package_label"
         + " = "
         + "'CURRENT'";

      String theSelectDql =
         DocbaseUtils.buildSelectDql(theAttrNames,
                                     "dmi_package",
                                     theWhereClause,
                                     null);

      Log.logDebug(this, "Using query : " + theSelectDql);
      IDfCollection theResults = null;

      try
      {
         theResults = DocbaseUtils.executeQuery(theSession, theSelectDql);

         if (theResults.next())
         {
            theId =
               theResults.getString("r_component_id");
         }
      }
      finally
      {
         // Closing in finally releases the collection even when next or getString throws.
         if (theResults != null)
         {
            theResults.close();
         }
      }
      Log.logDebug(this, "Got component id " + theId);
      Log.logInform(this, "done getComponentId()");

      return theId;
   }

   /**
    * Each map value is cast to String[] and only its first element is used, so a workitemId value
    * of {"wf1", "wf2"} sets myWorkitemId to wf1; keys with null or empty arrays, and keys matching
    * no constant, are skipped.
    */
   protected void initWorkflowParams(Map theParams)
   {
      Log.logInform(this, "initWorkflowParams()");

      if (theParams != null)
      {
         Log.logDebug(this, "Params not null");
         Iterator theKeyIter = theParams.keySet().iterator();

         while (theKeyIter.hasNext())
         {
            String theKey = (String)theKeyIter.next();
            Log.logDebug(this, "Got param " + theKey);

            String[] theValues = (String[])theParams.get(theKey);
            Log.logDebug(this, "Values " + theValues);

            if (theValues != null && theValues.length > 0)
            {
               String theValue = theValues[0];

               if (theKey.equalsIgnoreCase(USER_KEY))
               {
                  Log.logDebug(this,
                               "Setting username to "
                               + theValue);
                  myUsername = theValue;
               }
               else if (theKey.equalsIgnoreCase(DOCBASE_KEY))
               {
                  Log.logDebug(this,
                               "Setting docbase name to "
                               + theValue);
                  myDocbaseName = theValue;
               }
               else if (theKey.equalsIgnoreCase(WORKITEM_KEY))
               {
                  Log.logDebug(this,
                               "Setting workitem id to "
                               + theValue);
                  myWorkitemId = theValue;
               }
               else if(theKey.equalsIgnoreCase(PACKAGE_ID))
               {
                  Log.logDebug(this, "Setting workitem id to "+theValue);
                  myWorkitemId = theValue;
               }
               else if (theKey.equalsIgnoreCase(TICKET_KEY))
               {
                  Log.logDebug(this,
                               "Setting login ticket");
                  myLoginTicket = theValue;
               }
               else if (theKey.equalsIgnoreCase(CONFIG_DIR_KEY))
               {
                  Log.logDebug(this,
                               "Setting config dir to "
                               + theValue);
                  myConfigDir = theValue;
               }
            }
         }
      }

      Log.logInform(this, "done initWorkflowParams()");
   }

   /**
    * Returns null without throwing when the user name, docbase name or ticket is missing, leaving
    * callers with a null session.
    */
   private IDfSession login()
      throws DfException
   {
      Log.logInform(this, "login()");

      IDfSession theSession = null;

      if (  (myUsername != null)
         && (myDocbaseName != null)
         && (myLoginTicket != null))
      {
         Log.logDebug(this, "Attempting login with ");
         Log.logDebug(this, "    user name " + myUsername);
         Log.logDebug(this, "    docbase name " + myDocbaseName);
         Log.logDebug(this, "    login ticket [hidden]");

         DfLoginInfo theLoginInfo = new DfLoginInfo();
         theLoginInfo.setUser(myUsername);
         // The ticket, not a password, authenticates the session, and it is kept out of the log
         // above.
         theLoginInfo.setPassword(myLoginTicket);
         IDfClient theIdfClient = DfClient.getLocalClient();
         theSession = theIdfClient.newSession(myDocbaseName, theLoginInfo);

         Log.logDebug(this, "Obtained session? " + (theSession != null));
      }

      Log.logInform(this, "done login()");

      return theSession;
   }

   // Reads the first non-null method_args of this method's dm_method object
   private String getEPSConfigDirectory( IDfSession theSession )
      throws DfException
   {
      // Returns null when no dm_method has this object name or all its rows have null method_args;
      // the whole method_args text is used as the directory path.
      String theConfigDirectory = null;
      IDfCollection theResults = null;

      try
      {
         String theQuery =
            "select method_args from dm_method "
            + "where object_name = '"
            + METHOD_NAME
            + "' ";

         theResults= DocbaseUtils.executeQuery(theSession, theQuery);

         while( theResults.next() )
         {
            theConfigDirectory = theResults.getString("method_args");

            if ( theConfigDirectory != null )
              break;
         }
      }
      finally
      {
         if (theResults != null)
         {
            theResults.close();
         }
      }

      return theConfigDirectory;
   }
   /**
    * Walks the rows from getVersions(null), comparing each r_version_label value with CURRENT
    * exactly, and on a match loads that version through mySession. If no row matches, or no
    * collection is returned, the object passed in is returned unchanged.
    */
   private IDfSysObject getCurrentVersion(IDfSysObject theSysObject, String theComponentId) throws DfException
   {
      IDfCollection theVersions = theSysObject.getVersions(null);
      if (theVersions != null)
      {
         try
         {
         while (theVersions.next())
         {

           Log.logVerboseDebug(this,"Checking for CURRENT version of "+theComponentId);
           IDfId theId = theVersions.getId("r_object_id");
           String theVersion = theVersions.getString("r_version_label");
           if(theVersion.equals("CURRENT"))
                {
                         theComponentId=theId.getId();
               Log.logVerboseDebug(this,"Got the CURRENT version id: "+theComponentId);
               theSysObject = (IDfSysObject)mySession.getObject(new DfId(theComponentId));
               break;
         }
      }
         }
         finally
         {
            // Closed in finally so the collection is released after the early break as well as
            // after a full scan or an exception.
            theVersions.close();
         }
      }
      else
      {
         Log.logError(this,"No versions for sysObject with id: "+theComponentId);
      }
      return theSysObject;
   }
}
