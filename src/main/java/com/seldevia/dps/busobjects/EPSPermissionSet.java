package com.seldevia.dps.busobjects;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An object that represents a group of Permissions that can be applied to an
 * EPS Business Object.
 */
public class EPSPermissionSet extends EPSPersistentObject implements Cloneable
{
    /**
     * Keyed by performer name. Adding a performer that is already present replaces its entry, so
     * each performer holds at most one permission.
     */
    private HashMap myPermissions = new HashMap();

    // Clone method; the permissions are copied one by one
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so the clone would share this map. The map is
        // replaced below with one of cloned permissions so that changes to either set do not show
        // in the other.
        EPSPermissionSet theNewPermissionSet = (EPSPermissionSet)super.clone();

        HashMap theNewPermissions = new HashMap();
        Collection thePermissionValues = myPermissions.values();
        Iterator theIter = thePermissionValues.iterator();
        while (theIter.hasNext())
        {
            EPSPermission thePermission = (EPSPermission)theIter.next();
            EPSPermission theNewPermission = null;
            // Null entries are dropped from the clone. Each clone is keyed by its own getPerformer
            // value, not by the original map key.
            if (thePermission != null)
            {
                theNewPermission = (EPSPermission)thePermission.clone();
                theNewPermissions.put(thePermission.getPerformer(),theNewPermission);
            }
        }
        theNewPermissionSet.myPermissions = theNewPermissions;

        return theNewPermissionSet;
    }

    /**
     * Adds a single permission to the permission set.
     * @param thePerformer the name of the performer (\u0040[UserName] or
     *                     \u0040[GroupName]).
     * @param thePermissionInt the permission.
     */
    public void addPermission(String thePerformer, int thePermissionInt)
    {
        EPSPermission thePermission = new EPSPermission();
        thePermission.setPerformer(thePerformer);
        thePermission.setPermission(thePermissionInt);

        myPermissions.put(thePerformer, thePermission);
    }

    /**
     * Removes a permission from the permission set.
     * @param thePerformer the name of the performer (\u0040[UserName] or
     *                     \u0040[GroupName]).
     */
    public void removePermission(String thePerformer)
    {
        // Removing a performer that is not present does nothing.
        if (myPermissions.get(thePerformer)!=null)
        {
            myPermissions.remove(thePerformer);
        }
    }

    /**
     * Returns the permissions of this permission set, keyed by performer.
     */
    public HashMap getPermissions()
    {
        // Returns the live map, not a copy. Callers that change it change this set.
        return myPermissions;
    }

    /**
     * Get String representation
     */
    public String toString()
    {
        StringBuffer theString = new StringBuffer();
        theString.append("Permission Set ( ");
        // getName may query the Docbase if the name is not loaded yet, so toString can open a
        // session.
        theString.append(this.getName());
        theString.append(", ");
        theString.append(this.getId());
        theString.append(" )");

        return theString.toString();
    }

    /* Returns the permission set on the object for the given performer.
     * @param thePerformerName the name of the user or group whose permission
     *                         is to be retrieved.
     * @return the permission the user or group has/had on the object.
     *         Returns -1 if there is no permission set for the given performer.
     */
    public int getPermission(String thePerformerName)
    {
        // -1 means no entry for this performer, so it must never be used as a real permission
        // value.
        int thePermissionInt = -1;

        EPSPermission thePermission =
            (EPSPermission)myPermissions.get(thePerformerName);
        if (thePermission!=null)
        {
            thePermissionInt = thePermission.getPermission();
        }

        return thePermissionInt;
    }
}
