/*
 * Stand-in for the data dictionary validator of a type: value assistance is
 * the attribute's mapped values (map_data_string / map_display_string of its
 * dmi_dd_attr_info row); no attribute depends on another.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfProperties;

import java.util.List;
import java.util.Map;

public class DfValidator implements IDfValidator {

	private DfSession mySession;

	private DfType myType;

	public DfValidator(DfSession theSession, DfType theType) {
		mySession = theSession;
		myType = theType;
	}

	private List mapped(String theAttr, String theColumn) {
		Map theInfo = mySession.getRepository().getAttributeInfo(myType.getName(), theAttr);
		return theInfo == null ? null : (List) theInfo.get(theColumn);
	}

	public boolean hasValueAssistance(String theAttr) throws DfException {
		List theValues = mapped(theAttr, "map_data_string");
		return theValues != null && !theValues.isEmpty();
	}

	// No dependencies: no property set at all.
	public IDfProperties getValueAssistanceDependencies(String theAttr) throws DfException {
		return null;
	}

	public IDfValueAssistance getValueAssistance(String theAttr, IDfProperties theDependencies)
			throws DfException {
		if (!hasValueAssistance(theAttr)) {
			throw new DfException("Attribute " + theAttr + " has no value assistance");
		}
		return new DfValueAssistance(mapped(theAttr, "map_data_string"), mapped(theAttr,
				"map_display_string"));
	}
}
