/*
 * Adds three performer types to the alias set, reads them back as a sorted name list and as a
 * name-to-value map, then removes one. A further removal is expected to fail and to leave the
 * remaining types in place.
 */
package com.seldevia.dps.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

/**
 * Performer types as the aliases of the configured alias set (job D2).
 */
public class EPSPerformerTypeServiceTest {

	@Test
	public void addsListsAndRemovesPerformerTypes() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// The alias set name is a fixed value, not one taken from the session.
		assertEquals("eps_performers", EPSPerformerTypeService.getAliasSetName());
		EPSPerformerTypeService.addPerformerType(theSession, "Supervisor");
		EPSPerformerTypeService.addPerformerType(theSession, "Copy Editor");
		EPSPerformerTypeService.addPerformerType(theSession, "Artist");

		// The types were added as Supervisor, Copy Editor, Artist and come back in alphabetical
		// order; a name containing a space is kept whole.
		assertEquals(Arrays.asList(new String[] { "Artist", "Copy Editor", "Supervisor" }),
				EPSPerformerTypeService.getPerformerTypeNames(theSession));
		Map theValues = EPSPerformerTypeService.getPerformerTypeNamesValues(theSession);
		assertEquals(3, theValues.size());
		// The map is keyed by type name, with one entry per added type.
		assertTrue(theValues.containsKey("Copy Editor"));

		EPSPerformerTypeService.removePerformerType(theSession, "Copy Editor");
		assertEquals(Arrays.asList(new String[] { "Artist", "Supervisor" }),
				EPSPerformerTypeService.getPerformerTypeNames(theSession));
		// Removing Supervisor at this point is expected to throw DfException. The next line checks
		// that both remaining types are still listed.
		assertThrows(DfException.class, () -> EPSPerformerTypeService.removePerformerType(theSession, "Supervisor"));
		assertEquals(2, EPSPerformerTypeService.getPerformerTypeNames(theSession).size());
	}
}
