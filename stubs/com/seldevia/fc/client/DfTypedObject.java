/*
 * Stand-in for the repository client's typed object: a set of named single or
 * repeating values, as read from a query row or a repository object. Values
 * are kept as String (string and ID), Integer, Boolean, Double or DfTime.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfTypedObject implements IDfTypedObject {

	/** attribute name (lower case) to its list of values */
	protected Map myValues = new LinkedHashMap();

	public DfTypedObject() {
	}

	public DfTypedObject(Map theValues) {
		myValues = theValues;
	}

	public Map getValues() {
		return myValues;
	}

	protected List values(String theName) throws DfException {
		List theList = (List) myValues.get(theName.toLowerCase());
		if (theList == null) {
			throw new DfException("Attribute " + theName + " is not present");
		}
		return theList;
	}

	public Object getValue(String theName, int theIndex) throws DfException {
		List theList = values(theName);
		return theIndex < theList.size() ? theList.get(theIndex) : null;
	}

	public static String asString(Object theValue) {
		if (theValue == null) {
			return "";
		}
		if (theValue instanceof Boolean) {
			return ((Boolean) theValue).booleanValue() ? "T" : "F";
		}
		return theValue.toString();
	}

	public static int asInt(Object theValue) {
		if (theValue instanceof Number) {
			return ((Number) theValue).intValue();
		}
		if (theValue instanceof Boolean) {
			return ((Boolean) theValue).booleanValue() ? 1 : 0;
		}
		String theText = asString(theValue).trim();
		return theText.length() == 0 ? 0 : (int) Double.parseDouble(theText);
	}

	public static boolean asBoolean(Object theValue) {
		if (theValue instanceof Boolean) {
			return ((Boolean) theValue).booleanValue();
		}
		if (theValue instanceof Number) {
			return ((Number) theValue).intValue() != 0;
		}
		String theText = asString(theValue).trim();
		return theText.equalsIgnoreCase("T") || theText.equalsIgnoreCase("true")
				|| theText.equals("1");
	}

	public static double asDouble(Object theValue) {
		if (theValue instanceof Number) {
			return ((Number) theValue).doubleValue();
		}
		String theText = asString(theValue).trim();
		return theText.length() == 0 ? 0 : Double.parseDouble(theText);
	}

	public static IDfTime asTime(Object theValue) {
		if (theValue instanceof IDfTime) {
			return (IDfTime) theValue;
		}
		String theText = asString(theValue);
		return theText.length() == 0 ? null : new DfTime(theText,
				"mm/dd/yyyy hh:mi:ss");
	}

	public static IDfId asId(Object theValue) {
		String theText = asString(theValue);
		return new DfId(theText.length() == 0 ? "0000000000000000" : theText);
	}

	public String getString(String theName) throws DfException {
		return asString(getValue(theName, 0));
	}

	public IDfId getId(String theName) throws DfException {
		return asId(getValue(theName, 0));
	}

	public int getInt(String theName) throws DfException {
		return asInt(getValue(theName, 0));
	}

	public boolean getBoolean(String theName) throws DfException {
		return asBoolean(getValue(theName, 0));
	}

	public double getDouble(String theName) throws DfException {
		return asDouble(getValue(theName, 0));
	}

	public IDfTime getTime(String theName) throws DfException {
		return asTime(getValue(theName, 0));
	}

	public int getValueCount(String theName) throws DfException {
		return values(theName).size();
	}

	public String getRepeatingString(String theName, int theIndex)
			throws DfException {
		return asString(getValue(theName, theIndex));
	}

	public int getRepeatingInt(String theName, int theIndex) throws DfException {
		return asInt(getValue(theName, theIndex));
	}

	public double getRepeatingDouble(String theName, int theIndex)
			throws DfException {
		return asDouble(getValue(theName, theIndex));
	}

	public IDfTime getRepeatingTime(String theName, int theIndex)
			throws DfException {
		return asTime(getValue(theName, theIndex));
	}

	public IDfId getRepeatingId(String theName, int theIndex)
			throws DfException {
		return asId(getValue(theName, theIndex));
	}

	public String getAllRepeatingStrings(String theName, String theSeparator)
			throws DfException {
		List theList = values(theName);
		StringBuffer theText = new StringBuffer();
		for (int i = 0; i < theList.size(); i++) {
			if (i > 0) {
				theText.append(theSeparator);
			}
			theText.append(asString(theList.get(i)));
		}
		return theText.toString();
	}

	/** Copies a value map, list by list. */
	public static Map copy(Map theValues) {
		Map theCopy = new LinkedHashMap();
		for (java.util.Iterator it = theValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry theEntry = (Map.Entry) it.next();
			theCopy.put(theEntry.getKey(), new ArrayList((List) theEntry.getValue()));
		}
		return theCopy;
	}
}
