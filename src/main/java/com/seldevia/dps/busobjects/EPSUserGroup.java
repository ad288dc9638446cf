package com.seldevia.dps.busobjects;

/**
 * User group backed by the persistent object. The group name is stored as the inherited name.
 */
public class EPSUserGroup extends EPSPersistentObject
{
    /**
     * Creates the new instances of EPSUserGroup
     */
    public EPSUserGroup()
    {
        super();
    }

    /**
     * Returns the user group name
     * @return the user group name 
     */
    public String getGroupName()
    {
        return getName();
    }


    
    /**
     * Sets the user group name
     * @param theGroupName user group name this object represents
     */
    public void setGroupName(String theGroupName)
    {
        setName(theGroupName);
    }
    
    /**
     * Creates string representation of this object
     * @return string representation of this object
     */
    public String toString()
    {
        // Produces "User Group ( name, id )". A null name or id prints as "null".
        StringBuffer theString = new StringBuffer();
        theString.append("User Group ( ");
        theString.append(getName());
        theString.append(", ");
        theString.append(getId());
        theString.append(" )");

        return theString.toString();
    }

}
