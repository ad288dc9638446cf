/*
 * Drives the publication manager's component operations against a test docbase as a signed-in
 * user. Before each test a fresh publication, issue and section are created and the user's session
 * is bound so that code reading the current session finds it; after each test the binding is
 * cleared. The tests write small text files into a temporary folder as content, thumbnails and
 * page renditions, save them as components, then inspect the stored docbase objects, their
 * versions, locks, renditions and content attributes. A second user, signed in through a session
 * key or a docbase login, shows what locks and read permissions do.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.TestDocbase;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionManager;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPage;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.fc.client.DfContent;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Component jobs (C1-C7): a signed-in user saves components with content into a section, reads,
 * locks, versions and converts them, and keeps media properties on their content.
 */
class EPSComponentJobsTest {

	/**
	 * Fresh per test; every content, thumbnail and page file the tests write goes here.
	 */
	@TempDir
	Path myDir;

	/**
	 * Session of the first test user, opened by signIn and used by every helper.
	 */
	private IDfSession mySession;

	private String myPubId;

	private String myIssueId;

	private String mySectionId;

	/**
	 * Logs the first test user into the docbase the test session points at, binds that session,
	 * then builds a publication with one issue and one section in it, so each test starts with no
	 * components.
	 */
	@BeforeEach
	void signIn() throws Exception {
		mySession = TestDocbase.login(TestDocbase.open().getDocbaseName(), "alice");
		SessionManagerHttpBinding.bind(mySession);
		myPubId = EPSPublicationJobsTest.newPublication(mySession, "Daily").getId();
		myIssueId = EPSIssueJobsTest.newIssue(mySession, "Monday", myPubId).getId();
		// The section must be created in the docbase because saved components are linked into its
		// folder.
		mySectionId = EPSPublicationManager.createSection(mySession,
				EPSIssueJobsTest.newSection("Sport", myPubId, myIssueId)).getId();
	}

	/**
	 * Clearing the binding keeps one test's session from being seen as current by the next.
	 */
	@AfterEach
	void signOut() throws Exception {
		SessionManagerHttpBinding.bind(null);
	}

	/**
	 * Writes the text into a file of that name in the temporary folder, replacing any earlier file
	 * of the same name.
	 */
	private File file(String theName, String theText) throws Exception {
		return Files.writeString(myDir.resolve(theName), theText).toFile();
	}

	/**
	 * Saves an Article whose content is the XML "<name/>" and whose thumbnail is the text "name
	 * thumbnail", with log entry "first draft"; the tests read these values back to tell
	 * components apart.
	 */
	private EPSComponent newComponent(String theName, String theSectionId) throws Exception {
		EPSComponent theComponent = new EPSComponent();
		theComponent.setName(theName);
		theComponent.setComponentType("Article");
		theComponent.setPublicationId(myPubId);
		theComponent.setIssueId(myIssueId);
		theComponent.setSectionId(theSectionId);
		theComponent.setContentFile(file(theName + ".xml", "<" + theName + "/>"));
		theComponent.setThumbnailFile(file(theName + ".jpg", theName + " thumbnail"));
		// The saved component comes back with its docbase id and chronicle id set.
		return EPSPublicationManager.saveComponent(mySession, theComponent, false, "first draft");
	}

	/**
	 * Reads the stored object fresh by id, so assertions see what the docbase holds rather than
	 * the component bean.
	 */
	private DfSysObject object(String theId) throws Exception {
		return (DfSysObject) mySession.getObject(new DfId(theId));
	}

