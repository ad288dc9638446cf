/*
 * Stores, deletes and looks up metadata visibility mappings in the repository, using DQL built
 * from a publication, issue, section, component type and dialog. setMapping first records a cache
 * timestamp for the mapping object type. It then deletes any existing object with the same keys
 * through removeMapping and creates a new one. The new object's repeating eps_attribute_names
 * values each hold an attribute name followed by two T/F characters, one for editable and one for
 * mandatory. The public getAttributeNames reverses that encoding, trying less and less specific
 * key combinations until a query returns a row. main runs set, get, remove and get in that order
 * against a session from EPSPublicationManager.login.
 */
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
import java.util.List;

public class EPSMetadataVisibilityMappingService
{
    /**
     * Sets the metadata visibility mapping for the specified
     * publication, issue, section, component type and dialog.  If the
     * mapping already exists, it will be overwritten.
     */
    public static void setMapping(IDfSession theSession,
                                  EPSMetadataVisibilityMapping theMapping)
        throws DfException
    {
        String thePubId        = theMapping.getPublicationId();
        String theIssueId      = theMapping.getIssueId();
        String theSectionName  = theMapping.getSectionName();
        String theComponentType = theMapping.getComponentType();
        String theWoodwingDialog = theMapping.getWoodwingDialog();
        List theAttrNames      = theMapping.getVisibleAttributeNames();

        // The config cache timestamp is added before any argument check, so it happens even when
        // one of the checks below throws.
        IEPSConfigCache theConfigCacheService = (IEPSConfigCache)Kernel.getService("EPSConfigCache");
        theConfigCacheService.addTimeStamp(theSession, 
                                         EPSMetadataVisibilityMapping.getObjectType());
                                         
        // Sanity check
        if (theAttrNames == null)
        {
            // Rejecting a null list here, before removeMapping runs, leaves any existing mapping
            // object in place.
            throw new IllegalArgumentException
                ("NULL attribute name list information not allowed");
        }
            
        // Erase preexisting information
        removeMapping(theSession, thePubId, theIssueId, theSectionName,
                      theComponentType, theWoodwingDialog);

        // Kept null until the query runs, so the finally block closes only a collection that was
        // actually returned.
        IDfCollection theResults = null;
        try
        {
            // The list from createAttrsList holds the publication, issue and section pairs, and
            // the steps below append to it, so it must accept additions.
            List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId,
                                                                   theIssueId, 
                                                                   theSectionName);

            // Add the component type
            if (theComponentType == null)
            {
                // removeMapping above already throws for a null component type before deleting
                // anything, so a null from the caller stops there first.
                throw new IllegalArgumentException
                    ("NULL component type not allowed");
            }
            DataPair theTypeAttr = new DataPair();
            theTypeAttr.setName("eps_element_type");
            theTypeAttr.setValue(DocbaseUtils.createStringValue(theComponentType));
            theAttrs.add(theTypeAttr);
            
            if (theWoodwingDialog == null)
            {
                throw new IllegalArgumentException
                    ("NULL dialog name not allowed");
            }
            DataPair theDialogAttr = new DataPair();
            theDialogAttr.setName("eps_woodwing_dialog");
            theDialogAttr.setValue(DocbaseUtils.createStringValue(theWoodwingDialog));
            theAttrs.add(theDialogAttr);

            // Add the visible attribute names, each suffixed with its editable and mandatory flags
            for (int i=0; i<theAttrNames.size(); i++)
            {
                String theAttrName = (String)theAttrNames.get(i);
                // The index in the name keeps the stored order equal to the list order, e.g. the
                // first name goes to eps_attribute_names[0].
                String theName     = new StringBuffer().append
                    ("eps_attribute_names[").append(i).append("]").toString();
                
                // The two flag characters are appended to the name itself, e.g. attr1 that is
                // editable but not mandatory is stored as attr1TF; the private getAttributeNames
                // strips the last two characters to recover it.
                StringBuffer theValue = new StringBuffer(theAttrName);
                if (theMapping.isEditable(theAttrName))
                    theValue.append("T");
                else
                    theValue.append("F");
                
                if (theMapping.isMandatory(theAttrName))
                    theValue.append("T");
                else
                    theValue.append("F");
                
                DataPair theNameAttr = new DataPair();
                theNameAttr.setName(theName);
                theNameAttr.setValue(DocbaseUtils.createStringValue(theValue.toString()));
                theAttrs.add(theNameAttr);
            }

            // Build the create
            String theQueryStr = 
                DocbaseUtils.buildCreateDql(theAttrs,
                                            EPSMetadataVisibilityMapping.getObjectType());
                                          
            // Create the mapping object
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr.toString());
            // Runs the create; the returned collection is closed in the finally block whether or
            // not later steps fail.
            theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        // Cleanup
        finally
        {
            if (theResults != null)
                theResults.close();
        }
    }


    /**
     * Removes the metadata visibility mapping for the specified
     * publication, issue, section, component type and dialog.
     */
    public static void removeMapping(IDfSession theSession,
                                     String thePubId, String theIssueId, String theSectionName,
                                     String theComponentType, String theWoodwingDialog)
        throws DfException
    {
        IDfCollection theResults = null;
        try
        {
            // The publication, issue and section conditions come from EPSMappingServiceUtils, and
            // the component type and dialog conditions are appended after them with "and".
            StringBuffer theWhereClause = 
                EPSMappingServiceUtils.createWhereClause(thePubId, theIssueId,theSectionName);
            
            // Add the component type
            if (theComponentType == null)
            {
                // Without this check the delete would match every component type for the given
                // publication, issue and section.
                throw new IllegalArgumentException
                    ("Can't remove mappings for all component types");
            }
            theWhereClause.append(" and ");
            theWhereClause.append("eps_element_type");
            theWhereClause.append(" = ");
            theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
 
            // Add the dialog
            if (theWoodwingDialog == null)
            {
                // Same guard as above, for the dialog: a null would widen the delete to every
                // dialog.
                throw new IllegalArgumentException
                    ("Can't remove mappings for all dialogs");
            }
            theWhereClause.append(" and ");
            theWhereClause.append("eps_woodwing_dialog");
            theWhereClause.append(" = ");
            theWhereClause.append(DocbaseUtils.createStringValue(theWoodwingDialog));
            
            // Build the delete
            String theQueryStr = 
                DocbaseUtils.buildDeleteDql(EPSMetadataVisibilityMapping.getObjectType(),
                                            theWhereClause.toString());
                                          
            // Delete the matching mapping objects
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr.toString());
            // A DQL delete removes every object matching the where clause, so duplicate mappings
            // with the same keys are all erased.
            theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if (theResults != null)
                theResults.close();
        }
    }


    /**
     * Gets the metadata visibility mapping for the specified
     * publication, issue, section, component type and dialog.
     *
     * We first try the mapping for the section within the issue, then the
     * issue default, then the section mapping, then the publication default,
     * and finally the system default.
     */
    public static EPSMetadataVisibilityMapping getAttributeNames
        (IDfSession theSession, 
         String thePubId, String theIssueId, String theSectionName, String theComponentType, String theWoodwingDialog)
        throws DfException
    {
        String theQuery         = null;
        List   theNames         = null;
        // At most one of these flags ends up true; all false means the section-within-issue level
        // matched.
        boolean isSectionSpecific  = false;
        boolean isPubDefault       = false;
        boolean isSystemDefault    = false;
        boolean isIssueDefault     = false;

        // One mapping object is passed to every helper query, but the helper only records editable
        // and mandatory flags when it finds a row, and a found row stops all later levels, so only
        // the matched level's flags are kept.
        EPSMetadataVisibilityMapping theMapping = new EPSMetadataVisibilityMapping();
        
        // Try the section within the issue
        if (theSectionName != null && theIssueId != null)
        {
            // This level sets no flag, which is how the result reports the most specific case.
            theQuery = createQuery(thePubId, theIssueId, theSectionName, theComponentType, theWoodwingDialog);
            theNames = getAttributeNames(theSession, theQuery, theMapping);
        }

        // Try the issue
        if (theNames == null && theIssueId != null)
        {
            // Passing null for the section asks for the issue default; a found row with no
            // attribute names still counts, because the helper then returns an empty list rather
            // than null.
            theQuery = createQuery(thePubId, theIssueId, null, theComponentType, theWoodwingDialog);
            theNames = getAttributeNames(theSession, theQuery, theMapping);
            if (theNames != null)
                isIssueDefault = true;
        }

        // Try the section
        if (theNames == null && theSectionName != null)
        {
            // Reached only when no issue-level mapping exists or no issue was given, e.g. issue
            // null and section news queries the pub/section pair.
            theQuery = createQuery(thePubId, null, theSectionName, theComponentType, theWoodwingDialog);
            theNames = getAttributeNames(theSession, theQuery, theMapping);
            if (theNames != null)
                isSectionSpecific = true;
        }
        
        // Try the pub
        if (theNames == null && thePubId != null)
        {
            theQuery = createQuery(thePubId, null, null, theComponentType, theWoodwingDialog);
            theNames = getAttributeNames(theSession, theQuery, theMapping);
            if (theNames != null)
                isPubDefault = true;
        }

        // Try the system
        if (theNames == null)
        {
            theQuery = createQuery(null, null, null, theComponentType, theWoodwingDialog);
            theNames = getAttributeNames(theSession, theQuery, theMapping);
            // Set even when this last query finds no row, in which case the visible attribute
            // names stay null.
            isSystemDefault = true;
        }

        // Assign the most specific mapping
        theMapping.setComponentType(theComponentType);
        // The keys are the requested ones, not those of the level that matched; the flags tell
        // which level supplied the names.
        theMapping.setPublicationId(thePubId);
        theMapping.setIssueId(theIssueId);
        theMapping.setSectionName(theSectionName);
        theMapping.setWoodwingDialog(theWoodwingDialog);
        theMapping.setVisibleAttributeNames(theNames);
        theMapping.setIsPubDefaultMapping(isPubDefault);
        theMapping.setIsSystemDefaultMapping(isSystemDefault);
        theMapping.setIsSectionMapping(isSectionSpecific);
        theMapping.setIsIssueDefaultMapping(isIssueDefault);

        return theMapping;
    }


    /**
     * Helper method to retrieve the attribute names from the first
     * mapping object returned by the specified query.  The editable and
     * mandatory flags are recorded in the given mapping.
     */
    private static List getAttributeNames
        (
         IDfSession theSession,
         String     theQuery,
         EPSMetadataVisibilityMapping theMapping
        )
        throws DfException
    {
        List theNames   = null;
        IDfCollection theResults = null;
        try
        {
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);
            
            // Only the first returned row is read; any further matches are ignored.
            if (theResults.next())
            {
                int theNameCount = theResults.getValueCount
                    ("eps_attribute_names");
                
                // The list is created only when a row exists, so null means no mapping object,
                // while an empty list means an object with no names.
                theNames = new ArrayList();
                for (int i=0; i<theNameCount; i++)
                {
                    String theName = theResults.getRepeatingString("eps_attribute_names", i);
                    int    theLength      = theName.length();
                    // Example: attr1TF gives attr1, editable 'T', mandatory 'F'; a value shorter
                    // than two characters makes substring throw.
                    String theActualName  = theName.substring(0, theLength-2);
                    char   theEditableFlag   = theName.charAt(theLength-2);
                    char   theMandatoryFlag = theName.charAt(theLength-1);
                    
                    theNames.add(theActualName);
                    // Only the exact character 'T' counts; any other flag character is treated as
                    // false.
                    if (theEditableFlag == 'T')
                        theMapping.addEditableAttributeName(theActualName);
                    
                    if (theMandatoryFlag == 'T')
                        theMapping.addMandatoryAttributeName(theActualName);
                }
            }
        }
        // Cleanup
        finally
        {
            if (theResults != null)
                theResults.close();
        }   

        return theNames;
    }


    /**
     * Helper method to create the query to retrieve the metadata
     * visibility mapping data for the specified parameters.
     */
    private static String createQuery(String thePubId, String theIssueId, String theSectionName, 
                                      String theComponentType, String theWoodwingDialog)
    {
        // Build the select
        List theSelectAttrs = new ArrayList();
        theSelectAttrs.add("*");
        theSelectAttrs.add("eps_attribute_names");
        
        // Build the where
        StringBuffer theWhereClause = new StringBuffer();
        // The component type and dialog always go into the where clause, so each fallback level
        // still matches only the requested type and dialog.
        theWhereClause.append("eps_element_type");
        theWhereClause.append("=");
        theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
        theWhereClause.append(" and ");
        theWhereClause.append("eps_woodwing_dialog");
        theWhereClause.append("=");
        theWhereClause.append(DocbaseUtils.createStringValue(theWoodwingDialog));
        theWhereClause.append(" and ");
        theWhereClause.append(EPSMappingServiceUtils.createWhereClause(thePubId, theIssueId,
                                                                       theSectionName));
                                                           
        // Build the query
        return DocbaseUtils.buildSelectDql(theSelectAttrs,
                                        EPSMetadataVisibilityMapping.getObjectType(),
                                        theWhereClause.toString(), 
                                        null);
    }
    
    /**
     * The second testGets shows the lookup after the removal; any exception is printed rather than
     * rethrown.
     */
    public static void main(String[] args)
    {
        try
        {
            IDfSession theSession = EPSPublicationManager.login();
            testSets(theSession);
            testGets(theSession);
            testRemoves(theSession);
            testGets(theSession);

            System.out.println("Done");
        }
        catch (Exception theError)
        {
            System.out.println(theError);
        }
    }


    private static void testSets(IDfSession theSession) throws DfException
    {
        EPSMetadataVisibilityMapping theMapping = new EPSMetadataVisibilityMapping();
        // No issue is set, so setMapping stores a section mapping for the publication rather than
        // an issue-specific one.
        String thePubId  = "0b00303980004c4c";

        theMapping.setPublicationId(thePubId);
        theMapping.setSectionName("news");
        theMapping.setComponentType("Image");
        theMapping.setWoodwingDialog("create");
        List theAttrNames = new ArrayList();
        theAttrNames.add("attr1");
        theAttrNames.add("attr2");
        theAttrNames.add("attr3");
        theMapping.setVisibleAttributeNames(theAttrNames);
        setMapping(theSession, theMapping);
    }
                                    

    private static void testRemoves(IDfSession theSession) throws DfException
    {
        String thePubId  = "0b00303980004c4c";
        String theSectionName = "news";
        String theComponentType = "Image";
        String theDialog = "create";
        // Uses the same keys as testSets, including the null issue, so it deletes exactly the
        // object testSets created.
        removeMapping(theSession, thePubId, null, theSectionName, theComponentType, theDialog);
    }

    private static void testGets(IDfSession theSession) throws DfException
    {
        String thePubId  = "0b00303980004c4c";
        String theSectionName = "news";
        String theComponentType = "Image";
        String theDialog = "create";
        // With a null issue the first two levels are skipped, so after testSets this finds the
        // section mapping and sets isSectionSpecific.
        EPSMetadataVisibilityMapping theMapping = getAttributeNames(theSession, thePubId, null, theSectionName, theComponentType, theDialog);
        System.out.println(new StringBuffer().append
                           ("Attributes for (").append(thePubId).append(", ").append
                           (theSectionName).append(",").append(theComponentType).append(",").append(theDialog).
                           append(") = ").
                           append(theMapping.getVisibleAttributeNames()).toString());
        System.out.println(new StringBuffer().append
                           ("Mapping is of type ").append(theMapping.getMappingType()).toString());
    }
}
