/*
 * Tests sections of issues and of publications. createSection seeds a new issue section with one
 * component for each template mapped in the publication. The first mapping is for type Article and
 * the second for Layout, and each component copies the template's current content. Sections are
 * read through a session and through a session key, and publication sections are kept apart from
 * issue sections. deletePublicationSection removes the documents linked into the section, but
 * fails and keeps the section when one of them is checked out. The newTemplate and mapTemplate
 * helpers prepare the versioned templates and their mappings.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.publicationconfig.EPSTemplateMapping;
import com.seldevia.dps.publicationconfig.EPSTemplateMappingService;
import com.seldevia.fc.client.DfContent;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Section jobs (B6-B8): sections of issues and publications, the template components a new
 * section gets, and deleting a publication section with what it holds.
 */
class EPSSectionJobsTest {

	/**
	 * JUnit fills this with a temporary directory for each test, and newTemplate writes its xml
	 * files there.
	 */
	@TempDir
	Path myDir;

	/** A document with xml content, checked in once more so that its second version is CURRENT. */
	private String newTemplate(IDfSession theSession, String theName) throws Exception {
		IDfSysObject theTemplate = (IDfSysObject) theSession.newObject("dm_document");
		theTemplate.setObjectName(theName);
		// writeString returns the path of the written file, and setFile takes that path as the
		// content.
		theTemplate.setFile(Files.writeString(myDir.resolve(theName + ".xml"), "<old/>").toString());
		theTemplate.save();
		((DfSysObject) theTemplate).checkout();
		// Check-in makes a new version, and its id is what the method returns.
		String theId = ((DfSysObject) theTemplate).checkin(false, "").getId();
		DfSysObject theCurrent = (DfSysObject) theSession.getObject(new DfId(theId));
		theCurrent.setFile(Files.writeString(myDir.resolve(theName + "2.xml"), "<" + theName + "/>").toString());
		theCurrent.save();
		return theId;
	}

	/**
	 * The template id from newTemplate goes into the template name field of the mapping.
	 */
	private static void mapTemplate(IDfSession theSession, String thePubId, String theType, String theId)
			throws Exception {
		EPSTemplateMapping theMapping = new EPSTemplateMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setComponentType(theType);
		theMapping.setTemplateName(theId);
		EPSTemplateMappingService.setMapping(theSession, theMapping);
	}

	@Test
	void createSectionSeedsTheMappedTemplates() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		String thePubId = EPSPublicationJobsTest.newPublication(theSession, "Daily").getId();
		String theIssueId = EPSIssueJobsTest.newIssue(theSession, "Monday", thePubId).getId();
		// Two mappings, for types Article and Layout, so the section created next expects two
		// components.
		mapTemplate(theSession, thePubId, "Article", newTemplate(theSession, "brief"));
		mapTemplate(theSession, thePubId, "Layout", newTemplate(theSession, "spread"));

		EPSSection theSport = EPSPublicationManager.createSection(theSession,
				EPSIssueJobsTest.newSection("Sport", thePubId, theIssueId));
		// Components are read by publication, issue and section ids.
		List theComponents = EPSPublicationManager.getComponents(theSession, thePubId, theIssueId, theSport.getId());
		assertEquals(2, theComponents.size());
		EPSComponent theBrief = (EPSComponent) theComponents.get(0);
		// The component name joins section and template names with an underscore: Sport and brief
		// give Sport_brief.
		assertEquals("Sport_brief", theBrief.getName());
		// The component type is the mapped type with Template appended, so Article becomes
		// ArticleTemplate.
		assertEquals("ArticleTemplate", theBrief.getComponentType());
		assertEquals("LayoutTemplate", ((EPSComponent) theComponents.get(1)).getComponentType());
		// Reads the component's xml content, page 0, and checks it equals the template's current
		// content.
		assertEquals("<brief/>", new String(DfContent.getBytes((DfSysObject) theSession.getObject(
				new DfId(theBrief.getId())), "xml", 0)));