	@Test
	void saveComponentStoresContentAndThumbnail() throws Exception {
		EPSComponent theMatch = newComponent("match", mySectionId);
		newComponent("result", mySectionId);

		DfSysObject theObject = object(theMatch.getId());
		// A first version's chronicle id is its own id.
		assertEquals(theMatch.getId(), theMatch.getChronicleId());
		// The section id is the folder the new object is linked into.
		assertEquals(mySectionId, theObject.getRepeatingString("i_folder_id", 0));
		assertEquals("xml", theObject.getContentType());
		assertEquals("first draft", theObject.getString("log_entry"));
		assertEquals("<match/>", new String(DfContent.getBytes(theObject, "xml", 0)));
		assertEquals("match thumbnail", new String(DfContent.getBytes(theObject, "jpeg_th", 0)));
		// The thumbnail is kept as a jpeg_th rendition on page 0, stored in the filestore named
		// filestore_01.
		assertEquals(mySession.getObjectByQualification("dm_filestore where name = 'filestore_01'")
				.getObjectId(), DfContent.find(theObject, "jpeg_th", 0).getId("storage_id"));

		EPSComponent theBroken = new EPSComponent();
		theBroken.setName("broken");
		theBroken.setSectionId(mySectionId);
		theBroken.setContentFile(new File(myDir.toFile(), "missing.xml"));
		// A content file that does not exist makes the save fail with DfException.
		assertThrows(DfException.class,
				() -> EPSPublicationManager.saveComponent(mySession, theBroken, false, ""));
		// The failed save must leave no object behind, so only the two good components are
		// counted.
		assertEquals(2, EPSPublicationManager.getComponents(mySession, myPubId).size());
	}

	@Test
	void componentsAreReadByIdChronicleAndFilters() throws Exception {
		String theNews = EPSPublicationManager.createSection(mySession,
				EPSIssueJobsTest.newSection("News", myPubId, myIssueId)).getId();
		EPSComponent theMatch = newComponent("match", mySectionId);
		newComponent("result", mySectionId);
		EPSComponent theStory = newComponent("story", theNews);
		// Status is written through the metadata save, making this the only component in state
		// "Edit".
		theStory.setStatus("Edit");
		EPSPublicationManager.saveComponentMetadata(mySession, theStory);

		EPSComponent theRead = EPSPublicationManager.getComponent(mySession, theMatch.getId());
		assertEquals("match", theRead.getName());
		assertEquals("Article", theRead.getComponentType());
		assertEquals("xml", theRead.getContentType());
		assertEquals(theMatch.getId(), EPSPublicationManager.getComponentByChronicleId(mySession,
				theMatch.getChronicleId()).getId());
		// An issue id names an object that is not a component, so the read gives null rather than
		// failing.
		assertNull(EPSPublicationManager.getComponent(mySession, myIssueId));

		// Each overload narrows the previous one: by publication, then issue, then section, then
		// state; the first two see all three components and the section filter sees the two in
		// Sport.
		assertEquals(3, EPSPublicationManager.getComponents(mySession, myPubId).size());
		assertEquals(3, EPSPublicationManager.getComponents(mySession, myPubId, myIssueId).size());
		assertEquals(2, EPSPublicationManager.getComponents(mySession, myPubId, myIssueId, mySectionId).size());
		List theEdited = EPSPublicationManager.getComponents(mySession, myPubId, myIssueId, theNews, "Edit");
		assertEquals("story", ((EPSComponent) theEdited.get(0)).getName());
		assertTrue(EPSPublicationManager.getComponents(mySession, myPubId, myIssueId, mySectionId, "Edit").isEmpty());
		// Passing an issue id where a publication id is expected matches nothing.
		assertTrue(EPSPublicationManager.getComponents(mySession, myIssueId).isEmpty());

		// The session-key overloads open their own session for the same user and must give the
		// same answers; a null state means no state filter, so the News section yields its one
		// component.
		FSSSessionKey theKey = new FSSSessionKey(mySession.getDocbaseName(), "alice");
		assertEquals(1, EPSPublicationManager.getComponents(theKey, myPubId, myIssueId, theNews, null).size());
		assertEquals("match", EPSPublicationManager.getComponent(theKey, theMatch.getId()).getName());
		assertNull(EPSPublicationManager.getComponent(theKey, myIssueId));
	}

