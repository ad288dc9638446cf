package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

/**
 * This service manages access to the template mapping configuration objects used
 * during the publishing workflow.
 * 
 * Each mapping relates a combination of publication id, issue id, section name
 * and component type to a template name. Defaults can be stored centrally and
 * overridden on a publication, issue or section basis.
 * 
 * The parameters to these mappings are: 
 *      The publication id - can be <none>.
 *      The issue id - can be <none>.
 *      The section name - can be <none>.
 *      The component type  - cannot be <none>
 *      The template name - cannot be <none>
 *
 * The access path through these mappings is described below in the
 * comments for the "getTemplateName" method.
 *
 * No garbage collection of unused mappings is done.
 */
public class EPSTemplateMappingService
{

/**
 * Stores the mapping, replacing any previous mapping for the same
 * publication, issue, section and component type.
 *
 * @param theSession the DFC session to use
 * @param theMapping the mapping to store
 * @throws DfException on errors
 */
static public void setMapping(IDfSession theSession,
                        EPSTemplateMapping theMapping) throws DfException
{
    // All five values are read up front. The template name is checked before removeMapping, so a
    // mapping without a template throws before the existing one is deleted.
    String thePubId = theMapping.getPublicationId();
    String theIssueId = theMapping.getIssueId();
    String theSectionName = theMapping.getSectionName();
    String theComponentType = theMapping.getComponentType();
    String theTemplateName = theMapping.getTemplateName();

    
    // Remove any previous mappings stored for these parameters
    if (theTemplateName == null)
        throw new IllegalArgumentException("NULL template name not allowed");
    // Deleting before creating keeps one mapping per publication, issue, section and component
    // type, so lookups normally see a single row per key. removeMapping also rejects a null
    // component type before it deletes anything.
    removeMapping(theSession, 
                    thePubId, theIssueId, theSectionName, theComponentType);
    
    // Create the mapping
    IDfCollection theResults = null;
    try
    {
        // Publication, issue and section go through EPSMappingServiceUtils here, as in
        // removeMapping and createQuery. Change these together so stored rows stay matchable by
        // the lookups.
        List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId, theIssueId,
                                                               theSectionName);

        if (theComponentType == null)
        {
            throw new IllegalArgumentException(
                                        "NULL component type not allowed");
        }
        DataPair theAttr = new DataPair();
        theAttr.setName("eps_element_type");
        theAttr.setValue(DocbaseUtils.createStringValue(theComponentType));
        theAttrs.add(theAttr);

        if (theTemplateName == null)
            throw new IllegalArgumentException("NULL object type not allowed");
        DataPair theTemplateAttr = new DataPair();
        theTemplateAttr.setName("eps_template_id");
        theTemplateAttr.setValue(DocbaseUtils.createStringValue(theTemplateName));
        theAttrs.add(theTemplateAttr);
        
        // The create DQL gets one attribute per DataPair: the shared publication, issue and
        // section ones, then element type and template id, each quoted by createStringValue.
        String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs,
                                    EPSTemplateMapping.getObjectType());
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr.toString()); 
        // The collection is kept only so the finally block can close it.
        theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    }
    finally
    {
        // theResults is still null if building or running the query threw, hence the null check.
        if (theResults != null)
            theResults.close();
    }
}

/**
 * Removes the mappings matching the specified publication, issue, section
 * and component type. The component type must not be null.
 *
 * @param theSession the DFC session to use
 * @param thePubId the publication id
 * @param theIssueId the issue id
 * @param theSectionName the section name
 * @param theComponentType the component type
 * @throws DfException on errors 
 */
static public void removeMapping(IDfSession theSession,
                                        String thePubId, String theIssueId,
                                        String theSectionName,
                                        String theComponentType)
                throws DfException
{
    // Delete the matching mappings
    IDfCollection theResults = null;
    try
    {
        // The clause starts from publication, issue and section only. The element type is appended
        // below, so a delete never spans component types.
        StringBuffer theWhereClause = 
                        EPSMappingServiceUtils.createWhereClause(thePubId,
                                                        theIssueId, theSectionName);
        // A null component type would widen the delete to every type under these publication,
        // issue and section values, so it is refused before any DQL runs.
        if (theComponentType == null)
        {
            throw new IllegalArgumentException(
                                "Can't remove mappings for all component types");
        }
        theWhereClause.append(" and ");
        theWhereClause.append("eps_element_type");
        theWhereClause.append(" = ");
        theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
        String theQueryStr = DocbaseUtils.buildDeleteDql(
                                    EPSTemplateMapping.getObjectType(), 
                                    theWhereClause.toString());
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr.toString()); 
        theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    }
    finally
    {
        if (theResults != null)
            theResults.close();
    }
}

