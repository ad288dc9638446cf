/*
 * Round-trips one metadata visibility mapping through its service against a test docbase: store it
 * for an issue, section, component type and dialog, read it back, remove it and read again. The
 * read-back mapping answers the editable and mandatory checks per attribute name. After removal
 * the lookup still returns a mapping object, now flagged as the system mapping with no visible
 * names. An empty mapping is refused on store.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfSession;

/**
 * Metadata visibility mappings (job M5): which attributes a dialog shows, and which of them are
 * editable and mandatory.
 */
public class EPSMetadataVisibilityMappingServiceTest {

	@Test
	public void setsLooksUpAndRemovesVisibilityMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String theIssueId = theSession.newObject("dps_issue").getObjectId().getId();
		EPSMetadataVisibilityMapping theMapping = new EPSMetadataVisibilityMapping();
		theMapping.setIssueId(theIssueId);
		theMapping.setSectionName("news");
		theMapping.setComponentType("Article");
		theMapping.setWoodwingDialog("create");
		// Visible names are set as one ordered list, while editable and mandatory names are added
		// one at a time; the lookup must give the visible list back in this order.
		theMapping.setVisibleAttributeNames(Arrays.asList(new String[] { "title", "subject", "keywords" }));
		theMapping.addEditableAttributeName("title");
		theMapping.addEditableAttributeName("keywords");
		theMapping.addMandatoryAttributeName("title");
		EPSMetadataVisibilityMappingService.setMapping(theSession, theMapping);

		// The publication id is null here, so the hit must come from the issue-level mapping just
		// stored.
		theMapping = EPSMetadataVisibilityMappingService.getAttributeNames(theSession, null, theIssueId, "news",
				"Article", "create");
		assertEquals(Arrays.asList(new String[] { "title", "subject", "keywords" }),
				theMapping.getVisibleAttributeNames());
		assertTrue(theMapping.isEditable("keywords"));
		assertFalse(theMapping.isEditable("subject"));
		assertTrue(theMapping.isMandatory("title"));
		assertFalse(theMapping.isMandatory("keywords"));

		EPSMetadataVisibilityMappingService.removeMapping(theSession, null, theIssueId, "news", "Article", "create");
		theMapping = EPSMetadataVisibilityMappingService.getAttributeNames(theSession, null, theIssueId, "news",
				"Article", "create");
		// With the only mapping gone the lookup falls through to the system level, which holds no
		// visible names in this docbase, so the list is null rather than empty.
		assertNull(theMapping.getVisibleAttributeNames());
		assertTrue(theMapping.isSystemMapping());

		// A mapping with no issue, section, type or dialog set is rejected with
		// IllegalArgumentException before anything is stored.
		assertThrows(IllegalArgumentException.class,
				() -> EPSMetadataVisibilityMappingService.setMapping(theSession, new EPSMetadataVisibilityMapping()));
	}
}
