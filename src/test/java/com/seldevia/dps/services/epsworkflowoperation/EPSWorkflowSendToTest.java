/*
 * Puts an Article into Edit, owned by Bob, before each test and then routes it with sendTo. A
 * revert to Draft fails for Alice and Carol, whom the fixture did not allow to revert, and
 * succeeds for Bob, whom it did. A refused revert leaves no pending data, so Bob completing his
 * task still moves the Article to Approve. A send to the same state with a named user hands the
 * Article to that user.
 */
package com.seldevia.dps.services.epsworkflowoperation;

import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.servermethod.EPSWorkflowMethodUtils;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job E9: an Article in Edit is routed to another state, back along a revert route only for a
 * performer with the revert privilege, or handed to another performer in the same state.
 */
class EPSWorkflowSendToTest {

	private WorkflowFixture myFixture;

	/**
	 * The Article is rebuilt before each test, so every test starts in Edit with Bob as owner.
	 */
	private EPSComponent myArticle;

	@BeforeEach
	void articleInEdit() throws Exception {
		myFixture = new WorkflowFixture();
		IDfSession theAlice = myFixture.login("alice");
		myArticle = myFixture.newArticle(theAlice, "Storm");
		myFixture.myOperations.sendToNext(theAlice, myFixture.reload(myArticle), false);
		// Two sends move the Article from INITIAL to Draft and then to Edit.
		myFixture.myOperations.sendToNext(theAlice, myFixture.reload(myArticle), false);
	}

	@AfterEach
	void signOut() throws Exception {
		// Clears the session the fixture bound, so later tests do not run under the owner's
		// session.
		SessionManagerHttpBinding.bind(null);
	}

	@Test
	void revertingNeedsTheRevertPrivilege() throws Exception {
		// Alice, the Writer, is not allowed to revert, so sending back to Draft throws a
		// DfException carrying the "No Revert State Privilege" text.
		DfException theError = assertThrows(DfException.class, () -> myFixture.myOperations.sendTo(myFixture
				.login("alice"), myFixture.reload(myArticle), "Draft", null, false));
		assertTrue(theError.getMessage().indexOf("No Revert State Privilege") >= 0);
		// The refused revert leaves the Article in Edit.
		assertEquals("Edit", myFixture.reload(myArticle).getStatus());

		// With no user named, sendTo returns the target group's name, "eps" plus the publication
		// id from its ninth character plus "writer", rather than a display name.
		assertEquals("eps" + myFixture.myPubId.substring(8) + "writer", myFixture.myOperations.sendTo(myFixture
				.login("bob"), myFixture.reload(myArticle), "Draft", null, false));
		EPSComponent theReverted = myFixture.reload(myArticle);
		assertEquals("Draft", theReverted.getStatus());
		// Reverting hands Draft back to its Writer performer, Alice.
		assertEquals("alice", theReverted.getAuthor());
	}

	@Test
	void aRefusedRevertLeavesTheNextCompletionAlone() throws Exception {
		IDfSession theCarol = myFixture.login("carol");
		// Carol is refused too, because only the Editor mapping allows reverts.
		assertThrows(DfException.class, () -> myFixture.myOperations.sendTo(theCarol, myFixture.reload(myArticle),
				"Draft", null, false));
		EPSComponent theArticle = myFixture.reload(myArticle);
		// No workflow data is left behind by the refused request.
		assertTrue(EPSWorkflowMethodUtils.getWorkflowData(theCarol, theArticle.getChronicleId(),
				theArticle.getWorkflowId()).isEmpty());

		IDfSession theBob = myFixture.login("bob");
		// Bob's inbox is read by his display name; the first row gives his Edit work item.
		IDfCollection theTasks = theBob.getTasks("Bob Baker", 1, "item_name", "date_sent");
		assertTrue(theTasks.next());
		IDfWorkitem theTask = (IDfWorkitem) theBob.getObject(theTasks.getId("item_id"));
		theTasks.close();
		// The work item is acquired before it is completed.
		theTask.acquire();
		theTask.complete();
		theArticle = myFixture.reload(myArticle);
		// Completing the task directly, without sendToNext, still moves the Article to Approve,
		// owned by Carol.
		assertEquals("Approve", theArticle.getStatus());
		assertEquals("carol", theArticle.getAuthor());
	}

	@Test
	void theSameStateGoesToAnotherPerformer() throws Exception {
		IDfSession theBob = myFixture.login("bob");
		// Naming a user hands the Article to that user and returns her display name.
		assertEquals("Carol Cook", myFixture.myOperations.sendTo(theBob, myFixture.reload(myArticle), "Edit",
				"carol", false));
		EPSComponent theArticle = myFixture.reload(myArticle);
		assertEquals("Edit", theArticle.getStatus());
		assertEquals("carol", theArticle.getAuthor());
		// getAssignedStatePerformer gives the display name, user name and state of the performer
		// assigned in the workflow.
		assertEquals(Arrays.asList("Carol Cook", "carol", "Edit"), EPSWorkflowMethodUtils
				.getAssignedStatePerformer(theBob, theArticle.getWorkflowId()));

		// Carol, now the owner in Edit, moves the Article on to Approve.
		myFixture.myOperations.sendToNext(myFixture.login("carol"), theArticle, false);
		assertEquals("Approve", myFixture.reload(myArticle).getStatus());
	}
}
