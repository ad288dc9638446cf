package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * This class represents the mapping between a component/action
 * and an activity.
 */
public class EPSActivityMapping extends EPSPublicationMapping {

    /**
     * Configuration key whose value names the docbase object type used for activity mappings. It
     * is read again on every getObjectType call.
     */
    public static final String OBJECT_TYPE_CONFIG_ID =
         "activity.mapping.objecttype";
    /**
     * Column names of the mapping object. setMapping writes these columns and the service's
     * lookups read them back by the same names, so a rename must match the stored type.
     */
    public static final String ELEMENT_TYPE_ATTR_NAME = "eps_element_type";
    public static final String ELEMENT_ACTION_ATTR_NAME = "eps_creation_action";
    public static final String ACTIVITY_NAME_ATTR_NAME = "eps_state_name";
    public static final String COLOR_ATTR_NAME = "eps_state_color";
    /**
     * setMapping stores this flag as the text "TRUE" or "FALSE", and the lookup reads it back with
     * getBoolean.
     */
    public static final String PRODUCING_PDF_FLAG_ATTR_NAME = "eps_produce_pdf";
    public static final String STATE_DURATION = "eps_state_duration";

    /**
     * The DPS action for the mapping.
     */
    private String myDPSAction;

    /**
     * The component type for the mapping.
     */
    private String myComponentType;

    /**
     * The activity for the mapping.
     */
    private EPSActivity myActivity;

    /**
     * Returns the activity for this mapping.
     */
    public EPSActivity getActivity() {
    	return myActivity;
    }

    /**
     * Specifies the activity for this mapping.
     */
    public void setActivity(EPSActivity theActivity) {
    	this.myActivity = theActivity;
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
     * Returns the object type of theactivity mapping
     * class information that has been stored in the
     * config file.
     * @return The object type of the objects associated
     * with activity mappings.
     */

   static String getObjectType(){
        // Package-private, so only the mapping service in this package builds its DQL against this
        // type.
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }


}
