/*
 * Before each test a session is opened and bound, and the performer types Drafter, Editer and
 * Spareer and the states Draft, Edit and Spare are added. Then a template News is installed that
 * uses only the Draft and Edit ones. Each test removes one item in use, which must fail, and the
 * unused Spare one, which must go.
 */
package com.seldevia.dps.services.epsworkflowtemplate;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.services.DPSStateService;
import com.seldevia.dps.services.EPSPerformerTypeService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs D2 and D4 while an installed workflow template uses a performer type or a state: the
 * removal is refused, naming the template; what no template uses goes.
 */
class TemplateInUseTest {

	private IDfSession mySession;

	@BeforeEach
	void installTemplate() throws Exception {
		mySession = TestDocbase.open();
		SessionManagerHttpBinding.bind(mySession);
		String[] theNames = { "Draft", "Edit", "Spare" };
		for (int i = 0; i < theNames.length; i++) {
			// The performer type is the name plus "er", so Draft gives Drafter and Spare gives
			// Spareer.
			EPSPerformerTypeService.addPerformerType(mySession, theNames[i] + "er");
			EPSState theState = new EPSState();
			theState.setName(theNames[i]);
			DPSStateService.addState(mySession, theState);
		}
		// Each activity's state shares its activity name, so this template uses the states Draft
		// and Edit as well as the performer types Drafter and Editer.
		WorkflowTemplates.install(mySession, WorkflowTemplates.newTemplate("News", new String[][] {
				{ "Draft", "Drafter" }, { "Edit", "Editer" } }));
	}

	@Test
	void aPerformerTypeInUseStays() throws Exception {
		DfException theError = assertThrows(DfException.class, () -> EPSPerformerTypeService
				.removePerformerType(mySession, "Editer"));
		assertTrue(theError.getMessage().endsWith("Workflow Template(s): News"));
		EPSPerformerTypeService.removePerformerType(mySession, "Spareer");
		assertEquals(Arrays.asList("Drafter", "Editer"), EPSPerformerTypeService
				.getPerformerTypeNames(mySession));
	}

	@Test
	void aStateInUseStays() throws Exception {
		DfException theError = assertThrows(DfException.class, () -> DPSStateService.removeState(
				mySession, "Draft"));
		// The refusal message must end by naming the template that uses the state.
		assertTrue(theError.getMessage().endsWith("Workflow Template(s): News"));
		DPSStateService.removeState(mySession, "Spare");
		// Only the unused state is gone; the refused removal left Draft in place.
		assertNull(DPSStateService.getState(mySession, "Spare"));
		assertNotNull(DPSStateService.getState(mySession, "Draft"));
	}
}