/**
 * Returns the template mapping for the specified parameters. Searches in
 * decreasing order of specificity:
 *      -- lookup by pub id, issue id, section name and component type
 *      -- lookup by pub id, issue id and component type
 *      -- lookup by pub id, section name and component type
 *      -- lookup by pub id and component type
 *      -- lookup by component type alone (system default)
 *
 * The returned mapping carries the submitted parameters and flags telling
 * which kind of mapping was found.
 *
 * @param theSession the DFC session to use
 * @param thePubId the publication id
 * @param theIssueId the issue id
 * @param theSectionName the section name
 * @param theComponentType the type to search for
 * @return the mapping; its template name is empty if none was found
 * @throws DfException on errors
 */
static public EPSTemplateMapping getTemplateName(IDfSession theSession,
                                String thePubId, String theIssueId,
                                String theSectionName,
                                String theComponentType) throws DfException
{
    // Only the matching step sets its flag. If the fully specific first lookup matches, all four
    // flags stay false. isSystemDefault is set whenever the last step runs, whether or not it
    // finds a row.
    String theTemplateName = null;
    boolean isSectionSpecific = false;
    boolean isPubDefault = false;
    boolean isSystemDefault = false;
    boolean isIssueDefault = false;
    
    // First try pub, issue, section and component type
    if (theSectionName != null && theIssueId != null)
    {
        // Step one needs both issue and section. A caller that gives only one of them starts at
        // the matching wider step.
        String theQuery = createQuery(thePubId, theIssueId,
                                          theSectionName, theComponentType);
        theTemplateName = getTemplateName(theSession, theQuery);
    }
    
    // Then just try pub, issue and component type
    if (theTemplateName == null && theIssueId != null)
    {
        // Steps two and three pass thePubId through even when it is null. Only step four is gated
        // on a publication id.
        String theQuery = createQuery(thePubId, theIssueId,
                                          null, theComponentType);
        theTemplateName = getTemplateName(theSession, theQuery);
        if (theTemplateName != null)
            isIssueDefault = true;
    }
    
    // Then try pub, section and component type
    if (theTemplateName == null && theSectionName != null)
    {
        String theQuery = createQuery(thePubId, null,
                                          theSectionName, theComponentType);
        theTemplateName = getTemplateName(theSession, theQuery);
        if (theTemplateName != null)
            isSectionSpecific = true;
    }
    
    // Then try pub and component type alone
    if (theTemplateName == null && thePubId != null)
    {
        String theQuery = createQuery(thePubId, null,
                                          null, theComponentType);
        theTemplateName = getTemplateName(theSession, theQuery);
        if (theTemplateName != null)
            isPubDefault = true;
    }
    
    // Then try just global/system default mappings
    if (theTemplateName == null)
    {
        String theQuery = createQuery(null, null,
                                          null, theComponentType);
        theTemplateName = getTemplateName(theSession, theQuery);
        isSystemDefault = true;
        
        // Use an empty string if no mapping was found
        if (theTemplateName == null)
            theTemplateName = "";
    }
    
    // The result echoes the caller's parameters, not those of the row that matched; the flags tell
    // which step matched.
    EPSTemplateMapping theMapping = new EPSTemplateMapping();
    theMapping.setComponentType(theComponentType);
    theMapping.setPublicationId(thePubId);
    theMapping.setIssueId(theIssueId);
    theMapping.setSectionName(theSectionName);
    theMapping.setTemplateName(theTemplateName);
    theMapping.setIsPubDefaultMapping(isPubDefault);
    theMapping.setIsSystemDefaultMapping(isSystemDefault);
    theMapping.setIsSectionMapping(isSectionSpecific);
    theMapping.setIsIssueDefaultMapping(isIssueDefault);
    return theMapping;
}

/**
 * Executes the specified query and returns the template name. Null
 * is returned if no template is found.
 *
 * @param theSession the DFC session to use
 * @param theQuery the query to execute
 * @return the template name
 * @throws DfException on errors
 */
static private String getTemplateName(IDfSession theSession, 
                                                String theQuery)
                                                 throws DfException
{
    String theName = null;
    IDfCollection theResults = null;
    try
    {
        // Only the first row is read. If more than one mapping matches, the rest are ignored.
        theResults = DocbaseUtils.executeQuery(theSession, theQuery);
        if (theResults.next())
            theName = theResults.getString("eps_template_id");
    }
    finally
    {
        if (theResults != null)
            theResults.close();
    }
    return theName;
}

