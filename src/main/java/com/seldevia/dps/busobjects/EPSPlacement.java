package com.seldevia.dps.busobjects;

import com.seldevia.app.fss.busobjects.collections.AttributeList;
import com.seldevia.app.fss.busobjects.impl.AttributeImpl;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.app.fss.busobjects.impl.ValidValueImpl;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * An object that represents a placement of an EPS Business Object,
 * linking a parent and a child and carrying a list of attributes.
 */
public class EPSPlacement
{
    /**
     * The ids are plain values set only through the setters. Nothing here checks or links them.
     */
    private String myId;
    private String myRelationId;
    private String myParentId;
    private String myChildId;

    /**
     * Starts empty. setAttributes can replace it, even with null, after which addAttribute fails.
     */
    private AttributeList myAttributes = new AttributeList();

    // Configuration string elements
    public static final String PLACEMENT_OBJECT_TYPE_CONFIG_ID =
        "placement.objecttype";

    /**
     * Attribute names for the parent id, child id and properties of the placement object type.
     */
    public static final String PLACEMENT_PARENT_ID_ATTR_NAME = "eps_parent_id";
    public static final String PLACEMENT_CHILD_ID_ATTR_NAME = "eps_child_id";
    public static final String PLACEMENT_PROPERTIES_ATTR_NAME = "eps_placement_props";

    /**
     * Returns the unique representation of the relationship.
     */
    public String getRelationId()
    {
        return myRelationId;
    }

    /**
     * Sets the unique representation of the relationship.
     *
     * Do not call this unless you know what you're doing!
     */
    public void setRelationId(String theRelationId)
    {
        myRelationId = theRelationId;
    }

    /**
     * Gets the unique identifier of the EPS Placement.
     */
    public String getId()
    {
        return myId;
    }

    /**
     * Sets the unique identifier of the EPS Placement.
     *
     * Do not call this unless you know what you are doing!
     */
    public void setId(String theId)
    {
        myId = theId;
    }

    /**
     * Gets the unique identifier of the parent of the EPS Placement.
     */
    public String getParentId()
    {
        return myParentId;
    }

    /**
     * Sets the unique identifier of the parent of the EPS Placement.
     */
    public void setParentId(String theParentId)
    {
        myParentId = theParentId;
    }

    /**
     * Gets the unique identifier of the child of the EPS Placement.
     */
    public String getChildId()
    {
        return myChildId;
    }

    /**
     * Sets the unique identifier of the child of the EPS Placement.
     */
    public void setChildId(String theChildId)
    {
        myChildId = theChildId;
    }

    /**
     * List of Attributes added to the Placement
     */
    public AttributeList getAttributes()
    {
        return myAttributes;
    }

    /**
     * Add an attribute to the placement
     */
    public void addAttribute(String theName, String theValue)
    {
        // Appends without checking for an existing name, so one placement can hold duplicate
        // names. No type or repeating flag is set.
        AttributeImpl theAttr = new AttributeImpl();
        AttributeNameImpl theAttrName = new AttributeNameImpl();
        theAttrName.setActual(theName);
        theAttrName.setDisplayString(theName);
        ValidValueImpl theAttrValue = new ValidValueImpl();
        theAttrValue.setActual(theValue);
        theAttrValue.setDisplayString(theValue);

        theAttr.setName(theAttrName);
        theAttr.setValue(theAttrValue);
        myAttributes.add(theAttr);
    }

    /**
     * Sets the list of Attributes of the Placement
     */
    public void setAttributes(AttributeList theAttributes)
    {
        // Stores the caller's list itself. Later changes made through either reference are shared.
        myAttributes = theAttributes;
    }

    /**
     * Returns the configured object type being used for EPS Placement relationships.
     */
    public static String getObjectType()
    {
        // Read from configuration on every call under the key "placement.objecttype". Nothing is
        // cached.
        return EPSConfiguration.getValue(PLACEMENT_OBJECT_TYPE_CONFIG_ID);
    }

}
