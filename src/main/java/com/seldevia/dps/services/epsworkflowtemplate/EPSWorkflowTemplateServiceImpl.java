/*
 * Turns an EPS workflow template, an ordered list of EPS activities, into an installed repository
 * process. Each EPS activity becomes a pair: an automatic step that runs the EPS workflow method,
 * and a manual step assigned to a publishing alias performer. A begin activity and an end activity
 * frame these pairs. installWorkflowTemplate does all the work in one session-manager transaction:
 * it empties a new version of the existing process or creates a fresh one, adds the activities,
 * the forward links and the revert links, then validates and installs the process. The link
 * builders depend on two pieces of shared state: the activity map filled by createIDfActivities
 * and the running link count returned by createDefaultLinks. The prototype activity whose content
 * every automatic step copies is created once through main and installCustomActivity.
 */
package com.seldevia.dps.services.epsworkflowtemplate;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.bpm.rtutil.ActivityDefinition;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.publicationconfig.EPSWorkflowMapping;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.EPSPerformerTypeService;
import com.seldevia.dps.services.epsconfigcache.IEPSConfigCache;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.DfProcess;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.uc.impl.util.DataPair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation for the EPSWrokflowTemplateService
 *
 */
public class EPSWorkflowTemplateServiceImpl extends BaseServiceImpl implements IEPSWorkflowTemplateService {
    /**
     * Where this object will reside
     */
    private static final String DPS_SYSTEM_FOLDER = "/System/EPS";
    /**
     * The name of the custom activity
     */
    private static final String CUSTOM_ACTIVITY = "customActivity";
    /**
     * The name of the DPS method.
     */
    private static final String CUSTOM_EPS_METHOD = "EPSWorkflowMethod";
    /**
     * Fixed startup activity name
     */
    public static final String START_ACTIVITY = "StartupActivity";
    /**
     * Fixed end activity name
     */
    public static final String END_ACTIVITY = "EndActivity";
    /**
     * Begin activity type. Used when installing the process.
     */
    private static final String BEGIN_ACTIVITY_TYPE = "begin";
    /**
     * End activity type. Used when installing the process.
     */
    private static final String END_ACTIVITY_TYPE = "end";
    /**
     * Regular workflow activity type. Used when installing the process.
     */
    private static final String STEP_ACTIVITY_TYPE = "step";
    /**
     * Auto activity. Used when installing the process.
     */
    private static final String AUTO_ACTIVITY = "auto";
    /**
     * Push out-port used for links
     */
    private static final String OUTPUT_PORT = "Output:0";
    /**
     * In-port used for links
     */
    private static final String INPUT_PORT = "INPUT_PORT";
    /**
     * Link name
     */
    private static final String LINK_NAME = "Link";
    /**
     * Indicator for an in port
     */
    private static final String INPUT = "INPUT";
    /**
     * Indicator for an out port
     */
    private static final String OUTPUT = "OUTPUT";
    /**
     * Incremental revert port output
     */
    private static final String REVERT_OUTPUT = "RevertOutput:";
    /**
     * Incremental revert port input
     */
    private static final String REVERT_INPUT = "Revert:";
    /**
     * Revert port indicator.
     */
    private static final String REVERT = "REVERT";
    /**
     * Package to associate the in/out ports to in the activity definition
     */
    private static final String PACKAGE = "Package";
    /**
     * DPS item type name
     */
    private static final String COMPONENT_TYPE = EPSComponent.getDefaultObjectType();
    /**
     * The status field in the activity defintion
     */
    private static final String DPS_STATUS = "eps_state_name";
    /**
     * The alias set name
     */
    private static final String PUBLISHING_ALIAS = "%" + EPSPerformerTypeService.getAliasSetName() + ".";
    /**
     * The initiator alias
     */
    private static final String INITIATOR_ALIAS = "%initiator";
    /**
     * Valued to mark an activity as validated
     */
    private static final int VALIDATED = 1;

