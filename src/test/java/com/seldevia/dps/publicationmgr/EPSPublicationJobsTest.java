/*
 * Tests saving publications as folders under /Publications and reading them back. The first save
 * creates the root folder and later saves reuse it. Saving an existing publication under a new
 * name renames it, and the old name is no longer found. Reads go both through a session and
 * through session keys for other users. The newPublication helper is also used by the issue and
 * section tests.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Publication jobs (B1-B3): a new user saves publications under the publications root and reads
 * them back by session and by session key.
 */
class EPSPublicationJobsTest {

	/**
	 * Returns the saved object from savePublication; other tests use its getId as the publication
	 * id.
	 */
	static EPSPublication newPublication(IDfSession theSession, String theName) throws Exception {
		EPSPublication thePub = new EPSPublication();
		thePub.setName(theName);
		return EPSPublicationManager.savePublication(theSession, thePub);
	}

	@Test
	void savePublicationCreatesTheRootOnceAndUpdatesByName() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		assertNull(theSession.getFolderByPath("/Publications"));

		EPSPublication theDaily = newPublication(theSession, "Daily");
		IDfFolder theRoot = theSession.getFolderByPath("/Publications");
		assertNotNull(theRoot);
		assertNotNull(theSession.getFolderByPath("/Publications/Daily"));
		newPublication(theSession, "Weekly");
		// The object id is unchanged after the second save, so the root is reused and not created
		// again.
		assertEquals(theRoot.getObjectId(), theSession.getFolderByPath("/Publications").getObjectId());

		theDaily.setName("Daily News");
		EPSPublicationManager.savePublication(theSession, theDaily);
		assertNotNull(theSession.getFolderByPath("/Publications/Daily News"));
		assertEquals(theDaily.getId(), EPSPublicationManager.getPublicationByName(theSession, "Daily News").getId());
		assertNull(EPSPublicationManager.getPublicationByName(theSession, "Daily"));
	}

	@Test
	void publicationsAreReadBySessionAndBySessionKey() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		String theWeekly = newPublication(theSession, "Weekly").getId();
		String theDaily = newPublication(theSession, "Daily").getId();

		List thePubs = EPSPublicationManager.getPublications(theSession);
		assertEquals(2, thePubs.size());
		// Weekly was saved first, yet Daily is listed first, in name order.
		assertEquals("Daily", ((EPSPublication) thePubs.get(0)).getName());
		assertEquals("dps_publication", ((EPSPublication) thePubs.get(1)).getObjectTypeStr());
		assertEquals("Weekly", EPSPublicationManager.getPublication(theSession, theWeekly).getName());
		// An id that matches no publication gives null rather than an exception.
		assertNull(EPSPublicationManager.getPublication(theSession, "0000000000000000"));

		FSSSessionKey theKey = new FSSSessionKey(theSession.getDocbaseName(), "bob");
		assertEquals(2, EPSPublicationManager.getPublications(theKey).size());
		EPSPublication theByKey = EPSPublicationManager.getPublication(theKey, theDaily);
		assertEquals("Daily", theByKey.getName());
		// A new publication read by key has an empty list of issues.
		assertTrue(theByKey.getIssues().isEmpty());
		assertTrue(EPSPublicationManager.getPublications(
				new FSSSessionKey(theSession.getDocbaseName(), "nobody")).isEmpty());
	}
}
