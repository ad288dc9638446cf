/*
 * Stand-in for a repository object type: its name, its super type and the
 * attributes it declares (name, type code, repeating flag, length). The type
 * codes are 0 boolean, 1 integer, 2 string, 3 ID, 4 time, 5 double.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfTime;

import java.util.ArrayList;
import java.util.List;

public class DfType implements IDfType {

	public static final String NULL_ID = "0000000000000000";

	private String myName;

	private DfType mySuper;

	/** declared attributes, each a String[] {name, type, repeating T/F, length} */
	private List myAttributes = new ArrayList();

	public DfType(String theName, DfType theSuper) {
		myName = theName;
		mySuper = theSuper;
	}

	public String getName() {
		return myName;
	}

	public DfType getSuper() {
		return mySuper;
	}

	public String getSuperName() {
		return mySuper == null ? "" : mySuper.getName();
	}

	public boolean isTypeOf(String theName) {
		for (DfType theType = this; theType != null; theType = theType.mySuper) {
			if (theType.myName.equalsIgnoreCase(theName)) {
				return true;
			}
		}
		return false;
	}

	/** Every attribute, the inherited ones first. */
	public List getAllAttributes() {
		List theList = mySuper == null ? new ArrayList() : mySuper.getAllAttributes();
		theList.addAll(myAttributes);
		return theList;
	}

	public String[] findAttribute(String theName) {
		for (DfType theType = this; theType != null; theType = theType.mySuper) {
			for (int i = 0; i < theType.myAttributes.size(); i++) {
				String[] theAttr = (String[]) theType.myAttributes.get(i);
				if (theAttr[0].equalsIgnoreCase(theName)) {
					return theAttr;
				}
			}
		}
		return null;
	}

	public void addAttribute(String theName, int theType, boolean isRepeating, int theLength) {
		myAttributes.add(new String[] { theName.toLowerCase(), String.valueOf(theType),
				isRepeating ? "T" : "F", String.valueOf(theLength) });
	}

	public boolean removeAttribute(String theName) {
		for (int i = 0; i < myAttributes.size(); i++) {
			if (((String[]) myAttributes.get(i))[0].equalsIgnoreCase(theName)) {
				myAttributes.remove(i);
				return true;
			}
		}
		return false;
	}

	/** The value a new object holds for an attribute of this type code. */
	public static Object defaultValue(int theType) {
		switch (theType) {
		case 0:
			return Boolean.FALSE;
		case 1:
			return new Integer(0);
		case 3:
			return NULL_ID;
		case 4:
			return null;
		case 5:
			return new Double(0);
		default:
			return "";
		}
	}

	/** Converts a value to the kind the attribute's type code holds. */
	public static Object convert(int theType, Object theValue) {
		if (theValue == null) {
			return defaultValue(theType);
		}
		switch (theType) {
		case 0:
			return Boolean.valueOf(DfTypedObject.asBoolean(theValue));
		case 1:
			return new Integer(DfTypedObject.asInt(theValue));
		case 4:
			return DfTypedObject.asTime(theValue);
		case 5:
			return new Double(DfTypedObject.asDouble(theValue));
		default:
			if (theValue instanceof com.seldevia.fc.common.IDfId) {
				return ((com.seldevia.fc.common.IDfId) theValue).toString();
			}
			String theText = DfTypedObject.asString(theValue);
			return theType == 3 && theText.length() == 0 ? NULL_ID : theText;
		}
	}
}
