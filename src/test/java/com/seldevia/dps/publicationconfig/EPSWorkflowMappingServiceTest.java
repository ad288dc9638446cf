/*
 * Stores workflow mappings for a component type and action at issue level and at publication
 * level, then looks them up, lists the issues they name and removes one, against a test docbase.
 * Each workflow id is the id of a saved dm_process object. The list of mapped issue ids reflects
 * only issue-level mappings and empties once the single one is removed.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;

/**
 * Workflow mappings (job M9): set, look up and remove the workflow template of a component type
 * and action, and list the mapped issues.
 */
public class EPSWorkflowMappingServiceTest {

	/**
	 * Unlike the other mapping tests, saves the new object before taking its id, so the ids stored
	 * in the mappings point to persisted objects.
	 */
	private static String newId(IDfSession theSession, String theType) throws Exception {
		IDfPersistentObject theObject = theSession.newObject(theType);
		theObject.save();
		return theObject.getObjectId().getId();
	}

	/**
	 * Every mapping here is for the create action, and no section is set.
	 */
	private static void setMapping(IDfSession theSession, String thePubId, String theIssueId,
			String theComponentType, String theWorkflowId) throws Exception {
		EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setIssueId(theIssueId);
		theMapping.setComponentType(theComponentType);
		theMapping.setDPSAction("create");
		theMapping.setWorkflowId(theWorkflowId);
		EPSWorkflowMappingService.setMapping(theSession, theMapping);
	}

	@Test
	public void setsLooksUpRemovesAndListsWorkflowMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = newId(theSession, "dps_publication");
		String theIssueId = newId(theSession, "dps_issue");
		String theArticleFlow = newId(theSession, "dm_process");
		String theImageFlow = newId(theSession, "dm_process");
		setMapping(theSession, thePubId, theIssueId, "Article", theArticleFlow);
		// The Image mapping has no issue, so a lookup for the issue must fall back to the
		// publication level for it.
		setMapping(theSession, thePubId, null, "Image", theImageFlow);

		EPSWorkflowMapping theMapping = EPSWorkflowMappingService.getWorkflow(theSession, thePubId, theIssueId,
				"news", "Article", "create");
		assertEquals(theArticleFlow, theMapping.getWorkflowId());
		assertTrue(theMapping.isIssueDefaultMapping());
		// Both lookups pass section "news", which no mapping names, so the hits do not depend on
		// the section.
		assertEquals(theImageFlow, EPSWorkflowMappingService.getWorkflow(theSession, thePubId, theIssueId, "news",
				"Image", "create").getWorkflowId());
		// Only the Article mapping names an issue, so the set holds just that one id.
		assertEquals(Collections.singleton(theIssueId), EPSWorkflowMappingService.getMappedIssueIds(theSession));

		// Removal passes a null section, matching how the mapping was stored.
		EPSWorkflowMappingService.removeMapping(theSession, thePubId, theIssueId, null, "Article", "create");
		assertNull(EPSWorkflowMappingService.getWorkflow(theSession, thePubId, theIssueId, "news", "Article",
				"create").getWorkflowId());
		// With the issue-level mapping gone no mapped issue remains, and the Article lookup above
		// found no workflow to fall back to.
		assertTrue(EPSWorkflowMappingService.getMappedIssueIds(theSession).isEmpty());

		// A mapping with no workflow id is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> setMapping(theSession, thePubId, null, "Advert", null));
	}
}
