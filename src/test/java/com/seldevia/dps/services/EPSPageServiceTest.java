/*
 * Checks that saving a component's page details replaces any stored rows instead of adding to
 * them, and that listing reads them back by component id. The test saves three pages, removes one
 * from the same list, saves again and expects two rows. It then saves once more with a chronicle
 * id that differs from the object id and expects the count to stay at two. The saved rows must be
 * listed by the object id each time.
 */
package com.seldevia.dps.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPage;
import com.seldevia.fc.client.IDfSession;

/**
 * Page details of a component (job D1): saving replaces the pages, listing gives them by page
 * number.
 */
public class EPSPageServiceTest {

	/**
	 * Every page gets the same 297 by 210 size, so the height and width assertions check that the
	 * sizes are stored as given.
	 */
	private static EPSPage getPage(String theNumber, String theOrder) {
		EPSPage thePage = new EPSPage();
		thePage.setPageNumber(theNumber);
		thePage.setPageOrder(theOrder);
		thePage.setHeight("297");
		thePage.setWidth("210");
		return thePage;
	}

	@Test
	public void savesAndListsPageDetails() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// A new dps_component supplies a real object id, which is used as both object id and
		// chronicle id, as for a first version.
		String theId = theSession.newObject("dps_component").getObjectId().getId();
		EPSComponent theComponent = new EPSComponent();
		theComponent.setId(theId);
		theComponent.setChronicleId(theId);
		List thePages = new ArrayList();
		thePages.add(getPage("3", "1"));
		thePages.add(getPage("1", "2"));
		thePages.add(getPage("2", "3"));
		theComponent.setPageDetails(thePages);
		EPSPageService.savePageDetails(theSession, theComponent);
		// The same list object is changed and saved again; if saving appended, the next listing
		// would hold five rows instead of two.
		thePages.remove(0);
		EPSPageService.savePageDetails(theSession, theComponent);

		List theSaved = EPSPageService.getPages(theSession, theId);
		assertEquals(2, theSaved.size());
		// After the removal the list holds page "1" (order "2") and page "2" (order "3"), so the
		// second entry must be page "2" with order "3".
		EPSPage thePage = (EPSPage) theSaved.get(1);
		assertEquals("2", thePage.getPageNumber());
		assertEquals("3", thePage.getPageOrder());
		assertEquals("297", thePage.getHeight());
		assertEquals("210", thePage.getWidth());
		// A lookup that finds no pages gives an empty list rather than null.
		assertTrue(EPSPageService.getPages(theSession, "0000000000000000").isEmpty());

		// a later version: its object id is not its chronicle id, and saving again still replaces
		theComponent.setChronicleId("0900000000000fff");
		EPSPageService.savePageDetails(theSession, theComponent);
		// Listing by the object id still gives two rows, not four, after the save under the new
		// chronicle id.
		assertEquals(2, EPSPageService.getPages(theSession, theId).size());
	}
}
