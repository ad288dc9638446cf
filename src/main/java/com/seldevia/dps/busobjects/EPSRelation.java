package com.seldevia.dps.busobjects;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one placement relation between a parent and a child object. It carries the ids,
 * versions, type and the placements attached to it.
 */
public class EPSRelation
{
    private String		myId;
    private String		myParentId;	    
    private String		myChildId;
    private String       myParentVersion;
    private String       myChildVersion;
    private String		myType;
    /**
     * Starts empty rather than null. setPlacements may still replace it with null.
     */
    private List		myPlacements = new ArrayList();
    
    /**
     * Configuration id for object type of relation
     */
    public static final String RELATION_OBJECT_TYPE_CONFIG_ID = "relation.objecttype";

    /**
     * Configuration id for type name of relation
     */
    public static final String RELATION_TYPE_CONFIG_ID  = "relation.type";


    /**
     * Repository attribute names for the relation fields. They are only constants here, and this
     * class does not read them.
     */
    public static final String RELATION_PARENT_ID_ATTR_NAME = "parent_id";

    public static final String RELATION_CHILD_ID_ATTR_NAME = "child_id";

    public static final String RELATION_TYPE_ATTR_NAME = "eps_placement_type";
    
    public static final String RELATION_PARENT_VERSION_ATTR_NAME = "eps_parent_version";
    
    public static final String RELATION_CHILD_VERSION_ATTR_NAME = "eps_child_version";



    public EPSRelation()
    {
        super();
    }
    

    
    /**
     * @return Returns the myParentVersion.
     */
    public String getParentVersion()
    {
        return myParentVersion;
    }



    
    /**
     * @param theParentVersion The myParentVersion to set.
     */
    public void setParentVersion(String theParentVersion)
    {
        this.myParentVersion = theParentVersion;
    }



    
    /**
     * @return Returns the myChildVersion.
     */
    public String getChildVersion()
    {
        return myChildVersion;
    }



    
    /**
     * @param theChildVersion The myChildVersion to set.
     */
    public void setChildVersion(String theChildVersion)
    {
        this.myChildVersion = theChildVersion;
    }



    public String getId()
    {
        return myId;
    }



    
    public void setId(String theId)
    {
        myId = theId;
    }

    /**
     * Returns the parent's object Id
     * @return the parent's object Id
     */
    public String getParentId()
    {
        return myParentId;
    }


    
    /**
     * Sets the parent's object Id that is responsible for this relation 
     * @param theParentId - the parent's object Id that is responsible for this relation 
     */
    public void setParentId(String theParentId)
    {
        this.myParentId = theParentId;
    }



    
    /**
     * Returns the child's object Id
     * @return the child's object Id
     */
    public String getChildId()
    {
        return myChildId;
    }


    
    /**
     * Sets the id of the child object of relation
     * @param theChildId - the id of the child object of relation
     */
    public void setChildId(String theChildId)
    {
        this.myChildId = theChildId;
    }



    
    /**
     * Returns the list of placements of the holly elements
     * @return the list of placements of the holly elements
     */
    public List getPlacements()
    {
        // Each placement's parent and child ids are overwritten with this relation's ids on every
        // call. Placements therefore follow later setParentId or setChildId calls, and any ids set
        // on them directly are lost.
        if (myPlacements != null)
        {
            for (int i = 0; i < myPlacements.size(); i++) 
            {
                // Every element must be an EPSPlacement or the cast fails.
                EPSPlacement thePlacement = (EPSPlacement)myPlacements.get(i);
                thePlacement.setParentId(getParentId());
                thePlacement.setChildId(getChildId());
            }
        }
        // Returns the live list, not a copy, so changes by callers affect this relation.
        return myPlacements;
    }


    
    public void setPlacements(List thePlacements)
    {
        myPlacements = thePlacements;
    }

    
    
    /**
     * Returns the type of relation
     * @return the type of relation
     */
    public String getType()
    {
        return myType;
    }


    
    /**
     * Sets the type of relation
     * @param theType - the type of relation
     */
    public void setType(String theType)
    {
        myType = theType;
    }

    

    
    /**
     * Returns the name of object type of relation objects
     * @return the name of object type of relation objects
     */
    public static String getObjectType()
    {
        // Read from configuration on every call, so nothing is cached.
        return EPSConfiguration.getValue(RELATION_OBJECT_TYPE_CONFIG_ID);
    }
    

    
    /**
     * Return the name of relation for placements (type of relation) 
     * @return the name of relation for placements (type of relation) 
     */
    public static String getRelationTypeName()
    {
        return EPSConfiguration.getValue(RELATION_TYPE_CONFIG_ID);
    }

}