/**
 * Creates a single alternative of the query used to find mappings.
 * 
 * @param thePubId the publication id to restrict the query to
 * @param theIssueId the issue id to restrict the query to
 * @param theSectionName the section name to restrict the query to
 * @param theComponentType the component type to restrict the query to
 * @return the query to execute
*/
static private String createQuery(String thePubId, String theIssueId,
                                  String theSectionName, 
                                  String theComponentType)
{
    // Create the query
    List theSelectAttrs = new ArrayList();
    // Only the template id column is selected. The private getTemplateName reads it back by this
    // same name.
    theSelectAttrs.add("eps_template_id");
    
    StringBuffer theWhereClause = new StringBuffer();
    theWhereClause.append("eps_element_type");
    theWhereClause.append("=");
    // The component type is always part of the filter. The helper clause is appended after " and
    // ", so it must be a bare condition.
    theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
    theWhereClause.append(" and ");
    theWhereClause.append(EPSMappingServiceUtils.createWhereClause(thePubId,
                                                    theIssueId, theSectionName));
                                                    
    return DocbaseUtils.buildSelectDql(theSelectAttrs, 
                                    EPSTemplateMapping.getObjectType(),
                                    theWhereClause.toString(),
                                    null);
}

/**
 * Test code used by the main routine to set mappings.
 *
 * @param theSession the session to use
 * @throws DfException on error
 */
static private void testSets(IDfSession theSession) throws DfException
{
    // Set a mapping
    EPSTemplateMapping theMapping = new EPSTemplateMapping();
    
    String thePubId = "0b00303980004c4c";
    theMapping.setPublicationId(thePubId);
    // No issue id is set on this mapping.
    theMapping.setSectionName("news");
    theMapping.setComponentType("Image");
    theMapping.setTemplateName("pub1_news_article_component");
    setMapping(theSession, theMapping);
}

/**
 * Test code used by the main routine to remove mappings.
 *
 * @param theSession the session to use
 * @throws DfException on errors
 */
static private void testRemoves(IDfSession theSession) throws DfException
{
    String thePubId = "0b00303980004c4c";
    String theSectionName = "news";
    String theComponentType = "Image";
    removeMapping(theSession, thePubId, null, theSectionName, theComponentType);
} 

/**
 * Test code used by the main routine to get mappings.
 *
 * @param theSession the session to use
 * @throws DfException on errors
 */
static private void testGets(IDfSession theSession) throws DfException
{
    // Look up different mappings
    String thePubId = "0b00303980004c4c";
    
    // The issue id is null, so steps one and two are skipped and the lookup starts at publication
    // plus section.
    EPSTemplateMapping theMapping = getTemplateName(theSession, thePubId, null,
                                "news","Article");
    System.out.println("Object Type for (" + thePubId + 
                                ", news, Article ) = " +
                    theMapping.getTemplateName());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
    
    theMapping = getTemplateName(theSession, thePubId, null,
                                "sport","Article");
    System.out.println("Object Type for (" + thePubId + 
                                ", sport, Article ) = " +
                    theMapping.getTemplateName());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
    
    theMapping = getTemplateName(theSession, thePubId, null,
                                null,"Article");
    System.out.println("Object Type for (" + thePubId + 
                                ", Article ) = " +
                    theMapping.getTemplateName());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
    
    theMapping = getTemplateName(theSession, thePubId, null,
                                "sport","Image");
    System.out.println("Object Type for (" + thePubId + 
                                ", sport, Image ) = " +
                    theMapping.getTemplateName());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
    
    // These parameters match the mapping written by testSets. The second testGets run shows the
    // result after testRemoves deletes it.
    theMapping = getTemplateName(theSession, thePubId, null,
                                "news","Image");
    System.out.println("Object Type for (" + thePubId + 
                                ", news, Image ) = " +
                    theMapping.getTemplateName());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
} 

static public void main(String [] theArgs)
{
    // Use this for testing individual services
    try
    {
        IDfSession theSession = EPSPublicationManager.login();
        
        // Run the test methods
        testSets(theSession);
        // Gets run once after the set and again after the remove, so comparing the two outputs
        // shows the fallback once the section mapping is gone.
        testGets(theSession);
        testRemoves(theSession);
        testGets(theSession);
        System.out.println("Done");
    }
    catch (Exception theError)
    {
        // Every error, including IllegalArgumentException from the service methods, is only
        // printed.
        System.out.println(theError);
    }
} 


}
