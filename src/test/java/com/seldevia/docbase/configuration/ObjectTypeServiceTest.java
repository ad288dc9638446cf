/*
 * Checks ObjectTypeService on a fresh docbase. It adds one subtype of dps_component and one of
 * dm_cabinet, then checks which family lists contain each, looks types up by name, relabels one
 * type and removes it. A second test checks that a type name containing a space is refused and
 * that no type is created under part of that name.
 */
package com.seldevia.docbase.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.busobjects.collections.ObjectTypeList;
import com.seldevia.fc.client.DfRepository;
import com.seldevia.fc.client.IDfSession;

/**
 * Object types by family, and adding, relabelling and removing a type (jobs D11 to D13).
 */
public class ObjectTypeServiceTest {

	/**
	 * Reads label_text straight from the type's dmi_dd_type_info row, so the relabel is checked in
	 * the catalogue rather than through the service.
	 */
	private static String getLabel(IDfSession theSession, String theType) throws Exception {
		return DfRepository.getRepository(theSession.getDocbaseName()).getCatalogueRow("dmi_dd_type_info",
				"type_name", theType).get("label_text").toString();
	}

	@Test
	public void listsAddsRelabelsAndRemovesTypes() throws Exception {
		IDfSession theSession = TestDocbase.open();
		ObjectTypeService.addObjectType(theSession, "dps_article", "Article", "dps_component");
		ObjectTypeService.addObjectType(theSession, "dps_archive", "Archive", "dm_cabinet");

		ObjectTypeList theDocuments = ObjectTypeService.getDocumentObjectTypes(theSession);
		assertNotNull(theDocuments.getByName("dm_document"));
		assertNotNull(theDocuments.getByName("dps_article"));
		assertNull(theDocuments.getByName("dm_folder"));
		ObjectTypeList theComponents = ObjectTypeService.getDpsComponentObjectTypes(theSession);
		assertNotNull(theComponents.getByName("dps_component"));
		assertNotNull(theComponents.getByName("dps_article"));
		assertNull(theComponents.getByName("dm_document"));
		ObjectTypeList theFolders = ObjectTypeService.getFolderObjectTypes(theSession);
		assertNotNull(theFolders.getByName("dps_issue"));
		// dps_archive derives from dm_cabinet, so it is expected among the cabinet types but not
		// among the folder types.
		assertNull(theFolders.getByName("dps_archive"));
		assertNotNull(ObjectTypeService.getCabinetObjectTypes(theSession).getByName("dps_archive"));

		assertEquals("dps_section", ObjectTypeService.getObjectType(theSession, "dps_section").getName());
		assertEquals("dps_archive", ObjectTypeService.getObjectType(theSession, "dps_archive").getName());
		// A name that is not an added type, dps_state, is expected to give null rather than an
		// exception.
		assertNull(ObjectTypeService.getObjectType(theSession, "dps_state"));

		ObjectTypeService.UpdateObjectType(theSession, "dps_article", "News article");
		// The stored label_text prints with square brackets around it.
		assertEquals("[News article]", getLabel(theSession, "dps_article"));

		// A dps_article object is saved first, so removal is checked on a type that has an
		// instance.
		theSession.newObject("dps_article").save();
		ObjectTypeService.removeObjectType(theSession, "dps_article");
		assertNull(ObjectTypeService.getObjectType(theSession, "dps_article"));
	}

	@Test
	public void typeNameWithSpaceIsRefused() throws Exception {
		IDfSession theSession = TestDocbase.open();
		assertThrows(IllegalArgumentException.class,
				() -> ObjectTypeService.addObjectType(theSession, "dps article", "Article", "dps_component"));
		// Looking up dps, the part of the name before the space, gives null, so the refused call
		// left no type behind.
		assertNull(ObjectTypeService.getObjectType(theSession, "dps"));
	}
}