		// The Layout mapping now points at this id instead of the spread template. The News
		// section then gets one component, not two, and createSection does not throw.
		mapTemplate(theSession, thePubId, "Layout", "0900000000000bad");
		EPSSection theNews = EPSPublicationManager.createSection(theSession,
				EPSIssueJobsTest.newSection("News", thePubId, theIssueId));
		assertEquals(1, EPSPublicationManager.getComponents(theSession, thePubId, theIssueId, theNews.getId()).size());
	}

	@Test
	void sectionsAreReadBySessionAndBySessionKey() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		String thePubId = EPSPublicationJobsTest.newPublication(theSession, "Daily").getId();
		String theIssueId = EPSIssueJobsTest.newIssue(theSession, "Monday", thePubId).getId();
		String theSport = EPSPublicationManager.createSection(theSession,
				EPSIssueJobsTest.newSection("Sport", thePubId, theIssueId)).getId();
		EPSPublicationManager.createSection(theSession, EPSIssueJobsTest.newSection("News", thePubId, theIssueId));
		// Weather has no issue id and is made with createPublicationSection, so it belongs to the
		// publication only.
		EPSPublicationManager.createPublicationSection(theSession,
				EPSIssueJobsTest.newSection("Weather", thePubId, null));

		// Only Weather counts as a publication section; the two sections of the issue are not
		// included.
		assertEquals(1, EPSPublicationManager.getPublicationSections(theSession, thePubId).size());
		List theSections = EPSPublicationManager.getSections(theSession, theIssueId);
		// News is read before Sport, which was created first.
		assertEquals("News", ((EPSSection) theSections.get(0)).getName());
		assertEquals(theIssueId, EPSPublicationManager.getSection(theSession, theSport).getIssueId());
		assertEquals(theSport, EPSPublicationManager.getSectionByName(theSession, theIssueId, "Sport").getId());
		// A publication section is not found by name within an issue.
		assertNull(EPSPublicationManager.getSectionByName(theSession, theIssueId, "Weather"));

		FSSSessionKey theKey = new FSSSessionKey(theSession.getDocbaseName(), "bob");
		assertEquals(2, EPSPublicationManager.getSections(theKey, theIssueId).size());
		EPSSection theSection = EPSPublicationManager.getSection(theKey, theSport);
		assertEquals("Sport", theSection.getName());
		// No templates are mapped in this test, so the section read by key has no components.
		assertTrue(theSection.getComponents().isEmpty());
	}

	@Test
	void deletePublicationSectionDeletesWhatItHoldsUnlessLocked() throws Exception {
		IDfSession theSession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		String thePubId = EPSPublicationJobsTest.newPublication(theSession, "Daily").getId();
		EPSSection theWeather = EPSPublicationManager.createPublicationSection(theSession,
				EPSIssueJobsTest.newSection("Weather", thePubId, null));
		EPSSection theSport = EPSPublicationManager.createPublicationSection(theSession,
				EPSIssueJobsTest.newSection("Sport", thePubId, null));
		String theTemplate = newTemplate(theSession, "forecast");
		IDfSysObject theForecast = (IDfSysObject) theSession.getObject(new DfId(theTemplate));
		// The template is linked into the Weather section by the section's id, making it something
		// the section holds.
		theForecast.link(theWeather.getId());
		theForecast.save();
		IDfSysObject theScore = (IDfSysObject) theSession.getObject(new DfId(newTemplate(theSession, "score")));
		theScore.link(theSport.getId());
		theScore.save();
		((DfSysObject) theScore).checkout();

		EPSPublicationManager.deletePublicationSection(theSession, theWeather);
		assertEquals(1, EPSPublicationManager.getPublicationSections(theSession, thePubId).size());
		assertNull(theSession.getObjectByQualification("dm_document (all) where object_name = 'forecast'"));

		// score is checked out, so deleting Sport must throw with a message naming the checked-out
		// state.
		Exception theError = assertThrows(Exception.class,
				() -> EPSPublicationManager.deletePublicationSection(theSession, theSport));
		assertTrue(theError.getMessage().contains("checked out"), theError.getMessage());
		// After the failed delete the Sport section still exists.
		assertNotNull(EPSPublicationManager.getSection(theSession, theSport.getId()));
	}
}
