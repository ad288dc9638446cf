/*
 * Stand-in for the repository client API: the IDfProcess interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfProcess extends IDfSysObject {
	int getActivityCount() throws DfException;
	IDfId getActivityDefId(int theArg0) throws DfException;
	String getLinkSrcActivity(int theArg0) throws DfException;
	String getLinkDestActivity(int theArg0) throws DfException;
	void validateProcessAndActivities() throws DfException;
	void install(boolean theArg0, boolean theArg1) throws DfException;
	void checkout() throws DfException;
	IDfId checkin(boolean theArg0, String theArg1) throws DfException;
	int getDefinitionState() throws DfException;
	void uninstall() throws DfException;
	void invalidate() throws DfException;
	void removeLink(String theArg0) throws DfException;
	void removeActivity(String theArg0) throws DfException;
	String getLinkDestPort(int theArg0) throws DfException;
	String getActivityName(int theArg0) throws DfException;
	void addLink(String theArg0, String theArg1, String theArg2, String theArg3, String theArg4) throws DfException;
	void addActivity(String theArg0, IDfId theArg1, String theArg2, int theArg3) throws DfException;
}
