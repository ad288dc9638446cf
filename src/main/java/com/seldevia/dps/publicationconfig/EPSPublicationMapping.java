package com.seldevia.dps.publicationconfig;

/**
 *
 * EPSPublicationMapping is a base class that object mappings in the EPS system inherit from.
 * Sets of objects, like schedules and performers, can be mapped for a publication in several ways:
 * to a publication globally, to an issue of a publication as its default, or selectively to a section of a publication.
 * None of the mappings are necessarily exclusive, that is a publication can have a default performer mapping, which can be
 * further refined at the issue level and at the section level.
 * There is also a system wide default mapping that is used when no other mapping applies.
 * When searching for a mapping, the most specific mapping is searched for first, then less specific mappings.
 * The flags of this class tell which of these levels a mapping was found at.
 */

public class EPSPublicationMapping {

    /** The publication id of the mapping.*/
	private String myPublicationId;
    /** The issue id of the mapping. */
    private String myIssueId;

    /** The section name, set for mappings that are specific to a section.*/
    private String mySectionName;

    /** this flag specifies if the mapping is only for a specific section, that is, it overrides the issue level default*/
    private boolean myMappingIsSectionSpecific;


    /**
     * Set when the lookup fell through to the system default. It also picks the system branch when
     * a group name is generated.
     */
    private boolean myMappingIsSystemDefault;

    /**
     * Set when the publication-wide mapping (no issue, no section) was the match.
     */
    private boolean myMappingIsPubDefault;

    /**
     * Set when the issue default (issue, no section) was the match.
     */
    private boolean myMappingIsIssueDefault;

    /** The attribute name for the pub attribute in a persisted representation of a pub. */
    public final static String PUBLICATION_ID_ATTR_NAME = "eps_publication_id";

    /**The attribute name for the section attribute in a persisted representation of a pub.*/
    public final static String SECTION_NAME_ATTR_NAME = "eps_section_name";

    /**The attribute name for the issue attribute in a persisted representation of a pub.*/
    public final static String ISSUE_ID_ATTR_NAME = "eps_issue_id";

    /** Returns the section name.
     * @return the section name.
     */
    public String getSectionName() {
        return mySectionName;
    }

    /** Sets the section name.
     * @param theSectionName the section name.
     */
    public void setSectionName(String theSectionName) {
        mySectionName = theSectionName;
    }

    /** Gets the publication id.
     * @return the publication id.
     */
    public String getPublicationId() {
        return myPublicationId;
    }

	/** Sets the publication id.
     * @param thePublicationId the publication id.
     */
    public void setPublicationId(String thePublicationId) {
        myPublicationId = thePublicationId;
    }

    /** Gets the issue id .
     * @return the issue id.
     */
    public String getIssueId() {
        return myIssueId;
    }

	/** Sets the issue id .
     * @param theIssueId the issue id .
     */
    public void setIssueId(String theIssueId) {
        this.myIssueId = theIssueId;
    }

    /** Gets whether the mapping is section specific.
     * @return returns true if the mapping is section specific.
     */
    public boolean isSectionMapping() {
		return myMappingIsSectionSpecific;
	}

    /** Gets whether this is the system wide default mapping.
     * @return returns true if the mapping is the system wide default mapping.
     */
    public boolean isSystemMapping() {
        return myMappingIsSystemDefault;
    }

    /** Gets whether this is the publication wide default mapping.
     * @return returns true if this mapping applies to the whole publication.
     */
    public boolean isPublicationMapping() {
        return myMappingIsPubDefault;
    }

	/**
     * sets the section specific flag.
     * @param isSpecific flag.
     */
    public void setIsSectionMapping(boolean isSpecific) {
        myMappingIsSectionSpecific = isSpecific;
    }

	/**
     * sets the pub default flag.
     * @param isPubDefault flag.
     */
    public void setIsPubDefaultMapping(boolean isPubDefault) {
        myMappingIsPubDefault = isPubDefault;
    }

	/**
     * sets the system default flag.
     * @param isSystemDefault flag.
     */
    public void setIsSystemDefaultMapping(boolean isSystemDefault) {
        myMappingIsSystemDefault = isSystemDefault;
    }


    /** for internal use. tells if the mapping is the default mapping for the issue or not.
     * @return returns true if the mapping is defined for the issue only (no section) else false.
     */
    public boolean isIssueDefaultMapping() {
        return myMappingIsIssueDefault;
    }

    /**for internal use
     * @param isIssueDefault boolean
     */
    public void setIsIssueDefaultMapping(boolean isIssueDefault) {
        this.myMappingIsIssueDefault = isIssueDefault;
    }

    /** Gets mapping type.
     * @return EPSMappingType enum rep of mapping.
     */
    public EPSMappingType getMappingType() {
		// The system flag wins over the publication flag. Issue defaults and mappings with no flag
		// set both report SECTION, because this method returns only SYSTEM, PUBLICATION or
		// SECTION. Nothing stops several flags from being true at once; the first check that
		// passes decides.
		EPSMappingType theType = null;
		if(isSystemMapping()) {
			theType  = EPSMappingType.SYSTEM;
		} else if(isPublicationMapping() ) {
			theType = EPSMappingType.PUBLICATION;
		} else {
			theType = EPSMappingType.SECTION;
		}
		return theType ;
	}

}
