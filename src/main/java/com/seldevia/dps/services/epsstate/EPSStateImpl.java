package com.seldevia.dps.services.epsstate;

import com.seldevia.app.common.util.TimeKeeper;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.services.epsconfigcache.IEPSConfigCache;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EPSStateImpl extends BaseServiceImpl implements IEPSState {

    /**
       Get a state object given a state name.
       @param theSession IDfSession to be used by this service.
       @param theStateName name of the state.
       @return EPSState or null if not found.
       @exception DfException Represents Documentum errors.
    */
    public EPSState getState(IDfSession theSession, String theStateName) throws DfException {
        TimeKeeper.startTimer("DPSStateService", "getState");
        EPSState theResult = null;
        if (theStateName != null) {
            List theStates = getStates(theSession);
            for (int i = 0; i < theStates.size(); i++) {
                EPSState theState = (EPSState) theStates.get(i);
                // Name matching ignores case, and the first match in the list from getStates wins.
                // A null name returns null without querying. Every call reloads all states from
                // the docbase.
                if (theStateName.equalsIgnoreCase(theState.getName())) {
                    theResult = theState;
                    break;
                }
            }
        }
        TimeKeeper.stopTimer("DPSStateService", "getState");
        return theResult;
    }

    /**
       Update an existing state in the docbase.
       @param theSession IDfSession to be used by this service.
       @param theOriginalStateName State name before the update.
       @param theState Latest state object to be updated.
       @exception DfException Represents Documentum errors.
    */
    public void updateState(IDfSession theSession, String theOriginalStateName, EPSState theState) throws DfException {
        // Delete runs before add in one transaction (unless the caller has one open), so if addState
        // throws, the delete is rolled back and the original state stays. deleteState skips the
        // workflow-usage check that removeState performs, so this proceeds even when templates use
        // the state.
        IDfSessionManager theMgr = theSession.getSessionManager();
        boolean thisMethodStartedTransaction = !theMgr.isTransactionActive();
        if (thisMethodStartedTransaction) {
            theMgr.beginTransaction();
        }
        boolean isUpdated = false;
        try {
            deleteState(theSession, theOriginalStateName);
            addState(theSession, theState);
            isUpdated = true;
        } finally {
            if (thisMethodStartedTransaction) {
                if (isUpdated) {
                    theMgr.commitTransaction();
                } else {
                    theMgr.abortTransaction();
                }
            }
        }

        // Set the timestamp to current time so the config cache will reload with the updated
        // state.
        IEPSConfigCache theConfigCacheService = 
            (IEPSConfigCache) Kernel.getService("EPSConfigCache");
        // Reached only when both the delete and the add succeed. addState on its own never updates
        // the cache timestamp.
        theConfigCacheService.addTimeStamp(theSession, EPSState.getObjectType());
    }

    /**
       Add a state to the docbase.
       @param theSession IDfSession to be used by this service.
       @param theState EPSState to be added.
       @exception DfException Represents Documentum errors.
    */
    public void addState(IDfSession theSession, EPSState theState) throws DfException {
        List theAttrs = new ArrayList();
        DataPair theAttr = new DataPair();
        theAttr.setName("eps_state_color");
        theAttr.setValue(DocbaseUtils.createStringValue(theState.getColor()));
        theAttrs.add(theAttr);

        theAttr = new DataPair();
        theAttr.setName("eps_state_duration");
        theAttr.setValue(String.valueOf(theState.getExpectedDuration()));
        theAttrs.add(theAttr);
        
        theAttr = new DataPair();
        theAttr.setName("eps_required_permission");
        theAttr.setValue(String.valueOf(theState.getPerformerPermission()));
        theAttrs.add(theAttr);
        
        theAttr = new DataPair();
        theAttr.setName("eps_produce_pdf");
        // Stored as "TRUE" or "FALSE", the uppercased form of String.valueOf(boolean).
        theAttr.setValue(String.valueOf(theState.isProducingPdf()).toUpperCase());
        theAttrs.add(theAttr);
        
        theAttr = new DataPair();
        theAttr.setName("eps_state_name");
        theAttr.setValue(DocbaseUtils.createStringValue(theState.getName()));
        theAttrs.add(theAttr);

        // Permission set.
        EPSPermissionSet thePermissionSet = theState.getPermissionSet();
        if (thePermissionSet != null) {
            HashMap thePermissions = thePermissionSet.getPermissions();
            int theValueCount = thePermissions.size();

            if (theValueCount > 0) {
                // Repeating eps_state_permissions attribute, one "performer=permission" entry each.
                Iterator theIter = thePermissions.values().iterator();
                // Indexes follow the HashMap's iteration order, which is unspecified, so entry
                // positions may differ between saves of the same set. When the set is null or
                // empty, no eps_state_permissions value is written.
                int i = 0;
                while (theIter.hasNext()) {
                    EPSPermission thePerm = (EPSPermission) theIter.next();
                    String thePerformerName = thePerm.getPerformer();
                    int thePermValue = thePerm.getPermission();
                    // getStates splits this value at the first "=", so a performer name that
                    // itself contains "=" will not read back intact.
                    String thePropertyAttrValue = thePerformerName + "=" + thePermValue;

                    theAttr = new DataPair();
                    theAttr.setName("eps_state_permissions" +
                                    "[" + (i++) + "]");
                    theAttr.setValue(DocbaseUtils.createStringValue(thePropertyAttrValue));
                    theAttrs.add(theAttr);
                }
            }
        }

        String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs, EPSState.getObjectType());
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr.toString());
        IDfCollection theResult = null;
        try {
            // The returned collection is never read but is still closed in finally.
            theResult = theQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);
        } finally {
            if (theResult != null) {
                theResult.close();
            }
        }
    }

    /**
       Remove an EPSState from the system identified by state name.
       @param theSession IDfSession to be used by this service.
       @param theStateName The name of the state to remove.
       @exception DfException Represents Documentum errors.
    */
    public void removeState(IDfSession theSession, String theStateName) throws DfException {
        // Check if the state is being used.  If it is, thrown an error.
        List theWorkflowUsingTheState = getWorkflowNamesUsingState(theSession, theStateName);

        // Throw exception if the state is currently being used.
        if (theWorkflowUsingTheState.size() > 0) {
            // Any use by a template blocks removal. The message starts with a space, for example "
            // State Review is used in the following Workflow Template(s): T1, T2".
            StringBuffer theError = new StringBuffer();
            theError.append(" State ").append(theStateName)
                .append(" is used in the following Workflow Template(s): ");
            for (int i = 0; i < theWorkflowUsingTheState.size(); i++) {
                if (i > 0) {
                    theError.append(", ");
                }
                theError.append(theWorkflowUsingTheState.get(i));
            }
            throw new DfException(theError.toString());
        }

        // Remove the workflow state.
        deleteState(theSession, theStateName);
    }

    /**
       Return a list of states.
       @param theSession IDfSession to be used by this service.
       @return List a list of EPSState.
       @exception DfException Represents Documentum errors.
    */
    public List getStates(IDfSession theSession) throws DfException {
        List theStates = new ArrayList();
        IDfCollection theResults = null;
        try {
            List theAttrNameList = new ArrayList();
            theAttrNameList.add("*");
            theAttrNameList.add("r_object_id");
            theAttrNameList.add("eps_state_color");
            theAttrNameList.add("eps_state_duration");
            theAttrNameList.add("eps_required_permission");
            theAttrNameList.add("eps_produce_pdf");
            theAttrNameList.add("eps_state_name");
            theAttrNameList.add("eps_state_permissions");

            String theQuery = DocbaseUtils.buildSelectDql(theAttrNameList, 
                                                          EPSState.getObjectType(), 
                                                          null, "eps_state_name");
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);

            while(theResults.next()) {
                EPSState theState = new EPSState();

                String theStateId = theResults.getString("r_object_id");
                String theColor = theResults.getString("eps_state_color");
                int theExpectedDuration = theResults.getInt("eps_state_duration");
                int thePerformerPermission = theResults.getInt("eps_required_permission");
                boolean isProducingPdf = theResults.getBoolean("eps_produce_pdf");
                String theStatus = theResults.getString("eps_state_name");

                // Permission set.
                int thePermissionCount = theResults.getValueCount("eps_state_permissions");

                EPSPermissionSet thePermissionSet = new EPSPermissionSet();
                for (int i = 0; i < thePermissionCount; i++) {
                    String thePermissionPairStr = theResults.getRepeatingString("eps_state_permissions", i);
                    // Every entry must contain "=". If it does not, indexOf gives -1, substring(0,
                    // -1) throws StringIndexOutOfBoundsException, and the whole listing is
                    // aborted.
                    int theSeparatorIndex = thePermissionPairStr.indexOf("=");
                    String thePerformer = thePermissionPairStr.substring(0, theSeparatorIndex);
                    String thePermissionStr = thePermissionPairStr.substring(theSeparatorIndex + 1);
                    // A permission that is not an integer falls back to 3. For example, "Artist=4"
                    // yields performer "Artist" with 4, while "Artist=x" yields 3.
                    int thePermission = 3;
                    try {
                        thePermission = Integer.parseInt(thePermissionStr);
                    } catch (NumberFormatException theError) {
                        thePermission = 3;
                    }

                    thePermissionSet.addPermission(thePerformer, thePermission);
                }

                theState.setId(theStateId);
                theState.setColor(theColor);
                theState.setExpectedDuration(theExpectedDuration);
                theState.setIsProducingPdf(isProducingPdf);
                theState.setPermissionSet(thePermissionSet);
                theState.setName(theStatus);
                theState.setPerformerPermission(thePerformerPermission);

                theStates.add(theState);
            }
        } finally {
            if (theResults != null) {
                theResults.close();
            }
        }

        return theStates;
    }

    /**
       Create a bunch of state objects for testing.  Do not use this to create state for the real
       system.
       @param theSession IDfSession to be used by this service.
       @exception DfException Represents Documentum errors.
    */
    public void addStates(IDfSession theSession) throws DfException {
        EPSState theState = new EPSState();
        theState.setColor("ffffffff");
        theState.setExpectedDuration(5);
        theState.setIsProducingPdf(true);
        theState.setPerformerPermission(3);
        theState.setName("Review");

        EPSPermissionSet thePermissionSet = new EPSPermissionSet();
        thePermissionSet.addPermission("Copy Editor", 1);
        thePermissionSet.addPermission("Artist", 4);
        theState.setPermissionSet(thePermissionSet);

        // Add the created state.
        addState(theSession, theState);

        // The same EPSState instance is reused for the second state. This works because addState
        // builds its query from the object's current values, and a new permission set is assigned
        // below.
        theState.setColor("ffff1111");
        theState.setExpectedDuration(5);
        theState.setIsProducingPdf(true);
        theState.setPerformerPermission(3);
        theState.setName("Approve");

        thePermissionSet = new EPSPermissionSet();
        thePermissionSet.addPermission("Copy Editor", 1);
        thePermissionSet.addPermission("Artist", 4);
        theState.setPermissionSet(thePermissionSet);

        // Add the created state.
        addState(theSession, theState);
    }

    /**
       Delete the DRAFT, REVIEW and APPROVE states.
       @param theSession IDfSession to be used by this service.
       @exception DfException Represents Documentum errors.
    */
    public void removestates(IDfSession theSession) throws DfException {
        // removeState throws on the first state still in use, so any names after it in this
        // sequence are then not removed.
        removeState(theSession, "DRAFT");
        removeState(theSession, "REVIEW");
        removeState(theSession, "APPROVE");
    }

    /**
       Get a state object given a state id.
       @param theSession IDfSession to be used by this service.
       @param theStateId id of the state.
       @return EPSState or null if not found.
       @exception DfException Represents Documentum errors.
    */
    public EPSState getStateById(IDfSession theSession, String theStateId) throws DfException {
        TimeKeeper.startTimer("DPSStateService", "getStateById");
        EPSState theResult = null;
        if (theStateId != null) {
            List theStates = getStates(theSession);
            for (int i = 0; i < theStates.size(); i++) {
                EPSState theState = (EPSState) theStates.get(i);
                // Ids are also compared ignoring case.
                if (theStateId.equalsIgnoreCase(theState.getId())) {
                    theResult = theState;
                    break;
                }
            }
        }
        TimeKeeper.stopTimer("DPSStateService", "getStateById");
        return theResult;
    }

    /**
       Helper method to find workflow using a state.
       @param theSession IDfSession to be used by this service.
       @param theStateName state name to search for.
       @return List names of the workflow templates using a specific state.
    */
    private List getWorkflowNamesUsingState(IDfSession theSession, String theStateName) throws DfException {
        List theUsingWorkflows = new ArrayList();

        // Check all workflow templates to see if they are using the state specified by theStateName.
        List theWorkflows = DocbaseConfig.getWorkflows(theSession);
        // A null template list means no usage is found and removal proceeds.
        if (theWorkflows != null) {
            for (int i = 0; i < theWorkflows.size(); i++) {
                EPSWorkflowTemplate theTemplate = (EPSWorkflowTemplate) theWorkflows.get(i);
                // A template whose activities throw DfException fails the removal.
                try {
                    List theActivities = theTemplate.getActivities();
                    if (theActivities != null) {
                        for (int j = 0; j < theActivities.size(); j++) {
                            EPSActivity theActivity = (EPSActivity) theActivities.get(j);
                            EPSState theState = theActivity.getState();
                            // Names are compared case-sensitively here, unlike in getState. A
                            // template whose activity state name differs only in case does not
                            // block removal.
                            if ((theState != null) && theStateName.equals(theState.getName())) {
                                theUsingWorkflows.add(theTemplate.getName());
                                // Each template name is added at most once, even if several of its
                                // activities use the state.
                                break; // Go to next template.
                            }
                        }
                    }
                } catch (DfException theError) {
                    throw theError;
                }
            }
        }

        return theUsingWorkflows;
    }

    /**
       Helper method to delete a state from the docbase.
       @param theSession IDfSession to be used by this service.
       @param theStateName name of the state to be deleted.
       @exception DfException Represents Documentum errors.
    */
    private void deleteState(IDfSession theSession, String theStateName) throws DfException {
        // Remove the workflow state.
        String theWhereClause = "eps_state_name" + " = " + 
            DocbaseUtils.createStringValue(theStateName);
        // Deletes every object of the state type whose eps_state_name equals the given value.
        // There is no usage check and no cache timestamp update.
        String theQueryStr = DocbaseUtils.buildDeleteDql(EPSState.getObjectType(), theWhereClause);
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr);
        IDfCollection theResult = null;
        try {
            theResult = theQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);
        } finally {
            if (theResult != null) {
                theResult.close();
            }
        }
    }
}
