package com.seldevia.dps.busobjects;

import java.util.List;

/**
 * This class is a Value Object (a simple JavaBean which just models data without performing operations). This
 * class represents a performer doing further processing on an activity.
 *
 */
public class EPSPerformer {

    // Member variables
    private String myPerformerType;             // Performer type
    /**
     * Held as given; it is not checked against the user or group lists.
     */
    private String myPerformerGroupName;
    /**
     * Both lists keep the caller's list itself, so later changes to it show here. Null until set.
     */
    private List myUsers;                     // List of users for performer type
    private List myGroups;                    // List of groups for performer type
    /**
     * False until setPerformerCanOverrideNextStatus is called.
     */
    private boolean myPerformerCanOverrideNextStatus;    // Specifies if the performer can override the next status

	/**
     * Returns true if the performer can override the next status.
     *
     * @return The canOverrideNextStatus value
     */
    public boolean canOverrideNextStatus() {
        return myPerformerCanOverrideNextStatus;
    }

	/**
     * Sets the canOverrideNextStatus property from the input parameter.
     *
     * @param canOverrideNextStatus  The new canOverrideNextStatus value
     */
    public void setPerformerCanOverrideNextStatus( boolean canOverrideNextStatus ) {
        myPerformerCanOverrideNextStatus = canOverrideNextStatus;
    }

	/**
     * Returns the performer type.
     *
     * @return The performerType value
     */
    public String getPerformerType() {
        return myPerformerType;
    }

	/**
	 * Sets the performerType property from the input parameter.
     *
     * @param thePerformerType The new performerType value
     */
    public void setPerformerType( String thePerformerType ) {
        myPerformerType = thePerformerType;
    }

	/**
	 * Returns performer group.
	 * @return
	 */
	public String getPerformerGroup() {
	    return myPerformerGroupName;
	}

	/**
	 * Sets performer group value.
	 * @param thePerformerGroup
	 */
	public void setPerformerGroup( String thePerformerGroup ) {
	    myPerformerGroupName = thePerformerGroup;
	}

	/**
     * Returns the users.
     * The returned list is a {@link java.util.List} of String objects.
     * @return List of String's corresponding to user login names
     */
    public List getUsers() {
        return myUsers;
    }

	/**
     * Sets the user list to the input parameter list of user login names.
     *
     * @param theUserNames The new user login name list
     */
    public void setUsers( List theUserNames ) {
        myUsers = theUserNames;
    }

	/**
	 * Returns the stored list as is, or null if setGroups was never called.
	 */
	public List getGroups() {
	    return myGroups;
	}

	public void setGroups( List theGroups ) {
	    myGroups = theGroups;
}

}
