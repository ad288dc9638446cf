/*
 * Stand-in for the repository server's workflow engine: a work item
 * (dmi_workitem) of one activity of a workflow, dormant (0), acquired (1) or
 * finished (2). Completing it starts the activities its links lead to: the
 * ones chosen by setOutputByActivities, else every forward one (a link into an
 * INPUT port; a link into a REVERT port is a reject route). Completing an end
 * activity finishes the workflow.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DfWorkitem extends DfPersistentObject implements IDfWorkitem {

	/**
	 * The user's inbox: the live dm_queue rows of the user or of a group
	 * that holds the user, ordered by an attribute. Each row carries all the
	 * row's attributes, item_id among them, so no filter or list is applied.
	 */
	public static IDfCollection getTasks(DfSession theSession, String theUser, int theFilter,
			String theAttributes, String theOrderBy) throws DfException {
		List theRows = new ArrayList();
		List theTasks = DfWorkflow.find(theSession, "dm_queue", "delete_flag", "0");
		for (int i = 0; i < theTasks.size(); i++) {
			DfPersistentObject theTask = (DfPersistentObject) theTasks.get(i);
			String theName = theTask.getString("name");
			if (theName.equals(theUser) || theSession.isMember(theName, theUser)) {
				theRows.add(theTask.getValues());
			}
		}
		final String theKey = theOrderBy.trim().toLowerCase();
		Collections.sort(theRows, new Comparator() {
			public int compare(Object theFirst, Object theSecond) {
				Object theValue = ((List) ((Map) theFirst).get(theKey)).get(0);
				Object theOther = ((List) ((Map) theSecond).get(theKey)).get(0);
				if (theValue instanceof IDfTime) {
					return ((IDfTime) theValue).compareTo((IDfTime) theOther);
				}
				return asString(theValue).compareTo(asString(theOther));
			}
		});
		return new DfCollection(theRows);
	}

	/** Marks inbox rows deleted. */
	static void removeTasks(List theTasks) throws DfException {
		for (int i = 0; i < theTasks.size(); i++) {
			DfPersistentObject theTask = (DfPersistentObject) theTasks.get(i);
			theTask.setInt("delete_flag", new Integer(1));
			theTask.save();
		}
	}

	private DfWorkflow getWorkflow() throws DfException {
		return (DfWorkflow) mySession.getObject(getWorkflowId());
	}

	public IDfActivity getActivity() throws DfException {
		return (IDfActivity) mySession.getObject(getId("r_act_def_id"));
	}

	public IDfId getWorkflowId() throws DfException {
		return getId("r_workflow_id");
	}

	public int getRuntimeState() throws DfException {
		return getInt("r_runtime_state");
	}

	public void acquire() throws DfException {
		fetch(null);
		if (getRuntimeState() != DfWorkflow.DORMANT) {
			throw new DfException("Work item " + getObjectIdString() + " is not dormant");
		}
		setInt("r_runtime_state", new Integer(DfWorkflow.RUNNING));
		save();
	}

	public void complete() throws DfException {
		fetch(null);
		if (getRuntimeState() != DfWorkflow.RUNNING) {
			throw new DfException("Work item " + getObjectIdString() + " is not acquired");
		}
		DfWorkflow theWorkflow = getWorkflow();
		DfProcess theProcess = theWorkflow.getProcess();
		String theName = getString("r_act_name");
		List theTargets = theProcess.getLinkTargets(theName, "INPUT");
		List theRoutes = new ArrayList(theTargets);
		theRoutes.addAll(theProcess.getLinkTargets(theName, "REVERT"));
		if (getValueCount("r_output_act") > 0) {
			theTargets = values("r_output_act");
		}
		if (!theRoutes.containsAll(theTargets)) {
			throw new DfException("Activity " + theName + " has no link to all of " + theTargets);
		}
		setInt("r_runtime_state", new Integer(DfWorkflow.FINISHED));
		save();
		removeTasks(DfWorkflow.find(mySession, "dm_queue", "item_id", getObjectIdString()));
		if (theProcess.getActivityNames("end").contains(theName)) {
			theWorkflow.finish();
			return;
		}
		for (int i = 0; i < theTargets.size(); i++) {
			theWorkflow.startActivity(theProcess, (String) theTargets.get(i));
		}
	}

	public IDfList getForwardActivities() throws DfException {
		return getActivities("INPUT");
	}

	public IDfList getRejectActivities() throws DfException {
		return getActivities("REVERT");
	}

	private IDfList getActivities(String thePortType) throws DfException {
		DfProcess theProcess = getWorkflow().getProcess();
		List theNames = theProcess.getLinkTargets(getString("r_act_name"), thePortType);
		IDfList theActivities = new DfList();
		for (int i = 0; i < theNames.size(); i++) {
			theActivities.append(theProcess.getActivity((String) theNames.get(i)));
		}
		return theActivities;
	}

	/** The packages of the workflow, one row each. */
	public IDfCollection getPackages(String theAttributes) throws DfException {
		List theRows = new ArrayList();
		List thePackages = DfWorkflow.find(mySession, "dmi_package", "r_workflow_id", getWorkflowId()
				.getId());
		for (int i = 0; i < thePackages.size(); i++) {
			theRows.add(((DfPersistentObject) thePackages.get(i)).getValues());
		}
		return new DfCollection(theRows);
	}

	public void setOutputByActivities(IDfList theActivities) throws DfException {
		removeAll("r_output_act");
		for (int i = 0; i < theActivities.getCount(); i++) {
			appendString("r_output_act", ((IDfActivity) theActivities.get(i)).getObjectName());
		}
		save();
	}

	/** Hands the work item, and its inbox row, to another performer, who has to acquire it. */
	public void delegateTask(String thePerformer) throws DfException {
		fetch(null);
		if (getRuntimeState() == DfWorkflow.FINISHED) {
			throw new DfException("Work item " + getObjectIdString() + " is finished");
		}
		setString("r_performer_name", thePerformer);
		setInt("r_runtime_state", new Integer(DfWorkflow.DORMANT));
		save();
		List theTasks = DfWorkflow.find(mySession, "dm_queue", "item_id", getObjectIdString());
		for (int i = 0; i < theTasks.size(); i++) {
			DfPersistentObject theTask = (DfPersistentObject) theTasks.get(i);
			theTask.setString("name", thePerformer);
			theTask.save();
		}
	}
}
