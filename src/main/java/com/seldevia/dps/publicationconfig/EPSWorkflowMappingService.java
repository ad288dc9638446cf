package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsconfigcache.IEPSConfigCache;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This service manages access to the workflow mapping configuration objects used
 * during the publishing workflow.
 * 
 * For each tuple of (publication id, issue id, section name, component type,
 * action), a workflow template id to use is specified. Defaults can be stored
 * centrally and overridden on a publication, issue or section basis. Some
 * sample mappings may look like:
 *
 * <pre>
 *      pub1 - A - Article - create - wf_pub1_a_article_create_template
 *      pub1 - <none> - Article - create - wf_pub1_article_create_template
 *      pub2 - <none> - Image - unpublish - wf_pub2_image_unpublish_template
 *      <none> - C - Article - create - wf_section_c_create_template
 *      <none> - <none> - Article - create - wf_default_article_create_template
 * </pre>
 *
 * The mappings are searched starting with the most specific one and widening
 * the search until a mapping is found; see "getWorkflow" for the order.
 * All mappings tested include the specific component type and the action.
 */
public class EPSWorkflowMappingService
{


/**
 * Creates a mapping between a component type, action, publication id,
 * issue id and section name and a workflow template reference. Any
 * previous mapping for the same parameters is removed first.
 *
 * @param theSession the DFC session to use
 * @param theMapping the mapping to store
 * @throws DfException on errors
 */
static public void setMapping(IDfSession theSession,
                        EPSWorkflowMapping theMapping) throws DfException
{
    // All six values are read before the cache update and before any argument check.
    String thePubId = theMapping.getPublicationId();
    String theIssueId = theMapping.getIssueId();
    String theSectionName = theMapping.getSectionName();
    String theComponentType = theMapping.getComponentType();
    String theDPSAction = theMapping.getDPSAction();
    String theWorkflowId = theMapping.getWorkflowId();

    // Tell clients that the configuration changed
    IEPSConfigCache theConfigCacheService = (IEPSConfigCache)
                       Kernel.getService("EPSConfigCache");
    // This runs before the null checks, so a call rejected below has still recorded a timestamp
    // for the mapping type.
    theConfigCacheService.addTimeStamp(theSession, 
                                EPSWorkflowMapping.getObjectType());

    // Remove any previous mappings stored for these parameters
    if (theWorkflowId == null)
    {
        throw new IllegalArgumentException(
                                "NULL workflow template id not allowed");
    }
    // Deleting before creating keeps one mapping per publication, issue, section, component type
    // and action. removeMapping refuses a null action or component type before any delete.
    removeMapping(theSession, thePubId, theIssueId,
                                 theSectionName, theComponentType,
                                 theDPSAction);
    
    // Create the mapping
    IDfCollection theResults = null;
    try
    {
        // Publication, issue and section go through EPSMappingServiceUtils here, as in
        // removeMapping and createQuery. Keep the three in step so stored rows stay matchable.
        List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId, theIssueId,
                                                               theSectionName);

        if (theComponentType == null)
        {
            throw new IllegalArgumentException(
                                        "NULL component type not allowed");
        }
        DataPair theAttr = new DataPair();
        theAttr.setName(EPSWorkflowMapping.ELEMENT_TYPE_ATTR_NAME);
        theAttr.setValue(DocbaseUtils.createStringValue(theComponentType));
        theAttrs.add(theAttr);

        if (theDPSAction == null)
        {
            throw new IllegalArgumentException(
                                        "NULL dps action not allowed");
        }
        DataPair theActionAttr = new DataPair();
        theActionAttr.setName(EPSWorkflowMapping.ELEMENT_ACTION_ATTR_NAME);
        theActionAttr.setValue(DocbaseUtils.createStringValue(theDPSAction));
        theAttrs.add(theActionAttr);

        if (theWorkflowId == null)
        {
            throw new IllegalArgumentException(
                                        "NULL workflow template id not allowed");
        }
        DataPair theWorkflowIdAttr = new DataPair();
        theWorkflowIdAttr.setName(EPSWorkflowMapping.WORKFLOW_TEMPLATE_IDATTR_NAME);
        theWorkflowIdAttr.setValue(DocbaseUtils.createStringValue(theWorkflowId));
        theAttrs.add(theWorkflowIdAttr);

        // Attributes are the shared publication, issue and section ones, then element type, action
        // and workflow template id, each quoted by createStringValue.
        String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs,
                                    EPSWorkflowMapping.getObjectType());
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr.toString()); 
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
 * Removes the specified mapping. Neither the component type nor the action
 * may be null.
 * 
 * NB: This method does *no* garbage collection on the set of mappings.
 * So, as an example, if the mapping:
 * <pre>
 *      pub1 - <none> - Article - create - wf_pub1_article_create_template
 * </pre>
 * were to be removed, the mappings:
 * <pre>
 *      pub1 - A - Article - create - wf_pub1_a_article_create_template
 *      pub1 - B - Article - create - wf_pub1_b_article_create_template
 * </pre>
 * are *not* removed, and will return valid mappings when queried.  
 *
 * @param theSession the DFC session to use
 * @param thePubId the publication id
 * @param theIssueId the issue id
 * @param theSectionName the section name
 * @param theComponentType the component to search for
 * @param theDPSAction the action to search for
 * @throws DfException on errors 
 */
