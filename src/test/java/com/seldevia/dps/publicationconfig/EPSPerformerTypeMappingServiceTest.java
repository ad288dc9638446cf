/*
 * Stores a publication-level and a system-level performer mapping for the same performer type,
 * then reads the performer back against a test docbase. Storing a mapping creates a dm_group for
 * the performer's users and groups, which the lookup reports as the performer group and which
 * appears in the docbase's user groups. Removing the publication mapping makes the lookup fall
 * back to the system mapping and its own group. A type with no mapping gives a mapping whose
 * performer is null.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.busobjects.EPSUserGroup;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfId;

/**
 * Performer type mappings (job M6): set with the dm_group of the performer's users and groups,
 * look up and remove.
 */
public class EPSPerformerTypeMappingServiceTest {

	/**
	 * Builds a mapping whose performer holds one user per display name and at most one group; a
	 * null publication id makes it the system default, otherwise the publication default.
	 */
	private static EPSPerformerTypeMapping getMapping(String thePubId, String theType, String[] theUsers,
			String theGroup) {
		List theUserList = new ArrayList();
		for (int i = 0; i < theUsers.length; i++) {
			EPSUser theUser = new EPSUser();
			theUser.setDisplayName(theUsers[i]);
			theUserList.add(theUser);
		}
		List theGroups = new ArrayList();
		if (theGroup != null) {
			EPSUserGroup theUserGroup = new EPSUserGroup();
			theUserGroup.setGroupName(theGroup);
			theGroups.add(theUserGroup);
		}
		EPSPerformer thePerformer = new EPSPerformer();
		thePerformer.setUsers(theUserList);
		thePerformer.setGroups(theGroups);
		// The override right follows whether a group was given, so the publication mapping grants
		// it and the system mapping does not; the lookups below check both.
		thePerformer.setPerformerCanOverrideNextStatus(theGroup != null);
		EPSPerformerTypeMapping theMapping = new EPSPerformerTypeMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setIsPubDefaultMapping(thePubId != null);
		theMapping.setIsSystemDefaultMapping(thePubId == null);
		theMapping.setPerformerTypeName(theType);
		theMapping.setPerformer(thePerformer);
		return theMapping;
	}

	@Test
	public void setsLooksUpAndRemovesPerformersWithTheirGroups() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = theSession.newObject("dps_publication").getObjectId().getId();
		EPSPerformerTypeMappingService.setMapping(theSession, getMapping(thePubId, "Copy Editor", new String[] {
				"Alice Archer", "Carol Cook" }, "eps_editors"));
		// Same performer type at system level, so removing the publication mapping later has
		// something to fall back to.
		EPSPerformerTypeMappingService.setMapping(theSession, getMapping(null, "Copy Editor",
				new String[] { "Bob Baker" }, null));

		EPSPerformerTypeMapping theMapping = EPSPerformerTypeMappingService.getPerformer(theSession, thePubId, null,
				"news", "Copy Editor");
		assertTrue(theMapping.isPublicationMapping());
		EPSPerformer thePerformer = theMapping.getPerformer();
		// The expected group name is "eps", then the publication id without its first eight
		// characters, then the lower-cased performer type; the system mapping has no id part and
		// gives "epscopy editor".
		String theGroupName = "eps" + thePubId.substring(8) + "copy editor";
		assertEquals(theGroupName, thePerformer.getPerformerGroup());
		assertTrue(thePerformer.canOverrideNextStatus());
		assertEquals(2, thePerformer.getUsers().size());
		// Users come back in the order they were stored, and each carries a username found from
		// the display name given in the mapping.
		EPSUser theUser = (EPSUser) thePerformer.getUsers().get(1);
		assertEquals("Carol Cook", theUser.getDisplayName());
		assertEquals("carol", theUser.getUsername());
		assertEquals("eps_editors", ((EPSUserGroup) thePerformer.getGroups().get(0)).getGroupName());
		// The generated performer group is expected first among the docbase's user groups, and its
		// dm_group is expected to list three user names in all.
		List theGroups = DocbaseConfig.getUserGroups(theSession);
		EPSUserGroup theUserGroup = (EPSUserGroup) theGroups.get(0);
		assertEquals(theGroupName, theUserGroup.getGroupName());
		assertEquals(3, ((IDfGroup) theSession.getObject(new DfId(theUserGroup.getId()))).getAllUsersNamesCount());

		// Removal takes the publication id and performer type with no issue or section, which
		// matches how the mapping was stored.
		EPSPerformerTypeMappingService.removeMapping(theSession, thePubId, null, null, "Copy Editor");
		theMapping = EPSPerformerTypeMappingService.getPerformer(theSession, thePubId, null, "news", "Copy Editor");
		assertTrue(theMapping.isSystemMapping());
		assertEquals("epscopy editor", theMapping.getPerformer().getPerformerGroup());
		assertFalse(theMapping.getPerformer().canOverrideNextStatus());
		assertEquals("bob", ((EPSUser) theMapping.getPerformer().getUsers().get(0)).getUsername());
		// No mapping exists for this type at any level, so the lookup gives a mapping object whose
		// performer is null.
		assertNull(EPSPerformerTypeMappingService.getPerformer(theSession, thePubId, null, null, "Designer")
				.getPerformer());

		// An empty mapping has no performer type or performer and is rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> EPSPerformerTypeMappingService.setMapping(theSession, new EPSPerformerTypeMapping()));
	}
}
