/*
 * Checks EPSActivityMappingService with three mappings for Article and create at different scopes:
 * section news of a publication, an issue of that publication, and one with no ids at all. Lookups
 * show which scope wins for a given issue and section. They also show how removing one mapping
 * lets a broader one show through and which inputs are refused.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;

/**
 * Activity mappings (jobs M1 and M2): set, look up, remove and list the mapped issues.
 */
public class EPSActivityMappingServiceTest {

	private static String newId(IDfSession theSession, String theType) throws Exception {
		IDfPersistentObject theObject = theSession.newObject(theType);
		theObject.save();
		return theObject.getObjectId().getId();
	}

	private static void setMapping(IDfSession theSession, String thePubId, String theIssueId, String theSection,
			String theActivityName, String theColor, int theDuration) throws Exception {
		EPSActivityMapping theMapping = new EPSActivityMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setIssueId(theIssueId);
		theMapping.setSectionName(theSection);
		theMapping.setComponentType("Article");
		theMapping.setDPSAction("create");
		EPSActivity theActivity = new EPSActivity();
		theActivity.setActivityName(theActivityName);
		theActivity.setColor(theColor);
		// PDF production is tied to a duration above 2, so the red mapping with 3 produces PDF and
		// the blue one with 2 does not.
		theActivity.setActivityProducingPdf(theDuration > 2);
		theActivity.setExpectedDuration(theDuration);
		theMapping.setActivity(theActivity);
		EPSActivityMappingService.setMapping(theSession, theMapping);
	}

	@Test
	public void setsLooksUpRemovesAndListsActivityMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = newId(theSession, "dps_publication");
		String theIssueId = newId(theSession, "dps_issue");
		setMapping(theSession, thePubId, null, "news", "Draft", "blue", 2);
		setMapping(theSession, thePubId, theIssueId, null, "Draft", "red", 3);
		setMapping(theSession, null, null, null, "Proof", "green", 1);

		EPSActivityMapping theMapping = EPSActivityMappingService.getActivity(theSession, thePubId, theIssueId,
				"sport", "Article", "create", "Draft");
		// Section sport has no mapping of its own, so the issue mapping's red values are expected,
		// flagged as the issue default.
		assertEquals("red", theMapping.getActivity().getColor());
		assertTrue(theMapping.getActivity().isActivityProducingPdf());
		assertEquals(3, theMapping.getActivity().getExpectedDuration());
		assertTrue(theMapping.isIssueDefaultMapping());
		// Proof is mapped only without publication, issue or section, so that system mapping is
		// found even for a specific issue and section.
		theMapping = EPSActivityMappingService.getActivity(theSession, thePubId, theIssueId, "news", "Article",
				"create", "Proof");
		assertEquals("green", theMapping.getActivity().getColor());
		assertEquals(EPSMappingType.SYSTEM, theMapping.getMappingType());
		// Only the red mapping has an issue id, so the set holds just that one id.
		assertEquals(Collections.singleton(theIssueId), EPSActivityMappingService.getMappedIssueIds(theSession));

		EPSActivityMappingService.removeMapping(theSession, thePubId, theIssueId, null, "Article", "create", "Draft");
		theMapping = EPSActivityMappingService.getActivity(theSession, thePubId, theIssueId, "news", "Article",
				"create", "Draft");
		// With the issue mapping removed, the section news mapping shows through with its blue
		// values.
		assertEquals("blue", theMapping.getActivity().getColor());
		assertFalse(theMapping.getActivity().isActivityProducingPdf());
		assertTrue(theMapping.isSectionMapping());
		assertTrue(EPSActivityMappingService.getMappedIssueIds(theSession).isEmpty());
		// A mapping without a color is refused, and the following lookup shows that the blue
		// section mapping is unchanged.
		assertThrows(IllegalArgumentException.class,
				() -> setMapping(theSession, thePubId, null, "news", "Draft", null, 2));
		assertEquals("blue", EPSActivityMappingService.getActivity(theSession, thePubId, null, "news", "Article",
				"create", "Draft").getActivity().getColor());

		assertThrows(IllegalArgumentException.class,
				() -> EPSActivityMappingService.setMapping(theSession, new EPSActivityMapping()));
	}
}
