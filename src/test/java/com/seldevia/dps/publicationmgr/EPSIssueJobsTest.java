/*
 * Tests creating issues in a publication and reading them back. A new issue gets a copy of each
 * section of its publication, with a folder under the issue's path. Issues and their sections are
 * read both through a session and through a session key for another user. The helpers newSection
 * and newIssue build the business objects, and the section tests call them too. The first test
 * binds its session to SessionManagerHttpBinding, and signOut clears that binding after each test.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.dps.busobjects.EPSIssue;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Issue jobs (B4, B5): a signed-in user creates issues in a publication, each getting the
 * publication's sections, and reads them back.
 */
class EPSIssueJobsTest {

	/**
	 * Unbinding after every test keeps a session bound by one test from being seen by the next. It
	 * runs even after the second test, which never binds.
	 */
	@AfterEach
	void signOut() throws Exception {
		SessionManagerHttpBinding.bind(null);
	}

	/**
	 * Builds an unsaved section. The tests pass a null issue id for sections that belong to the
	 * publication itself and a real issue id for sections of an issue.
	 */
	static EPSSection newSection(String theName, String thePubId, String theIssueId) {
		EPSSection theSection = new EPSSection();
		theSection.setName(theName);
		theSection.setPublicationId(thePubId);
		theSection.setIssueId(theIssueId);
		return theSection;
	}

	/**
	 * Returns the object that createIssue returns, so callers take the new id from that result and
	 * not from the object built here.
	 */
	static EPSIssue newIssue(IDfSession theSession, String theName, String thePubId) throws Exception {
		EPSIssue theIssue = new EPSIssue();
		theIssue.setName(theName);
		theIssue.setPublicationId(thePubId);
		return EPSPublicationManager.createIssue(theSession, theIssue);
	}

	@Test
	void createIssueCopiesThePublicationSections() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		SessionManagerHttpBinding.bind(theSession);
		String thePubId = EPSPublicationJobsTest.newPublication(theSession, "Daily").getId();
		EPSPublicationManager.createPublicationSection(theSession, newSection("Sport", thePubId, null));
		EPSPublicationManager.createPublicationSection(theSession, newSection("News", thePubId, null));

		EPSIssue theIssue = newIssue(theSession, "Monday", thePubId);
		// Sport was created before News, yet News is read first. The list is therefore not in
		// creation order; here it matches the order of the names.
		List theSections = EPSPublicationManager.getSections(theSession, theIssue.getId());
		assertEquals(2, theSections.size());
		EPSSection theNews = (EPSSection) theSections.get(0);
		assertEquals("News", theNews.getName());
		assertEquals(thePubId, theNews.getPublicationId());
		// The copied section keeps the publication id but points to the new issue.
		assertEquals(theIssue.getId(), theNews.getIssueId());
		// Each copied section also gets a folder under publication, issue and section name, here
		// /Publications/Daily/Monday/Sport.
		assertNotNull(theSession.getFolderByPath("/Publications/Daily/Monday/Sport"));

		EPSIssue theOther = new EPSIssue();
		theOther.setName("Tuesday");
		theOther.setPublicationId("0000000000000000");
		assertThrows(DfException.class, () -> EPSPublicationManager.createIssue(theSession, theOther));
		assertEquals(1, EPSPublicationManager.getIssues(theSession, thePubId).size());
	}

	@Test
	void issuesAreReadBySessionAndBySessionKey() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		String thePubId = EPSPublicationJobsTest.newPublication(theSession, "Daily").getId();
		// Tuesday is created before Monday, but getIssues returns Monday first, in name order and
		// not in creation order.
		String theTuesday = newIssue(theSession, "Tuesday", thePubId).getId();
		String theMonday = newIssue(theSession, "Monday", thePubId).getId();

		List theIssues = EPSPublicationManager.getIssues(theSession, thePubId);
		assertEquals("Monday", ((EPSIssue) theIssues.get(0)).getName());
		assertEquals("Tuesday", ((EPSIssue) theIssues.get(1)).getName());
		assertEquals(thePubId, EPSPublicationManager.getIssue(theSession, theTuesday).getPublicationId());
		assertEquals(theMonday, EPSPublicationManager.getIssueByName(theSession, thePubId, "Monday").getId());
		// An unknown issue name gives null rather than an exception.
		assertNull(EPSPublicationManager.getIssueByName(theSession, thePubId, "Sunday"));

		// The key names a different user, carol, who still sees both of alice's issues.
		FSSSessionKey theKey = new FSSSessionKey(theSession.getDocbaseName(), "carol");
		assertEquals(2, EPSPublicationManager.getIssues(theKey, thePubId).size());
		EPSIssue theIssue = EPSPublicationManager.getIssue(theKey, theMonday);
		assertEquals("Monday", theIssue.getName());
		// The publication in this test has no sections, so the issue read by key has an empty
		// section list.
		assertTrue(theIssue.getSections().isEmpty());
		// Passing a publication id where an issue id is expected gives null.
		assertNull(EPSPublicationManager.getIssue(theKey, thePubId));
	}
}
