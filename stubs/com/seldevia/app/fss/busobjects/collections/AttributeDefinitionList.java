/* Stand-in for the application layer's list of a type's attribute definitions, found by name. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.app.fss.busobjects.IAttributeDefinition;
import com.seldevia.app.fss.busobjects.IAttributeName;

public class AttributeDefinitionList {
	private List myDefinitions = new ArrayList();
	private boolean myHasMandatoryAttributes;
	private String myObjectType;
	private String mySuperObjectType;

	public AttributeDefinitionList() {
	}

	public void add(IAttributeDefinition theDefinition) {
		myDefinitions.add(theDefinition);
	}

	public int getSize() {
		return myDefinitions.size();
	}

	public IAttributeDefinition get(int theIndex) {
		return (IAttributeDefinition) myDefinitions.get(theIndex);
	}

	// The first definition whose actual name equals the given one, or null
	public IAttributeDefinition getByName(IAttributeName theName) {
		for (int i = 0; i < myDefinitions.size(); i++) {
			IAttributeDefinition theDefinition = get(i);
			if (theDefinition.getName().getActualString().equals(theName.getActualString())) {
				return theDefinition;
			}
		}
		return null;
	}

	public void setHasMandatoryAttributes(boolean theHasMandatoryAttributes) {
		myHasMandatoryAttributes = theHasMandatoryAttributes;
	}

	public void setObjectType(String theObjectType) {
		myObjectType = theObjectType;
	}

	public void setSuperObjectType(String theSuperObjectType) {
		mySuperObjectType = theSuperObjectType;
	}
}
