/* Stand-in for the application layer's attribute definition bean: keeps what the data dictionary says of one attribute. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.fss.busobjects.IAttributeConstraint;
import com.seldevia.app.fss.busobjects.IAttributeDefinition;
import com.seldevia.app.fss.busobjects.IAttributeName;
import com.seldevia.app.fss.busobjects.collections.AttributeNameList;
import com.seldevia.app.fss.busobjects.collections.StringList;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;

public class AttributeDefinitionImpl implements IAttributeDefinition {
	private IAttributeName myName;
	private StringId myId;
	private ValidValueList myValidValues;
	private boolean myRepeating;
	private AttributeNameList myConditionalParentAttributes;
	private AttributeNameList myConditionalChildrenAttributes;
	private IAttributeConstraint myAttributeConstraint;
	private StringList myDefaultValues;
	private String myObjectType;
	private boolean myHidden;
	private boolean myIgnoreImmutable;
	private String myInputMask;
	private int myLength;
	private boolean myNotNull;
	private boolean myReadOnly;
	private boolean myRequired;
	private String myCategory;
	private int myDatatype;

	public AttributeDefinitionImpl() {
	}

	public void setName(IAttributeName theName) {
		myName = theName;
	}

	public IAttributeName getName() {
		return myName;
	}

	public void setId(StringId theId) {
		myId = theId;
	}

	public StringId getId() {
		return myId;
	}

	// Mandatory means a value is required by the data dictionary
	public boolean isMandatory() {
		return myRequired;
	}

	public void setValidValues(ValidValueList theValidValues) {
		myValidValues = theValidValues;
	}

	public void setRepeating(boolean theRepeating) {
		myRepeating = theRepeating;
	}

	public boolean isRepeating() {
		return myRepeating;
	}

	public void setConditionalParentAttributes(AttributeNameList theAttributes) {
		myConditionalParentAttributes = theAttributes;
	}

	public void setConditionalChildrenAttributes(AttributeNameList theAttributes) {
		myConditionalChildrenAttributes = theAttributes;
	}

	public void setAttributeConstraint(IAttributeConstraint theConstraint) {
		myAttributeConstraint = theConstraint;
	}

	public void setDefaultValues(StringList theDefaultValues) {
		myDefaultValues = theDefaultValues;
	}

	public StringList getDefaultValues() {
		return myDefaultValues;
	}

	public void setObjectType(String theObjectType) {
		myObjectType = theObjectType;
	}

	public void setHidden(boolean theHidden) {
		myHidden = theHidden;
	}

	public void setIgnoreImmutable(boolean theIgnoreImmutable) {
		myIgnoreImmutable = theIgnoreImmutable;
	}

	public void setInputMask(String theInputMask) {
		myInputMask = theInputMask;
	}

	public void setLength(int theLength) {
		myLength = theLength;
	}

	public int getLength() {
		return myLength;
	}

	public void setNotNull(boolean theNotNull) {
		myNotNull = theNotNull;
	}

	public void setReadOnly(boolean theReadOnly) {
		myReadOnly = theReadOnly;
	}

	public void setRequired(boolean theRequired) {
		myRequired = theRequired;
	}

	public void setCategory(String theCategory) {
		myCategory = theCategory;
	}

	public void setDatatype(int theDatatype) {
		myDatatype = theDatatype;
	}

	public int getDatatype() {
		return myDatatype;
	}

	// Definitions are written to the debug log
	public String toString() {
		return myObjectType + "." + (myName == null ? null : myName.getActualString());
	}
}
