package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * Mapping of a component type, DPS action and activity name to permission data, scoped by the
 * publication fields of the base class.
 */
public class EPSActivityPermissionMapping extends EPSPublicationMapping {

    public static final String OBJECT_TYPE_CONFIG_ID =
        "activity.permission.mapping.objecttype";
    /**
     * These names match the columns of EPSActivityMapping. The two kinds of mapping are told apart
     * only by the object type read from a different configuration key.
     */
    public static final String ELEMENT_TYPE_ATTR_NAME =
         "eps_element_type";
    public static final String ELEMENT_ACTION_ATTR_NAME =
        "eps_creation_action";
    public static final String ACTIVITY_NAME_ATTR_NAME =
        "eps_state_name";

    /**
     * Column names for the performer and the performer's permission.
     */
    public static final String PERFORMER_TYPE_ATTR_NAME =
        "eps_performer";

    public static final String PERFORMER_TYPE_PERMISSION_ATTR_NAME =
        "eps_performer_permission";



    /**
     * The activity is kept here only as its name, while EPSActivityMapping holds a full
     * EPSActivity.
     */
    private String myActivityName;

    /**
     * The DPS action for the mapping.
     */
    private String myDPSAction;

    /**
     * The component type for the mapping.
     */
    private String myComponentType;


    /**
     * Permission information that is part of the mapping.
     */

    private EPSPermission myPermission;


    public String getActivityName() {
	return myActivityName;
    }

    public void setActivityName(String theActivityName) {
	this.myActivityName = theActivityName;
    }


    public EPSPermission getPermission() {
	return myPermission;
    }

    public void setPermission(EPSPermission thePermission) {
	this.myPermission = thePermission;
    }

    /**
     * Returns the DPS action for this mapping.
     */
    public String getDPSAction() {
    	return myDPSAction;
    }

    /**
     * Specifies the DPS action for this mapping.
     */
    public void setDPSAction(String theDPSAction) {
    	this.myDPSAction = theDPSAction;
    }

    /**
     * Returns the component type for this mapping.
     */
    public String getComponentType() {
    	return myComponentType;
    }


    /**
     * Specifies the component type for this mapping.
     */

    public void setComponentType(String theComponentType) {
    	this.myComponentType = theComponentType;
    }

    /**
     * Returns the object type of the Activity Permission mapping
     * class information that has been stored in the
     * config file.
     * @return The object type of the objects associated
     * with activity permission mappings.
     */

   public static String getObjectType(){
        // Public here, while the activity mapping's method is package-private. It is read from the
        // configuration on every call.
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }

}
