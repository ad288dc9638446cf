/*
 * Drives Articles through the fixture's Draft, Edit and Approve workflow with sendToNext. Each
 * step's state, owner, returned performer name and the owner's permit are checked, and the
 * finished workflow's state is checked too. A second test reads the next activity and its
 * performers. A third test converts documents into components, which enter Draft directly. Each
 * test builds its own WorkflowFixture, and the binding it sets is cleared after the test.
 */
package com.seldevia.dps.services.epsworkflowoperation;

import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs C2 with a workflow mapping, E7 and E8: a new Article starts its workflow, and each
 * sendToNext moves it to the next state and performers until the workflow completes.
 */
class EPSWorkflowOperationsServiceTest {

	@AfterEach
	void signOut() throws Exception {
		SessionManagerHttpBinding.bind(null);
	}

	@Test
	void sendToNextMovesAnArticleThroughEachState() throws Exception {
		WorkflowFixture theFixture = new WorkflowFixture();
		IDfSession theAlice = theFixture.login("alice");
		EPSComponent theArticle = theFixture.newArticle(theAlice, "Storm");
		EPSComponent theOther = theFixture.newArticle(theAlice, "Flood");
		// A new Article starts with a workflow id but stays in INITIAL until the first sendToNext.
		assertEquals("INITIAL", theFixture.reload(theArticle).getStatus());
		assertNotNull(theArticle.getWorkflowId());

		// each step: state, owner, sendToNext's result, the owner's permit (Alice's is an owner's)
		String[][] theSteps = { { "Draft", "alice", "Alice Archer", "7" }, { "Edit", "bob", "Bob Baker", "6" },
				{ "Approve", "carol", "Carol Cook", "6" } };
		for (int i = 0; i < theSteps.length; i++) {
			// Alice's session makes every call, even when Bob or Carol owns the Article; the
			// result is the new performer's display name.
			assertEquals(theSteps[i][2], theFixture.myOperations.sendToNext(theAlice, theFixture
					.reload(theArticle), false));
			EPSComponent theMoved = theFixture.reload(theArticle);
			assertEquals(theSteps[i][0], theMoved.getStatus());
			assertEquals(theSteps[i][1], theMoved.getAuthor());
			// The permit is read through the new owner's own session, so it is that user's access:
			// 7 for Alice as owner, 6 (the fixture's PERMIT) for the others.
			IDfSysObject theObject = (IDfSysObject) theFixture.login(theSteps[i][1]).getObject(
					new DfId(theArticle.getId()));
			assertEquals(Integer.parseInt(theSteps[i][3]), theObject.getPermit());
		}
		// sendToNext returns null once the last state is passed.
		assertNull(theFixture.myOperations.sendToNext(theAlice, theFixture.reload(theArticle), false));
		EPSComponent theDone = theFixture.reload(theArticle);
		// After completion the status keeps the last state's name with a completed suffix, and the
		// author and workflow id are emptied.
		assertEquals("Approve(Workflow Completed)", theDone.getStatus());
		assertEquals("", theDone.getAuthor());
		assertEquals("", theDone.getWorkflowId());
		// Moving one Article leaves the other in INITIAL.
		assertEquals("INITIAL", theFixture.reload(theOther).getStatus());

		// sendToNext on a completed Article throws DfException.
		assertThrows(DfException.class, () -> theFixture.myOperations.sendToNext(theAlice, theDone, false));
	}

	@Test
	void theNextActivityAndItsPerformersFollowTheState() throws Exception {
		WorkflowFixture theFixture = new WorkflowFixture();
		IDfSession theAlice = theFixture.login("alice");
		EPSComponent theArticle = theFixture.newArticle(theAlice, "Storm");
		IEPSWorkflowOperationsService theOperations = theFixture.myOperations;

		// Before any send, the next activity is Draft with performer type Writer.
		EPSActivity theNext = theOperations.getNextActivity(theAlice, theFixture.reload(theArticle));
		assertEquals("Draft", theNext.getActivityName());
		assertEquals("Writer", theNext.getPerformerType());
		theOperations.sendToNext(theAlice, theFixture.reload(theArticle), false);
		theNext = theOperations.getNextActivity(theAlice, theFixture.reload(theArticle));
		// After one send the Article is in Draft, so the next activity is Edit.
		assertEquals("Edit", theNext.getState().getName());
		String theGroup = theOperations.getPerformerGroupName(theAlice, theArticle, theNext.getPerformerType());
		// The group name is "eps", then the publication id from its ninth character on, then the
		// performer type in lower case: Editor gives "editor".
		assertEquals("eps" + theFixture.myPubId.substring(8) + "editor", theGroup);
		// getPerformers gives the display names of the group's users; here only Bob Baker.
		assertEquals("Bob Baker", theOperations.getPerformers(theAlice, theGroup));

		// A performer type the template does not use gives null instead of a group name.
		assertNull(theOperations.getPerformerGroupName(theAlice, theArticle, "Reviewer"));
		// A group with no performers gives an empty string, not null.
		assertEquals("", theOperations.getPerformers(theAlice, "eps_nobody"));
	}

	@Test
	void aConvertedDocumentEntersItsFirstState() throws Exception {
		WorkflowFixture theFixture = new WorkflowFixture();
		IDfSession theAlice = theFixture.login("alice");
		String[] theNames = { "Storm", "Flood" };
		for (int i = 0; i < theNames.length; i++) {
			EPSComponent theArticle = new EPSComponent();
			theArticle.setName(theNames[i]);
			theFixture.setSection(theArticle);
			// The source document is itself a new Article in the same section.
			String theSourceId = theFixture.newArticle(theAlice, theNames[i] + " notes").getId();
			theArticle = EPSPublicationManager.convertToComponent(theAlice, theSourceId, theArticle);

			EPSComponent theConverted = theFixture.reload(theArticle);
			assertEquals(theNames[i], theConverted.getName());
			// A converted component enters Draft with Alice as author at once, unlike newArticle,
			// which stays in INITIAL.
			assertEquals("Draft", theConverted.getStatus());
			assertEquals("alice", theConverted.getAuthor());
		}
		EPSComponent theArticle = new EPSComponent();
		theFixture.setSection(theArticle);
		// Conversion from the id given here throws DfException.
		assertThrows(DfException.class, () -> EPSPublicationManager.convertToComponent(theAlice,
				"0000000000000000", theArticle));
		// Two newArticle sources and two conversions give four components in the publication; the
		// failed conversion adds none.
		assertEquals(4, EPSPublicationManager.getComponents(theAlice, theFixture.myPubId).size());
	}
}