	@Test
	void saveComponentMetadataWritesNameAndAttributesOnly() throws Exception {
		EPSComponent theMatch = newComponent("match", mySectionId);
		EPSComponent theResult = newComponent("result", mySectionId);
		EPSComponent theRead = EPSPublicationManager.getComponent(mySession, theMatch.getId());
		theRead.setName("final score");
		theRead.setAuthor("alice,bob");
		// The metadata save takes the name and the author list, stored as eps_route_to_owners.
		EPSPublicationManager.saveComponentMetadata(mySession, theRead);
		theResult.setStatus("Edit");
		// The result bean still carries its original name, which is written back unchanged along
		// with its state.
		EPSPublicationManager.saveComponentMetadata(mySession, theResult);

		DfSysObject theObject = object(theMatch.getId());
		assertEquals("final score", theObject.getObjectName());
		assertEquals("alice,bob", theObject.getString("eps_route_to_owners"));
		// The implicit label stays 1.0 and the content stays the first draft, so a metadata save
		// changes attributes in place without a new version.
		assertEquals("1.0", theObject.getImplicitVersionLabel());
		assertEquals("<match/>", new String(DfContent.getBytes(theObject, "xml", 0)));
		assertEquals("Edit", object(theResult.getId()).getString("eps_state_name"));
		assertEquals("result", object(theResult.getId()).getObjectName());

		theRead.setComponentType("Headline");
		theRead.setId("0900000000000bad");
		// An id that names no object makes the save fail with DfException, even with a changed
		// component type.
		assertThrows(DfException.class, () -> EPSPublicationManager.saveComponentMetadata(mySession, theRead));
	}

	@Test
	void lockAndUnlockComponents() throws Exception {
		String theMatch = newComponent("match", mySectionId).getId();
		String theResult = newComponent("result", mySectionId).getId();
		EPSPublicationManager.lockComponent(mySession, theMatch);
		// Locking a component the same user already holds does not fail.
		EPSPublicationManager.lockComponent(mySession, theMatch);
		EPSPublicationManager.lockComponent(mySession, theResult);
		// The lock owner is reported by the user's display name, not the login name.
		assertEquals("Alice Archer", object(theMatch).getLockOwner());

		IDfSession theBob = TestDocbase.login(mySession.getDocbaseName(), "bob");
		DfException theError = assertThrows(DfException.class,
				() -> EPSPublicationManager.lockComponent(theBob, theMatch));
		// Another user's lock attempt fails, and the message names the current holder so the
		// caller can show it.
		assertTrue(theError.getMessage().contains("checked out by Alice Archer"), theError.getMessage());

		// Unlock takes an array of ids and releases each in turn.
		EPSPublicationManager.unlockComponent(mySession, new String[] { theMatch, theResult });
		assertFalse(object(theMatch).isCheckedOut());
		assertFalse(object(theResult).isCheckedOut());
		// Unlocking a component that is no longer checked out fails with DfException.
		assertThrows(DfException.class, () -> EPSPublicationManager.unlockComponent(mySession,
				new String[] { theMatch }));
	}

	@Test
	void saveComponentChecksInANewVersion() throws Exception {
		EPSComponent theMatch = newComponent("match", mySectionId);
		String theFirst = theMatch.getId();
		// Saving over an existing component without locking it first fails with DfException.
		assertThrows(DfException.class,
				() -> EPSPublicationManager.saveComponent(mySession, theMatch, false, "too early"));

		EPSPublicationManager.lockComponent(mySession, theFirst);
		theMatch.setContentFile(file("match2.xml", "<match score='2-1'/>"));
		// With the flag false the save checks in a new version, and the bean is moved to the new
		// object's id.
		EPSPublicationManager.saveComponent(mySession, theMatch, false, "score");
		String theSecond = theMatch.getId();
		assertNotEquals(theFirst, theSecond);
		assertEquals(theFirst, theMatch.getChronicleId());
		// The new version is 1.1 and takes the CURRENT label; the first version keeps only 1.0,
		// its own content and no lock.
		assertEquals(Arrays.asList("1.1", "CURRENT"), object(theSecond).getValues().get("r_version_label"));
		assertEquals(Arrays.asList("1.0"), object(theFirst).getValues().get("r_version_label"));
		assertFalse(object(theFirst).isCheckedOut());
		assertEquals("<match score='2-1'/>", new String(DfContent.getBytes(object(theSecond), "xml", 0)));
		assertEquals("<match/>", new String(DfContent.getBytes(object(theFirst), "xml", 0)));
		// A chronicle lookup gives the current version, while a lookup by an older id still reads
		// that older version.
		assertEquals(theSecond, EPSPublicationManager.getComponentByChronicleId(mySession, theFirst).getId());
		assertEquals("match", EPSPublicationManager.getComponent(mySession, theFirst).getName());
		// Only the current version is counted, so one component remains after the check-in.
		assertEquals(1, EPSPublicationManager.getComponents(mySession, myPubId).size());

		EPSPublicationManager.lockComponent(mySession, theSecond);
		theMatch.setContentFile(file("match3.xml", "<match score='3-1'/>"));
		// With the flag true the locked version is overwritten in place: the id stays and its
		// content is replaced.
		EPSPublicationManager.saveComponent(mySession, theMatch, true, "same");
		assertEquals(theSecond, theMatch.getId());
		assertEquals("<match score='3-1'/>", new String(DfContent.getBytes(object(theSecond), "xml", 0)));
	}

