/*
 * Exercises AttributeDefinitionService on the dps_component type of a fresh docbase opened through
 * TestDocbase. The main test reads an existing attribute by its data dictionary id. It then adds
 * two attributes, reads them back through the type's definition list, re-adds one with a changed
 * display string and finally drops it, so each step depends on the state the previous one left. A
 * second test checks that an attribute with a null actual name is refused.
 */
package com.seldevia.docbase.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.busobjects.IAttributeDefinition;
import com.seldevia.app.fss.busobjects.IObjectType;
import com.seldevia.app.fss.busobjects.collections.AttributeDefinitionList;
import com.seldevia.app.fss.busobjects.collections.StringList;
import com.seldevia.app.fss.busobjects.impl.AttributeDefinitionImpl;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.fc.client.DfRepository;
import com.seldevia.fc.client.IDfSession;

/**
 * Attribute definitions of a type: listing, lookup by data dictionary id, adding a new attribute,
 * relabelling one and dropping one (jobs D14, D15 and D18).
 */
public class AttributeDefinitionServiceTest {

	private static AttributeNameImpl getName(String theActual, String theDisplay) {
		AttributeNameImpl theName = new AttributeNameImpl();
		theName.setActual(theActual);
		theName.setDisplayString(theDisplay);
		return theName;
	}

	/**
	 * Fetches the type and its definition list again on every call, so each lookup reflects the
	 * latest add or drop; the lookup key carries only the actual name.
	 */
	private static IAttributeDefinition getDefinition(IDfSession theSession, String theAttr) throws Exception {
		IObjectType theType = ObjectTypeService.getObjectType(theSession, "dps_component");
		AttributeDefinitionList theList = AttributeDefinitionService.getAttributeDefinitions(theSession, theType);
		return theList.getByName(getName(theAttr, null));
	}

	@Test
	public void listsLooksUpAddsRelabelsAndDropsAttributes() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// The id of the eps_element_type dictionary row comes straight from the repository
		// catalogue, so the lookup by id is checked against an id the service did not supply.
		String theId = DfRepository.getId(DfRepository.getRepository(theSession.getDocbaseName()).getAttributeInfo(
				"dps_component", "eps_element_type"));
		IAttributeDefinition theElementType = AttributeDefinitionService.getAttributeDefinition(theSession, theId);
		assertEquals("eps_element_type", theElementType.getName().getActualString());
		assertEquals(2, theElementType.getDatatype());
		assertEquals(64, theElementType.getLength());
		assertFalse(theElementType.isRepeating());
		assertTrue(getDefinition(theSession, "keywords").isRepeating());

		AttributeDefinitionImpl thePriority = new AttributeDefinitionImpl();
		thePriority.setName(getName("eps_priority", "Priority"));
		thePriority.setDatatype(1);
		StringList theDefaults = new StringList("defaultvalueslist");
		theDefaults.add("3");
		thePriority.setDefaultValues(theDefaults);
		AttributeDefinitionService.addAttribute(theSession, "dps_component", thePriority);
		AttributeDefinitionImpl theDesks = new AttributeDefinitionImpl();
		theDesks.setName(getName("eps_desks", "Desks"));
		theDesks.setDatatype(2);
		theDesks.setLength(20);
		theDesks.setRepeating(true);
		AttributeDefinitionService.addAttribute(theSession, "dps_component", theDesks);

		IAttributeDefinition theAdded = getDefinition(theSession, "eps_priority");
		assertEquals("Priority", theAdded.getName().getDisplayString());
		assertEquals(1, theAdded.getDatatype());
		assertEquals("3", theAdded.getDefaultValues().get(0));
		theAdded = getDefinition(theSession, "eps_desks");
		assertEquals(20, theAdded.getLength());
		assertTrue(theAdded.isRepeating());

		((AttributeNameImpl) theAdded.getName()).setDisplayString("News desks");
		// Calling addAttribute for an attribute that already exists is expected to update its
		// display string rather than fail.
		AttributeDefinitionService.addAttribute(theSession, "dps_component", theAdded);
		assertEquals("News desks", getDefinition(theSession, "eps_desks").getName().getDisplayString());

		AttributeDefinitionService.dropAttribute(theSession, "dps_component", theAdded);
		assertNull(getDefinition(theSession, "eps_desks"));
		// After eps_desks is dropped, a new dps_component object still carries one value for
		// eps_priority, so the other added attribute survives the drop.
		assertEquals(1, theSession.newObject("dps_component").getValueCount("eps_priority"));
	}

	@Test
	public void attributeWithoutNameIsRefused() throws Exception {
		IDfSession theSession = TestDocbase.open();
		AttributeDefinitionImpl theAttribute = new AttributeDefinitionImpl();
		// Only the actual name is missing, since the display string is set, so the refusal comes
		// from the missing actual name.
		theAttribute.setName(getName(null, "Priority"));
		assertThrows(IllegalArgumentException.class,
				() -> AttributeDefinitionService.addAttribute(theSession, "dps_component", theAttribute));
	}
}
