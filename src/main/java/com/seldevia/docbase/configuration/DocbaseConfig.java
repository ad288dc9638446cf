/*
 * Reads configuration from a docbase session: attribute definitions of the publication object
 * type, users, user groups, permission sets, workflows and lifecycles. Attribute definitions,
 * workflows and lifecycles are fetched through service classes in this package. Users, groups and
 * permission sets are read here by running a DQL query through DocbaseUtils and turning each row
 * into a business object. Those three query methods share one pattern: a null session gives an
 * empty result, any exception is logged instead of thrown, and the result collection is closed in
 * a finally block. A main method logs in with fixed test credentials and runs the
 * attribute-definition test.
 */
package com.seldevia.docbase.configuration;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.dbtask.LifeCycle;
import com.seldevia.app.fss.busobjects.IAttributeDefinition;
import com.seldevia.app.fss.busobjects.IObjectType;
import com.seldevia.app.fss.busobjects.collections.AttributeDefinitionList;
import com.seldevia.app.fss.busobjects.collections.LifecycleList;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.busobjects.EPSUserGroup;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so each call depends only on the session and arguments
 * it is given.
 */
public class DocbaseConfig {
    /**
     * Gets an IAttributeDefinition object for the specified attribute name
     *
     * @param theSession
     *            the session
     * @param theNameStr
     *            the name of the attribute for which to search
     * @return the attribute definition
     * @throws DfException
     *             if an error occurs
     */
    public static IAttributeDefinition getPublicationAttrDefn(
            IDfSession theSession, String theNameStr) throws DfException {
        // The same string goes into both the actual and display value because the list lookup
        // below takes an attribute-name object rather than a plain string.
        AttributeNameImpl theName = new AttributeNameImpl();
        theName.setActual(theNameStr);
        theName.setDisplayString(theNameStr);

        // The lookup always uses the default publication object type, whatever type the caller may
        // be working with.
        IObjectType theObjectType = ObjectTypeService.getObjectType(
                theSession, EPSPublication.getDefaultObjectType());
        AttributeDefinitionList theDefnList = getAttributeDefinitions(
                theSession, theObjectType);
        IAttributeDefinition theDefn = null;

        // A null list is passed on as a null result rather than an error, so callers must check
        // the returned definition for null.
        if (theDefnList != null) {
            theDefn = theDefnList.getByName(theName);
        }

        return theDefn;
    }

    /**
     * Returns the attribute definitions associated with the specified object type
     *
     * @param theSession
     *            the session
     * @param theObjectType
     *            the object type associated with the specified session
     * @return the attribute definitions associated with the specified object type
     * @throws DfException
     *             if an error occurs
     */
    public static AttributeDefinitionList getAttributeDefinitions(
            IDfSession theSession, IObjectType theObjectType) throws DfException {
        return AttributeDefinitionService.getAttributeDefinitions(theSession,
                theObjectType);
    }

    /**
     * Returns the user names associated with the provided session
     *
     * @param theSession
     *            the session
     * @return Map a map of user names to their OS user names
     */
    public static Map getUserDisplayNameToUserNameMap(IDfSession theSession) {
        // Keys are user_name and values user_os_name; if two rows share a user_name, HashMap.put
        // keeps the later row's OS name. Unlike getUsers, this query has no r_is_group filter and
        // no ordering.
        Map theMap = new HashMap();
        IDfCollection theResults = null;

        try {
            if (theSession != null) {
                String theQueryStr = "select r_object_id, user_name, user_os_name from dm_user";
                theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);

                while (theResults.next()) {
                    theMap.put(theResults.getString("user_name"),
                            theResults.getString("user_os_name"));
                }
            }
        } catch (Exception theError) {
            // Errors are logged and swallowed, so a failed query returns whatever entries were
            // read before the failure, possibly an empty map.
            Log.logError("DocbaseConfig", theError);
        } finally {
            // The null check covers the case where executeQuery threw before assigning the
            // collection; closing in finally releases it even when reading rows failed.
            if (theResults != null) {
                try {
                    theResults.close();
                } catch (DfException theError) {
                    Log.logError("DocbaseConfig", theError);
                }
            }
        }

