/*
 * Tests the state catalogue in DPSStateService. States are added, found by name and by id, listed,
 * updated under a new name and removed. Each change must leave a config cache timestamp for the
 * state type. The second test overrides addState in an EPSStateImpl so that it fails. It checks
 * that updateState then throws, keeps the old state and leaves no transaction open.
 */
package com.seldevia.dps.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSPermissionSet;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.services.epsconfigcache.IEPSConfigCache;
import com.seldevia.dps.services.epsstate.EPSStateImpl;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

/**
 * The state catalogue (job D4): add, find by name and by id, list, update and remove states.
 */
public class DPSStateServiceTest {

	/**
	 * Builds a state with fixed performer permission 3 and two role permissions. PDF production is
	 * on only when the duration exceeds 2: 3 gives true, while 2 and 1 give false.
	 */
	private static EPSState getState(String theName, String theColor, int theDuration) {
		EPSState theState = new EPSState();
		theState.setName(theName);
		theState.setColor(theColor);
		theState.setExpectedDuration(theDuration);
		theState.setPerformerPermission(3);
		theState.setIsProducingPdf(theDuration > 2);
		EPSPermissionSet thePermissions = new EPSPermissionSet();
		thePermissions.addPermission("Copy Editor", 6);
		thePermissions.addPermission("Artist", 4);
		theState.setPermissionSet(thePermissions);
		return theState;
	}

	@Test
	public void addsFindsListsUpdatesAndRemovesStates() throws Exception {
		IDfSession theSession = TestDocbase.open();
		DPSStateService.addState(theSession, getState("Review", "ff0000", 3));
		DPSStateService.addState(theSession, getState("Draft", "00ff00", 2));

		List theStates = DPSStateService.getStates(theSession);
		assertEquals(2, theStates.size());
		// Review was added first, yet Draft is listed first, in name order.
		assertEquals("Draft", ((EPSState) theStates.get(0)).getName());
		// The lower-case name finds the state saved as Review, and each of its fields reads back
		// as set.
		EPSState theReview = DPSStateService.getState(theSession, "review");
		assertEquals("ff0000", theReview.getColor());
		assertEquals(3, theReview.getExpectedDuration());
		assertEquals(3, theReview.getPerformerPermission());
		assertTrue(theReview.isProducingPdf());
		assertEquals(6, theReview.getPermissionSet().getPermission("Copy Editor"));
		assertEquals(4, theReview.getPermissionSet().getPermission("Artist"));
		assertEquals("Review", DPSStateService.getStateById(theSession, theReview.getId()).getName());

		// Updating by the old name replaces Review with Proof, so Review is no longer found.
		DPSStateService.updateState(theSession, "Review", getState("Proof", "0000ff", 1));
		assertNull(DPSStateService.getState(theSession, "Review"));
		assertFalse(DPSStateService.getState(theSession, "Proof").isProducingPdf());
		// After the changes the config cache holds a timestamp for the state object type.
		assertNotNull(((IEPSConfigCache) Kernel.getService("EPSConfigCache")).getTimeStamp(theSession,
				EPSState.getObjectType()));

		DPSStateService.removeState(theSession, "Draft");
		assertEquals(1, DPSStateService.getStates(theSession).size());
		// A null name gives null rather than an exception.
		assertNull(DPSStateService.getState(theSession, null));
	}

	@Test
	public void aFailedCreateKeepsTheUpdatedState() throws Exception {
		IDfSession theSession = TestDocbase.open();
		DPSStateService.addState(theSession, getState("Review", "ff0000", 3));
		// Only addState is overridden to fail. updateState then throws, which shows it creates the
		// new state through addState.
		EPSStateImpl theService = new EPSStateImpl() {
			public void addState(IDfSession theAnySession, EPSState theState) throws DfException {
				throw new DfException("create failed");
			}
		};
		assertThrows(DfException.class, () -> theService.updateState(theSession, "Review", getState("Proof", "0000ff", 1)));
		// The old Review state keeps its colour after the failed update.
		assertEquals("ff0000", DPSStateService.getState(theSession, "Review").getColor());
		// No transaction is left active after the failure.
		assertFalse(theSession.getSessionManager().isTransactionActive());
	}
}
