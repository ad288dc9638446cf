/*
 * Stand-in for the repository server's workflow engine: a process definition
 * (dm_process). It keeps its activities (name, activity object, begin / step /
 * end) and the links between their ports, and moves through the definition
 * states draft (0), validated (1) and installed (2). Only a draft can be
 * changed, and only an installed process can start workflows.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class DfProcess extends DfSysObject implements IDfProcess {

	public static final int DRAFT = 0;

	public static final int VALIDATED = 1;

	public static final int INSTALLED = 2;

	private static final String[] ourActivityAttrs = { "r_act_name", "r_act_def_id", "r_act_type",
			"r_act_priority" };

	private static final String[] ourLinkAttrs = { "r_link_name", "r_link_src_act", "r_link_src_port",
			"r_link_dest_act", "r_link_dest_port" };

	public int getActivityCount() throws DfException {
		return getValueCount("r_act_name");
	}

	public IDfId getActivityDefId(int theIndex) throws DfException {
		return getRepeatingId("r_act_def_id", theIndex);
	}

	public String getActivityName(int theIndex) throws DfException {
		return getRepeatingString("r_act_name", theIndex);
	}

	/** The activity with this name in the process, or null. */
	public DfActivity getActivity(String theName) throws DfException {
		int theIndex = values("r_act_name").indexOf(theName);
		return theIndex < 0 ? null : (DfActivity) mySession.getObject(getActivityDefId(theIndex));
	}

	/** The names of the activities of one kind: begin, step or end. */
	public List getActivityNames(String theKind) throws DfException {
		List theNames = new ArrayList();
		for (int i = 0; i < getActivityCount(); i++) {
			if (getRepeatingString("r_act_type", i).equals(theKind)) {
				theNames.add(getActivityName(i));
			}
		}
		return theNames;
	}

	public String getLinkSrcActivity(int theIndex) throws DfException {
		return getRepeatingString("r_link_src_act", theIndex);
	}

	public String getLinkDestActivity(int theIndex) throws DfException {
		return getRepeatingString("r_link_dest_act", theIndex);
	}

	public String getLinkDestPort(int theIndex) throws DfException {
		return getRepeatingString("r_link_dest_port", theIndex);
	}

	/**
	 * The activities that the links leaving an activity lead to, for the
	 * links that enter a port of the given type (INPUT or REVERT).
	 */
	public List getLinkTargets(String theSource, String thePortType) throws DfException {
		List theTargets = new ArrayList();
		for (int i = 0; i < getValueCount("r_link_name"); i++) {
			if (getLinkSrcActivity(i).equals(theSource)) {
				DfActivity theTarget = getActivity(getLinkDestActivity(i));
				if (thePortType.equalsIgnoreCase(theTarget.getPortType(getLinkDestPort(i)))
						&& !theTargets.contains(theTarget.getObjectName())) {
					theTargets.add(theTarget.getObjectName());
				}
			}
		}
		return theTargets;
	}

	public void addActivity(String theName, IDfId theActivityId, String theKind, int thePriority)
			throws DfException {
		checkDraft();
		if (values("r_act_name").contains(theName)) {
			throw new DfException("Process " + getObjectName() + " already has an activity " + theName);
		}
		appendString("r_act_name", theName);
		appendString("r_act_def_id", theActivityId.getId());
		appendString("r_act_type", theKind);
		appendValue("r_act_priority", new Integer(thePriority));
	}

	public void removeActivity(String theName) throws DfException {
		checkDraft();
		remove(ourActivityAttrs, theName);
	}

	public void addLink(String theName, String theSource, String theSourcePort, String theDestination,
			String theDestinationPort) throws DfException {
		checkDraft();
		appendString("r_link_name", theName);
		appendString("r_link_src_act", theSource);
		appendString("r_link_src_port", theSourcePort);
		appendString("r_link_dest_act", theDestination);
		appendString("r_link_dest_port", theDestinationPort);
	}

	public void removeLink(String theName) throws DfException {
		checkDraft();
		remove(ourLinkAttrs, theName);
	}

	/** Drops the entry whose first attribute has this name from each attribute. */
	private void remove(String[] theAttrs, String theName) throws DfException {
		int theIndex = values(theAttrs[0]).indexOf(theName);
		if (theIndex < 0) {
			throw new DfException("Process " + getObjectName() + " has no " + theName);
		}
		for (int i = 0; i < theAttrs.length; i++) {
			values(theAttrs[i]).remove(theIndex);
		}
	}

	private void checkDraft() throws DfException {
		if (getDefinitionState() != DRAFT) {
			throw new DfException("Process " + getObjectName() + " is not a draft: invalidate it first");
		}
	}

	/**
	 * Checks that the process has a begin activity and that its links have
	 * distinct names and join an output port to an input or revert port of
	 * activities of the process; then marks it and its activities validated.
	 */
	public void validateProcessAndActivities() throws DfException {
		checkDraft();
		if (getActivityNames("begin").isEmpty()) {
			throw new DfException("Process " + getObjectName() + " has no begin activity");
		}
		List theNames = new ArrayList();
		for (int i = 0; i < getValueCount("r_link_name"); i++) {
			String theName = getRepeatingString("r_link_name", i);
			DfActivity theSource = getActivity(getLinkSrcActivity(i));
			DfActivity theDestination = getActivity(getLinkDestActivity(i));
			String theSourcePort = theSource == null ? null : theSource
					.getPortType(getRepeatingString("r_link_src_port", i));
			String theDestinationPort = theDestination == null ? null : theDestination
					.getPortType(getLinkDestPort(i));
			if (theNames.contains(theName)) {
				throw new DfException("Process " + getObjectName() + " has two links named " + theName);
			}
			theNames.add(theName);
			if (!"OUTPUT".equals(theSourcePort) || theDestinationPort == null
					|| theDestinationPort.equals("OUTPUT")) {
				throw new DfException("Link " + theName + " of process " + getObjectName()
						+ " does not join an output port to an input port");
			}
		}
		setState(VALIDATED, true);
	}

	public void install(boolean isActivitiesToo, boolean isNotifying) throws DfException {
		if (getDefinitionState() != VALIDATED) {
			throw new DfException("Process " + getObjectName() + " is not validated");
		}
		setState(INSTALLED, true);
	}

	public void uninstall() throws DfException {
		if (getDefinitionState() != INSTALLED) {
			throw new DfException("Process " + getObjectName() + " is not installed");
		}
		setState(VALIDATED, false);
	}

	public void invalidate() throws DfException {
		if (getDefinitionState() != VALIDATED) {
			throw new DfException("Process " + getObjectName() + " is not validated");
		}
		setState(DRAFT, false);
	}

	public int getDefinitionState() throws DfException {
		return getInt("r_definition_state");
	}

	private void setState(int theState, boolean isActivitiesToo) throws DfException {
		for (int i = 0; isActivitiesToo && i < getActivityCount(); i++) {
			DfActivity theActivity = (DfActivity) mySession.getObject(getActivityDefId(i));
			theActivity.setInt("r_definition_state", new Integer(theState));
			theActivity.save();
		}
		setInt("r_definition_state", new Integer(theState));
		save();
	}
}
