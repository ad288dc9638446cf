/*
 * Stand-in for the repository server's workflow engine: a workflow
 * (dm_workflow) running an installed process. Starting an activity gives it a
 * work item (dmi_workitem) for its performer: a manual one waits in the
 * performer's inbox as a dm_queue row, an automatic one runs its method at
 * once through DfMethodServer. The performers that setPerformers gives an
 * activity win over the activity's own performer, whose alias (%initiator, or
 * %set.name for an alias of an alias set) is resolved when it starts.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DfWorkflow extends DfPersistentObject implements IDfWorkflow {

	/** Runtime states of workflows and work items (1 is acquired for a work item). */
	public static final int DORMANT = 0;

	public static final int RUNNING = 1;

	public static final int FINISHED = 2;

	private static final String INITIATOR = "%initiator";

	public void setObjectName(String theName) throws DfException {
		setString("object_name", theName);
	}

	public IDfId getProcessId() throws DfException {
		return getId("process_id");
	}

	public void setProcessId(IDfId theProcessId) throws DfException {
		setId("process_id", theProcessId);
	}

	public DfProcess getProcess() throws DfException {
		return (DfProcess) mySession.getObject(getProcessId());
	}

	/** Starts the workflow: a work item for each begin activity. */
	public void execute() throws DfException {
		if (getInt("r_runtime_state") != DORMANT) {
			throw new DfException("Workflow " + getObjectIdString() + " has already started");
		}
		DfProcess theProcess = getProcess();
		if (theProcess.getDefinitionState() != DfProcess.INSTALLED) {
			throw new DfException("Process " + theProcess.getObjectName() + " is not installed");
		}
		setString("supervisor_name", mySession.getUserName());
		setInt("r_runtime_state", new Integer(RUNNING));
		setTime("r_start_date", new DfTime());
		save();
		List theNames = theProcess.getActivityNames("begin");
		for (int i = 0; i < theNames.size(); i++) {
			startActivity(theProcess, (String) theNames.get(i));
		}
	}

	/** Replaces the performers of an activity; the server keeps them at once. */
	public void setPerformers(String theActivityName, IDfList thePerformers) throws DfException {
		fetch(null);
		List theActivities = values("r_act_name");
		for (int i = theActivities.size() - 1; i >= 0; i--) {
			if (theActivities.get(i).equals(theActivityName)) {
				theActivities.remove(i);
				values("r_performers").remove(i);
			}
		}
		for (int i = 0; i < thePerformers.getCount(); i++) {
			appendString("r_act_name", theActivityName);
			appendString("r_performers", thePerformers.getString(i));
		}
		save();
	}

	public void getPerformers(String theActivityName) throws DfException {
		getPerformerList(theActivityName);
	}

	/** The performers that setPerformers gave an activity. */
	public List getPerformerList(String theActivityName) throws DfException {
		List thePerformers = new ArrayList();
		for (int i = 0; i < getValueCount("r_act_name"); i++) {
			if (getRepeatingString("r_act_name", i).equals(theActivityName)) {
				thePerformers.add(getRepeatingString("r_performers", i));
			}
		}
		return thePerformers;
	}

	/**
	 * Attaches objects to the workflow as a package (a dmi_package row) that
	 * an activity's port carries, with that package's label.
	 */
	public void addPackage(String theActivityName, String thePortName, String thePackageName,
			String thePackageType, String theNote, boolean isNoteSticky, IDfList theObjectIds)
			throws DfException {
		DfActivity theActivity = getProcess().getActivity(theActivityName);
		String theLabel = theActivity == null ? null : theActivity.getPackageLabel(thePortName,
				thePackageName);
		if (theLabel == null) {
			throw new DfException("Activity " + theActivityName + " has no package " + thePackageName
					+ " on port " + thePortName);
		}
		DfPersistentObject thePackage = (DfPersistentObject) mySession.newObject("dmi_package");
		thePackage.setString("r_workflow_id", getObjectIdString());
		thePackage.setString("r_act_name", theActivityName);
		thePackage.setString("r_package_name", thePackageName);
		thePackage.setString("r_package_type", thePackageType);
		thePackage.setString("r_port_name", thePortName);
		for (int i = 0; i < theObjectIds.getCount(); i++) {
			thePackage.appendString("r_component_id", theObjectIds.getId(i).getId());
			thePackage.appendString("r_package_label", theLabel);
		}
		if (theNote != null) {
			thePackage.appendString("r_note_text", theNote);
		}
		thePackage.save();
	}

	/** Gives an activity its work item; an automatic activity runs its method. */
	void startActivity(DfProcess theProcess, String theActivityName) throws DfException {
		DfActivity theActivity = theProcess.getActivity(theActivityName);
		boolean isManual = theActivity.getExecType() == 0;
		String thePerformer = isManual ? getPerformer(theActivity) : getString("supervisor_name");
		DfWorkitem theWorkitem = (DfWorkitem) mySession.newObject("dmi_workitem");
		theWorkitem.setString("r_workflow_id", getObjectIdString());
		theWorkitem.setString("r_act_def_id", theActivity.getObjectIdString());
		theWorkitem.setString("r_act_name", theActivityName);
		theWorkitem.setString("r_performer_name", thePerformer);
		theWorkitem.setInt("r_runtime_state", new Integer(DORMANT));
		theWorkitem.setTime("r_creation_date", new DfTime());
		theWorkitem.save();
		if (isManual) {
			DfPersistentObject theTask = (DfPersistentObject) mySession.newObject("dm_queue");
			theTask.setString("name", thePerformer);
			theTask.setString("router_id", getObjectIdString());
			theTask.setString("item_id", theWorkitem.getObjectIdString());
			theTask.setString("item_name", theActivityName);
			theTask.setString("item_type", "dmi_workitem");
			theTask.setString("task_name", theActivityName);
			theTask.setString("sent_by", getString("supervisor_name"));
			theTask.setInt("delete_flag", new Integer(0));
			theTask.setTime("date_sent", new DfTime());
			theTask.save();
		} else {
			DfMethodServer.run(theWorkitem, theActivity);
		}
	}

	private String getPerformer(DfActivity theActivity) throws DfException {
		List thePerformers = getPerformerList(theActivity.getObjectName());
		String theName = theActivity.getPerformerName();
		if (!thePerformers.isEmpty()) {
			return (String) thePerformers.get(0);
		}
		if (theName.equals(INITIATOR)) {
			return getString("supervisor_name");
		}
		int theDot = theName.indexOf('.');
		if (theName.startsWith("%") && theDot > 0) {
			List theSets = find(mySession, "dm_alias_set", "object_name", theName.substring(1, theDot));
			String theValue = theSets.isEmpty() ? null : ((DfAliasSet) theSets.get(0))
					.getAliasValue(theName.substring(theDot + 1));
			if (theValue == null || theValue.length() == 0) {
				throw new DfException("The performer alias " + theName + " has no value");
			}
			return theValue;
		}
		return theName;
	}

	/** Ends the workflow: no work item stays open and the inbox rows go. */
	void finish() throws DfException {
		fetch(null);
		setInt("r_runtime_state", new Integer(FINISHED));
		save();
		List theWorkitems = find(mySession, "dmi_workitem", "r_workflow_id", getObjectIdString());
		for (int i = 0; i < theWorkitems.size(); i++) {
			DfWorkitem theWorkitem = (DfWorkitem) theWorkitems.get(i);
			if (theWorkitem.getRuntimeState() != FINISHED) {
				theWorkitem.setInt("r_runtime_state", new Integer(FINISHED));
				theWorkitem.save();
			}
		}
		DfWorkitem.removeTasks(find(mySession, "dm_queue", "router_id", getObjectIdString()));
	}

	/** The objects of a type (and its subtypes) whose attribute has this first value. */
	static List find(DfSession theSession, String theType, String theAttr, String theValue)
			throws DfException {
		List theObjects = new ArrayList();
		List theRows = theSession.getRepository().getObjects(
				theSession.getRepository().getType(theType), true);
		for (int i = 0; i < theRows.size(); i++) {
			Map theValues = DfTypedObject.copy((Map) theRows.get(i));
			List theList = (List) theValues.get(theAttr);
			if (theList != null && !theList.isEmpty()
					&& theValue.equals(DfTypedObject.asString(theList.get(0)))) {
				theObjects.add(DfPersistentObject.wrap(theSession, theValues));
			}
		}
		return theObjects;
	}
}
