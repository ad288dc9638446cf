package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * EPSComponentTypeMapping defines the information needed to map an object type to a uc componentType.
 */

public class EPSComponentTypeMapping extends EPSPublicationMapping {

	  /**
	   * This is the configuration key whose value names the docbase type that stores these
	   * mappings.
	   */
	  public static final String OBJECT_TYPE_CONFIG_ID = "element.mapping.objecttype";

	  /**
	   * This is the same attribute name that EPSActivityPermissionMappingService writes as a
	   * literal in its queries.
	   */
	  public static final String ELEMENT_TYPE_ATTR_NAME = "eps_element_type";


   	  public static final String OBJECT_TYPE_ATTR_NAME = "eps_object_type_name";


   	  private String myComponentType;
   	  private String myObjectTypeName;


   	  public String getComponentType(){
			return myComponentType;
		}

		public void setComponentType(String theComponentType) {
			this.myComponentType = theComponentType;
		}

		public String getObjectTypeName(){
			return myObjectTypeName;
		}

		public void setObjectTypeName(String theObjectTypeName) {
			this.myObjectTypeName = theObjectTypeName;
		}

		    /**
			 * This method returns the DFC docbase type used to store component type
			 * mappings, as read from the configuration.
			 *
			 * @return String - Identifies symbolic name of the docbase type used to store component
			 * type mappings.
			 */
			public static String getObjectType() {

				// The configuration is read on every call, so a changed value takes effect without
				// a restart of this class.
				return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
			}

}
