/*
 * Carries a performer type name and performer for one publication mapping, along with the column
 * names under which performer data is stored. The repository object type name is not fixed in code
 * but read from configuration.
 */
package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * This class is a helper class to exchange publication-specific mapping information with the db.
 */
public class EPSPerformerTypeMapping extends EPSPublicationMapping
{
    /**
     * getObjectType looks this key up in EPSConfiguration, so the type name can differ between
     * configurations.
     */
    public static final String OBJECT_TYPE_CONFIG_ID = "performertype.mapping.objecttype";  // Configuration key of the actual object type name

    public static final String PERFORMER_TYPE_ATTR_NAME    = "eps_performer_name";
    public static final String PERFORMER_GROUP_ATTR_NAME   = "eps_performer_group_name";
    public static final String PERFORMER_OVERRIDE_FLAG_ATTR_NAME = "eps_performer_can_revert";

    private String myPerformerTypeName;

    private EPSPerformer myPerformer;
    public String getPerformerTypeName()
    {
        return myPerformerTypeName;
    }

    public void setPerformerTypeName(String thePerformerTypeName)
    {
        this.myPerformerTypeName = thePerformerTypeName;
    }

    public EPSPerformer getPerformer()
    {
        return myPerformer;
    }
    
    public void setPerformer(EPSPerformer thePerformer)
    {
        this.myPerformer = thePerformer;
    }
    
    public static String getObjectType()
    {
        // Reads the configuration on each call; nothing is cached in this class.
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }
}