	@Test
	void aVirtualDocumentIsCheckedInThroughItsCurrentVersion() throws Exception {
		EPSComponent theIssue = newComponent("issue", mySectionId);
		DfSysObject theObject = object(theIssue.getId());
		// Marking the object as a virtual document takes the save through the check-in path for
		// virtual documents, which must still produce version 1.1.
		theObject.setInt("r_is_virtual_doc", new Integer(1));
		theObject.save();
		EPSPublicationManager.lockComponent(mySession, theIssue.getId());
		theIssue.setContentFile(file("issue2.xml", "<issue pages='2'/>"));
		EPSPublicationManager.saveComponent(mySession, theIssue, false, "pages");
		assertEquals("1.1", object(theIssue.getId()).getImplicitVersionLabel());
	}

	@Test
	void saveComponentAddsStoryboardPages() throws Exception {
		// This component gets no thumbnail file, only page details, and is saved with no type,
		// publication or issue set.
		EPSComponent theSpread = new EPSComponent();
		theSpread.setName("spread");
		theSpread.setSectionId(mySectionId);
		theSpread.setContentFile(file("spread.xml", "<spread/>"));
		List thePages = new ArrayList();
		for (int i = 1; i <= 2; i++) {
			EPSPage thePage = new EPSPage();
			// Page numbers are one-based strings, while the renditions below are stored at
			// zero-based page indexes, so page 2 lands at index 1.
			thePage.setPageNumber(String.valueOf(i));
			thePage.setThumbnail(file("th" + i + ".jpg", "story " + i));
			thePage.setPreview(file("pr" + i + ".jpg", "preview " + i));
			thePage.setOutput(file("out" + i + ".pdf", "pdf " + i));
			thePages.add(thePage);
		}
		theSpread.setPageDetails(thePages);
		// Each page's thumbnail, preview and output become jpeg_story, jpeg_lres and pdf
		// renditions at that page's index.
		EPSPublicationManager.saveComponent(mySession, theSpread, false, "");

		DfSysObject theObject = object(theSpread.getId());
		assertEquals("story 2", new String(DfContent.getBytes(theObject, "jpeg_story", 1)));
		assertEquals("preview 1", new String(DfContent.getBytes(theObject, "jpeg_lres", 0)));
		assertEquals("pdf 2", new String(DfContent.getBytes(theObject, "pdf", 1)));
		// The page modifier is the zero-based index padded to nine digits, so the page at index 1
		// reads "000000001".
		assertEquals("000000001", DfContent.find(theObject, "pdf", 1).getRepeatingString("page_modifier", 0));
		// Saving page details marks the object as a storyboard document in its first extended
		// property.
		assertEquals("storyboard_document", theObject.getRepeatingString("a_extended_properties", 0));
	}

