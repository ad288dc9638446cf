/*
 * Checks ObjectTypeDataDictionary on dps_component in a fresh docbase. The test writes value
 * assistance straight into the dictionary row of eps_creation_action and stores default values
 * through AttributeDefinitionService. It then reads both back through a dictionary built from the
 * object type. The three valid values of eps_element_type come from the install data, and the
 * second test expects null results for an attribute that has neither assistance nor defaults.
 */
package com.seldevia.docbase.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.fss.busobjects.collections.StringList;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;
import com.seldevia.app.fss.busobjects.impl.AttributeDefinitionImpl;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.fc.client.DfRepository;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfId;

/**
 * Value assistance and default values of a type's attributes from the data dictionary (job D17).
 */
public class ObjectTypeDataDictionaryTest {

	/**
	 * The actual and display strings are set to the same name, so each lookup works whichever of
	 * the two the dictionary matches on.
	 */
	private static AttributeNameImpl getName(String theName) {
		AttributeNameImpl theAttrName = new AttributeNameImpl();
		theAttrName.setActual(theName);
		theAttrName.setDisplayString(theName);
		return theAttrName;
	}

	/**
	 * Re-adds an attribute that dps_component already has, so that addAttribute stores the given
	 * default values on it.
	 */
	private static void setDefaults(IDfSession theSession, String theName, boolean isRepeating, String[] theValues)
			throws Exception {
		AttributeDefinitionImpl theAttribute = new AttributeDefinitionImpl();
		theAttribute.setId(new StringId("1"));
		theAttribute.setName(getName(theName));
		theAttribute.setDatatype(2);
		theAttribute.setRepeating(isRepeating);
		StringList theDefaults = new StringList("defaultvalueslist");
		for (int i = 0; i < theValues.length; i++) {
			theDefaults.add(theValues[i]);
		}
		theAttribute.setDefaultValues(theDefaults);
		AttributeDefinitionService.addAttribute(theSession, "dps_component", theAttribute);
	}

	@Test
	public void givesValueAssistanceAndDefaults() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// The dictionary row is fetched by the id the repository catalogue gives for the
		// attribute, so the mapping values are written without going through any service.
		IDfPersistentObject theInfo = theSession.getObject(new DfId(DfRepository.getId(DfRepository.getRepository(
				theSession.getDocbaseName()).getAttributeInfo("dps_component", "eps_creation_action"))));
		// Data strings and display strings are written at matching indexes, which pairs create
		// with Create and copy with Copy.
		theInfo.setRepeatingString("map_data_string", 0, "create");
		theInfo.setRepeatingString("map_data_string", 1, "copy");
		theInfo.setRepeatingString("map_display_string", 0, "Create");
		theInfo.setRepeatingString("map_display_string", 1, "Copy");
		theInfo.save();
		setDefaults(theSession, "eps_state_name", false, new String[] { "INITIAL" });
		setDefaults(theSession, "keywords", true, new String[] { "news", "sport" });

		ObjectTypeDataDictionary theDictionary = new ObjectTypeDataDictionary(ObjectTypeService.getObjectType(
				theSession, "dps_component"));
		assertTrue(theDictionary.isValueAssisted(theSession, getName("eps_element_type")));
		ValidValueList theValues = theDictionary.getValidValues(theSession, getName("eps_element_type"));
		// These three values come from the install data; the third one, at index 2, has the actual
		// string Image.
		assertEquals(3, theValues.getSize());
		assertEquals("Image", theValues.get(2).getActualString());
		assertFalse(theDictionary.hasConditional(theSession, getName("eps_element_type")));
		assertNull(theDictionary.getConditionalAttributes(theSession, getName("eps_element_type")));
		// eps_creation_action now reports the two values written above, in the order of their
		// indexes.
		theValues = theDictionary.getValidValues(theSession, getName("eps_creation_action"));
		assertEquals(2, theValues.getSize());
		assertEquals("copy", theValues.get(1).getActualString());

		assertEquals("INITIAL", theDictionary.getDefaultValues(theSession, getName("eps_state_name")).get(0));
		// The repeating keywords attribute gives both defaults in the order in which they were
		// added.
		StringList theDefaults = theDictionary.getDefaultValues(theSession, getName("keywords"));
		assertEquals(2, theDefaults.getSize());
		assertEquals("sport", theDefaults.get(1));
	}

	@Test
	public void attributeWithoutAssistanceOrDefaultsGivesNull() throws Exception {
		IDfSession theSession = TestDocbase.open();
		ObjectTypeDataDictionary theDictionary = new ObjectTypeDataDictionary(ObjectTypeService.getObjectType(
				theSession, "dps_component"));
		// object_name has neither value assistance nor defaults, and both getters return null
		// rather than an empty list.
		assertFalse(theDictionary.isValueAssisted(theSession, getName("object_name")));
		assertNull(theDictionary.getValidValues(theSession, getName("object_name")));
		assertNull(theDictionary.getDefaultValues(theSession, getName("object_name")));
	}
}
