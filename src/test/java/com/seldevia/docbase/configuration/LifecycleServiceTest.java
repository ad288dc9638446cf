/*
 * Saves dm_policy objects in a fresh docbase and checks which of them the lifecycle lookup returns
 * for dps_component. Each policy names one included type, whether that type's subtypes count, and
 * a definition state. The expected result shows which combinations of these apply.
 */
package com.seldevia.docbase.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.busobjects.collections.LifecycleList;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;

/**
 * The installed lifecycles that apply to a type (job D10).
 */
public class LifecycleServiceTest {

	private static IDfPersistentObject addPolicy(IDfSession theSession, String theName, String theType,
			boolean withSubtypes, int theState) throws Exception {
		IDfPersistentObject thePolicy = theSession.newObject("dm_policy");
		thePolicy.setString("object_name", theName);
		thePolicy.setInt("r_definition_state", new Integer(theState));
		thePolicy.setRepeatingString("included_type", 0, theType);
		thePolicy.setRepeatingBoolean("include_subtypes", 0, Boolean.valueOf(withSubtypes));
		thePolicy.save();
		return thePolicy;
	}

	private static String getNames(LifecycleList theLifecycles) {
		StringBuffer theNames = new StringBuffer();
		for (int i = 0; i < theLifecycles.getSize(); i++) {
			theNames.append(i > 0 ? "," : "").append(theLifecycles.get(i));
		}
		return theNames.toString();
	}

	@Test
	public void listsInstalledLifecyclesOfTypeAndSuperTypes() throws Exception {
		IDfSession theSession = TestDocbase.open();
		IDfPersistentObject thePolicy = addPolicy(theSession, "componentReview", "dps_component", false, 2);
		addPolicy(theSession, "anySysObject", "dm_sysobject", true, 2);
		addPolicy(theSession, "sysObjectOnly", "dm_sysobject", false, 2);
		addPolicy(theSession, "draftComponent", "dps_component", false, 1);
		addPolicy(theSession, "folderReview", "dm_folder", true, 2);

		LifecycleList theLifecycles = DocbaseConfig.getLifecycles(theSession, ObjectTypeService.getObjectType(
				theSession, "dps_component"));
		// anySysObject applies through its subtype flag and componentReview names the type itself,
		// and the shipped EPSDocumentLifecycle is listed too. sysObjectOnly, which lacks the flag,
		// draftComponent, which has state 1, and folderReview are all left out.
		assertEquals("anySysObject,componentReview,EPSDocumentLifecycle", getNames(theLifecycles));
		// Index 1 holds componentReview, and its id must be the id of the policy object saved
		// above.
		assertEquals(thePolicy.getObjectId().getId(), theLifecycles.get(1).getId().getId());
	}

	@Test
	public void unknownTypeHasNoLifecycles() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// An unknown type name is expected to give an empty list rather than null or an exception.
		assertEquals(0, LifecycleService.getLifecycles(theSession, "dps_unknown").getSize());
	}
}
