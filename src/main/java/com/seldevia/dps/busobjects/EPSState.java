package com.seldevia.dps.busobjects;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * State definition with its name, color, duration, required permission, PDF flag and permission
 * set.
 */
public class EPSState implements Cloneable
{
    private String         myId;
    private EPSPermissionSet   myPermissionSet;
    private boolean    myMilestoneIsProducingPdf;
    private String     myColor;
    private String     myName;
    private int        myExpectedDuration;
    private int        myPerformerPermission;

	/** The configuration id of the type for the objects 	  */
	public static final String OBJECT_TYPE_CONFIG_ID = "state.objecttype";


    /** The name of the object id attribute    */
    public static final String STATE_ID_ATTR_NAME  = "r_object_id"; 


    /** The name of the state name attribute    */
    public static final String STATE_NAME_ATTR_NAME = "eps_state_name"; 
    


    /** The name of the state color attribute    */    
    public static final String STATE_COLOR_ATTR_NAME      = "eps_state_color";



	/** The name of the state required_permission attribute    */
	public static final String STATE_REQUIRED_PERM_ATTR_NAME = "eps_required_permission";


	/** The name of the state expected duration  attribute    */  
	public static final String STATE_DURATION_ATTR_NAME = "eps_state_duration";


	/** The name of the state producing pdf attribute    */
	public static final String STATE_PRODUCE_PDF_FLAG_ATTR_NAME = "eps_produce_pdf";

	



	/** The name of the permission set attribute    */
	public static final String STATE_PERMISSIONS_ATTR_NAME = "eps_state_permissions";
	
	
	
	
    /**
     * The permission set is cloned as well, so editing the copy's permissions leaves the original
     * unchanged. The other fields are Strings or primitives, and sharing them through the shallow
     * super.clone is harmless.
     */
    public Object clone() throws CloneNotSupportedException
    {
        EPSState theNewState = (EPSState)super.clone();
        
        // With no permission set, the clone shares null, which is what super.clone already copied.
        if (getPermissionSet() != null)
        {
            EPSPermissionSet thePermissionSet = (EPSPermissionSet)getPermissionSet().clone();
            theNewState.setPermissionSet(thePermissionSet);
        }
        
        return theNewState;
    }

    
    
	public String getId()
	{
		return myId;
	}




	
	public void setId(String theId)
	{
		myId = theId;
	}




	
	public int getPerformerPermission()
	{
		return myPerformerPermission;
	}




	
	public void setPerformerPermission(int thePerformerPermission)
	{
		myPerformerPermission = thePerformerPermission;
	}
    
    

	public int getExpectedDuration()
	{
		return myExpectedDuration;
	}




	
	public void setExpectedDuration(int theExpectedDuration)
	{
		myExpectedDuration = theExpectedDuration;
	}




	
	public EPSPermissionSet getPermissionSet()
	{
		return myPermissionSet;
	}




	
	public void setPermissionSet(EPSPermissionSet thePermissionSet)
	{
		myPermissionSet = thePermissionSet;
	}




	
	public boolean isProducingPdf()
	{
		return myMilestoneIsProducingPdf;
	}




	
	public void setIsProducingPdf(boolean theActivityIsProducingPdf)
	{
		myMilestoneIsProducingPdf = theActivityIsProducingPdf;
	}




	
	public String getColor()
	{
		return myColor;
	}




	
	public void setColor(String theColor)
	{
		myColor = theColor;
	}




	
	public String getName()
	{
		return myName;
	}




	
	public void setName(String theName)
	{
		myName = theName;
	}





	public static String getObjectType()
	{
	    // Resolved from configuration on each call.
	    return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
	}
	
	
}
