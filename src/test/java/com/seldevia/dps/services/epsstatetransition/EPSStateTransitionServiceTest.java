/*
 * Records state transitions through the Kernel service and reads them back per component, with
 * durations, time stamps, start dates and per-state duration overrides. The first test adds
 * transitions for two components and checks that listings, start dates and overrides stay separate
 * per component. The second test writes transition rows directly with dates that cross a year end.
 * It checks that they come back in date order and that the duration counts days across that
 * boundary.
 */
package com.seldevia.dps.services.epsstatetransition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSStateTransition;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfTime;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

/**
 * A component's state transitions, its start date and per-state duration overrides (jobs E1 to
 * E3), through the Kernel service.
 */
public class EPSStateTransitionServiceTest {

	@Test
	public void recordsTransitionsAndOverrides() throws Exception {
		IDfSession theSession = TestDocbase.open();
		IEPSStateTransitionService theService = (IEPSStateTransitionService) Kernel
				.getService("EPSStateTransitionService");
		// Two components keep the records apart, so a listing for one must not pick up the other's
		// transition.
		String theArticle = theSession.newObject("dps_component").getObjectId().getId();
		String theLayout = theSession.newObject("dps_component").getObjectId().getId();
		// The first transition starts from INITIAL, the state a component has before entering its
		// workflow.
		theService.addStateTransition(theSession, theArticle, "INITIAL", "Draft");
		theService.addStateTransition(theSession, theArticle, "Draft", "Review");
		theService.addStateTransition(theSession, theLayout, "Draft", "Proof");

		List theTransitions = theService.getStateTransitions(theSession, theArticle);
		assertEquals(2, theTransitions.size());
		EPSStateTransition theTransition = (EPSStateTransition) theTransitions.get(1);
		assertEquals("Draft", theTransition.getStartState());
		assertEquals("Review", theTransition.getEndState());
		// All transitions here are made today and the duration is expected as 1. In the second
		// test, 12/30/2024 to 01/02/2025 is expected as 4, which matches counting both end days:
		// 30, 31, 1 and 2.
		assertEquals(1, theTransition.getDuration());
		// The mm/dd/yyyy form compares dates only, so the time of day cannot make these checks
		// fail.
		String theToday = new DfTime().asString("mm/dd/yyyy");
		assertEquals(theToday, theTransition.getTransitionTimeStamp().asString("mm/dd/yyyy"));
		// The start date is the date of the component's first transition, made today.
		assertEquals(theToday, theService.getStartDate(theSession, theArticle).asString("mm/dd/yyyy"));
		// A component whose only transition does not start from INITIAL gets a null start date.
		assertNull(theService.getStartDate(theSession, theLayout));

		theService.addOverrideData(theSession, theArticle, "Review", 4);
		theService.addOverrideData(theSession, theLayout, "Review", 2);
		// Overrides are kept per component and state: the same state Review holds 4 for one
		// component and 2 for the other.
		assertEquals(4, theService.getOverrideData(theSession, theArticle, "Review"));
		assertEquals(2, theService.getOverrideData(theSession, theLayout, "Review"));
		// A state with no override gives -1.
		assertEquals(-1, theService.getOverrideData(theSession, theArticle, "Draft"));
	}

	@Test
	public void ordersTransitionsByDateAcrossAYear() throws Exception {
		IDfSession theSession = TestDocbase.open();
		IEPSStateTransitionService theService = (IEPSStateTransitionService) Kernel
				.getService("EPSStateTransitionService");
		String[][] theRows = { { "INITIAL", "Drafting", "12/30/2024" }, { "Drafting", "Proofing", "01/02/2025" } };
		for (int i = 0; i < theRows.length; i++) {
			// Rows are saved directly as dps_state_transition objects, so their time stamps can be
			// set to past dates.
			IDfPersistentObject theRow = theSession.newObject("dps_state_transition");
			// A fixed element id is used; the listing and start date below are read by this id
			// alone.
			theRow.setString("eps_element_id", "0900000000000abc");
			theRow.setString("eps_start_state", theRows[i][0]);
			theRow.setString("eps_end_state", theRows[i][1]);
			theRow.setTime("eps_time_stamp", new DfTime(theRows[i][2], "mm/dd/yyyy"));
			theRow.save();
		}
		List theTransitions = theService.getStateTransitions(theSession, "0900000000000abc");
		EPSStateTransition theFirst = (EPSStateTransition) theTransitions.get(0);
		assertEquals("INITIAL", theFirst.getStartState());
		// 12/30/2024 through 01/02/2025 gives 4 days, counting both ends.
		assertEquals(4, theFirst.getDuration());
		assertEquals("Proofing", ((EPSStateTransition) theTransitions.get(1)).getEndState());
		// The start date is the INITIAL transition's date, which lies in the earlier year.
		assertEquals("12/30/2024", theService.getStartDate(theSession, "0900000000000abc").asString("mm/dd/yyyy"));
	}
}