    /**
     * Install a new workflow template as a DPS process in Documentum.
     *
     * Activities added must validated and will be placed in the static DPS
     * directory.
     *
     * @param theSession A Session Object
     * @param theWorkflowTemplate The new EPSWorkflowTemplate object instance
     */
    public void installWorkflowTemplate(IDfSession theSession, EPSWorkflowTemplate theWorkflowTemplate) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "installWorkflowTemplate()");//$NON-NLS-1$ //$NON-NLS-2$
        Log.logVerboseDebug("EPSWorkflowTemplateServiceImpl", "installWorkflowTemplate  " + theWorkflowTemplate.getName() + "");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String theCustomActivityFileName = null;

        IDfSessionManager theMgr = null;
        int theLinkSize = 0;
        // Keyed by activity name. START_ACTIVITY and END_ACTIVITY map to a one-element Vector.
        // Each EPS activity name maps to a Vector holding its automatic step at index 0 and its
        // manual step at index 1. Filled by createIDfActivities and read by both link builders.
        HashMap theActivitiesMap = new HashMap();
        IDfProcess theProcess = null;

        try {
            theMgr = theSession.getSessionManager();
            // Every repository change below happens inside this transaction, so a failure in any
            // step aborts the whole set of created or changed objects rather than leaving a
            // half-built process.
            theMgr.beginTransaction();
            String theWorkflowTemplateId = theWorkflowTemplate.getId();
            // Stores on each activity its reject targets (every other activity except its default
            // next) before any link is built. The returned list keeps the input order, and that
            // order decides which activity counts as first and which as last.
            List theEPSActivities = initializeOtherEPSActivities(theWorkflowTemplate.getActivities());

            // A non-null id means the template was installed before. In that case the existing
            // process is reused as a new, emptied version, and the config cache gets a fresh
            // dm_process timestamp. Otherwise a new process is created and linked into
            // /System/EPS.
            if (theWorkflowTemplateId != null) {
                theProcess = updateProcess(theSession, theWorkflowTemplateId);
                IEPSConfigCache theConfigCacheService = (IEPSConfigCache)Kernel.getService("EPSConfigCache");//$NON-NLS-1$
                theConfigCacheService.addTimeStamp(theSession, "dm_process");//$NON-NLS-1$
            } else {
                theProcess = (IDfProcess)theSession.newObject("dm_process");//$NON-NLS-1$
                theProcess.link(DPS_SYSTEM_FOLDER);
            }
            theProcess.setObjectName(theWorkflowTemplate.getName());
            // The prototype made by installCustomActivity must already exist under this name.
            // getFile(null) gives a local file path for its content, and that path is handed to
            // every automatic step created below.
            IDfActivity theCustomActivity = (IDfActivity)theSession.getObjectByQualification
                    ("dm_activity where object_name = '" + CUSTOM_ACTIVITY + "'");//$NON-NLS-2$ //$NON-NLS-1$

            theCustomActivityFileName = theCustomActivity.getFile(null);
            // Order matters: the map must hold every activity before any link is added. The
            // rejected links continue numbering from the count that createDefaultLinks returns, so
            // every link name "Link" + n stays unique.
            createIDfActivities(theSession, theProcess, theEPSActivities, theActivitiesMap, theCustomActivityFileName);
            theLinkSize = createDefaultLinks(theProcess, theActivitiesMap, theEPSActivities, theLinkSize);
            createRejectedLinks(theProcess, theActivitiesMap, theEPSActivities, theLinkSize);

            // Permission and save come before validation and installation, which then act on the
            // saved process.
            theProcess.grant("dm_world", 4, null);//$NON-NLS-1$
            theProcess.save();
            theProcess.validateProcessAndActivities();
            theProcess.install(true, true);
            theMgr.commitTransaction();
            Log.logInform("EPSWorkflowTemplateServiceImpl", "commited Transaction installWorkflowTemplate()");//$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception dfe) {

            // Any exception, DfException or not, aborts the transaction and is rethrown wrapped in
            // a DfException, so callers see a single exception type.
            theMgr.abortTransaction();
            Log.logError(this, "Error while creating dm_process ");//$NON-NLS-1$
            Log.logError(this, dfe);
            throw new DfException(dfe);
        } finally {
            // Runs on both success and failure, removing the local copy of the prototype content
            // once every automatic step has taken it.
            if (theCustomActivityFileName != null) {

                File theCustomFile = new File(theCustomActivityFileName);
                theCustomFile.delete();
            }
        }

        Log.logInform("EPSWorkflowTemplateServiceImpl", "done installWorkflowTemplate()");//$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Update the Process object instance.
     *
     * @return Updated Process Object
     */
    private IDfProcess updateProcess(IDfSession theSession, String theWorkflowTemplateId) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "updateProcess()");//$NON-NLS-1$ //$NON-NLS-2$

        // Checking in creates a new version whose id replaces the old one in every workflow
        // mapping. The rest of the method works on that new version, not on the object first
        // loaded.
        IDfId theProcessId = new DfId(theWorkflowTemplateId);
        IDfProcess theProcess = (IDfProcess)theSession.getObject(theProcessId);

        // A process already checked out is checked in as it is; otherwise it is checked out first
        // so checkin can run.
        if (!theProcess.isCheckedOut()) {
            theProcess.checkout();
        }
        // checkin(false, "") releases the lock and returns the id of the new version, which is
        // then passed to updateWorkflowTemplate as the replacement id.
        IDfId theNewTemplateId = theProcess.checkin(false, "");//$NON-NLS-1$
        updateWorkflowTemplate(theSession, theWorkflowTemplateId, theNewTemplateId.getId());
        theProcess = (IDfProcess)theSession.getObject(theNewTemplateId);

        IEPSWorkflowOperationsService theWorkflowOperationsService = (IEPSWorkflowOperationsService)Kernel.getService
                ("EPSWorkflowOperationsService");//$NON-NLS-1$
        // The operations service keeps a map keyed by template id. The entry for the old id is
        // dropped because that id no longer names the current process.
        HashMap theWorkflowListMap = theWorkflowOperationsService.getWorkflowListMap();

        if (theWorkflowListMap.containsKey(theWorkflowTemplateId)) {
            theWorkflowListMap.remove(theWorkflowTemplateId);
        }
        // An installed process is first uninstalled, and a validated one is invalidated. This
        // moves it out of those states before its links and activities are removed below.
        if (theProcess.getDefinitionState() == DfProcess.INSTALLED) {
            theProcess.uninstall();
        }
        if (theProcess != null && theProcess.getDefinitionState() == DfProcess.VALIDATED) {
            theProcess.invalidate();
        }

        // Links are read from the repeating attribute r_link_name as one comma-joined string and
        // removed one by one, before the activities they connect. For example, "Link0,Link1"
        // removes Link0 and then Link1.
        if (theProcess.getValueCount("r_link_name") > 0) {//$NON-NLS-1$

            String allLinks = theProcess.getAllRepeatingStrings("r_link_name", ",");//$NON-NLS-1$ //$NON-NLS-2$

            if (allLinks != null && allLinks.length() > 0) {

                StringTokenizer stk = new StringTokenizer(allLinks, ",", false);//$NON-NLS-1$

                while (stk.hasMoreElements()) {

                    String theLinkName = (String)stk.nextElement();
                    theProcess.removeLink(theLinkName);
                }
            }
        }
        // Then every name in r_act_name is removed the same way, leaving an empty process for
        // installWorkflowTemplate to refill with new activities and links.
        if (theProcess.getValueCount("r_act_name") > 0) {//$NON-NLS-1$

            String allActivities = theProcess.getAllRepeatingStrings("r_act_name", ",");//$NON-NLS-1$ //$NON-NLS-2$

            if (allActivities != null && allActivities.length() > 0) {

                StringTokenizer stk = new StringTokenizer(allActivities, ",", false);//$NON-NLS-1$

                while (stk.hasMoreElements()) {

                    String theActivityName = (String)stk.nextElement();
                    theProcess.removeActivity(theActivityName);
                }
            }
        }

        Log.logInform("EPSWorkflowTemplateServiceImpl", "done updateProcess()");//$NON-NLS-1$ //$NON-NLS-2$

        return theProcess;
    }

    /**
     * Create links among activities.
     *
     *
     */
    private int createDefaultLinks(IDfProcess theProcess, HashMap theActivitiesMap, List theDPSActivities, int theLinkSize) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "createDefaultLinks()");//$NON-NLS-1$ //$NON-NLS-2$

        // Builds the forward path. First, for every EPS activity in the map, links its automatic
        // step to its manual step. HashMap key order is unspecified, so which Link number lands on
        // which pair can vary between runs.
        Set theActivityNamekeys = theActivitiesMap.keySet();
        Iterator iter = theActivityNamekeys.iterator();

        while (iter.hasNext()) {

            String theActivityNamekey = (String)iter.next();

            // Start and end are skipped because their Vectors hold a single activity and have no
            // manual step at index 1.
            if (theActivityNamekey != null && theActivityNamekey.length() != 0 && !theActivityNamekey.equals(START_ACTIVITY) && !theActivityNamekey.equals(END_ACTIVITY)) {

                Vector theActivitiesVector = (Vector)theActivitiesMap.get(theActivityNamekey);

                if (theActivitiesVector != null) {

                    IDfActivity theAutoIDfActivity = (IDfActivity)theActivitiesVector.get(0);
                    IDfActivity theIDfActivity = (IDfActivity)theActivitiesVector.get(1);
                    theProcess.addLink(LINK_NAME + theLinkSize, theAutoIDfActivity.getObjectName(), OUTPUT_PORT,
                            theIDfActivity.getObjectName(), INPUT_PORT);
                    theLinkSize++;
                }
            }
        }

        // The start activity links to the automatic step of the first list element. The list must
        // not be empty, or get(0) throws.
        EPSActivity theEPSActivity = (EPSActivity)theDPSActivities.get(0);
        Vector theStartupActivityVector = (Vector)theActivitiesMap.get(START_ACTIVITY);
        IDfActivity theStartupActivity = (IDfActivity)theStartupActivityVector.get(0);
        Vector theActivitiesVector = (Vector)theActivitiesMap.get(theEPSActivity.getActivityName());
        IDfActivity theFirstAutoIDfActivity = (IDfActivity)theActivitiesVector.get(0);
        theProcess.addLink(LINK_NAME + theLinkSize, theStartupActivity.getObjectName(), OUTPUT_PORT,
                theFirstAutoIDfActivity.getObjectName(), INPUT_PORT);
        theLinkSize++;

        // Every element but the last links its manual step to the automatic step of its default
        // next activity. That next activity must be set for each of these elements and must be a
        // key in the map.
        for (int i = 0; i < theDPSActivities.size() - 1; i++) {

            theEPSActivity = (EPSActivity)theDPSActivities.get(i);
            theActivitiesVector = (Vector)theActivitiesMap.get(theEPSActivity.getActivityName());
            IDfActivity theFirstManualActivity = (IDfActivity)theActivitiesVector.get(1);
            EPSActivity theNextEPSActivity = theEPSActivity.getDefaultNextActivity();
            Vector theNextActivitiesVector = (Vector)theActivitiesMap.get(theNextEPSActivity.getActivityName());
            IDfActivity theNextAutoActivity = (IDfActivity)theNextActivitiesVector.get(0);

            if (theFirstManualActivity != null && theNextAutoActivity != null) {
                theProcess.addLink(LINK_NAME + theLinkSize, theFirstManualActivity.getObjectName(), OUTPUT_PORT,
                        theNextAutoActivity.getObjectName(), INPUT_PORT);
                theLinkSize++;
            }
        }

        // The last list element's manual step links to the end activity. Example with A (next B),
        // B (next C) and C: Link0 to Link2 join each automatic step to its manual step. Then come
        // Link3 Start→autoA, Link4 A→autoB, Link5 B→autoC and Link6 C→End, and 7 is returned as
        // the next free link number.
        theEPSActivity = (EPSActivity)theDPSActivities.get(theDPSActivities.size() - 1);
        Vector theEndActivityVector = (Vector)theActivitiesMap.get(END_ACTIVITY);
        IDfActivity theEndActivity = (IDfActivity)theEndActivityVector.get(0);
        theActivitiesVector = (Vector)theActivitiesMap.get(theEPSActivity.getActivityName());
        IDfActivity thelastManualIDfActivity = (IDfActivity)theActivitiesVector.get(1);
        theProcess.addLink(LINK_NAME + theLinkSize, thelastManualIDfActivity.getObjectName(), OUTPUT_PORT,
                theEndActivity.getObjectName(), INPUT_PORT);
        theLinkSize++;
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done createDefaultLinks()");//$NON-NLS-1$ //$NON-NLS-2$
        return theLinkSize;
    }

    /**
     * Create two Documentum activities for a single DPS Activity.
     *
     */
    private void createIDfActivities(IDfSession theSession, IDfProcess theProcess, List theDPSActivities,
            HashMap theActivitiesMap, String theCustomActivityFileName) throws Exception {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "createIDfActivities()");//$NON-NLS-1$ //$NON-NLS-2$

        IDfActivity theStartUpActivity = null;
        IDfActivity theEndActivity = null;
        Vector theCurrentActivityVector = null;
        EPSActivity theEPSActivity = null;
        IDfActivity theIDfActivity = null;
        IDfActivity theAutoIDfActivity = null;
        // The EPS workflow method is looked up by name once. The end activity and every automatic
        // step are bound to its id.
        IDfSysObject theDPSMethod = (IDfSysObject)theSession.getObjectByQualification("dm_method where object_name = '" + CUSTOM_EPS_METHOD + "'");//$NON-NLS-1$ //$NON-NLS-2$

        // The start activity is a manual begin activity performed by the initiator alias. The end
        // activity is automatic but gets no prototype content, because createActivity skips the
        // file for END_ACTIVITY.
        theStartUpActivity = createActivity(theSession, START_ACTIVITY, 0, null, null, null);

        theCurrentActivityVector = new Vector();
        theCurrentActivityVector.add(theStartUpActivity);
        theActivitiesMap.put(START_ACTIVITY, theCurrentActivityVector);
        theProcess.addActivity(theStartUpActivity.getObjectName(), theStartUpActivity.getObjectId(), BEGIN_ACTIVITY_TYPE, 0);

        theEndActivity = createActivity(theSession, END_ACTIVITY, 1, theDPSMethod.getObjectId(), theCustomActivityFileName, null);

        theCurrentActivityVector = new Vector();
        theCurrentActivityVector.add(theEndActivity);
        theActivitiesMap.put(END_ACTIVITY, theCurrentActivityVector);
        theProcess.addActivity(theEndActivity.getObjectName(), theEndActivity.getObjectId(), END_ACTIVITY_TYPE, 0);

        // Each EPS activity whose name is not yet a key yields two activities. The first is "auto"
        // + name, an automatic step with copied content. The second carries the name itself and is
        // a manual step for the activity's performer alias. A null element is ignored, and a
        // repeated name, or one equal to StartupActivity or EndActivity, is skipped.
        for (int i = 0; i < theDPSActivities.size(); i++) {

            theCurrentActivityVector = new Vector();
            theEPSActivity = (EPSActivity)theDPSActivities.get(i);

            if (theEPSActivity != null && !theActivitiesMap.containsKey(theEPSActivity.getActivityName())) {

                theAutoIDfActivity = createActivity(theSession, AUTO_ACTIVITY + theEPSActivity.getActivityName(), 1, theDPSMethod.getObjectId(), theCustomActivityFileName, null);
                theProcess.addActivity(theAutoIDfActivity.getObjectName(), theAutoIDfActivity.getObjectId(), STEP_ACTIVITY_TYPE, 0);

                // assign the dps activity status onto the Auto activity so
                // it can use
                // this information during workitem execution
                setDPSStatus(theAutoIDfActivity, theEPSActivity.getActivityName());

                theIDfActivity = createActivity(theSession, theEPSActivity.getActivityName(), 0, null, null, theEPSActivity.getPerformerType());
                theProcess.addActivity(theIDfActivity.getObjectName(), theIDfActivity.getObjectId(), STEP_ACTIVITY_TYPE, 0);

                // Index 0 holds the automatic step and index 1 the manual step. Both link builders
                // read the Vectors by these positions.
                theCurrentActivityVector.add(0, theAutoIDfActivity);
                theCurrentActivityVector.add(1, theIDfActivity);
                theActivitiesMap.put(theEPSActivity.getActivityName(), theCurrentActivityVector);
            }
        }
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done createIDfActivities()");//$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Create a Document Activity and intialize all the required fields
     *
     *
     */
    private IDfActivity createActivity(IDfSession theSession, String theActivityName, int theActivityType, IDfId theDPSMethodId, String theCustomActivityFileName, String thePerformer) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "createActivity()");//$NON-NLS-1$ //$NON-NLS-2$
        // Type 1 builds an automatic activity bound to theDPSMethodId; any other value builds a
        // manual one. Both kinds are linked into /System/EPS, get performer flag 3 and the same
        // single input and output port pair, and are saved before being returned.
        IDfActivity theActivity = (IDfActivity)theSession.newObject("dm_activity");//$NON-NLS-1$
        theActivity.link(DPS_SYSTEM_FOLDER);
        theActivity.setObjectName(theActivityName);

        theActivity.setPerformerFlag(3);

        if (theActivityType == 1) {

            theActivity.setExecType(1);
            theActivity.setExecMethodId(theDPSMethodId);
            theActivity.setExecErrHandling(0);
            theActivity.setExecSaveResults(false);
            theActivity.setExecTimeOut(60);
            theActivity.setExecErrHandling(1);

            // Only EndActivity is left without content. The other automatic steps take the
            // prototype XML file, which setDPSStatus later edits.
            if (!theActivityName.equals(END_ACTIVITY)) {

                theActivity.setContentType("xml");//$NON-NLS-1$
                theActivity.setFile(theCustomActivityFileName);
            }
        } else { // manual activity
            theActivity.setTransitionMaxOutputCount(1);
            theActivity.setTransitionType(1);

            // Manual activities other than the start get the publishing alias prefix plus the EPS
            // performer type. If getAliasSetName returned X and the performer were Editor, the
            // name would be "%X.Editor". The start activity goes to the workflow initiator.
            if (!theActivityName.equals(START_ACTIVITY)) {

                String thePerformerName = PUBLISHING_ALIAS + thePerformer;
                theActivity.setPerformerType(3);
                theActivity.setPerformerName(thePerformerName);
            } else {
                theActivity.setPerformerType(3);
                theActivity.setPerformerName(INITIATOR_ALIAS);
            }
        }

        // Every activity gets the same two ports, each carrying one package "Package0" of the
        // component type. The forward links from createDefaultLinks join exactly these ports.
        theActivity.addPort(INPUT_PORT, INPUT);
        theActivity.addPort(OUTPUT_PORT, OUTPUT);
        theActivity.addPackageInfo(INPUT_PORT, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        theActivity.addPackageInfo(OUTPUT_PORT, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        theActivity.save();
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done createActivity()");//$NON-NLS-1$ //$NON-NLS-2$
        return theActivity;
    }

    /**
     * Create the rejected links among activities.
     *
     *
     */
    private void createRejectedLinks(IDfProcess theProcess, HashMap theActivitiesMap, List theDPSActivities, int theLinkSize) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "createRejectedLinks()");//$NON-NLS-1$ //$NON-NLS-2$

        // Adds backward links through extra numbered ports. Output port counts live in one map and
        // input port counts in another. Both maps survive across the two loops, so numbering keeps
        // rising on any activity that receives several of these links.
        String theRevertOutputPort = null;
        String theRevertInputPort = null;
        HashMap theRevertOutputPortMap = new HashMap();
        HashMap theRevertInputPortMap = new HashMap();

        Vector theStartupActivityVector = (Vector)theActivitiesMap.get(START_ACTIVITY);
        IDfActivity theStartupActivity = (IDfActivity)theStartupActivityVector.get(0);

        // From the second list element on, the start activity gets a new revert output port,
        // counted under its own object name. That port is linked to a new revert input port on the
        // element's automatic step, so the start activity can route to the automatic step of any
        // later activity.
        for (int i = 1; i < theDPSActivities.size(); i++) {

            EPSActivity theEPSActivity = (EPSActivity)theDPSActivities.get(i);
            Vector theActivitiesVector = (Vector)theActivitiesMap.get(theEPSActivity.getActivityName());
            IDfActivity theAutoActivity = (IDfActivity)theActivitiesVector.get(0);

            theRevertOutputPort = addRevertOutputPort(theRevertOutputPortMap, theStartupActivity, theStartupActivity.getObjectName());
            theRevertInputPort = addRevertInputPort(theRevertInputPortMap, theAutoActivity, theEPSActivity.getActivityName());

            theProcess.addLink(LINK_NAME + theLinkSize, theStartupActivity.getObjectName(), theRevertOutputPort, theAutoActivity.getObjectName(), theRevertInputPort);
            theLinkSize++;
        }

        // Each manual step then links to the automatic step of every activity in its
        // other-available list. Example with A (next B), B (next C) and C with no next. Loop one
        // gives Start RevertOutput:0→autoB Revert:0 and Start RevertOutput:1→autoC Revert:0. Loop
        // two gives A RevertOutput:0→autoC Revert:1, B RevertOutput:0→autoA Revert:0, C
        // RevertOutput:0→autoA Revert:1 and C RevertOutput:1→autoB Revert:1.
        for (int j = 0; j < theDPSActivities.size(); j++) {

            EPSActivity theEPSActivity = (EPSActivity)theDPSActivities.get(j);
            Vector theActivitiesVector = (Vector)theActivitiesMap.get(theEPSActivity.getActivityName());
            IDfActivity theManualActivity = (IDfActivity)theActivitiesVector.get(1);

            List theRejectedActivities = theEPSActivity.getOtherAvailableActivities();

            if (theRejectedActivities != null) {

                for (int k = 0; k < theRejectedActivities.size(); k++) {

                    EPSActivity theRejectedEPSActivity = (EPSActivity)theRejectedActivities.get(k);
                    // Each reject target must be a key in the map, meaning an activity of this
                    // same template. Otherwise the lookup returns null and get(0) fails.
                    Vector theRejectedActivitiesVector = (Vector)theActivitiesMap.get(theRejectedEPSActivity.getActivityName());
                    IDfActivity theRejectedAutoActivity = (IDfActivity)theRejectedActivitiesVector.get(0);

                    theRevertInputPort = addRevertInputPort(theRevertInputPortMap, theRejectedAutoActivity, theRejectedEPSActivity.getActivityName());
                    theRevertOutputPort = addRevertOutputPort(theRevertOutputPortMap, theManualActivity, theEPSActivity.getActivityName());

                    theProcess.addLink(LINK_NAME + theLinkSize, theManualActivity.getObjectName(), theRevertOutputPort, theRejectedAutoActivity.getObjectName(), theRevertInputPort);
                    theLinkSize++;
                }
            }
        }
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done createRejectedLinks()");//$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Adds the next revert input port to the activity and returns its name. The name is "Revert:"
     * plus the number of ports already recorded under theEPSActivityName: 0 on the first call,
     * then 1, 2 and so on. The port is of kind REVERT with the same Package0 as the normal ports,
     * the activity is saved, and the Vector for that name grows by one entry.
     */
    private String addRevertInputPort(HashMap theRevertInputPortMap, IDfActivity theAutoActivity, String theEPSActivityName) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "addRevertInputPort()");//$NON-NLS-1$ //$NON-NLS-2$

        Vector revertInputVector = new Vector();
        String revertPort = null;
        int portSize = 0;

        // The Vector size is the counter. Remove and the later put leave the same, now longer,
        // Vector under the key.
        if (theRevertInputPortMap.containsKey(theEPSActivityName)) {

            revertInputVector = (Vector)theRevertInputPortMap.get(theEPSActivityName);
            portSize = revertInputVector.size();
            revertPort = REVERT_INPUT + portSize;

            theAutoActivity.addPort(revertPort, REVERT);
            theAutoActivity.addPackageInfo(revertPort, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

            revertInputVector.add(theEPSActivityName + portSize);
            theRevertInputPortMap.remove(theEPSActivityName);

        } else {
            revertPort = REVERT_INPUT + portSize;

            theAutoActivity.addPort(revertPort, REVERT);
            theAutoActivity.addPackageInfo(revertPort, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

            revertInputVector.add(theEPSActivityName + portSize);
        }
        theAutoActivity.save();

        theRevertInputPortMap.put(theEPSActivityName, revertInputVector);
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done addRevertInputPort()");//$NON-NLS-1$ //$NON-NLS-2$

        return revertPort;
    }

    /**
     * Numbers ports exactly like addRevertInputPort but names them "RevertOutput:" + n, and the
     * new port is an ordinary OUTPUT port. For the start activity the counter is kept under its
     * object name; for manual steps it is kept under the EPS activity name.
     */
    private String addRevertOutputPort(HashMap theRevertOutputPortMap, IDfActivity theIDfActivity, String theEPSActivityName) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "addRevertOutputPort()");//$NON-NLS-1$ //$NON-NLS-2$

        Vector revertOutputVector = new Vector();
        String revertOutputPort = null;
        int portSize = 0;

        if (theRevertOutputPortMap.containsKey(theEPSActivityName)) {

            revertOutputVector = (Vector)theRevertOutputPortMap.get(theEPSActivityName);
            portSize = revertOutputVector.size();
            revertOutputPort = REVERT_OUTPUT + portSize;

            theIDfActivity.addPort(revertOutputPort, OUTPUT);
            theIDfActivity.addPackageInfo(revertOutputPort, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

            revertOutputVector.add(theEPSActivityName + portSize);
            theRevertOutputPortMap.remove(theEPSActivityName);

        } else {
            revertOutputPort = REVERT_OUTPUT + portSize;

            theIDfActivity.addPort(revertOutputPort, OUTPUT);
            theIDfActivity.addPackageInfo(revertOutputPort, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

            revertOutputVector.add(theEPSActivityName + portSize);
        }

        theRevertOutputPortMap.put(theEPSActivityName, revertOutputVector);
        theIDfActivity.save();
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done addRevertOutputPort()");//$NON-NLS-1$ //$NON-NLS-2$

        return revertOutputPort;
    }

    /**
     * Set the DPS activity status into the Documentum Auto Activity for later
     * use during workitem execution.
     *
     */
    private void setDPSStatus(IDfActivity theActivity, String theStatus) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "setDPSStatus()");//$NON-NLS-1$ //$NON-NLS-2$
        // Parses the activity's content as an activity definition. For every parameter of type
        // "string" with id eps_state_name, it writes theStatus and saves the activity with the
        // rewritten content. Without content nothing changes. Any failure, including a parse
        // error, is rethrown as a DfException carrying only the original message.
        try {
            ByteArrayInputStream theActivityContent = theActivity.getContent();

            if (theActivityContent != null) {
                ActivityDefinition theActivityDefinition = new ActivityDefinition();

                try {
                    theActivityDefinition.load(theActivityContent);
                } catch (Exception e) {
                    throw e;
                }
                int count = theActivityDefinition.getParameterCount();

                for (int index = 0; index < count; index++) {
                    String id = theActivityDefinition.getParameterId(index);
                    String type = theActivityDefinition.getParameterType(index);
                    String value = theActivityDefinition.getParameterValue(index);

                    if (value == null) {
                        value = "";//$NON-NLS-1$
                    }
                    new String(value);

                    // The match depends only on type and id. Content and activity are saved inside
                    // the loop, once for each matching parameter.
                    if ("string".equals(type) && id.equals(DPS_STATUS)) {//$NON-NLS-1$

                        theActivityDefinition.setParameterValue(index, theStatus);
                        theActivity.setContent(theActivityDefinition.save());
                        theActivity.save();
                    }
                }
            }
        } catch (Exception e) {
            throw new DfException(e.getMessage());
        }
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done setDPSStatus()");//$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Provided a WorkflowTemplate Id, all of the associated publication
     * configurations will be assoicated to NewWorkflowTemplateId. This method
     * is invoked only when updating a install workflow template (Update
     * scenario).
     *
     * @param theSession
     */
    private void updateWorkflowTemplate(IDfSession theSession, String theWorkflowTemplateId, String theNewTemplateId) throws DfException {
        Log.logInform("EPSWorkflowTemplateServiceImpl", "updateWorkflowTemplate()");//$NON-NLS-1$ //$NON-NLS-2$
        // Builds one DQL UPDATE on the workflow mapping object type that replaces the old
        // eps_workflow_template_id with the new one. Both ids are formatted by
        // DocbaseUtils.createStringValue, so every matching publication configuration points at
        // the current process version.
        List theAttrs = new ArrayList();
        DataPair theTemplateIdAttr = new DataPair();
        theTemplateIdAttr.setName("eps_workflow_template_id");//$NON-NLS-1$
        theTemplateIdAttr.setValue(DocbaseUtils.createStringValue(theNewTemplateId));
        theAttrs.add(theTemplateIdAttr);

        String theWhereClause = "eps_workflow_template_id = " + DocbaseUtils.createStringValue(theWorkflowTemplateId);//$NON-NLS-1$
        String theUpdateSql = DocbaseUtils.buildUpdateDql(theAttrs, EPSWorkflowMapping.getObjectType(), theWhereClause);
        IDfQuery theUpdateQuery = new DfQuery();
        theUpdateQuery.setDQL(theUpdateSql);
        IDfCollection theResult = null;
        try {
            // Runs as DF_EXEC_QUERY. The returned collection is closed in finally even if
            // execution throws, and a null result is tolerated.
            theResult = theUpdateQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        } finally {
            if (theResult != null)
                theResult.close();
        }
        Log.logInform("EPSWorkflowTemplateServiceImpl", "done updateWorkflowTemplate()");//$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Iterate over List of EPSActivity's and provide all the available
     * activities for each EPSActivity (excluding the default available
     * activity) and conseqently return a list of modified EPSActivitys.
     *
     *
     */
    private List initializeOtherEPSActivities(List theDPSActivities) {

        // For each activity, collects every other non-null activity whose name differs from its
        // own and from its default next activity's name, and stores that list on the activity
        // itself, so the input objects change in place. Example: A (next B), B (next C) and C with
        // no next give A [C], B [A] and C [A, B]. The returned list holds the same elements in the
        // same order.
        List theFinalActivities = new ArrayList();

        for (int i = 0; i < theDPSActivities.size(); i++) {

            EPSActivity theDPSActivity = (EPSActivity)theDPSActivities.get(i);
            List theNewOtherActivities = new ArrayList();

            for (int j = 0; j < theDPSActivities.size(); j++) {

                EPSActivity theNewActivity = (EPSActivity)theDPSActivities.get(j);

                if (theNewActivity != null && !theNewActivity.getActivityName().equals(theDPSActivity.getActivityName())) {

                    EPSActivity theDefaultActivity = theDPSActivity.getDefaultNextActivity();

                    if (theDefaultActivity != null) {

                        if (!theNewActivity.getActivityName().equals(theDefaultActivity.getActivityName())) {
                            theNewOtherActivities.add(theNewActivity);
                        }
                    } else {
                        theNewOtherActivities.add(theNewActivity);
                    }
                }
            }
            theDPSActivity.setOtherAvailableActivities(theNewOtherActivities);
            theFinalActivities.add(theDPSActivity);
        }
        return theFinalActivities;
    }

    /**
     * Internal Use Only
     *
     * This method can only be used to create a prototype activity for the
     * workflow process template at one time. Its main use is to install the
     * customActivity in the process template. If this prototype activity gets
     * purged, then this method could be used to create a new prototype. Do not
     * call this method in any other scenario.
     *
     *
     * @param theSession
     * @return IDfActivity theActivity
     * @exception DfException
     */
    private IDfActivity installCustomActivity(IDfSession theSession) throws DfException {

        // Creates the "customActivity" prototype that installWorkflowTemplate looks up by name. It
        // is an automatic activity in /System/EPS bound to the EPS workflow method, with XML
        // content read from a fixed local file and the standard input and output ports. Its
        // timeout value is 600, while createActivity gives copied steps 60.
        IDfSysObject theDPSMethod = (IDfSysObject)theSession.getObjectByQualification("dm_method where object_name = '" + CUSTOM_EPS_METHOD + "'");//$NON-NLS-1$ //$NON-NLS-2$
        IDfActivity theActivity = (IDfActivity)theSession.newObject("dm_activity");//$NON-NLS-1$
        theActivity.link(DPS_SYSTEM_FOLDER);
        theActivity.setObjectName(CUSTOM_ACTIVITY);
        theActivity.setPerformerType(0);
        theActivity.setPerformerFlag(3);
        theActivity.setExecType(1);
        theActivity.setExecMethodId(theDPSMethod.getObjectId());
        theActivity.setExecErrHandling(0);
        theActivity.setExecSaveResults(false);
        theActivity.setExecTimeOut(600);
        theActivity.setContentType("xml");//$NON-NLS-1$
        theActivity.setFile("c:\\temp\\customActivity.xml");//$NON-NLS-1$
        theActivity.addPort(INPUT_PORT, INPUT);
        theActivity.addPort(OUTPUT_PORT, OUTPUT);
        theActivity.addPackageInfo(INPUT_PORT, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        theActivity.addPackageInfo(OUTPUT_PORT, PACKAGE + "0", COMPONENT_TYPE, null, "CURRENT", "");//$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
        theActivity.save();

        return theActivity;
    }

    /**
     * Internal Use Only
     *
     * This method can only be used to create a prototype activity for the
     * workflow process template at one time. Its main use is to install the
     * customActivity in the process template. If this prototype activity gets
     * purged, then this method could be used to create a new prototype. Do not
     * call this method in any other scenario.
     *
     *
     * @param args
     * @exception DfException
     */
    public static void main(String[] args) throws DfException {

        // Logs in through EPSPublicationManager and creates the prototype activity once. Arguments
        // are ignored, and nothing else is created.
        IDfSession theSession = EPSPublicationManager.login();
        EPSWorkflowTemplateServiceImpl wfServer = new EPSWorkflowTemplateServiceImpl();
        wfServer.installCustomActivity(theSession);
    }
}
