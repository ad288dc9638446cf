/* Stand-in for the application layer's list of the object types under one base type, found by type name. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.app.fss.busobjects.IObjectType;

public class ObjectTypeList {
	private List myObjectTypes = new ArrayList();
	private String myBaseObjectType;

	public ObjectTypeList() {
	}

	public void setBaseObjectType(String theBaseObjectType) {
		myBaseObjectType = theBaseObjectType;
	}

	public void add(IObjectType theObjectType) {
		myObjectTypes.add(theObjectType);
	}

	// The first type of the given name, or null
	public IObjectType getByName(String theName) {
		for (int i = 0; i < myObjectTypes.size(); i++) {
			IObjectType theObjectType = (IObjectType) myObjectTypes.get(i);
			if (theObjectType.getName().equals(theName)) {
				return theObjectType;
			}
		}
		return null;
	}
}
