/*
 * Stand-in for the repository client API: the IDfWorkflowBuilder interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfWorkflowBuilder {
	void initWorkflow() throws DfException;
	void runWorkflow() throws DfException;
	IDfWorkflow getWorkflow() throws DfException;
	IDfList getStartActivityIds() throws DfException;
}