static public void removeMapping(IDfSession theSession,
                                        String thePubId, 
                                        String theIssueId,
                                        String theSectionName, 
                                        String theComponentType,
                                        String theDPSAction)
                throws DfException
{
    // Delete the matching mappings
    IDfCollection theResults = null;
    try
    {
        StringBuffer theWhereClause = 
                        EPSMappingServiceUtils.createWhereClause(thePubId,
                                                        theIssueId, theSectionName);
        
        // Both action and component type are required. Without either, the delete would cover
        // every action or every type under these publication, issue and section values.
        if (theDPSAction == null)
        {
            throw new IllegalArgumentException(
                                "Can't remove mappings for all action/component types");
        }
        theWhereClause.append(" and ");
        theWhereClause.append(EPSWorkflowMapping.ELEMENT_ACTION_ATTR_NAME);
        theWhereClause.append(" = ");
        theWhereClause.append(DocbaseUtils.createStringValue(theDPSAction));

        if (theComponentType == null)
        {
            throw new IllegalArgumentException(
                                "Can't remove mappings for all action/component types");
        }
        theWhereClause.append(" and ");
        theWhereClause.append(EPSWorkflowMapping.ELEMENT_TYPE_ATTR_NAME);
        theWhereClause.append(" = ");
        theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
        
        String theQueryStr = DocbaseUtils.buildDeleteDql(
                                    EPSWorkflowMapping.getObjectType(),
                                    theWhereClause.toString());
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr);
        theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    }
    finally
    {
        if (theResults != null)
            theResults.close();
    }
}

/**
 * Returns the mapping for the specified parameters. The algorithm first
 * tries the most specific combination and then widens the query until
 * a mapping is found:
 * <pre>
 *        (1) pub - issue - section - component type - action
 *        (2) pub - issue - component type - action
 *        (3) pub - section - component type - action
 *        (4) pub - component type - action
 *        (5) component type - action (system default)
 * </pre>
 * A mapping object is always returned; its workflow id is null if no
 * mapping could be found.
 *
 * @param theSession the DFC session to use
 * @param thePubId the publication id to search for
 * @param theIssueId the issue id to search for
 * @param theSectionName the section name to search for
 * @param theComponentType the component type to search for
 * @param theDPSAction the action to search for
 * @return the mapping found
 * @throws DfException on errors
 */