        return theMap;
    }

    /**
     * Gets the users associated with the provided session
     *
     * @param theSession
     *            the session
     * @return valid users
     */
    public static List getUsers(IDfSession theSession) {
        List theUsers = new ArrayList();
        IDfCollection theResults = null;

        try {
            if (theSession != null) {
                // Only entries with r_is_group FALSE are returned, sorted by user_name so the list
                // comes back in that order.
                String theQueryStr = "select r_object_id, user_name, user_os_name from dm_user where r_is_group = FALSE order by user_name";
                theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);

                while (theResults.next()) {
                    IDfId theId = theResults.getId("r_object_id");
                    String theName = theResults.getString("user_name");
                    String theOsName = theResults.getString("user_os_name");

                    EPSUser theUser = new EPSUser();
                    // The IDfId is stored in its string form, so the business object carries no
                    // session-bound id object.
                    theUser.setId(theId.getId());
                    // The OS name becomes the user's name and user_name becomes the display name;
                    // for example, a row with user_name 'Sample User' and user_os_name 'suser'
                    // yields name 'suser' and display name 'Sample User'.
                    theUser.setName(theOsName);
                    theUser.setDisplayName(theName);

                    theUsers.add(theUser);
                }
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        } finally {
            if (theResults != null) {
                try {
                    theResults.close();
                } catch (DfException theError) {
                    Log.logError("DocbaseConfig", theError);
                }
            }
        }

        return theUsers;
    }

    /**
     * Gets the user groups associated with the provided session
     *
     * @param theSession
     *            the session to use to obtain user group names
     * @return valid user groups
     */
    public static List getUserGroups(IDfSession theSession) {
        List theGroups = new ArrayList();
        IDfCollection theResults = null;

        try {
            if (theSession != null) {
                // Groups are sorted by group_name, and each row becomes an EPSUserGroup with just
                // its id and name.
                String theQueryStr = "select r_object_id, group_name from dm_group order by group_name";
                theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);

                while (theResults.next()) {
                    IDfId theId = theResults.getId("r_object_id");
                    String theName = theResults.getString("group_name");

                    EPSUserGroup theGroup = new EPSUserGroup();
                    theGroup.setId(theId.getId());
                    theGroup.setName(theName);

                    theGroups.add(theGroup);
                }
            }
        } catch (Exception theError) {
            // As in getUsers, a failure part way through returns the groups read so far rather
            // than throwing.
            Log.logError("DocbaseConfig", theError);
        } finally {
            if (theResults != null) {
                try {
                    theResults.close();
                } catch (DfException theError) {
                    Log.logError("DocbaseConfig", theError);
                }
            }
        }

        return theGroups;
    }

    /**
     * Returns the workflows associated with the specified session
     *
     * @param theSession
     *            the session used to query workflows
     * @return list of workflows
     */
    public static List getWorkflows(IDfSession theSession) {
        // The session is passed straight through; unlike the query methods in this class, there is
        // no null check at this level.
        return WorkflowService.getWorkflows(theSession);
    }

    /**
     * Returns the workflow for the specified identifier associated with the specified session
     *
     * @param theSession
     *            the session
     * @param theId
     *            the workflow template object identifier
     * @return a workflow
     */
    public static EPSWorkflowTemplate getWorkflow(IDfSession theSession,
            String theId) {
        return WorkflowService.getWorkflow(theSession, theId);
    }

    /**
     * Returns the lifecycles associated with the specified object type
     *
     * @param theSession
     *            the session to use to obtain the lifecycles
     * @param theObjectType
     *            the object type
     * @return the lifecycles associated with the specified object type
     * @throws DfException
     *             if an error occurs
     *
     */
    public static LifecycleList getLifecycles(IDfSession theSession,
            IObjectType theObjectType) throws DfException {
        // theObjectType must be non-null because its name is read here. LifecycleService caches
        // the list under the docbase name and this type name once every row has been read, so
        // repeated calls for the same docbase and type return the same list object.
        return LifecycleService.getLifecycles(theSession,
                theObjectType.getName());
    }

    /**
     * Returns the permission sets associated with the current docbase
     *
     * @param theSession
     *            the session used to query permission sets
     * @return the permission sets associated with the current docbase
     */
    public static List getPermissionSets(IDfSession theSession) {
        List thePermissionSets = new ArrayList();
        IDfCollection theResults = null;

        try {
            if (theSession != null) {
                // Every dm_acl row is returned, with no filter and no ordering, unlike the user
                // and group queries.
                String theQueryStr = "select r_object_id, object_name from dm_acl";
                theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);

                while (theResults.next()) {
                    IDfId theId = theResults.getId("r_object_id");
                    String theName = theResults.getString("object_name");

                    EPSPermissionSet thePermissionSet = new EPSPermissionSet();
                    thePermissionSet.setId(theId.getId());
                    thePermissionSet.setName(theName);

                    thePermissionSets.add(thePermissionSet);
                }
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        } finally {
            if (theResults != null) {
                try {
                    theResults.close();
                } catch (DfException theError) {
                    Log.logError("DocbaseConfig", theError);
                }
            }
        }

        // Always a non-null list, empty when the session is null or the query fails.
        return thePermissionSets;
    }

    // ============================================================
    // Test code
    // ============================================================
    public static void main(String[] theArgs) {
        // login logs and swallows any Throwable, so a failed connection shows up here as a null
        // session.
        IDfSession theSession = login();
        if (theSession != null) {
            // Runs the attribute-definition test against the open session.
            testAttributes(theSession);

            System.out.println("Done");
        } else {
            System.out.println("No session");
        }
    }

    /** Tests looking up an attribute definition by its id */
    private static void testAttributes(IDfSession theSession) {
        try {
            // This also writes every dm_document attribute definition to the debug log.
            AttributeDefinitionList theDefns = testAttributeDefinitionsByObjectType(theSession);

            // Guards against a null list, which is returned when the dump failed, and against an
            // empty type before taking element 0.
            if ((theDefns != null) && (theDefns.getSize() > 0)) {
                IAttributeDefinition theDefn = theDefns.get(0);
                // The first definition is looked up again by the string form of its id; equal ids
                // show that the by-id lookup finds the same definition.
                IAttributeDefinition theLookupDefn = getAttributeDefinition(
                        theSession, theDefn.getId().getId());

                // If the by-id lookup returns null, this call throws, and the exception is logged
                // by the catch below.
                if (theLookupDefn.getId().equals(theDefn.getId())) {
                    Log.logDebug("DocbaseConfig", "Lookup by id succeeded");
                } else {
                    Log.logDebug("DocbaseConfig", "Lookup by id failed");
                }

            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }
    }

    private static IAttributeDefinition getAttributeDefinition(
            IDfSession theSession, String theId) throws DfException {
        return AttributeDefinitionService.getAttributeDefinition(theSession,
                theId);
    }

    private static AttributeDefinitionList testAttributeDefinitionsByObjectType(
            IDfSession theSession) {
        // Stays null if the type lookup or the listing throws, which testAttributes checks before
        // using it.
        AttributeDefinitionList theDefns = null;

        try {
            IObjectType theObjectType = ObjectTypeService.getObjectType(
                    theSession, "dm_document");
            Log.logDebug("DocbaseConfig", new StringBuffer().append(
                    "Dumping AttributeDefinitions for Object Type, ").append(
                    theObjectType.getName()).append(" from docbase: ").append(
                    theSession.getDocbaseName()).toString());

            // theDefns is dereferenced below without a null check, so a null result lands in the
            // catch and is logged.
            theDefns = getAttributeDefinitions(theSession, theObjectType);

            int theCount = theDefns.getSize();
            for (int i = 0; i < theCount; i++) {
                IAttributeDefinition theDefn = theDefns.get(i);

                Log.logDebug("DocbaseConfig", theDefn);
            }

            // An empty type gets an explicit 'None' line so the dump never ends with only its
            // header.
            if (theCount == 0) {
                Log.logDebug("DocbaseConfig", "None");
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }

        return theDefns;
    }

    /**
     * Follows the same type lookup and log format as the attribute dump, but lists the dm_document
     * lifecycles through getLifecycles, which caches them per docbase and type.
     */
    private static void testLifecycles(IDfSession theSession) {
        try {
            IObjectType theObjectType = ObjectTypeService.getObjectType(
                    theSession, "dm_document");
            Log.logDebug("DocbaseConfig", new StringBuffer().append(
                    "Dumping Lifecycles for Object Type, ").append(
                    theObjectType.getName()).append(" from docbase: ").append(
                    theSession.getDocbaseName()).toString());

            LifecycleList theLifecycles = getLifecycles(theSession,
                    theObjectType);
            // A cached list from an earlier call is reused here, so the dump reflects the docbase
            // as it was when the list was first read.
            int theCount = theLifecycles.getSize();
            for (int i = 0; i < theCount; i++) {
                LifeCycle theLifeCycle = (LifeCycle) theLifecycles.get(i);

                Log.logDebug("DocbaseConfig", theLifeCycle);
            }

            if (theCount == 0) {
                Log.logDebug("DocbaseConfig", "None");
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }
    }

    /** Tests retrieving the workflows */
    private static void testWorkflows(IDfSession theSession) {
        try {
            Log.logDebug("DocbaseConfig", new StringBuffer().append(
                    "Dumping Workflows from docbase: ").append(
                    theSession.getDocbaseName()).toString());

            List theWorkflows = getWorkflows(theSession);

            Iterator theIter = theWorkflows.iterator();
            // isItems records whether the iterator yielded anything, so an empty list logs 'None'
            // instead of nothing.
            boolean isItems = false;
            while (theIter.hasNext()) {
                isItems = true;

                EPSWorkflowTemplate theWorkflowTemplate = (EPSWorkflowTemplate) theIter
                        .next();
                Log.logDebug("DocbaseConfig", theWorkflowTemplate);
            }

            if (!isItems) {
                Log.logDebug("DocbaseConfig", "None");
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }
    }

    private static void testPermissionSets(IDfSession theSession) {
        try {
            Log.logDebug("DocbaseConfig", new StringBuffer().append(
                    "Dumping permission sets from docbase: ").append(
                    theSession.getDocbaseName()).toString());

            // getPermissionSets always returns a list, empty on error, so the iterator call needs
            // no null check.
            List theSets = getPermissionSets(theSession);

            Iterator theIter = theSets.iterator();
            boolean isItems = false;
            while (theIter.hasNext()) {
                isItems = true;

                // The cast matches what getPermissionSets adds, which is only EPSPermissionSet
                // objects.
                EPSPermissionSet theSet = (EPSPermissionSet) theIter.next();
                Log.logDebug("DocbaseConfig", theSet);
            }

            if (!isItems) {
                Log.logDebug("DocbaseConfig", "None");
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }
    }

    private static void testUsers(IDfSession theSession) {
        try {
            Log.logDebug("DocbaseConfig", new StringBuffer().append(
                    "Dumping users from docbase: ").append(
                    theSession.getDocbaseName()).toString());

            // getUsers returns users sorted by user_name, so they are logged in that order.
            List theUsers = getUsers(theSession);

            Iterator theIter = theUsers.iterator();
            boolean isItems = false;
            while (theIter.hasNext()) {
                isItems = true;

                // Each element is an EPSUser, as only those are added by getUsers.
                EPSUser theUser = (EPSUser) theIter.next();
                Log.logDebug("DocbaseConfig", theUser);
            }

            if (!isItems) {
                Log.logDebug("DocbaseConfig", "None");
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }
    }

    private static void testUserGroups(IDfSession theSession) {
        try {
            Log.logDebug("DocbaseConfig", new StringBuffer().append(
                    "Dumping user groups from docbase: ").append(
                    theSession.getDocbaseName()).toString());

            // getUserGroups never returns null; on failure the list is empty and this test logs
            // 'None'.
            List theGroups = getUserGroups(theSession);

            Iterator theIter = theGroups.iterator();
            boolean isItems = false;
            while (theIter.hasNext()) {
                isItems = true;

                EPSUserGroup theGroup = (EPSUserGroup) theIter.next();
                Log.logDebug("DocbaseConfig", theGroup);
            }

            if (!isItems) {
                Log.logDebug("DocbaseConfig", "None");
            }
        } catch (Exception theError) {
            Log.logError("DocbaseConfig", theError);
        }
    }

    /** Login to docbase for test code */
    private static IDfSession login() {
        // Stays null if any step throws; callers test for null to detect a failed login.
        IDfSession theSession = null;

        try {
            IDfClientX theClientX = new DfClientX();
            // The local client and the login info both come from the same DfClientX factory; the
            // session is then opened on the docbase named 'publishing'.
            IDfClient theClient = theClientX.getLocalClient();
            IDfLoginInfo theLoginInfo = theClientX.getLoginInfo();
            theLoginInfo.setUser("testuser");
            theLoginInfo.setPassword("<password>");
            theLoginInfo.setDomain(null);

            theSession = theClient.newSession("publishing", theLoginInfo);
        } catch (Throwable theError) {
            // Catching Throwable rather than DfException means errors as well as exceptions are
            // logged and turned into a null session instead of ending main.
            Log.logError("DocbaseConfig", theError);
        }

        return theSession;
    }
}
