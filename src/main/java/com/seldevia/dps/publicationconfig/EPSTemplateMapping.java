package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * Represents a template mapping within a publication, issue, or section:
 * a component type together with the name of the template used for it.
 * This acts as a simple business object.
 */
public class EPSTemplateMapping extends EPSPublicationMapping {

	/**
	 * Configuration key under which the template mapping object type is registered.
	 */
	public static final String OBJECT_TYPE_CONFIG_ID = "template.mapping.objecttype";

	/**
	 * Attribute names in the mapping object type for the component type and the template.
	 */
	public static final String ELEMENT_TYPE_ATTR_NAME = "eps_element_type";
	public static final String TEMPLATE_NAME_ATTR_NAME = "eps_template_id";
	
	/** The component type attribute value (useful for maps)*/
	private String myComponentType;

	/** The template name associated with the entity*/
	private String myTemplateName;
	
	public EPSTemplateMapping() {
		super();
	}

	public String getComponentType() {
		return myComponentType;
	}

	/**
	 *  Set the component type for the object.  
	 * @param theComponentType  the type for the template
	 * */
	public void setComponentType(String theComponentType) {
		myComponentType = theComponentType;
	}

	public String getTemplateName() {
		return myTemplateName;
	}
	/**
	 * Sets the name of the template that will be used for this mapping.
	 * @param theTemplateName the name of the applicable template
	 */
	public void setTemplateName(String theTemplateName) {
		myTemplateName = theTemplateName;
	}

	/**
	 * Read from the configuration on every call, not cached, so the type follows the current
	 * configuration value under OBJECT_TYPE_CONFIG_ID.
	 */
	public static String getObjectType() {
		return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
	}

}
