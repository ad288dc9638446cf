package com.seldevia.dps.busobjects;

/**
 * This class represents a performer and the performer's permission for a given state.
 */
public class EPSPermission implements Cloneable {

	private String myPerformer;
	private int myPermission;

	// Returns a copy of this permission
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, because the fields are an immutable String and an int, so
        // nothing is shared that either side can change.
        return super.clone();
    }

	/**
	 * Gets the performer.
	 * @return The performer
	 */
	public String getPerformer() {
	    return myPerformer;
	}

	/**
	 * Sets the performer.
	 * @param thePerformer The a performer
	 */
	public void setPerformer( String thePerformer ) {
	    myPerformer = thePerformer;
	}

	/**
	 * Gets a performers permission for a given state.
	 * @return A performers permission for a given state
	 */
	public int getPermission() {
	    return myPermission;
	}

	/**
	 * Sets a performers permission for a given state.
	 * @param thePermission A performer permission
	 */
	public void setPermission( int thePermission ) {
	    myPermission = thePermission;
	}

}
