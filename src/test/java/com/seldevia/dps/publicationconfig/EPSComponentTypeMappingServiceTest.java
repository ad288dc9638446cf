/*
 * Checks EPSComponentTypeMappingService, which maps component types of a new publication to object
 * types. The install data is expected to map Issue to dps_issue and Article to dps_component. The
 * dps_component mapping shows through once the publication's own Article mapping is removed.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfSession;

/**
 * Component type mappings (job M4): the shipped rows, set, look up and remove, and the fallback to
 * the configured component type.
 */
public class EPSComponentTypeMappingServiceTest {

	private static void setMapping(IDfSession theSession, String thePubId, String theComponentType,
			String theObjectType) throws Exception {
		EPSComponentTypeMapping theMapping = new EPSComponentTypeMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setComponentType(theComponentType);
		theMapping.setObjectTypeName(theObjectType);
		EPSComponentTypeMappingService.setMapping(theSession, theMapping);
	}

	@Test
	public void setsLooksUpAndRemovesComponentTypeMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = theSession.newObject("dps_publication").getObjectId().getId();
		// Before any mapping is set, Issue resolves to dps_issue from the install data.
		assertEquals("dps_issue", EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, null,
				"Issue").getObjectTypeName());
		setMapping(theSession, thePubId, "Article", "dps_article");
		setMapping(theSession, thePubId, "Image", "dps_image");

		// A section name is passed, yet the publication mapping is still found and flagged as
		// such.
		EPSComponentTypeMapping theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId,
				null, "news", "Article");
		assertEquals("dps_article", theMapping.getObjectTypeName());
		assertTrue(theMapping.isPublicationMapping());
		assertEquals("dps_image", EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, null,
				"Image").getObjectTypeName());

		EPSComponentTypeMappingService.removeMapping(theSession, thePubId, null, null, "Article");
		theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, null, "Article");
		// After the removal the lookup falls back to the system mapping to dps_component.
		assertEquals("dps_component", theMapping.getObjectTypeName());
		assertTrue(theMapping.isSystemMapping());

		// A mapping without an object type name is refused.
		assertThrows(IllegalArgumentException.class, () -> setMapping(theSession, thePubId, "Advert", null));
	}
}