static public EPSWorkflowMapping getWorkflow(IDfSession theSession,
                                String thePubId,
                                String theIssueId,
                                String theSectionName,
                                String theComponentType,
                                String theDPSAction) throws DfException
{
    // Only the matching step sets its flag; a hit on the fully specific first lookup leaves all
    // four false. A miss at every step leaves the workflow id null, not empty, while
    // isSystemDefault is still true.
    String theWorkflowId = null;
    boolean isSectionSpecific = false;
    boolean isPubDefault = false;
    boolean isSystemDefault = false;
    boolean isIssueDefault = false;
    
    // First try pub, issue, section, component type and action
    if (theSectionName != null && theIssueId != null)
    {
        // Every step filters on component type and action. This first step needs both issue and
        // section.
        String theQuery = createQuery(thePubId, theIssueId,
                                        theSectionName, theComponentType,
                                        theDPSAction);
        theWorkflowId = getWorkflowId(theSession, theQuery);
    }
    
    // Then pub, issue, and component type
    if (theWorkflowId == null && theIssueId != null)
    {
        // Steps two and three pass thePubId through even when it is null. Only step four requires
        // a publication id.
        String theQuery = createQuery(thePubId, theIssueId,
                                        null, theComponentType,
                                        theDPSAction);
        theWorkflowId = getWorkflowId(theSession, theQuery);
        if (theWorkflowId != null)
        {
            isIssueDefault = true;
        }        
    }
    
    // Then try pub, section and component type
    if (theWorkflowId == null && theSectionName != null)
    {
        // In testGets the issue is null and the section is "news", so steps one and two are
        // skipped. This step then queries publication, "news", "Image" and "create", the tuple
        // stored by testSets.
        String theQuery = createQuery(thePubId, null,
                                        theSectionName, theComponentType,
                                        theDPSAction);
        theWorkflowId = getWorkflowId(theSession, theQuery);
        if (theWorkflowId != null)
            isSectionSpecific = true;        
    }
    
    // Then try just pub and component type
    if (theWorkflowId == null && thePubId != null)
    {
        String theQuery = createQuery(thePubId, null,
                                        null, theComponentType,
                                        theDPSAction);
        theWorkflowId = getWorkflowId(theSession, theQuery);
        if (theWorkflowId != null)
            isPubDefault = true;        
    }
    
    // Then try just global/system default mappings
    if (theWorkflowId == null)
    {
        String theQuery = createQuery(null, null,
                                        null, theComponentType,
                                        theDPSAction);
        theWorkflowId = getWorkflowId(theSession, theQuery);
        isSystemDefault = true;        
    }
    
    // The result echoes the caller's parameters, not those of the matched row; the flags tell
    // which step matched.
    EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
    theMapping.setComponentType(theComponentType);
    theMapping.setDPSAction(theDPSAction);
    theMapping.setPublicationId(thePubId);
    theMapping.setIssueId(theIssueId);
    theMapping.setSectionName(theSectionName);
    theMapping.setWorkflowId(theWorkflowId);
    theMapping.setIsPubDefaultMapping(isPubDefault);
    theMapping.setIsSystemDefaultMapping(isSystemDefault);
    theMapping.setIsSectionMapping(isSectionSpecific);
    theMapping.setIsIssueDefaultMapping(isIssueDefault);
    
    return theMapping;
}

/**
 * Returns the set of issue ids that are used by the mappings. This can be
 * used to find those issues which have any mappings associated with them.
 * Note that the root issue id (0000000000000000) is not returned.
 *
 * @param theSession the DFC session to use for retrieving data
 * @return the set of mapped issue ids
 * @throws DfException on error
 */
static public Set getMappedIssueIds(IDfSession theSession) throws DfException
{
    Set theSet = new HashSet();
    // Distinct issue ids are read across all workflow mappings, for every publication, component
    // type and action.
    String theQuery = "select distinct eps_issue_id" +
                          " from " + EPSWorkflowMapping.getObjectType();
    IDfCollection theResults = null;

    try
    {
        theResults = DocbaseUtils.executeQuery(theSession, theQuery);
        while (theResults.next())
        {
            String theIssueId = theResults.getString("eps_issue_id");
            // Null ids and the root issue id are skipped, so the set holds only issues that have
            // their own mappings.
            if (theIssueId != null && 
                !theIssueId.equals(EPSMappingServiceUtils.NULL_ID))
                theSet.add(theIssueId);
        }
    }
    finally
    {
        if (theResults != null)
            theResults.close();
    }
    return theSet;
}

/**
 * Executes the specified query and returns the workflow id. Null
 * is returned if no workflow id is found.
 *
 * @param theSession the DFC session to use
 * @param theQuery the query to execute
 * @return the workflow id (null if none found)
 * @throws DfException on errors
 */
static private String getWorkflowId(IDfSession theSession, 
                                                String theQuery)
                                                 throws DfException
{
    String theWorkflowId = null;
    IDfCollection theResults = null;
    try
    {
        theResults = DocbaseUtils.executeQuery(theSession, theQuery);
        // Only the first row is read. Further matches are ignored.
        if (theResults.next())
        {
            theWorkflowId = theResults.getString(
                        EPSWorkflowMapping.WORKFLOW_TEMPLATE_IDATTR_NAME);
        }
    }
    finally
    {
        if (theResults != null)
            theResults.close();
    }
    return theWorkflowId;
}

