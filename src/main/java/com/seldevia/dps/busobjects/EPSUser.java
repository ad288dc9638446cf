package com.seldevia.dps.busobjects;

/**
 * User backed by the persistent object. The username is stored as the inherited name.
 */
public class EPSUser extends EPSPersistentObject
{
    /* Display name of the user */
    private String  myDisplayName;

    /**
     * Creates the new instances of EPSUser
     */
    public EPSUser()
    {
        super();
    }



    
    /**
     * Returns the username
     * @return the username
     */
    public String getUsername()
    {
        // Same value as getName; setUsername and setName are interchangeable.
        return getName();
    }


    
    /**
     * Sets the userName
     * @param theUsername - user name this object represents
     */
    public void setUsername(String theUsername)
    {
        setName(theUsername);
    }


    
    /**
     * Creates string representation of this object
     * @return string representation of this object
     */
    public String toString()
    {
        // Produces "User ( name, id )". A null name or id prints as "null".
        StringBuffer theString = new StringBuffer();
        theString.append("User ( ");
        theString.append(getName());
        theString.append(", ");
        theString.append(getId());
        theString.append(" )");

        return theString.toString();
    }
    
    /**
     * Sets the user's displaying name
     * @param theDisplayName - users displaying name
     */
    public void setDisplayName(String theDisplayName)
    {
        // Kept in this object only, separate from the username.
        myDisplayName = theDisplayName;
    }


    
    /**
     * Returns the displaying name of the user
     * @return the displaying name of the user
     */
    public String getDisplayName()
    {
        return myDisplayName;
    }


}
