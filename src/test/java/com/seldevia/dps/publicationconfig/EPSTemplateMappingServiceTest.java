/*
 * Stores two template mappings for one publication and section that differ only in component type,
 * then looks up, removes and re-reads them against a test docbase. Each lookup is keyed by
 * component type, so removing one type's mapping leaves the other's in place. After removal the
 * lookup returns an empty template name, and a mapping without a template name is refused.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfSession;

/**
 * Template mappings (job M8): set, look up and remove the template name of a component type.
 */
public class EPSTemplateMappingServiceTest {

	/**
	 * Every mapping here is at publication-and-section level for section "news"; only the
	 * component type and template vary.
	 */
	private static void setMapping(IDfSession theSession, String thePubId, String theComponentType,
			String theTemplateName) throws Exception {
		EPSTemplateMapping theMapping = new EPSTemplateMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setSectionName("news");
		theMapping.setComponentType(theComponentType);
		theMapping.setTemplateName(theTemplateName);
		EPSTemplateMappingService.setMapping(theSession, theMapping);
	}

	@Test
	public void setsLooksUpAndRemovesTemplateMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = theSession.newObject("dps_publication").getObjectId().getId();
		setMapping(theSession, thePubId, "Article", "news_article_template");
		setMapping(theSession, thePubId, "Layout", "news_layout_template");

		EPSTemplateMapping theMapping = EPSTemplateMappingService.getTemplateName(theSession, thePubId, null, "news",
				"Article");
		assertEquals("news_article_template", theMapping.getTemplateName());
		// The hit comes from the publication's section mapping, not from an issue or default
		// level.
		assertTrue(theMapping.isSectionMapping());
		assertEquals("news_layout_template", EPSTemplateMappingService.getTemplateName(theSession, thePubId, null,
				"news", "Layout").getTemplateName());

		EPSTemplateMappingService.removeMapping(theSession, thePubId, null, "news", "Article");
		// With its mapping removed, Article gets an empty template name from the lookup rather
		// than a null one.
		assertEquals("", EPSTemplateMappingService.getTemplateName(theSession, thePubId, null, "news", "Article")
				.getTemplateName());

		// A null template name is rejected with IllegalArgumentException when the mapping is
		// stored.
		assertThrows(IllegalArgumentException.class, () -> setMapping(theSession, thePubId, "Image", null));
	}
}