/**
 * Creates a single alternative of the query used to find mappings.
 * 
 * @param thePubId the publication id to restrict the query to
 * @param theIssueId the issue id to restrict the query to
 * @param theSectionName the section name to restrict the query to
 * @param theComponentType the component type to restrict the query to
 * @param theDPSAction the dps action to restrict the query to
 * @return the query to execute
*/
static private String createQuery(String thePubId,
                                  String theIssueId,
                                  String theSectionName,
                                  String theComponentType,
                                  String theDPSAction)
{
    // Create the query
    List theSelectAttrs = new ArrayList();
    // Only the workflow template id column is selected. getWorkflowId reads it back by this same
    // constant.
    theSelectAttrs.add(EPSWorkflowMapping.WORKFLOW_TEMPLATE_IDATTR_NAME);
    
    StringBuffer theWhereClause = new StringBuffer();
    theWhereClause.append(EPSWorkflowMapping.ELEMENT_TYPE_ATTR_NAME);
    theWhereClause.append("=");
    // Component type and action are always in the filter. The helper clause comes last after " and
    // ", so it must be a bare condition.
    theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));

    theWhereClause.append(" and ");
    theWhereClause.append(EPSWorkflowMapping.ELEMENT_ACTION_ATTR_NAME);
    theWhereClause.append(" = ");
    theWhereClause.append(DocbaseUtils.createStringValue(theDPSAction));

    theWhereClause.append(" and ");
    theWhereClause.append(EPSMappingServiceUtils.createWhereClause(thePubId,
                                                    theIssueId, theSectionName));
                                                    
    return DocbaseUtils.buildSelectDql(theSelectAttrs, 
                                    EPSWorkflowMapping.getObjectType(),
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
    EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
    
    String thePubId = "0b00303980004c4c";
    theMapping.setPublicationId(thePubId);
    theMapping.setSectionName("news");
    theMapping.setComponentType("Image");
    theMapping.setWorkflowId("4b00303980005b32");
    theMapping.setDPSAction("create");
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
    String theAction = "create";
    // The issue id is null, as in testSets, which sets none.
    removeMapping(theSession, thePubId, null, theSectionName,
                                                theComponentType, theAction);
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
    String theSectionName = "news";
    String theComponentType = "Image";
    String theAction = "create";
    
    EPSWorkflowMapping theMapping = getWorkflow(theSession, thePubId,
                                                null,
                                                theSectionName,
                                                theComponentType,
                                                theAction);
    System.out.println("Workflow ID for (" + thePubId + ", " + 
                        theSectionName + "," + theComponentType + "," +
                        theAction + ") = " +
                    theMapping.getWorkflowId());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
    
    // Dropping the section skips steps one to three, so this lookup starts at the publication
    // default.
    theSectionName = null;
    theComponentType = "Image";
    theMapping = getWorkflow(theSession, thePubId,
                                                null,
                                                theSectionName,
                                                theComponentType,
                                                theAction);
    System.out.println("Workflow ID for (" + thePubId + ", " + 
                        theSectionName + "," + theComponentType + "," +
                        theAction + ") = " +
                    theMapping.getWorkflowId());
    System.out.println("Mapping is of type " + theMapping.getMappingType());
} 

/**
 * Stores system-wide mappings with no publication or section for Article, Layout and Image on the
 * create action, all to the same workflow id.
 */
static public void main(String [] theArgs)
{
    // Use this for testing individual services
    try
    {
        IDfSession theSession = EPSPublicationManager.login();
        
        // Set the default workflow mappings for creates
        EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
        theMapping.setPublicationId(null);
        theMapping.setSectionName(null);
        theMapping.setComponentType("Article");
        theMapping.setWorkflowId("4b00303980005b32");
        theMapping.setDPSAction("create");
        setMapping(theSession, theMapping);
       
        theMapping.setPublicationId(null);
        theMapping.setSectionName(null);
        theMapping.setComponentType("Layout");
        theMapping.setWorkflowId("4b00303980005b32");
        theMapping.setDPSAction("create");
        setMapping(theSession, theMapping);
       
        theMapping.setPublicationId(null);
        theMapping.setSectionName(null);
        theMapping.setComponentType("Image");
        theMapping.setWorkflowId("4b00303980005b32");
        theMapping.setDPSAction("create");
        setMapping(theSession, theMapping);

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
