/*
 * Tests DPSRelationService on relations between saved dps_component objects. It creates relations,
 * stores placements with attributes, and lists child, parent and all relations. It also moves
 * relations to a new parent version after check-in and removes them. The second test saves a
 * relation that has no placements and lists relations whose other end has been destroyed.
 */
package com.seldevia.dps.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSPlacement;
import com.seldevia.dps.busobjects.EPSRelation;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;

/**
 * Relations between components and their placements (job D3).
 */
public class DPSRelationServiceTest {

	/**
	 * Saves a bare dps_component with only a name and returns its object id string.
	 */
	private static String newComponent(IDfSession theSession, String theName) throws Exception {
		IDfSysObject theComponent = (IDfSysObject) theSession.newObject("dps_component");
		theComponent.setObjectName(theName);
		theComponent.save();
		return theComponent.getObjectId().getId();
	}

	/**
	 * Builds a relation from parent, child and type and returns the object that createRelation
	 * gives back.
	 */
	private static EPSRelation createRelation(IDfSession theSession, String theParentId, String theChildId,
			String theType) throws Exception {
		EPSRelation theRelation = new EPSRelation();
		theRelation.setParentId(theParentId);
		theRelation.setChildId(theChildId);
		theRelation.setType(theType);
		return DPSRelationService.createRelation(theSession, theRelation);
	}

	@Test
	public void createsListsPlacesUpdatesAndRemovesRelations() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String theLayout = newComponent(theSession, "front page");
		String theArticle = newComponent(theSession, "lead story");
		String theImage = newComponent(theSession, "lead photo");
		EPSRelation theRelation = createRelation(theSession, theLayout, theArticle, "text");
		createRelation(theSession, theLayout, theImage, "picture");
		// A new relation records the parent's first version, 1.0, and getVersionNumber gives the
		// same for an unchanged object.
		assertEquals("1.0", theRelation.getParentVersion());
		assertEquals("1.0", DPSRelationService.getVersionNumber(theSession, theArticle));

		EPSPlacement thePlacement = new EPSPlacement();
		thePlacement.setParentId(theLayout);
		thePlacement.setChildId(theArticle);
		// One placement with two attributes, x and y, is attached to the text relation before
		// saveRelation stores it.
		thePlacement.addAttribute("x", "10");
		thePlacement.addAttribute("y", "20");
		List thePlacements = new ArrayList();
		thePlacements.add(thePlacement);
		theRelation.setPlacements(thePlacements);
		DPSRelationService.saveRelation(theSession, theRelation);

		List theChildren = DPSRelationService.getChildRelations(theSession, theLayout);
		assertEquals(2, theChildren.size());
		// The first child relation read back is the text relation to the article, and its
		// placement still has both attributes.
		EPSRelation theChild = (EPSRelation) theChildren.get(0);
		assertEquals(theArticle, theChild.getChildId());
		assertEquals("text", theChild.getType());
		assertEquals(2, ((EPSPlacement) theChild.getPlacements().get(0)).getAttributes().getSize());
		// The picture relation was never given placements and reads back as null, not as an empty
		// list.
		assertNull(((EPSRelation) theChildren.get(1)).getPlacements());
		List theParents = DPSRelationService.getParentRelations(theSession, theImage);
		assertEquals(1, theParents.size());
		assertEquals("picture", ((EPSRelation) theParents.get(0)).getType());
		// getRelations counts the layout's two relations as parent.
		assertEquals(2, DPSRelationService.getRelations(theSession, theLayout).size());

		DfSysObject theLayoutObject = (DfSysObject) theSession.getObject(new DfId(theLayout));
		theLayoutObject.checkout();
		// Check-in gives the layout a new version id. updateRelations then moves the relations
		// from the old id to that one.
		String theNewLayout = theLayoutObject.checkin(false, "").getId();
		DPSRelationService.updateRelations(theSession, theLayout, theNewLayout);
		assertEquals("1.1", theSession.getObject(new DfId(theRelation.getId())).getString("eps_parent_version"));
		assertEquals("1.1", ((EPSRelation) DPSRelationService.getChildRelations(theSession, theLayout).get(0))
				.getParentVersion());
		// After the removal the layout keeps one relation and the article has none.
		DPSRelationService.removeRelation(theSession, theLayout, theArticle);
		assertEquals(1, DPSRelationService.getRelations(theSession, theLayout).size());
		assertEquals(0, DPSRelationService.getRelations(theSession, theArticle).size());
		// An id with no relations gives an empty list.
		assertTrue(DPSRelationService.getRelations(theSession, "0000000000000000").isEmpty());
	}

	@Test
	public void savesRelationWithoutPlacementsAndListsRelationsToRemovedComponents() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String theSpread = newComponent(theSession, "spread");
		String thePage = newComponent(theSession, "page");
		String theBox = newComponent(theSession, "box");
		createRelation(theSession, theSpread, thePage, "page");
		createRelation(theSession, thePage, theBox, "text");
		EPSRelation theRelation = (EPSRelation) DPSRelationService.getChildRelations(theSession, thePage).get(0);
		assertNull(theRelation.getPlacements());
		DPSRelationService.saveRelation(theSession, theRelation);

		((DfSysObject) theSession.getObject(new DfId(theSpread))).destroy();
		((DfSysObject) theSession.getObject(new DfId(theBox))).destroy();
		// The page keeps both relations after spread and box are destroyed. The relation to the
		// box reads back with a null child version and the one from the spread with a null parent
		// version.
		List theRelations = DPSRelationService.getRelations(theSession, thePage);
		assertEquals(2, theRelations.size());
		assertNull(((EPSRelation) theRelations.get(0)).getChildVersion());
		assertNull(((EPSRelation) theRelations.get(1)).getParentVersion());
	}
}
