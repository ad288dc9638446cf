/*
 * Checks against a test docbase how a template lookup for one publication, issue and section falls
 * back as the more specific mappings are removed. The test stores one Article mapping at each of
 * five levels, each naming its own template. It then removes them from the most to the least
 * specific. After each removal it reads which template the lookup returns and which level flags
 * and mapping type that hit reports.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfSession;

/**
 * The order in which a mapping lookup falls back: section in the issue, issue, section in the
 * publication, publication, system; and the level each hit reports.
 */
public class EPSMappingFallbackTest {

	/**
	 * Stores an Article template mapping for the given level, where a null publication, issue or
	 * section leaves that part unset; with all three null the lookup later reports it as the
	 * system default.
	 */
	private static void setMapping(IDfSession theSession, String thePubId, String theIssueId, String theSection,
			String theTemplateName) throws Exception {
		EPSTemplateMapping theMapping = new EPSTemplateMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setIssueId(theIssueId);
		theMapping.setSectionName(theSection);
		theMapping.setComponentType("Article");
		theMapping.setTemplateName(theTemplateName);
		EPSTemplateMappingService.setMapping(theSession, theMapping);
	}

	/**
	 * Always asks for section "news" and type Article, and folds the hit into one comparable
	 * string: template name, issue-default flag, section flag and mapping type, so a
	 * publication-level hit reads "publication false/false/Publication Default".
	 */
	private static String lookUp(IDfSession theSession, String thePubId, String theIssueId) throws Exception {
		EPSTemplateMapping theMapping = EPSTemplateMappingService.getTemplateName(theSession, thePubId, theIssueId,
				"news", "Article");
		return theMapping.getTemplateName() + " " + theMapping.isIssueDefaultMapping() + "/"
				+ theMapping.isSectionMapping() + "/" + theMapping.getMappingType();
	}

	@Test
	public void mostSpecificMappingWins() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = theSession.newObject("dps_publication").getObjectId().getId();
		String theIssueId = theSession.newObject("dps_issue").getObjectId().getId();
		setMapping(theSession, thePubId, theIssueId, "news", "issueSection");
		setMapping(theSession, thePubId, theIssueId, null, "issue");
		setMapping(theSession, thePubId, null, "news", "section");
		setMapping(theSession, thePubId, null, null, "publication");
		setMapping(theSession, null, null, null, "system");

		// With all five levels stored, the issue-and-section mapping wins; it sets neither flag
		// yet reports type Section, like the plain issue hit and the publication-section hit
		// below.
		assertEquals("issueSection false/false/Section", lookUp(theSession, thePubId, theIssueId));
		EPSTemplateMappingService.removeMapping(theSession, thePubId, theIssueId, "news", "Article");
		assertEquals("issue true/false/Section", lookUp(theSession, thePubId, theIssueId));
		EPSTemplateMappingService.removeMapping(theSession, thePubId, theIssueId, null, "Article");
		assertEquals("section false/true/Section", lookUp(theSession, thePubId, theIssueId));
		EPSTemplateMappingService.removeMapping(theSession, thePubId, null, "news", "Article");
		assertEquals("publication false/false/Publication Default", lookUp(theSession, thePubId, theIssueId));
		EPSTemplateMappingService.removeMapping(theSession, thePubId, null, null, "Article");
		assertEquals("system false/false/System Default", lookUp(theSession, thePubId, theIssueId));
		// With no publication or issue the lookup has only the system level left to try and
		// returns the same system mapping.
		assertEquals("system false/false/System Default", lookUp(theSession, null, null));
	}
}
