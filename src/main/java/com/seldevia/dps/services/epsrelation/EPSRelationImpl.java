/*
 * Stores and reads parent/child relation objects and their placement records in the repository
 * using DQL built through DocbaseUtils. createRelation writes one relation object and fills in any
 * missing version labels from the session. removeRelation and saveRelation first delete the
 * placement objects of a parent/child pair; removeRelation then deletes the relation itself, while
 * saveRelation re-creates the placements from the relation's list. The read methods select
 * relation rows by parent or child id and resolve each side's version through its component. A
 * single batched query then loads the placements and attaches them to every relation. Placement
 * properties are kept as repeating "name=value" strings in eps_placement_props.
 */
package com.seldevia.dps.services.epsrelation;

import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.collections.AttributeList;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPlacement;
import com.seldevia.dps.busobjects.EPSRelation;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields of its own, so every call works only through the session it is given and the
 * repository state behind it.
 */
public class EPSRelationImpl extends BaseServiceImpl implements IEPSRelation
{

    public EPSRelationImpl()
    {
    }

    /**
     * Deletes in two steps and in this order: placements of the pair first, then relation rows
     * matching both parent_id and child_id. If the second delete throws, the relation rows remain
     * without placements.
     */
    public void removeRelation(IDfSession theSession, String theParentId, String theChildId)
        throws DfException
    {
        removePlacements(theSession, theParentId, theChildId);
        
        // Both ids go through createStringValue so they appear in the DQL as string literals, not
        // as bare tokens.
        String theWhereClause = (new StringBuffer()).append("parent_id").append(" = ").append(DocbaseUtils.createStringValue(theParentId)).append(" and ").append("child_id").append(" = ").append(DocbaseUtils.createStringValue(theChildId)).toString();
        String theQueryStr = DocbaseUtils.buildDeleteDql(EPSRelation.getObjectType(), theWhereClause);
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr);
        IDfCollection theResult = null;
        try {
            // The delete runs as a query so its result collection can be closed. If execute
            // throws, theResult is still null and the finally block skips close.
            theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        } finally {
            if(theResult != null)
                theResult.close();
        }
    }

    /**
     * Builds a new repository relation object of the EPSRelation type, sets its name, ids,
     * placement type and both version labels, then saves it. The passed relation is changed in
     * place and returned: it receives any looked-up versions and the new object id. Its placements
     * are not written here.
     */
    public EPSRelation createRelation(IDfSession theSession, EPSRelation theRelation)
        throws DfException
    {
        String theParentId = theRelation.getParentId();
        String theChildId = theRelation.getChildId();
        
        IDfRelation theDfcRelation = (IDfRelation)theSession.newObject(EPSRelation.getObjectType());
        theDfcRelation.setRelationName(EPSRelation.getRelationTypeName());
        // Both ids must be valid object id strings for DfId.
        IDfId theChildDfId = new DfId(theChildId);
        IDfId theParentDfId = new DfId(theParentId);
        theDfcRelation.setChildId(theChildDfId);
        theDfcRelation.setParentId(theParentDfId);
        
        theDfcRelation.setString("eps_placement_type", theRelation.getType());
        
        String theParentVersion = theRelation.getParentVersion();
        // Example: a relation built with parentVersion null gets the parent's implicit version
        // label from getVersionNumber. If the parent object is not found, the label stays null and
        // null is stored.
        if(theParentVersion == null)
            theParentVersion = getVersionNumber(theSession, theParentId);
        theDfcRelation.setString("eps_parent_version", theParentVersion);
        // Written back so the caller's object matches what was saved.
        theRelation.setParentVersion(theParentVersion);
        
        String theChildVersion = theRelation.getChildVersion();
        if(theChildVersion == null)
            theChildVersion = getVersionNumber(theSession, theChildId);
        theDfcRelation.setString("eps_child_version", theChildVersion);
        theRelation.setChildVersion(theChildVersion);
        
        theDfcRelation.save();
        
        // The object id exists only after save, so this must come after it.
        theRelation.setId(theDfcRelation.getObjectId().getId());
        
        return theRelation;
    }

    /**
     * Returns the implicit version label of the object with this id, or null when getObject
     * returns null.
     */
    public String getVersionNumber(IDfSession theSession, String theId)
        throws DfException
    {
        String theVersionNumber = null;
        IDfSysObject theObject = (IDfSysObject)theSession.getObject(new DfId(theId));
        if(theObject != null)
            theVersionNumber = theObject.getImplicitVersionLabel();
        return theVersionNumber;
    }


    /**
     * Concatenates the relations where the id is the parent with those where it is the child, in
     * that order. A row whose parent_id and child_id both equal the id is returned by both queries
     * and appears twice.
     */
    public List getRelations(IDfSession theSession, String theId)
        throws DfException
    {
        List theRelations = new ArrayList();
        theRelations.addAll(getChildRelations(theSession, theId));
        theRelations.addAll(getParentRelations(theSession, theId));
        return theRelations;
    }

    /**
     * Treats theParentId as a chronicle id and returns an empty list when no component resolves
     * from it. Each row's child is resolved the same way, and the child version is null when that
     * lookup fails. The parent version is computed once and shared by all rows. Placements are
     * attached before returning.
     */
    public List getChildRelations(IDfSession theSession, String theParentId)
        throws DfException
    {
        IDfCollection theResults = null;
        List theRelations = new ArrayList();
        try
        {
            // Returning inside try still runs the finally block, where theResults is null and
            // nothing is closed.
            EPSComponent theParent = EPSPublicationManager.getComponentByChronicleId(theSession, theParentId);
            if(theParent == null)
                return theRelations;
            // The version is read through the component's own id rather than the chronicle id
            // passed in.
            String theParentVersion = getVersionNumber(theSession, theParent.getId());
            List theAttrNames = new ArrayList();
            theAttrNames.add("eps_placement_type");
            theAttrNames.add("child_id");
            
            String theWhereClause = (new StringBuffer()).append("parent_id").append(" = ").append(DocbaseUtils.createStringValue(theParentId)).toString();
            String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, EPSRelation.getObjectType(), theWhereClause, null);
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);
            
            while(theResults.next()) 
            {
                String theChildId = theResults.getString("child_id");
                String theRelationType = theResults.getString("eps_placement_type");
                EPSComponent theChild = EPSPublicationManager.getComponentByChronicleId(theSession, theChildId);
                String theChildVersion = theChild == null ? null : getVersionNumber(theSession, theChild.getId());
                EPSRelation theRelation = new EPSRelation();
                theRelation.setParentId(theParentId);
                theRelation.setChildId(theChildId);
                theRelation.setType(theRelationType);
                theRelation.setParentVersion(theParentVersion);
                theRelation.setChildVersion(theChildVersion);
                theRelations.add(theRelation);
            }
            // Skipped when there are no rows; otherwise the placement query would get an empty IN
            // list.
            if(theRelations.size() > 0)
                theRelations = setChildPlacementsFromDocbase(theSession, theRelations);
        }
        finally
        {
            if(theResults != null)
                theResults.close();
        }
        return theRelations;
    }

    /**
     * Mirror of getChildRelations with the roles swapped. theChildId is the chronicle id; the
     * child version is computed once, and each row's parent is resolved separately. Placements are
     * grouped by parent.
     */
    public List getParentRelations(IDfSession theSession, String theChildId)
        throws DfException
    {
        IDfCollection theResults = null;
        List theRelations = new ArrayList();
        try
        {
            EPSComponent theChild = EPSPublicationManager.getComponentByChronicleId(theSession, theChildId);
            if(theChild == null)
                return theRelations;
            String theChildVersion = getVersionNumber(theSession, theChild.getId());
            List theAttrNames = new ArrayList();
            theAttrNames.add("eps_placement_type");
            theAttrNames.add("parent_id");
            
            String theWhereClause = (new StringBuffer()).append("child_id").append(" = ").append(DocbaseUtils.createStringValue(theChildId)).toString();
            String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, EPSRelation.getObjectType(), theWhereClause, null);
            theResults = DocbaseUtils.executeQuery(theSession, theQuery);
            
            while(theResults.next()) 
            {
                String theParentId = theResults.getString("parent_id");
                String theRelationType = theResults.getString("eps_placement_type");
                EPSComponent theParent = EPSPublicationManager.getComponentByChronicleId(theSession, theParentId);
                String theParentVersion = theParent == null ? null : getVersionNumber(theSession, theParent.getId());
                EPSRelation theRelation = new EPSRelation();
                theRelation.setParentId(theParentId);
                theRelation.setChildId(theChildId);
                theRelation.setType(theRelationType);
                theRelation.setParentVersion(theParentVersion);
                theRelation.setChildVersion(theChildVersion);
                theRelations.add(theRelation);
            }
            if(theRelations.size() > 0)
                theRelations = setParentPlacementsFromDocbase(theSession, theRelations);
        }
        finally
        {
            if(theResults != null)
                theResults.close();
        }
        return theRelations;
    }

    /**
     * Reads the implicit version label of theNewId and writes it as eps_parent_version on every
     * relation whose parent_id is theChronId. It then writes it as eps_child_version on every
     * relation whose child_id is theChronId. The two updates are separate statements, so a failure
     * in the second leaves the first applied.
     */
    public void updateRelations(IDfSession theSession, String theChronId, String theNewId)
        throws DfException
    {
        IDfSysObject theNewObject = (IDfSysObject)theSession.getObject(new DfId(theNewId));
        String theNewVersion = theNewObject.getImplicitVersionLabel();
        List theAttrs = new ArrayList();
        DataPair theNewParentVersion = new DataPair();
        theNewParentVersion.setName("eps_parent_version");
        // The value is passed already formatted as a DQL string literal through createStringValue.
        theNewParentVersion.setValue(DocbaseUtils.createStringValue(theNewVersion));
        theAttrs.add(theNewParentVersion);

        String theWhereClause = (new StringBuffer()).append("parent_id").append(" = ").append(DocbaseUtils.createStringValue(theChronId)).toString();
        String theParentRelationSql = DocbaseUtils.buildUpdateDql(theAttrs, EPSRelation.getObjectType(), theWhereClause);
        IDfQuery theParentRelationQuery = new DfQuery();
        theParentRelationQuery.setDQL(theParentRelationSql);
        IDfCollection theResult = null;
        try
        {
            theResult = theParentRelationQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if(theResult != null)
                theResult.close();
        }

        theAttrs = new ArrayList();
        DataPair theNewChildVersion = new DataPair();
        theNewChildVersion.setName("eps_child_version");
        theNewChildVersion.setValue(DocbaseUtils.createStringValue(theNewVersion));
        theAttrs.add(theNewChildVersion);
        
        theWhereClause = (new StringBuffer()).append("child_id").append(" = ").append(DocbaseUtils.createStringValue(theChronId)).toString();
        String theChildRelationSql = DocbaseUtils.buildUpdateDql(theAttrs, EPSRelation.getObjectType(), theWhereClause);
        IDfQuery theChildRelationQuery = new DfQuery();
        theChildRelationQuery.setDQL(theChildRelationSql);
        try
        {
            theResult = theChildRelationQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if(theResult != null)
                theResult.close();
        }
    }

    /**
     * Replaces the stored placements of the relation's pair: all existing ones are deleted, then
     * each entry of the list is inserted in list order. A null list leaves the pair with no
     * placements. The relation object itself is not updated.
     */
    public void saveRelation(IDfSession theSession, EPSRelation theRelation)
        throws DfException
    {
        String theParentId = theRelation.getParentId();
        String theChildId = theRelation.getChildId();
        removePlacements(theSession, theParentId, theChildId);
        List thePlacements = theRelation.getPlacements();
        for(int i = 0; thePlacements != null && i < thePlacements.size(); i++)
        {
            EPSPlacement thePlacement = (EPSPlacement)thePlacements.get(i);
            // Each insert uses the placement's own parent and child ids, not the relation's.
            addPlacement(theSession, thePlacement);
        }
    }

    /**
     * Creates one placement object with eps_parent_id, eps_child_id and one eps_placement_props
     * entry per attribute. When the attribute list is null nothing is created. When it is empty
     * the placement gets only the two ids.
     */
    private void addPlacement(IDfSession theSession, EPSPlacement thePlacement)
        throws DfException
    {
        AttributeList theAttrs = thePlacement.getAttributes();
        if(theAttrs != null)
        {
            List theDqlAttrs = new ArrayList();
            DataPair theDqlAttr = new DataPair();
            theDqlAttr.setName("eps_parent_id");
            theDqlAttr.setValue(DocbaseUtils.createStringValue(thePlacement.getParentId()));
            theDqlAttrs.add(theDqlAttr);

            theDqlAttr = new DataPair();
            theDqlAttr.setName("eps_child_id");
            theDqlAttr.setValue(DocbaseUtils.createStringValue(thePlacement.getChildId()));
            theDqlAttrs.add(theDqlAttr);

            int theValueCount = theAttrs.getSize(); 
            if(theValueCount > 0)
            {
                for(int i = 0; i < theValueCount; i++)
                {
                    IAttribute theAttr = theAttrs.get(i);
                    String theAttrName = theAttr.getName().getActualString();
                    String theAttrValue = theAttr.getValue().getActualString();
                    // Example: attribute name "x" with value "10" is stored as "x=10" at
                    // eps_placement_props[0]. The index follows the attribute's position in the
                    // list.
                    String thePropertyAttrValue = (new StringBuffer()).append(theAttrName).append("=").append(theAttrValue).toString();
                    theDqlAttr = new DataPair();
                    theDqlAttr.setName((new StringBuffer()).append("eps_placement_props").append("[").append(i).append("]").toString());
                    theDqlAttr.setValue(DocbaseUtils.createStringValue(thePropertyAttrValue));
                    theDqlAttrs.add(theDqlAttr);
                }
            }
            String theQueryStr = DocbaseUtils.buildCreateDql(theDqlAttrs, EPSPlacement.getObjectType());
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr.toString());
            IDfCollection theResult = null;
            try
            {
                theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
            }
            finally
            {
                if(theResult != null)
                    theResult.close();
            }
        }
    }

    /**
     * Loads every placement whose parent is among the relations' parent ids with one query, groups
     * the rows by eps_child_id, and gives each relation the group for its child. The relations are
     * changed in place and the same list is returned.
     */
    private List setChildPlacementsFromDocbase(IDfSession theSession, List theRelations)
        throws DfException
    {
        List theAttrNames = new ArrayList();
        theAttrNames.add("*");
        theAttrNames.add("eps_child_id");
        theAttrNames.add("eps_parent_id");
        theAttrNames.add("eps_placement_props");
        String theParentIds = "";
        for(int i = 0; i < theRelations.size(); i++)
        {
            EPSRelation theRelation = (EPSRelation)theRelations.get(i);
            // Example: parents "p1" and "p2" build "'p1','p2'". The comma is appended after every
            // entry except the last. In getChildRelations all entries share one parent, so the
            // same id repeats.
            theParentIds = (new StringBuffer()).append(theParentIds).append("'").append(theRelation.getParentId()).append("'").toString();
            if(i < theRelations.size() - 1)
                theParentIds = (new StringBuffer()).append(theParentIds).append(",").toString();
        }

        String theWhereClause = (new StringBuffer()).append("eps_parent_id").append(" in (").append(theParentIds).append(")").toString();
        String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, EPSPlacement.getObjectType(), theWhereClause, null);
        IDfCollection theResults = null;
        try
        {
            theResults = DocbaseUtils.executeQuery(theSession, theQuery.toString());
            HashMap thePlacements = new HashMap();
            while(theResults.next()) 
            {
                EPSPlacement thePlacement = new EPSPlacement();
                String theParentId = theResults.getString("eps_parent_id");
                thePlacement.setParentId(theParentId);
                String theChildId = theResults.getString("eps_child_id");
                thePlacement.setChildId(theChildId);
                // Placement properties are a repeating attribute, so they are read one index at a
                // time.
                int thePropCount = theResults.getValueCount("eps_placement_props");
                for(int i = 0; i < thePropCount; i++)
                {
                    String theProperty = theResults.getRepeatingString("eps_placement_props", i);
                    // Splits at the first '=' only, so "w=a=b" gives name "w" and value "a=b".
                    // Entries with no '=' or with '=' at index 0 are skipped.
                    int theSeparatorIndex = theProperty.indexOf("=");
                    if(theSeparatorIndex > 0)
                    {
                        String theName = theProperty.substring(0, theSeparatorIndex);
                        String theValue = theProperty.substring(theSeparatorIndex + 1);
                        thePlacement.addAttribute(theName, theValue);
                    }
                }
                // Keyed by child id because every relation passed in from getChildRelations has
                // the same parent. A child's list collects its placements in the order the rows
                // return.
                List thePlacementList = (List)thePlacements.get(theChildId);
                if(thePlacementList == null)
                {
                    thePlacementList = new ArrayList();
                    thePlacements.put(theChildId, thePlacementList);
                }
                thePlacementList.add(thePlacement);
                
            }

            for(int i = 0; i < theRelations.size(); i++)
            {
                EPSRelation theRelation = (EPSRelation)theRelations.get(i);
                String theChildId = theRelation.getChildId();
                List thePlacementList = (List)thePlacements.get(theChildId);
                // A relation with no matching placement rows gets null, not an empty list.
                theRelation.setPlacements(thePlacementList);
            }

        }
        finally
        {
            if(theResults != null)
                theResults.close();
        }
        return theRelations;
    }

    /**
     * Mirror of setChildPlacementsFromDocbase: selects placements by the relations' child ids and
     * groups them by eps_parent_id. This fits getParentRelations, where all relations share one
     * child.
     */
    private List setParentPlacementsFromDocbase(IDfSession theSession, List theRelations)
        throws DfException
    {
        List theAttrNames = new ArrayList();
        theAttrNames.add("*");
        theAttrNames.add("eps_child_id");
        theAttrNames.add("eps_parent_id");
        theAttrNames.add("eps_placement_props");
        String theChildIds = "";
        for(int i = 0; i < theRelations.size(); i++)
        {
            EPSRelation theRelation = (EPSRelation)theRelations.get(i);
            theChildIds = (new StringBuffer()).append(theChildIds).append("'").append(theRelation.getChildId()).append("'").toString();
            if(i < theRelations.size() - 1)
                theChildIds = (new StringBuffer()).append(theChildIds).append(",").toString();
        }

        String theWhereClause = (new StringBuffer()).append("eps_child_id").append(" in (").append(theChildIds).append(")").toString();
        String theQuery = DocbaseUtils.buildSelectDql(theAttrNames, EPSPlacement.getObjectType(), theWhereClause, null);
        IDfCollection theResults = null;
        try
        {
            theResults = DocbaseUtils.executeQuery(theSession, theQuery.toString());
            HashMap thePlacements = new HashMap();
            while(theResults.next()) 
            {
                EPSPlacement thePlacement = new EPSPlacement();
                String theParentId = theResults.getString("eps_parent_id");
                thePlacement.setParentId(theParentId);
                String theChildId = theResults.getString("eps_child_id");
                thePlacement.setChildId(theChildId);
                int thePropCount = theResults.getValueCount("eps_placement_props");
                for(int i = 0; i < thePropCount; i++)
                {
                    String theProperty = theResults.getRepeatingString("eps_placement_props", i);
                    int theSeparatorIndex = theProperty.indexOf("=");
                    if(theSeparatorIndex > 0)
                    {
                        String theName = theProperty.substring(0, theSeparatorIndex);
                        String theValue = theProperty.substring(theSeparatorIndex + 1);
                        thePlacement.addAttribute(theName, theValue);
                    }
                }
                // Keyed by parent id because the child is the same for every relation here.
                List thePlacementList = (List)thePlacements.get(theParentId);
                if(thePlacementList == null)
                {
                    thePlacementList = new ArrayList();
                    thePlacements.put(theParentId, thePlacementList);
                }
                thePlacementList.add(thePlacement);
                
            }

            for(int i = 0; i < theRelations.size(); i++)
            {
                EPSRelation theRelation = (EPSRelation)theRelations.get(i);
                String theParentId = theRelation.getParentId();
                List thePlacementList = (List)thePlacements.get(theParentId);
                // Null when no placement row had this relation's parent id.
                theRelation.setPlacements(thePlacementList);
            }

        }
        finally
        {
            if(theResults != null)
                theResults.close();
        }
        return theRelations;
    }
    
    /**
     * Deletes every placement object whose eps_parent_id and eps_child_id both match the pair.
     * Having no such objects is not an error.
     */
    private void removePlacements(IDfSession theSession, String theParentId, String theChildId)
        throws DfException
    {
        String theWhereClause = (new StringBuffer()).append("eps_parent_id").append(" = ").append(DocbaseUtils.createStringValue(theParentId)).append(" and ").append("eps_child_id").append(" = ").append(DocbaseUtils.createStringValue(theChildId)).toString();
        String theQueryStr = DocbaseUtils.buildDeleteDql(EPSPlacement.getObjectType(), theWhereClause);
        IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theQueryStr);
        IDfCollection theResult = null;
        try
        {
            theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if(theResult != null)
                theResult.close();
        }
    }
}
