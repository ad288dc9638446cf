/*
 * Static helpers for workflow server methods. They store a component's workflow state and
 * performer as one object of a configurable type, keyed by the component's chronicle id and
 * workflow id. They also resolve performers to groups or user-name lists, grant a component's
 * permissions for an activity, and read the performers of a workflow's workitems whose
 * r_runtime_state is 0. saveWorkflowData deletes rows for the same key before creating one, and
 * getWorkflowData reads only the first matching row. getPerformers and getAssignedStatePerformer
 * expand each workitem performer through getDPSActivityOwnerList; getAssignedStatePerformer also
 * joins the result through getAllPerformers.
 */
package com.seldevia.dps.servermethod;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMapping;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMappingService;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMapping;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMappingService;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.DPSStateService;
import com.seldevia.dps.services.EPSPerformerTypeService;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPSWorkflowMethodUtils
{
  /**
   * Configuration key whose value, read by getWorkflowDataObjectType, names the object type that
   * holds the workflow data rows.
   */
  public static final String OBJECT_TYPE_CONFIG_ID = "workflow.data.objecttype";
  /**
   * Attribute names of the workflow data object. The methods below spell the same names as
   * literals, so renaming an attribute means changing both places.
   */
  public static final String STATE_NAME_KEY = "eps_state_name";
  public static final String PERFORMER_NAME_KEY = "eps_performer_name";
  public static final String COMPONENT_ID_KEY = "eps_element_id";
  public static final String WORKFLOW_ID_KEY = "eps_workflow_id";

  /**
   * Takes the workflow id and chronicle id from the component, so the row's key follows the
   * chronicle rather than one version. It then writes the element id, state, performer and
   * workflow id as one create statement on the configured type.
   */
  public static void saveWorkflowData(IDfSession theSession, EPSComponent theComponent, String theState, String thePerformer)
    throws DfException
  {
    String theWorkflowId = theComponent.getWorkflowId();
    String theComponentId = theComponent.getChronicleId();

    // Deleting first makes a repeated save for the same component and workflow replace the earlier
    // row instead of adding another.
    removeWorkflowData(theSession, theComponentId, theWorkflowId);

    // Each value is quoted as a string literal by createDqlAttr; the attribute names are inserted
    // as given.
    DataPair theComponentIdAttr = createDqlAttr("eps_element_id", theComponentId);

    DataPair theStateAttr = createDqlAttr("eps_state_name", theState);

    DataPair thePerformerAttr = createDqlAttr("eps_performer_name", thePerformer);

    DataPair theWorkflowIdAttr = createDqlAttr("eps_workflow_id", theWorkflowId);

    List theAttrs = new ArrayList();
    theAttrs.add(theComponentIdAttr);
    theAttrs.add(theStateAttr);
    theAttrs.add(thePerformerAttr);
    theAttrs.add(theWorkflowIdAttr);

    String theDql = DocbaseUtils.buildCreateDql(theAttrs, getWorkflowDataObjectType());

    IDfQuery theQuery = new DfQuery();
    theQuery.setDQL(theDql);
    IDfCollection theResult = null;
    // The returned collection is closed in the finally block, whether or not execute or a later
    // step throws.
    try {
      theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    }
    finally {
      if (theResult != null)
        theResult.close();
    }
  }

  /**
   * Deletes every object of the configured type whose eps_element_id and eps_workflow_id both
   * equal the given values. With component C and workflow W, the where clause reads
   * eps_element_id=<C quoted> and eps_workflow_id=<W quoted>.
   */
  public static void removeWorkflowData(IDfSession theSession, String theComponentId, String theWorkflowId)
    throws DfException
  {
    Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("RemoveWorkflowData  SysObject chronical id: ")
      .append(theComponentId)
      .toString());

    Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("RemoveWorkflowData  theWorkflowId: ")
      .append(theWorkflowId)
      .toString());

    // Both values go through DocbaseUtils.createStringValue, so they enter the clause as string
    // literals rather than raw text.
    String theWhereClause = new StringBuffer().append("eps_element_id=")
      .append(DocbaseUtils.createStringValue(theComponentId))
      .append(" and ")
      .append("eps_workflow_id")
      .append("=")
      .append(DocbaseUtils.createStringValue(theWorkflowId)).toString();

    String theDql = DocbaseUtils.buildDeleteDql(getWorkflowDataObjectType(), theWhereClause);

    IDfQuery theQuery = new DfQuery();
    theQuery.setDQL(theDql);

    IDfCollection theResult = null;
    try {
      theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    }
    finally {
      if (theResult != null)
        theResult.close();
    }

    Log.logVerboseDebug("EPSWorkflowMethodUtils", "Sucessfully removed workflow data");
  }

  /**
   * Wraps a name and value in a DataPair for DocbaseUtils.buildCreateDql. Only the value is turned
   * into a quoted literal.
   */
  private static DataPair createDqlAttr(String theName, String theValue)
  {
    DataPair thePair = new DataPair();
    thePair.setName(theName);
    thePair.setValue(DocbaseUtils.createStringValue(theValue));
    return thePair;
  }
  /**
   * Looks up the stored state and performer for a component and workflow pair. If no row matches,
   * the map is empty and get on either key yields null, so callers must handle a missing entry.
   */
  public static HashMap getWorkflowData(IDfSession theSession, String theComponentId, String theWorkflowId) throws DfException {
    HashMap theMap = new HashMap();

    String theWhereClause = new StringBuffer().append("eps_element_id=")
      .append(DocbaseUtils.createStringValue(theComponentId))
      .append(" and ")
      .append("eps_workflow_id")
      .append("=")
      .append(DocbaseUtils.createStringValue(theWorkflowId)).toString();

    List theAttrNames = new ArrayList();
    theAttrNames.add("eps_state_name");
    theAttrNames.add("eps_performer_name");

    // The select lists only the state and performer attributes; null is passed as the last
    // argument.
    String theDql = DocbaseUtils.buildSelectDql(theAttrNames, getWorkflowDataObjectType(), theWhereClause, null);

    Log.logInform(new StringBuffer().append("theDQL: ").append(theDql).toString());

    IDfCollection theResult = null;
    try {
      theResult = DocbaseUtils.executeQuery(theSession, theDql);
      // Only the first row is read, so if several rows share the key, the rest are ignored.
      if (theResult.next())
      {
        String theStateName = theResult.getString("eps_state_name");

        Log.logInform(new StringBuffer().append("theStateName: ").append(theStateName)
          .toString());

        String thePerformerName = theResult.getString("eps_performer_name");

        theMap.put("eps_state_name", theStateName);
        theMap.put("eps_performer_name", thePerformerName);
      }
    }
    finally {
      if (theResult != null) {
        theResult.close();
      }
    }
    return theMap;
  }

  /**
   * Returns the group to use as performer for a name. A group name is returned unchanged. A user
   * name maps to a private per-user group, for example "JSmith" to "ad_hoc_jsmith". The group is
   * created on first use, holding that user. Returns null when no dm_user matches the name.
   */
  public static String getPerformerGroupName(IDfSession theSession, String theUserName)
    throws DfException
  {
    String thePerformerGroupName = null;
    // Quotes are doubled by escapeDqlLiteral so names containing an apostrophe stay inside the
    // literal.
    IDfUser theUser = (IDfUser)theSession.getObjectByQualification(new StringBuffer().append("dm_user where user_name = '")
      .append(escapeDqlLiteral(theUserName))
      .append("'")
      .toString());
    if (theUser != null) {
      if (theUser.isGroup()) {
        thePerformerGroupName = theUserName;
      }
      else {
        // Only the group name is lower-cased; the user added below keeps the original spelling.
        String theGroupName = new StringBuffer().append("ad_hoc_").append(theUserName.toLowerCase()).toString();
        IDfGroup theGroup = (IDfGroup)theSession.getObjectByQualification(new StringBuffer().append("dm_group where group_name = '")
          .append(escapeDqlLiteral(theGroupName))
          .append("'")
          .toString());
        // The group is created only when missing; an existing group is reused without checking who
        // belongs to it.
        if (theGroup == null) {
          theGroup = (IDfGroup)theSession.newObject("dm_group");
          theGroup.setGroupName(theGroupName);
          theGroup.setPrivate(true);
          theGroup.addUser(theUserName);
          theGroup.save();
        }
        thePerformerGroupName = theGroupName;
      }
    }

    return thePerformerGroupName;
  }

  /**
   * Expands a performer name into user names. A matching group yields every name from
   * getAllUsersNames. Otherwise a matching user yields a one-element list. If neither exists, the
   * result is an empty list, never null.
   */
  public static List getDPSActivityOwnerList(IDfSession theSession, String thePerformerGroup)
    throws DfException
  {
    List theOwners = new ArrayList();

    IDfGroup theGroup = (IDfGroup)theSession.getObjectByQualification(new StringBuffer().append("dm_group where group_name = '")
      .append(escapeDqlLiteral(thePerformerGroup))
      .append("'")
      .toString());

    if (theGroup != null) {
      for (int i = 0; i < theGroup.getAllUsersNamesCount(); i++) {
        String theUserName = theGroup.getAllUsersNames(i);
        theOwners.add(theUserName);
      }

    }
    else
    {
      IDfUser theUser = (IDfUser)theSession.getObjectByQualification(new StringBuffer().append("dm_user where user_name = '")
        .append(escapeDqlLiteral(thePerformerGroup))
        .append("'")
        .toString());

      if (theUser != null) {
        theOwners.add(theUser.getUserName());
      }
    }

    return theOwners;
  }

  /**
   * Grants permissions on a component for an activity in two passes. First, every assigned
   * performer receives the state's performer permission. Then, for each performer type mapped to a
   * group in this publication, issue and section, that group receives the state's default for the
   * type. An activity permission mapping for that type replaces the default when present.
   */
  public static void setPermissions(IDfSession theSession, IDfSysObject theComponentObject, String theActivityName, List theAssignedPerformers)
    throws DfException
  {
    Log.logInform("EPSWorkflowMethodUtils", "setPermission()");
    String theCompId = theComponentObject.getObjectId().getId();
    EPSComponent theComponent = EPSPublicationManager.getComponent(theSession, theCompId);

    Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Setting permissions for ")
      .append(theComponent.getName())
      .append(" [")
      .append(theCompId)
      .append("]")
      .toString());

    String thePubId = theComponent.getPublicationId();

    String theSectionId = theComponent.getSectionId();

    String theIssueId = theComponent.getIssueId();

    EPSSection theSection = EPSPublicationManager.getSection(theSession, theSectionId);

    String theSectionName = theSection.getName();
    String theComponentType = theComponent.getComponentType();

    Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Element Type : ")
      .append(theComponentType)
      .toString());

    String theAction = theComponent.getCreationAction();

    Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Creation Action : ")
      .append(theAction)
      .toString());

    Log.logVerboseDebug	("EPSWorkflowMethodUtils", new StringBuffer().append("Element found in publication id, ").append(thePubId).append(", section name, ").append(theSectionName).toString());

    // The state is found by the activity name, so each activity name must match a state name.
    EPSState theState = DPSStateService.getState(theSession, theActivityName);

    int theAssignedPerformerPermission = theState.getPerformerPermission();

    // Every assigned name is granted regardless of the per-type results below.
    for (int i = 0; i < theAssignedPerformers.size(); i++) {
      String theName = (String)theAssignedPerformers.get(i);
      theComponentObject.grant(theName, theAssignedPerformerPermission, null);
      Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Granted assigned performer (")
        .append(theName)
        .append(" ) permission : ")
        .append(theAssignedPerformerPermission)
        .toString());
    }

    EPSPermissionSet theDefaultPermissions = theState.getPermissionSet();

    List thePerformerNames = EPSPerformerTypeService.getPerformerTypeNames(theSession);

    Log.logVerboseDebug("EPSWorkflowMethodUtils", "Setting other performer permissions");
    for (int i = 0; i < thePerformerNames.size(); i++) {
      String thePerformerName = (String)thePerformerNames.get(i);

      Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Performer ").append(thePerformerName).toString());

      EPSPerformerTypeMapping thePerformerMapping = EPSPerformerTypeMappingService.getPerformer(theSession, thePubId, theIssueId, theSectionName, thePerformerName);
      EPSPerformer thePerformer = thePerformerMapping.getPerformer();

      // A null performer means no group is mapped for this type here, and the type is skipped.
      if (thePerformer != null)
      {
        String theActualPerformer = thePerformer.getPerformerGroup();
        Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Found Actual Performer ").append(theActualPerformer).toString());

        // Start from the state's default permission set, then let an activity-level mapping for
        // this exact publication, issue, section, component type, creation action and activity
        // override it.
        int thePerformerPermission = theDefaultPermissions.getPermission(thePerformerName);

        EPSActivityPermissionMapping thePermissionMapping = EPSActivityPermissionMappingService.getPermission(theSession, thePubId, theIssueId, theSectionName, theComponentType, theAction, theActivityName, thePerformerName);

        EPSPermission thePermission = thePermissionMapping.getPermission();

        if (thePermission != null) {
          thePerformerPermission = thePermission.getPermission();
        }
        // A value of -1 means no grant for this type. An assigned performer still keeps what the
        // first pass gave it.
        if (thePerformerPermission != -1) {
          // An assigned group keeps the higher of the two values. For example, a default of 3 and
          // an assigned permission of 6 give 6. Without this step, the second grant could
          // overwrite the first with the lower value.
          if ((theAssignedPerformers.contains(theActualPerformer)) && (theAssignedPerformerPermission > thePerformerPermission)) {
            thePerformerPermission = theAssignedPerformerPermission;
          }
          theComponentObject.grant(theActualPerformer, thePerformerPermission, null);
          Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Granted actual performer (")
            .append(theActualPerformer)
            .append(" ) permission : ")
            .append(thePerformerPermission)
            .toString());
        }
      }
    }
    Log.logInform("EPSWorkflowMethodUtils", "done setPermission()");
  }

  /**
   * Returns the version labelled CURRENT from the object's version collection, or the passed
   * object unchanged when no row has that label or the collection is null.
   */
  public static IDfSysObject getCurrentVersionSysObject(IDfSession theSession, IDfSysObject theObject)
    throws DfException
  {
    IDfSysObject theSysObject = theObject;
    IDfCollection theVersions = theSysObject.getVersions(null);

    String theComponentId = theSysObject.getObjectId().getId();

    if (theVersions != null)
    {
      try {
      while (theVersions.next())
      {
        IDfId theId = theVersions.getId("r_object_id");
        String theVersion = theVersions.getString("r_version_label");

        // The comparison is exact and case-sensitive; the first matching row wins and the loop
        // stops.
        if (theVersion.equals("CURRENT"))
        {
          theComponentId = theId.getId();
          Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Got the CURRENT version id: ").append(theComponentId).toString());
          theSysObject = (IDfSysObject)theSession.getObject(new DfId(theComponentId));
          break;
        }

      }
      }
      finally {
        // The collection is closed in the finally block, even when fetching the object throws.
        theVersions.close();
      }

    }
    else
    {
      Log.logError("EPSWorkflowMethodUtils", new StringBuffer().append("No versions for sysObject with id: ").append(theComponentId).toString());
    }

    return theSysObject;
  }

  /**
   * Joins the performers into one comma-separated string, using each user's OS name where a user
   * exists and the raw name otherwise. For example, ["a","b"], where only a is a user with OS name
   * "ax", gives "ax,b". An empty list gives "".
   */
  public static String getAllPerformers(IDfSession theSession, List theAssignedPerformers)
    throws DfException
  {
    StringBuffer theAssignedPerformersStr = new StringBuffer();
    String theSeparator = "";
    for (int i = 0; i < theAssignedPerformers.size(); i++) {
      // The separator is empty on the first pass, so the string never starts with a comma.
      theAssignedPerformersStr.append(theSeparator);
      String theAssignPerformer = (String)theAssignedPerformers.get(i);
      IDfUser theUser = theSession.getUser(theAssignPerformer);
      if (theUser != null) {
        theAssignPerformer = theUser.getUserOSName();
      }
      Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Appending Performer to String: ").append(theAssignPerformer).toString());
      theAssignedPerformersStr.append(theAssignPerformer);
      theSeparator = ",";
    }

    return theAssignedPerformersStr.toString();
  }

  /**
   * Read from configuration on every call, so save, remove and get always address the type
   * currently configured.
   */
  private static String getWorkflowDataObjectType() {
    return EPSConfiguration.getValue("workflow.data.objecttype");
  }

  // Doubles single quotes so the value can sit inside a quoted DQL literal.
  private static String escapeDqlLiteral(String theValue) {
    return theValue == null ? null : theValue.replace("'", "''");
  }

  /**
   * Collects the users behind every workitem of the workflow with r_runtime_state 0. Each
   * performer is expanded through getDPSActivityOwnerList and the results are appended in query
   * order. A user reached through several workitems appears once per workitem. No matching
   * workitems gives an empty list.
   */
  public static List getPerformers(IDfSession theSession, String theWorkflowId)
    throws DfException
  {
    String thePerformer = null;
    IDfCollection theResults = null;
    List thePerformerList = new ArrayList();
    try
    {
      String theQueryStr = new StringBuffer().append("select r_performer_name from dmi_workitem where r_workflow_id = '")
        .append(escapeDqlLiteral(theWorkflowId))
        .append("' ")
        .append(" and r_runtime_state = 0")
        .toString();

      IDfQuery theQuery = new DfQuery();
      theQuery.setDQL(theQueryStr);
      Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Get Performer QueryStr: ").append(theQueryStr).toString());
      // Executed as a read query; the collection is closed in the finally block.
      theResults = theQuery.execute(theSession, IDfQuery.DF_READ_QUERY);
      List theAssignedPerformers = null;
      while (theResults.next())
      {
        thePerformer = theResults.getString("r_performer_name");
        if (thePerformer != null) {
          theAssignedPerformers = getDPSActivityOwnerList(theSession, thePerformer);
          if (theAssignedPerformers != null) {
            for (int i = 0; i < theAssignedPerformers.size(); i++) {
              Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Adding performer: ")
                .append((String)theAssignedPerformers.get(i))
                .toString());
              thePerformerList.add(theAssignedPerformers.get(i));
            }
          }
        }
      }

    }
    finally
    {
      if (theResults != null)
        theResults.close();
    }
    return thePerformerList;
  }

  /**
   * Synchronized on the class, so concurrent calls run one at a time. The result list holds the
   * performer name at index 0, the comma-joined OS names from getAllPerformers at index 1, and the
   * workitem's activity object name at index 2. It is null when no workitem matches.
   */
  public static synchronized List getAssignedStatePerformer(IDfSession theSession, String theWorkflowId)
    throws DfException
  {
    String thePerformer = null;
    IDfCollection theResults = null;
    List theAssignedStatePerformer = null;
    try
    {
      String theQueryStr = new StringBuffer().append("select r_object_id, r_performer_name from dmi_workitem where r_workflow_id  = '")
        .append(escapeDqlLiteral(theWorkflowId))
        .append("'  and r_runtime_state = 0")
        .toString();

      IDfQuery theQuery = new DfQuery();
      theQuery.setDQL(theQueryStr);
      Log.logVerboseDebug("EPSWorkflowMethodUtils", new StringBuffer().append("Get Performer QueryStr: ").append(theQueryStr).toString());

      // Uses the execread mode, unlike the read mode in getPerformers.
      theResults = theQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);

      while (theResults.next())
      {
        // A fresh list is made for every row, so only the last row returned decides the result.
        theAssignedStatePerformer = new ArrayList();
        thePerformer = theResults.getString("r_performer_name");
        String theWorkItemId = theResults.getString("r_object_id");

        if (thePerformer != null) {
          List theAssignedPerformers = getDPSActivityOwnerList(theSession, thePerformer);

          String theAssignedPerformersStr = getAllPerformers(theSession, theAssignedPerformers);

          theAssignedStatePerformer.add(0, thePerformer);
          theAssignedStatePerformer.add(1, theAssignedPerformersStr);
        }

        if (theWorkItemId != null) {
          // The workitem is loaded only to read the object name of its activity.
          IDfWorkitem theWorkItem = (IDfWorkitem)theSession.getObject(new DfId(theWorkItemId));

          if (theWorkItem != null) {
            theAssignedStatePerformer.add(2, theWorkItem.getActivity().getObjectName());
          }
        }
      }

    }
    finally
    {
      if (theResults != null)
        theResults.close();
    }
    return theAssignedStatePerformer;
  }
}
