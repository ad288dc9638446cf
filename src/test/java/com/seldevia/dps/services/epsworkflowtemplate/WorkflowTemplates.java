package com.seldevia.dps.services.epsworkflowtemplate;

import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.ArrayList;
import java.util.List;

/**
 * Workflow templates for the workflow tests: a chain of EPS activities, each with its performer
 * type, installed through the template service as a user of the service does it.
 */
public class WorkflowTemplates {

	/** A template whose activities, given as {name, performer type}, follow each other in order. */
	public static EPSWorkflowTemplate newTemplate(String theName, String[][] theActivities) {
		List theList = new ArrayList();
		EPSActivity thePrevious = null;
		for (int i = 0; i < theActivities.length; i++) {
			EPSActivity theActivity = new EPSActivity();
			theActivity.setActivityName(theActivities[i][0]);
			theActivity.setPerformerType(theActivities[i][1]);
			if (thePrevious != null) {
				thePrevious.setDefaultNextActivity(theActivity);
			}
			theList.add(theActivity);
			thePrevious = theActivity;
		}
		EPSWorkflowTemplate theTemplate = new EPSWorkflowTemplate();
		theTemplate.setName(theName);
		theTemplate.setActivities(theList);
		return theTemplate;
	}

	/** Installs (or, with an id, updates) the template and gives the id it is listed under. */
	public static String install(IDfSession theSession, EPSWorkflowTemplate theTemplate) throws Exception {
		IEPSWorkflowTemplateService theService = (IEPSWorkflowTemplateService) Kernel
				.getService("EPSWorkflowTemplateService");
		theService.installWorkflowTemplate(theSession, theTemplate);
		List theTemplates = DocbaseConfig.getWorkflows(theSession);
		for (int i = 0; i < theTemplates.size(); i++) {
			EPSWorkflowTemplate theInstalled = (EPSWorkflowTemplate) theTemplates.get(i);
			if (theInstalled.getName().equals(theTemplate.getName())) {
				return theInstalled.getId();
			}
		}
		return null;
	}
}
