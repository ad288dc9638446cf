package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * An object which maps between content packages and associated workflow
 * dependencies. Specifically, this maps some combination of :
 *      publication, issue, section, dps action and component type
 *      
 * onto a workflow template id.
 */
public class EPSWorkflowMapping extends EPSPublicationMapping
{

// Configuration key for the name of the mapping object type.
static public final String OBJECT_TYPE_CONFIG_ID =
                                        "workflow.mapping.objecttype";
                                             
/**
 * The name of the attribute in a workflow mapping. This field stores
 * the element type.
 */
static public final String ELEMENT_TYPE_ATTR_NAME = "eps_element_type";

/**
 * The name of the attribute in a workflow mapping. This field stores
 * the action
 */
static public final String ELEMENT_ACTION_ATTR_NAME = "eps_creation_action";

/**
 * The name of the attribute in a workflow mapping. This field stores
 * the workflow template id to use for the component type and action.
 */
static public final String WORKFLOW_TEMPLATE_IDATTR_NAME =
                                        "eps_workflow_template_id";
  
//
// Config parameters
//
/**
 * The name of the action associated with the mapping
 */
private String myDPSAction;


/**
 * The name of the component type associated with the mapping.
 */
private String myComponentType;

/**
 * The workflow template id associated with the mapping.
 */
private String myWorkflowId;


/**
 * Gets the action parameter for the mapping.
 *
 * @return the action parameter for the mapping
 */
public String getDPSAction()
{
    return myDPSAction;
}

/**
 * Sets the action parameter for the mapping.
 *
 * @param theDPSAction the action parameter for the mapping
 */
public void setDPSAction(String theDPSAction)
{
    // No check here. EPSWorkflowMappingService.setMapping and removeMapping reject a null action
    // with IllegalArgumentException.
    myDPSAction = theDPSAction;
}

/**
 * Gets the component type parameter for the mapping.
 *
 * @return the component type parameter for the mapping
 */
public String getComponentType()
{
    return myComponentType;
}

/**
 * Sets the component type  parameter for the mapping.
 *
 * @param theComponentType  the component type for the mapping
 */
public void setComponentType(String theComponentType)
{
    // No check here. The workflow mapping service rejects a null component type when storing or
    // removing.
    myComponentType = theComponentType;
}


/**
 * Gets the workflow id  parameter for the mapping.
 *
 * @return the workflow id  parameter for the mapping
 */
public String getWorkflowId()
{
    return myWorkflowId;
}

/**
 * Sets the workflow id  parameter for the mapping.
 *
 * @param theWorkflowId  the workflow id  for the mapping
 */
public void setWorkflowId(String theWorkflowId)
{
    // setMapping rejects a null workflow id, but getWorkflow stores null here when no mapping
    // matched.
    myWorkflowId = theWorkflowId;
}

/**
 * Get the name of the object type that stores workflow mappings.
 *
 * @return the configurable name for the object type
 */
public static String getObjectType()
{
    // The type name is read from EPSConfiguration under OBJECT_TYPE_CONFIG_ID on each call. The
    // attribute name constants above must match that configured type.
    return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
}
                    

}
