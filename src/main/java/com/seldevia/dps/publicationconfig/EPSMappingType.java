package com.seldevia.dps.publicationconfig;

/**
 * This is an enumerated type used to indicate the level of specialization for a particular mapping.
 * If the mapping was only for a particular section within a particular pub, then it is a section level mapping.
 * If it is the default mapping for the pub, then it is a publication default mapping.
 * Finally, if it is the default mapping for the entire system, then it is a system default mapping.
 */
public class EPSMappingType
{
	/**
	 * The private constructor limits instances to these three, and toString gives each one's
	 * label.
	 */
	public static EPSMappingType SECTION = new EPSMappingType("Section");
	public static EPSMappingType PUBLICATION = new EPSMappingType("Publication Default");
	public static EPSMappingType SYSTEM = new EPSMappingType("System Default");

	private EPSMappingType(String theType)
	{
		myType = theType;
	}
	
	public String toString()
	{
		return myType;
	}
	
	private String myType;
}
