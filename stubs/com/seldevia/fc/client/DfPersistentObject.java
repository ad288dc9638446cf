/*
 * Stand-in for a repository object as a client session holds it: a working
 * copy of the stored values, written back by save(). Setting an attribute the
 * object's type doesn't have fails, as on the repository server.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DfPersistentObject extends DfTypedObject implements IDfPersistentObject {

	protected DfSession mySession;

	protected DfType myType;

	public DfPersistentObject() {
	}

	void init(DfSession theSession, DfType theType, Map theValues) {
		mySession = theSession;
		myType = theType;
		myValues = theValues;
	}

	/** Wraps stored values in the object class that their type's root calls for. */
	static DfPersistentObject wrap(DfSession theSession, Map theValues) throws DfException {
		DfType theType = theSession.getRepository().getType(DfRepository.getTypeName(theValues));
		if (theType == null) {
			throw new DfException("Unknown type " + DfRepository.getTypeName(theValues));
		}
		DfPersistentObject theObject;
		if (theType.isTypeOf("dm_process")) {
			theObject = new DfProcess();
		} else if (theType.isTypeOf("dm_activity")) {
			theObject = new DfActivity();
		} else if (theType.isTypeOf("dm_sysobject")) {
			theObject = new DfSysObject();
		} else if (theType.isTypeOf("dm_user")) {
			theObject = new DfUser();
		} else if (theType.isTypeOf("dm_group")) {
			theObject = new DfGroup();
		} else if (theType.isTypeOf("dm_alias_set")) {
			theObject = new DfAliasSet();
		} else if (theType.isTypeOf("dm_relation")) {
			theObject = new DfRelation();
		} else if (theType.isTypeOf("dm_workflow")) {
			theObject = new DfWorkflow();
		} else if (theType.isTypeOf("dmi_workitem")) {
			theObject = new DfWorkitem();
		} else if (theType.isTypeOf("dmi_package")) {
			theObject = new DfPackage();
		} else {
			theObject = new DfPersistentObject();
		}
		theObject.init(theSession, theType, theValues);
		return theObject;
	}

	public DfSession getDfSession() {
		return mySession;
	}

	public DfType getType() {
		return myType;
	}

	public String getObjectIdString() {
		return DfRepository.getId(myValues);
	}

	public IDfId getObjectId() throws DfException {
		return new DfId(getObjectIdString());
	}

	public void save() throws DfException {
		mySession.getRepository().store(myValues);
	}

	/** Reads the stored values again, dropping unsaved changes. */
	public void fetch(Object theTypeName) throws DfException {
		Map theValues = mySession.getRepository().fetch(getObjectIdString());
		if (theValues != null) {
			myValues = theValues;
		}
	}

	public void destroy() throws DfException {
		mySession.getRepository().remove(getObjectIdString());
	}

	public IDfValidator getValidator() throws DfException {
		return new DfValidator(mySession, myType);
	}

	private String[] attribute(String theName) throws DfException {
		String[] theAttr = myType.findAttribute(theName);
		if (theAttr == null && !theName.equalsIgnoreCase("r_object_id")) {
			throw new DfException("Attribute " + theName + " is not in type "
					+ myType.getName());
		}
		return theAttr == null ? new String[] { "r_object_id", "3", "F", "16" } : theAttr;
	}

	/** Sets value theIndex of an attribute, -1 for the single value. */
	public void setValue(String theName, int theIndex, Object theValue) throws DfException {
		String[] theAttr = attribute(theName);
		Object theConverted = DfType.convert(Integer.parseInt(theAttr[1]), theValue);
		List theList = values(theAttr[0]);
		if (theIndex < 0) {
			theList.clear();
			theList.add(theConverted);
			return;
		}
		if (theAttr[2].equals("F") && theIndex > 0) {
			throw new DfException("Attribute " + theName + " is not repeating");
		}
		while (theList.size() <= theIndex) {
			theList.add(DfType.defaultValue(Integer.parseInt(theAttr[1])));
		}
		theList.set(theIndex, theConverted);
	}

	protected List values(String theName) throws DfException {
		List theList = (List) myValues.get(theName.toLowerCase());
		if (theList == null) {
			String[] theAttr = attribute(theName);
			theList = new ArrayList();
			myValues.put(theAttr[0], theList);
		}
		return theList;
	}

	private int single(String theName) throws DfException {
		return attribute(theName)[2].equals("T") ? 0 : -1;
	}

	public void setString(String theName, String theValue) throws DfException {
		setValue(theName, single(theName), theValue);
	}

	public void appendString(String theName, String theValue) throws DfException {
		setValue(theName, values(theName).size(), theValue);
	}

	public void appendValue(String theName, Object theValue) throws DfException {
		setValue(theName, values(theName).size(), theValue);
	}

	public void removeAll(String theName) throws DfException {
		String[] theAttr = attribute(theName);
		values(theName).clear();
		if (theAttr[2].equals("F")) {
			setValue(theName, -1, null);
		}
	}

	public void setBoolean(String theName, Boolean theValue) throws DfException {
		setValue(theName, single(theName), theValue);
	}

	public void setDouble(String theName, Double theValue) throws DfException {
		setValue(theName, single(theName), theValue);
	}

	public void setId(String theName, IDfId theValue) throws DfException {
		setValue(theName, single(theName), theValue == null ? null : theValue.getId());
	}

	public void setInt(String theName, Integer theValue) throws DfException {
		setValue(theName, single(theName), theValue);
	}

	public void setTime(String theName, IDfTime theValue) throws DfException {
		setValue(theName, single(theName), theValue);
	}

	public void setRepeatingString(String theName, int theIndex, String theValue)
			throws DfException {
		setValue(theName, theIndex, theValue);
	}

	public void setRepeatingDouble(String theName, int theIndex, Double theValue)
			throws DfException {
		setValue(theName, theIndex, theValue);
	}

	public void setRepeatingId(String theName, int theIndex, IDfId theValue)
			throws DfException {
		setValue(theName, theIndex, theValue == null ? null : theValue.getId());
	}

	public void setRepeatingInt(String theName, int theIndex, Integer theValue)
			throws DfException {
		setValue(theName, theIndex, theValue);
	}

	public void setRepeatingTime(String theName, int theIndex, IDfTime theValue)
			throws DfException {
		setValue(theName, theIndex, theValue);
	}

	public void setRepeatingBoolean(String theName, int theIndex, Boolean theValue)
			throws DfException {
		setValue(theName, theIndex, theValue);
	}
}
