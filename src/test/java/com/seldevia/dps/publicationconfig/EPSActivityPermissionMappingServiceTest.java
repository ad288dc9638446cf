/*
 * Checks EPSActivityPermissionMappingService with mappings for Layout, create and Draft for the
 * performers Editor and Designer. Editor has one mapping for a publication and one without any
 * publication, so removing the first lets the second show through.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.fc.client.IDfSession;

/**
 * Activity permission mappings (job M3): set, look up and remove.
 */
public class EPSActivityPermissionMappingServiceTest {

	private static void setMapping(IDfSession theSession, String thePubId, String thePerformer, int thePermit)
			throws Exception {
		EPSActivityPermissionMapping theMapping = new EPSActivityPermissionMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setComponentType("Layout");
		theMapping.setDPSAction("create");
		theMapping.setActivityName("Draft");
		EPSPermission thePermission = new EPSPermission();
		thePermission.setPerformer(thePerformer);
		thePermission.setPermission(thePermit);
		theMapping.setPermission(thePermission);
		EPSActivityPermissionMappingService.setMapping(theSession, theMapping);
	}

	@Test
	public void setsLooksUpAndRemovesPermissionMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = theSession.newObject("dps_publication").getObjectId().getId();
		setMapping(theSession, thePubId, "Editor", 6);
		// Having no publication id makes this the system mapping that remains after the removal
		// below.
		setMapping(theSession, null, "Editor", 3);
		setMapping(theSession, thePubId, "Designer", 5);

		// The lookup passes section news although no mapping names a section, and the publication
		// mapping with 6 is still expected.
		EPSActivityPermissionMapping theMapping = EPSActivityPermissionMappingService.getPermission(theSession,
				thePubId, null, "news", "Layout", "create", "Draft", "Editor");
		assertEquals("Editor", theMapping.getPermission().getPerformer());
		assertEquals(6, theMapping.getPermission().getPermission());
		assertTrue(theMapping.isPublicationMapping());
		// Designer's mapping with 5 is kept apart from Editor's, so the performer is part of the
		// lookup.
		assertEquals(5, EPSActivityPermissionMappingService.getPermission(theSession, thePubId, null, null, "Layout",
				"create", "Draft", "Designer").getPermission().getPermission());

		EPSActivityPermissionMappingService.removeMapping(theSession, thePubId, null, null, "Layout", "create",
				"Draft", "Editor");
		theMapping = EPSActivityPermissionMappingService.getPermission(theSession, thePubId, null, null, "Layout",
				"create", "Draft", "Editor");
		// After the removal, the system mapping with 3 is expected for Editor.
		assertEquals(3, theMapping.getPermission().getPermission());
		assertTrue(theMapping.isSystemMapping());
		// With no mapping for Image, the result is a mapping object whose permission is null, not
		// a null result.
		assertNull(EPSActivityPermissionMappingService.getPermission(theSession, thePubId, null, null, "Image",
				"create", "Draft", "Editor").getPermission());

		// An empty mapping is refused.
		assertThrows(IllegalArgumentException.class,
				() -> EPSActivityPermissionMappingService.setMapping(theSession, new EPSActivityPermissionMapping()));
	}
}
