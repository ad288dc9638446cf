/*
 * Tests the workflow server method that runs on automatic activities, driven through tasks in the
 * inbox. WorkflowFixture supplies the publication, an owner session, the workflow operations and
 * articles whose workflows give Alice Archer a StartupActivity task. The first test completes
 * those tasks with no stored routing: each article moves to Draft, one transition is recorded, and
 * a Draft task follows. The second maps a one-activity template whose state has no state
 * definition and checks what is reported after sendToNext. The third sets a state outside the
 * template and checks that the step still completes and keeps that state.
 */
package com.seldevia.dps.servermethod;

import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSStateTransition;
import com.seldevia.dps.publicationconfig.EPSWorkflowMapping;
import com.seldevia.dps.publicationconfig.EPSWorkflowMappingService;
import com.seldevia.dps.services.epsstatetransition.IEPSStateTransitionService;
import com.seldevia.dps.services.epsworkflowoperation.WorkflowFixture;
import com.seldevia.dps.services.epsworkflowtemplate.WorkflowTemplates;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfId;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job F1: the server method that runs on each automatic activity, here when a performer
 * completes a task from the inbox with no stored routing (the component's own next state is
 * taken), and when the next state has no state definition (its recovery).
 */
class EPSWorkflowMethodTest {

	/**
	 * Clears any session the fixture or the server method bound, so the next test starts unbound.
	 */
	@AfterEach
	void signOut() throws Exception {
		SessionManagerHttpBinding.bind(null);
	}

	@Test
	void completingInboxTasksMovesEachArticleToItsNextState() throws Exception {
		WorkflowFixture theFixture = new WorkflowFixture();
		IDfSession theAlice = theFixture.login("alice");
		EPSComponent[] theArticles = { theFixture.newArticle(theAlice, "Storm"),
				theFixture.newArticle(theAlice, "Flood") };

		// Tasks are fetched by the performer's display name, Alice Archer, although the session is
		// logged in as alice.
		IDfCollection theTasks = theAlice.getTasks("Alice Archer", 1, "item_name", "date_sent");
		int theCount = 0;
		while (theTasks.next()) {
			assertEquals("StartupActivity", theTasks.getString("item_name"));
			// Each row's item_id is loaded as a work item, then acquired before it is completed.
			IDfWorkitem theTask = (IDfWorkitem) theAlice.getObject(theTasks.getId("item_id"));
			theTask.acquire();
			theTask.complete();
			theCount++;
		}
		// Closes the collection once all rows are read.
		theTasks.close();
		// One startup task per article, so two in all.
		assertEquals(2, theCount);
		IEPSStateTransitionService theTransitions = (IEPSStateTransitionService) Kernel
				.getService("EPSStateTransitionService");
		for (int i = 0; i < theArticles.length; i++) {
			EPSComponent theArticle = theFixture.reload(theArticles[i]);
			assertEquals("Draft", theArticle.getStatus());
			assertEquals("alice", theArticle.getAuthor());
			// Transitions are looked up by chronicle id. Exactly one is expected, from INITIAL to
			// Draft.
			List theSteps = theTransitions.getStateTransitions(theAlice, theArticle.getChronicleId());
			assertEquals(1, theSteps.size());
			assertEquals("INITIAL", ((EPSStateTransition) theSteps.get(0)).getStartState());
			assertEquals("Draft", ((EPSStateTransition) theSteps.get(0)).getEndState());
		}
		// Completing the startup tasks leaves a Draft task for each article with Alice Archer and
		// none with Bob Baker.
		assertEquals(Arrays.asList("Draft", "Draft"), inbox(theAlice, "Alice Archer"));
		assertEquals(Arrays.asList(), inbox(theAlice, "Bob Baker"));
	}

	/**
	 * Collects the item_name of every task row for the user and closes the collection before
	 * returning.
	 */
	private static List inbox(IDfSession theSession, String theUser) throws Exception {
		List theNames = new ArrayList();
		IDfCollection theTasks = theSession.getTasks(theUser, 1, "item_name", "date_sent");
		while (theTasks.next()) {
			theNames.add(theTasks.getString("item_name"));
		}
		theTasks.close();
		return theNames;
	}

	@Test
	void aStateWithoutDefinitionLeavesTheStepOpen() throws Exception {
		WorkflowFixture theFixture = new WorkflowFixture();
		// A default create mapping for Article in the fixture's publication points at the
		// installed template Short. Short has one activity, Proof, with performer Writer.
		EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
		theMapping.setPublicationId(theFixture.myPubId);
		theMapping.setComponentType("Article");
		theMapping.setDPSAction("create");
		theMapping.setWorkflowId(WorkflowTemplates.install(theFixture.myOwner, WorkflowTemplates.newTemplate(
				"Short", new String[][] { { "Proof", "Writer" } })));
		theMapping.setIsPubDefaultMapping(true);
		EPSWorkflowMappingService.setMapping(theFixture.myOwner, theMapping);
		IDfSession theAlice = theFixture.login("alice");
		EPSComponent theArticle = theFixture.newArticle(theAlice, "Storm");

		// Moves the freshly reloaded article to its next step, passing false.
		theFixture.myOperations.sendToNext(theAlice, theFixture.reload(theArticle), false);
		assertEquals("alice", theFixture.reload(theArticle).getAuthor());
		// The whole list from getAssignedStatePerformer is compared, so its three entries and
		// their order must match exactly.
		assertEquals(Arrays.asList("Alice Archer", "alice", "autoProof"), EPSWorkflowMethodUtils
				.getAssignedStatePerformer(theAlice, theArticle.getWorkflowId()));
	}

	@Test
	void aStateOutsideTheTemplateIsKeptAndTheStepCompletes() throws Exception {
		WorkflowFixture theFixture = new WorkflowFixture();
		IDfSession theAlice = theFixture.login("alice");
		EPSComponent theArticle = theFixture.newArticle(theAlice, "Storm");
		IDfSysObject theObject = (IDfSysObject) theFixture.myOwner.getObject(new DfId(theArticle.getId()));
		// The owner session writes Hold into eps_state_name, a state the template does not
		// contain.
		theObject.setString("eps_state_name", "Hold");
		theObject.save();
		IDfAliasSet theAliases = (IDfAliasSet) theFixture.myOwner.getObjectByQualification(
				"dm_alias_set where object_name = 'eps_performers'");
		// The Writer alias is removed and added again with the value Alice Archer, so the task
		// found below is hers.
		theAliases.removeAlias("Writer");
		theAliases.appendAlias("Writer", "Alice Archer", 3, 0, null);
		theAliases.save();

		IDfCollection theTasks = theAlice.getTasks("Alice Archer", 1, "item_name", "date_sent");
		// At least one task must be in her inbox before one is taken.
		assertTrue(theTasks.next());
		IDfWorkitem theTask = (IDfWorkitem) theAlice.getObject(theTasks.getId("item_id"));
		theTasks.close();
		theTask.acquire();
		theTask.complete();
		// Completing the task keeps the status Hold rather than moving the article on, while a
		// Draft task is created for Alice Archer.
		assertEquals("Hold", theFixture.reload(theArticle).getStatus());
		assertEquals(Arrays.asList("Draft"), inbox(theAlice, "Alice Archer"));
		List theSteps = ((IEPSStateTransitionService) Kernel.getService("EPSStateTransitionService"))
				.getStateTransitions(theAlice, theArticle.getChronicleId());
		// The first recorded transition ends in Hold.
		assertEquals("Hold", ((EPSStateTransition) theSteps.get(0)).getEndState());
	}
}
