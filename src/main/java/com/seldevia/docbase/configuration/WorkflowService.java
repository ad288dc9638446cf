/*
 * Reads workflow templates from dm_process through DocbaseUtils.executeQuery. getWorkflows lists
 * them by name and keeps only those that EPSWorkflowTemplate accepts as valid, while getWorkflow
 * loads a single template by id. Both methods log and swallow every exception and close the result
 * collection in a finally. On a null session or a failure they return an empty list or an unfilled
 * template.
 */
package com.seldevia.docbase.configuration;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Provides services to acquire information from Documentum about workflows in
 * the system
 *
 */
public class WorkflowService {

	public WorkflowService() {
		// do nothing
	}

	/**
	 * This method returns the list of workflow on the server
	 */
	public static List getWorkflows(IDfSession theSession) {
		List theWorkflows = new ArrayList();
		IDfCollection theResults = null;

		try {
			if (theSession != null) {
				String theQueryStr = "select r_object_id, object_name from dm_process order by object_name";

				theResults = DocbaseUtils
						.executeQuery(theSession, theQueryStr);

				// Each row costs one extra validity check. Rows that fail it are dropped silently.
				while (theResults.next()) {
					// Extract template info
					IDfId theId = theResults.getId("r_object_id");
					String theName = theResults.getString("object_name");

					EPSWorkflowTemplate theWorkflowTemplate = new EPSWorkflowTemplate();
					theWorkflowTemplate.setId(theId.getId());
					theWorkflowTemplate.setName(theName);

					// Check for valid template
					if (theWorkflowTemplate.isValidTemplate(theSession,
							theId.getId())) {
						theWorkflows.add(theWorkflowTemplate);
					}
				}
			}
		} catch (Exception theError) {
			Log.logError("WorkflowService", theError);
		} finally {
			if (theResults != null) {
				try {
					theResults.close();
				} catch (DfException theError) {
					Log.logError("WorkflowService", theError);
				}
			}
		}

		return theWorkflows;
	}

	/**
	 * This method returns the workflow template with the given id
	 *
	 */
	public static EPSWorkflowTemplate getWorkflow(IDfSession theSession,
			String theWorkflowId) {
		// The template is created before the query, so callers always get a non-null object. Its
		// id and name are set only when a row matches. Quotes in the id are doubled so it stays
		// one literal.
		EPSWorkflowTemplate theWorkflowTemplate = new EPSWorkflowTemplate();

		IDfCollection theResults = null;

		try {
			if (theSession != null) {
				String theQueryStr = "select r_object_id, object_name from dm_process where r_object_id = '"
						+ String.valueOf(theWorkflowId).replace("'", "''") + "'";

				theResults = DocbaseUtils
						.executeQuery(theSession, theQueryStr);

				if (theResults.next() == true) {
					// Extract template info
					IDfId theId = theResults.getId("r_object_id");
					String theName = theResults.getString("object_name");

					theWorkflowTemplate.setId(theId.getId());
					theWorkflowTemplate.setName(theName);
				}
			}
		} catch (Exception theError) {
			Log.logError("WorkflowService", theError);
		} finally {
			if (theResults != null) {
				try {
					theResults.close();
				} catch (DfException theError) {
					Log.logError("WorkflowService", theError);
				}
			}
		}

		return theWorkflowTemplate;
	} // getWorkflow
} // END - WorkflowService class