	/**
	 * Creates a plain dm_document, not a component, whose content type follows the file extension
	 * and which carries a jpeg_th rendition only when asked.
	 */
	private String newDocument(String theName, String theExtension, boolean hasThumbnail) throws Exception {
		IDfSysObject theDocument = (IDfSysObject) mySession.newObject("dm_document");
		theDocument.setObjectName(theName);
		theDocument.setFile(file(theName + "." + theExtension, theName + " content").getPath());
		if (hasThumbnail) {
			theDocument.addRenditionEx(file(theName + ".jpg", theName + " thumbnail").getPath(), "jpeg_th", 0,
					null, false);
		}
		theDocument.save();
		return theDocument.getObjectId().getId();
	}

	/**
	 * An Image component in the test section with no content or thumbnail file; the conversion
	 * supplies the content from a document.
	 */
	private EPSComponent newImage(String theName) {
		EPSComponent theComponent = new EPSComponent();
		theComponent.setName(theName);
		theComponent.setComponentType("Image");
		theComponent.setPublicationId(myPubId);
		theComponent.setIssueId(myIssueId);
		theComponent.setSectionId(mySectionId);
		return theComponent;
	}

	@Test
	void convertToComponentTakesContentAndThumbnailOfADocument() throws Exception {
		// The converted component takes its name from the bean and its content and thumbnail from
		// the document; the chart is converted from a document that has no thumbnail.
		EPSComponent thePhoto = EPSComponentHelper.convertToComponent(mySession,
				newDocument("photo", "pdf", true), newImage("front photo"), false);
		EPSComponent theChart = EPSComponentHelper.convertToComponent(mySession,
				newDocument("chart", "xml", false), newImage("chart"), false);

		DfSysObject theObject = object(thePhoto.getId());
		assertEquals("front photo", theObject.getObjectName());
		assertEquals("pdf", theObject.getContentType());
		assertEquals("photo content", new String(DfContent.getBytes(theObject, "pdf", 0)));
		assertEquals("photo thumbnail", new String(DfContent.getBytes(theObject, "jpeg_th", 0)));
		assertEquals("chart content", new String(DfContent.getBytes(object(theChart.getId()), "xml", 0)));
		// The document had no thumbnail, so the converted chart has no jpeg_th rendition.
		assertNull(DfContent.find(object(theChart.getId()), "jpeg_th", 0));

		EPSComponent theMap = newImage("map");
		// Converting through the publication manager fails with DfException for a document without
		// a thumbnail.
		assertThrows(DfException.class, () -> EPSPublicationManager.convertToComponent(mySession,
				newDocument("map", "pdf", false), theMap));
		assertEquals(3, EPSPublicationManager.getComponents(mySession, myPubId).size());
	}

	@Test
	void mediaPropertiesAreKeptOnTheContent() throws Exception {
		EPSComponent theMatch = newComponent("match", mySectionId);
		// Both values hold a character that is replaced on store: the comma and the apostrophe
		// each become a space, as the reads below show.
		theMatch.addMediaProperty("Width", "1,024");
		theMatch.addMediaProperty("Credit", "O'Neil");
		EPSPublicationManagerUtils.setMediaProperties(mySession, theMatch);

		// Properties are read from the content of the named format; the component bean gets the
		// same table when it is read.
		Hashtable theProperties = EPSPublicationManagerUtils.getMediaProperties(mySession,
				theMatch.getId(), "xml");
		assertEquals("1 024", theProperties.get("Width"));
		assertEquals("O Neil", theProperties.get("Credit"));
		assertEquals(theProperties, EPSPublicationManager.getComponent(mySession, theMatch.getId())
				.getMediaProperties());
		// The component has no pdf content, so that format yields an empty table rather than an
		// error.
		assertTrue(EPSPublicationManagerUtils.getMediaProperties(mySession, theMatch.getId(), "pdf").isEmpty());
		var theContent = DfContent.find(object(theMatch.getId()), "xml", 0);
		theContent.setRepeatingString("content_attr_name", 2, "Pages");
		// An attribute added at index 2 with data type 1 is left out of the table, so only the two
		// stored properties are read back.
		theContent.setRepeatingInt("content_attr_data_type", 2, 1);
		theContent.save();
		assertNull(EPSPublicationManagerUtils.getMediaProperties(mySession, theMatch.getId(), "xml").get("Pages"));

		theMatch.setContentType("pdf");
		// Storing properties for a content type the object does not hold fails with DfException.
		assertThrows(DfException.class, () -> EPSPublicationManagerUtils.setMediaProperties(mySession, theMatch));
	}

