/*
 * Reads configuration values and lists after the framework starts as an application starts it, via
 * EPSPublicationManager.init on the dps directory before each test. Two tests restart UCF on a
 * temporary services.conf. That file holds only the configuration service line plus a few entries,
 * to show which getters return null and which fall back to default lists when keys are absent.
 * Each of those tests restarts on dps/config in a finally block, so the rest of the run sees the
 * shipped settings. A further test checks that the Kernel gives one shared instance per configured
 * service name and null for an unknown name.
 */
package com.seldevia.dps.services.epsconfig;

import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsworkflowtemplate.IEPSWorkflowTemplateService;
import com.seldevia.uc.impl.UCF;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.uc.impl.util.DataPair;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job A1 (configuration values and lists) on the shipped DPS root, started as an application
 * starts it.
 */
class EPSConfigurationTest {

	/**
	 * The path is resolved against the working directory, so the tests must run from the directory
	 * that holds dps.
	 */
	private static final String DPS_ROOT = new File("dps").getAbsolutePath();

	/**
	 * JUnit gives each test a fresh directory, so one test's services.conf never leaks into
	 * another.
	 */
	@TempDir
	Path myConfigDir;

	@BeforeEach
	void startFramework() throws Exception {
		// This runs before every test, so each test starts from the shipped configuration whatever
		// the previous test did.
		EPSPublicationManager.init(DPS_ROOT);
	}

	@Test
	void shippedConfigurationGivesValuesAndLists() {
		assertEquals("/Publications", EPSConfiguration.getValue("PublicationsRoot"));
		assertEquals("dps_component", EPSConfiguration.getValue("element.objecttype"));
		assertEquals(Arrays.asList("Article", "ArticleTemplate", "Layout", "LayoutTemplate", "Image", "Advert",
				"AdvertTemplate"), EPSConfiguration.getElementTypes());
		assertEquals(Arrays.asList("Article", "Layout"), EPSConfiguration.getTemplatableElementTypes());
		assertEquals(Arrays.asList("create"), EPSConfiguration.getElementActions());
		assertEquals(Arrays.asList("create", "checkin", "properties"), EPSConfiguration.getWoodwingDialogNames());
		// The pairs helper turns DataPair lists into text, so order, names and values are checked
		// in one assertion.
		assertEquals("[PageThumbnails=on, PdfPreview=on]", pairs(EPSConfiguration.getWoodwingFeatureSet()));
		assertEquals("[Publication=Publication, Issue=Issue, Section=Section]",
				pairs(EPSConfiguration.getWoodwingTerms()));
		assertEquals("ArticleTemplate", EPSConfiguration.getTemplateElementTypeForElementType("Article"));
	}

	@Test
	void missingKeyGivesNullAndListDefaults() throws Exception {
		// Only a WWTerm entry is configured, so PublicationsRoot and the dialog names are absent.
		startWith("WWTerm:Issue=Edition\n");
		try {
			assertNull(EPSConfiguration.getValue("PublicationsRoot"));
			// Element types, templatable types and actions keep the shipped lists when
			// unconfigured, while getWoodwingDialogNames gives null and the feature set gives an
			// empty list.
			assertEquals(Arrays.asList("Article", "ArticleTemplate", "Layout", "LayoutTemplate", "Image", "Advert",
					"AdvertTemplate"), EPSConfiguration.getElementTypes());
			assertEquals(Arrays.asList("Article", "Layout"), EPSConfiguration.getTemplatableElementTypes());
			assertEquals(Arrays.asList("create"), EPSConfiguration.getElementActions());
			assertNull(EPSConfiguration.getWoodwingDialogNames());
			assertEquals("[]", pairs(EPSConfiguration.getWoodwingFeatureSet()));
			// The single WWTerm:Issue line yields exactly one term pair, Issue=Edition; the
			// shipped Publication and Section terms are not merged in.
			assertEquals("[Issue=Edition]", pairs(EPSConfiguration.getWoodwingTerms()));
		} finally {
			// This runs in finally, so a failed assertion still leaves the shipped configuration
			// for later tests.
			restartShipped();
		}
	}

	@Test
	void listSkipsEmptyItems() throws Exception {
		startWith("ElementTypes=a,,b\n");
		try {
			// The value "a,,b" gives [a, b]: the empty item between the two commas is dropped, not
			// kept as an empty string.
			assertEquals(Arrays.asList("a", "b"), EPSConfiguration.getValues("ElementTypes"));
		} finally {
			restartShipped();
		}
	}

	@Test
	void kernelServesOneInstancePerConfiguredName() {
		String[] theNames = { "EPSConfigurationService", "EPSConfigCache", "EPSPageService",
				"EPSPerformerTypeService", "EPSRelationService", "EPSStateService", "EPSStateTransitionService",
				"EPSWorkflowOperationsService", "WoodwingSettingsService", "EPSWorkflowTemplateService" };
		for (int i = 0; i < theNames.length; i++) {
			assertNotNull(Kernel.getService(theNames[i]), theNames[i]);
			// Repeated lookups of one name must give the same instance, not a new one each time.
			assertSame(Kernel.getService(theNames[i]), Kernel.getService(theNames[i]));
		}
		// Looking up the SVC_ID constant gives an object that implements the workflow template
		// interface.
		assertTrue(Kernel.getService(IEPSWorkflowTemplateService.SVC_ID) instanceof IEPSWorkflowTemplateService);
		// An unknown name gives null rather than throwing.
		assertNull(Kernel.getService("NoSuchService"));
	}

	/** Restarts the framework, as the server method does, on a configuration of these lines. */
	private void startWith(String theLines) throws Exception {
		// The first line maps the configuration service name to its implementation class; the
		// caller's lines follow as its entries. writeString overwrites any earlier file.
		Files.writeString(myConfigDir.resolve("services.conf"),
				"[EPSConfigurationService] " + EPSConfigurationImpl.class.getName() + "\n" + theLines);
		// The configuration directory is passed as a -D style argument, the same form
		// restartShipped uses.
		UCF.start(new String[] { "-DUCF_CONFIG_DIR=" + myConfigDir });
	}

	private static void restartShipped() {
		UCF.start(new String[] { "-DUCF_CONFIG_DIR=" + DPS_ROOT + File.separator + "config" });
	}

	private static String pairs(List thePairs) {
		StringBuffer theText = new StringBuffer("[");
		for (int i = 0; i < thePairs.size(); i++) {
			DataPair thePair = (DataPair) thePairs.get(i);
			// A separator is written only before the second and later pairs; for example, two
			// pairs give "[PageThumbnails=on, PdfPreview=on]".
			theText.append(i > 0 ? ", " : "").append(thePair.getName()).append("=").append(thePair.getValue());
		}
		return theText.append("]").toString();
	}
}
