/*
 * Checks the lists and the map that DocbaseConfig builds, on a fresh docbase to which the test
 * adds two users, a group and a permission set. The expected counts and positions mix these
 * objects with the ones from the shipped install data, so changing that data changes these
 * numbers. A second test passes a null session and expects every call to return an empty result.
 */
package com.seldevia.docbase.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.busobjects.EPSUserGroup;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;

/**
 * Users, groups and permission sets of a docbase (jobs D4 to D7), on the shipped install data
 * with users, a group and a permission set of the test's own.
 */
public class DocbaseConfigTest {

	/**
	 * A dm_user saved with only these two names is enough for it to appear both in getUsers and in
	 * the display-name map.
	 */
	private static void addUser(IDfSession theSession, String theName, String theOsName) throws Exception {
		IDfPersistentObject theUser = theSession.newObject("dm_user");
		theUser.setString("user_name", theName);
		theUser.setString("user_os_name", theOsName);
		theUser.save();
	}

	@Test
	public void listsUsersGroupsAndPermissionSets() throws Exception {
		IDfSession theSession = TestDocbase.open();
		addUser(theSession, "Zoe Zimmer", "zoe");
		addUser(theSession, "Adam Ames", "adam");
		IDfGroup theGroup = (IDfGroup) theSession.newObject("dm_group");
		theGroup.setGroupName("eps_authors");
		theGroup.addUser("Zoe Zimmer");
		theGroup.save();
		IDfPersistentObject theAcl = theSession.newObject("dm_acl");
		theAcl.setString("object_name", "eps_authors_acl");
		theAcl.save();

		List theUsers = DocbaseConfig.getUsers(theSession);
		List theNames = new ArrayList();
		for (int i = 0; i < theUsers.size(); i++) {
			EPSUser theUser = (EPSUser) theUsers.get(i);
			theNames.add(theUser.getDisplayName() + "/" + theUser.getUsername());
		}
		// Users are expected in display-name order: Adam Ames, added here, comes before the
		// shipped Alice Archer, and Zoe Zimmer is at index 4 of the six.
		assertEquals("Adam Ames/adam", theNames.get(0));
		assertEquals("Alice Archer/alice", theNames.get(1));
		assertEquals("Zoe Zimmer/zoe", theNames.get(4));
		assertEquals(6, theNames.size());

		List theGroups = DocbaseConfig.getUserGroups(theSession);
		assertEquals(2, theGroups.size());
		assertEquals("eps_authors", ((EPSUserGroup) theGroups.get(0)).getGroupName());
		assertEquals("eps_editors", ((EPSUserGroup) theGroups.get(1)).getGroupName());
		// The listed group's id must equal the object id of the saved dm_group, so the list is
		// built from the stored group.
		assertEquals(theGroup.getObjectId().getId(), ((EPSUserGroup) theGroups.get(0)).getId());

		List theSets = DocbaseConfig.getPermissionSets(theSession);
		List theSetNames = new ArrayList();
		for (int i = 0; i < theSets.size(); i++) {
			theSetNames.add(((EPSPermissionSet) theSets.get(i)).getName());
		}
		assertTrue(theSetNames.contains("eps_default_acl"));
		assertTrue(theSetNames.contains("eps_authors_acl"));
		assertEquals(3, theSetNames.size());

		// The map's values are the user_os_name values, checked for a user added here and for a
		// shipped one.
		Map theMap = DocbaseConfig.getUserDisplayNameToUserNameMap(theSession);
		assertEquals("zoe", theMap.get("Zoe Zimmer"));
		assertEquals("bob", theMap.get("Bob Baker"));
	}

	@Test
	public void noSessionGivesEmptyResults() {
		assertTrue(DocbaseConfig.getUsers(null).isEmpty());
		assertTrue(DocbaseConfig.getUserGroups(null).isEmpty());
		assertTrue(DocbaseConfig.getPermissionSets(null).isEmpty());
		assertTrue(DocbaseConfig.getUserDisplayNameToUserNameMap(null).isEmpty());
	}
}