	@Test
	void downloadContentAndThumbnailNeedTheReadPermit() throws Exception {
		String theMatch = newComponent("match", mySectionId).getId();
		EPSComponent theRead = EPSPublicationManager.getComponent(mySession, theMatch);
		// Each download exports to a file named by its argument, and the test reads the text back
		// from it.
		assertEquals("<match/>", Files.readString(theRead.downloadContent("match").toPath()));
		assertEquals("match thumbnail", Files.readString(theRead.downloadThumbnail("thumb").toPath()));

		FSSSessionKey theKey = new FSSSessionKey(mySession.getDocbaseName(), "bob");
		// The second user can read the component's attributes through a session key but lacks read
		// permission on its content.
		EPSComponent theBobs = EPSPublicationManager.getComponent(theKey, theMatch);
		IDfSession theBobSession = FSSSessionManager.getSession(theKey).getDocbaseSession();
		DfException theError = assertThrows(DfException.class, () -> theBobs.downloadContent("match"));
		assertTrue(theError.getMessage().contains("read permission"));
		// The thumbnail download goes through for the second user, where the content download
		// failed for lack of read permission.
		theBobs.downloadThumbnail("thumb");
		FSSSessionManager.getSession(theKey).releaseDocbaseSession();
		// Releasing the key's docbase session disconnects the session the key handed out.
		assertFalse(theBobSession.isConnected());
	}

	@Test
	void downloadTriesAgainAfterAFailedExport() throws Exception {
		// This image has neither content nor thumbnail, so both downloads fail.
		EPSComponent thePhoto = EPSPublicationManager.saveComponent(mySession, newImage("photo"), false, "");
		assertThrows(DfException.class, () -> thePhoto.downloadContent("photo"));
		assertThrows(DfException.class, () -> thePhoto.downloadThumbnail("thumb"));
		DfSysObject theObject = object(thePhoto.getId());
		theObject.setFile(file("photo.jpg", "photo").getPath());
		theObject.addRenditionEx(file("th.jpg", "photo thumbnail").getPath(), "jpeg_th", 0, null, false);
		theObject.save();
		// After content and a jpeg_th rendition are added, the same bean downloads both, so an
		// earlier failed export is not remembered.
		assertEquals("photo", Files.readString(thePhoto.downloadContent("photo").toPath()));
		assertEquals("photo thumbnail", Files.readString(thePhoto.downloadThumbnail("thumb").toPath()));
	}

	@Test
	void busobjectsLoadTheirListsAndAttributesLazily() throws Exception {
		newComponent("match", mySectionId);
		newComponent("result", mySectionId);
		EPSPublication thePub = EPSPublicationManager.getPublication(mySession, myPubId);
		// The publication's issues, components and sections are loaded on first call; the section
		// made in signIn lives in the issue, and the publication's own section list is expected to
		// be empty.
		assertEquals(1, thePub.getIssues().size());
		assertEquals(2, thePub.getComponents().size());
		assertTrue(thePub.getSections().isEmpty());

		EPSComponent theMatch = (EPSComponent) thePub.getComponents().get(0);
		// A component with only its id set fills its name, type and attributes from the docbase on
		// first read.
		EPSComponent theLazy = new EPSComponent();
		theLazy.setId(theMatch.getId());
		assertEquals("match", theLazy.getName());
		assertEquals("Article", theLazy.getComponentType());
		assertEquals("first draft", theLazy.getAttribute("log_entry").getValue().getActual());
		assertEquals(theMatch.getId(), theLazy.getAttribute("i_chronicle_id").getValue().getActual());
		// An attribute the object does not have is reported as null, not as an error.
		assertNull(theLazy.getAttribute("eps_no_such_attribute"));
	}
}
