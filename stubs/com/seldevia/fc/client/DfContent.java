/*
 * Stand-in for the repository server's content and version store: primary
 * content and renditions (dmr_content rows with their bytes), checkout,
 * checkin and the version tree of a sysobject.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfContent {

	/** Locks the object for the session's user. */
	public static void checkout(DfSysObject theObject) throws DfException {
		if (theObject.isCheckedOut()) {
			throw new DfException("Object " + theObject.getObjectIdString()
					+ " is already checked out by " + theObject.getLockOwner());
		}
		theObject.setString("r_lock_owner", theObject.getDfSession().getUserName());
		theObject.saveLock();
	}

	/**
	 * Stores the checked-out object as the next minor version of its chronicle,
	 * with its primary content: a new object, same chronicle id, the old id as
	 * antecedent, and CURRENT with the given symbolic labels moved to it. The
	 * old version is stored as it was, unlocked.
	 */
	public static IDfId checkin(DfSysObject theObject, boolean keepLock,
			String theVersionLabels) throws DfException {
		if (!theObject.isCheckedOut()) {
			throw new DfException("Object " + theObject.getObjectIdString()
					+ " is not checked out");
		}
		DfSession theSession = theObject.getDfSession();
		String theOldId = theObject.getObjectIdString();
		List theLabels = new ArrayList();
		theLabels.add("CURRENT");
		String[] theGiven = theVersionLabels == null ? new String[0] : theVersionLabels.split(",");
		for (int i = 0; i < theGiven.length; i++) {
			if (theGiven[i].trim().length() > 0 && !theLabels.contains(theGiven[i].trim())) {
				theLabels.add(theGiven[i].trim());
			}
		}
		Map theValues = DfTypedObject.copy(theObject.getValues());
		theValues.put("r_object_id", new ArrayList(Collections.singletonList(theSession
				.getRepository().newId())));
		DfSysObject theNew = (DfSysObject) DfPersistentObject.wrap(theSession, theValues);
		theNew.setString("i_chronicle_id", theObject.getChronicleId().getId());
		theNew.setString("i_antecedent_id", theOldId);
		theNew.removeAll("r_version_label");
		theNew.appendString("r_version_label", nextVersion(theObject.getImplicitVersionLabel()));
		for (int i = 0; i < theLabels.size(); i++) {
			theNew.appendString("r_version_label", (String) theLabels.get(i));
		}
		List theVersions = versions(theObject);
		for (int i = 0; i < theVersions.size(); i++) {
			DfSysObject theVersion = (DfSysObject) DfPersistentObject.wrap(theSession,
					DfTypedObject.copy((Map) theVersions.get(i)));
			if (theVersion.values("r_version_label").removeAll(theLabels)
					|| theVersion.getObjectIdString().equals(theOldId)) {
				theVersion.save();
			}
		}
		List theContents = contents(theSession.getRepository(), theOldId);
		for (int i = 0; i < theContents.size(); i++) {
			DfTypedObject theContent = new DfTypedObject((Map) theContents.get(i));
			if (theContent.getInt("rendition") == 0) {
				store(theNew, (byte[]) theSession.getRepository().getContent().get(
						theContent.getString("r_object_id")), theContent.getString("full_format"),
						theContent.getInt("page"), 0);
			}
		}
		if (keepLock) {
			theNew.saveLock();
		} else {
			theNew.save();
		}
		theObject.fetch(null);
		return theNew.getObjectId();
	}

	/** The implicit label after a version's: 1.0 gives 1.1. */
	private static String nextVersion(String theLabel) {
		int theDot = theLabel.lastIndexOf('.');
		return theLabel.substring(0, theDot + 1)
				+ (Integer.parseInt(theLabel.substring(theDot + 1)) + 1);
	}

	/** The stored versions of the object's chronicle, oldest first. */
	private static List versions(DfSysObject theObject) throws DfException {
		DfRepository theRepository = theObject.getDfSession().getRepository();
		String theChronicleId = theObject.getChronicleId().getId();
		List theVersions = new ArrayList();
		List theObjects = theRepository.getObjects(theRepository.getType("dm_sysobject"), true);
		for (int i = 0; i < theObjects.size(); i++) {
			Map theValues = (Map) theObjects.get(i);
			if (theChronicleId.equals(DfTypedObject.asString(((List) theValues
					.get("i_chronicle_id")).get(0)))) {
				theVersions.add(theValues);
			}
		}
		return theVersions;
	}

	/** The dmr_content rows of an object. */
	private static List contents(DfRepository theRepository, String theParentId) {
		List theContents = new ArrayList();
		List theObjects = theRepository.getObjects(theRepository.getType("dmr_content"), false);
		for (int i = 0; i < theObjects.size(); i++) {
			Map theValues = (Map) theObjects.get(i);
			if (((List) theValues.get("parent_id")).contains(theParentId)) {
				theContents.add(theValues);
			}
		}
		return theContents;
	}

	/** Deletes the object with its content. */
	public static void destroy(DfSysObject theObject) throws DfException {
		DfRepository theRepository = theObject.getDfSession().getRepository();
		List theContents = contents(theRepository, theObject.getObjectIdString());
		for (int i = 0; i < theContents.size(); i++) {
			String theId = DfRepository.getId((Map) theContents.get(i));
			theRepository.remove(theId);
			theRepository.getContent().remove(theId);
		}
		theObject.destroy();
	}

	/** Drops the lock and the unsaved changes. */
	public static void cancelCheckout(DfSysObject theObject) throws DfException {
		if (!theObject.isCheckedOut()) {
			throw new DfException("Object " + theObject.getObjectIdString()
					+ " is not checked out");
		}
		theObject.fetch(null);
		theObject.setString("r_lock_owner", "");
		theObject.saveLock();
	}

	/** The versions of the object's chronicle: r_object_id, r_version_label. */
	public static IDfCollection getVersions(DfSysObject theObject) throws DfException {
		List theVersions = versions(theObject);
		List theRows = new ArrayList();
		for (int i = 0; i < theVersions.size(); i++) {
			Map theValues = (Map) theVersions.get(i);
			Map theRow = new LinkedHashMap();
			theRow.put("r_object_id", new ArrayList((List) theValues.get("r_object_id")));
			theRow.put("r_version_label", new ArrayList((List) theValues.get("r_version_label")));
			theRows.add(theRow);
		}
		return new DfCollection(theRows);
	}

	public static void setFile(DfSysObject theObject, String thePath) throws DfException {
		String theFormat = theObject.getContentType();
		if (theFormat.length() == 0) {
			theFormat = thePath.substring(thePath.lastIndexOf('.') + 1);
			theObject.setString("a_content_type", theFormat);
		}
		store(theObject, read(thePath), theFormat, 0, 0);
	}

	private static byte[] read(String thePath) throws DfException {
		try {
			return java.nio.file.Files.readAllBytes(new java.io.File(thePath).toPath());
		} catch (java.io.IOException e) {
			throw new DfException(e);
		}
	}

	/** The dmr_content row of an object's page in a format, or null. */
	public static DfPersistentObject find(DfSysObject theObject, String theFormat,
			int thePage) throws DfException {
		IDfPersistentObject theContent = theObject.getDfSession().getObjectByQualification(
				"dmr_content where any parent_id = '" + theObject.getObjectIdString()
						+ "' and full_format = '" + theFormat.replaceAll("'", "''")
						+ "' and any page = " + thePage);
		return (DfPersistentObject) theContent;
	}

	/** Keeps bytes as the object's content of a format and page, replacing any there. */
	public static DfPersistentObject store(DfSysObject theObject, byte[] theBytes,
			String theFormat, int thePage, int theRendition) throws DfException {
		DfPersistentObject theContent = find(theObject, theFormat, thePage);
		if (theContent == null) {
			theContent = (DfPersistentObject) theObject.getDfSession().newObject("dmr_content");
			theContent.appendString("parent_id", theObject.getObjectIdString());
			theContent.setValue("page", 0, new Integer(thePage));
			theContent.setString("full_format", theFormat);
			theContent.setString("i_full_format", theFormat);
		}
		theContent.setInt("rendition", new Integer(theRendition));
		theContent.setInt("content_size", new Integer(theBytes.length));
		theContent.save();
		theObject.getDfSession().getRepository().getContent().put(
				theContent.getObjectIdString(), theBytes);
		if (theRendition == 0) {
			theObject.setInt("r_content_size", new Integer(theBytes.length));
		}
		return theContent;
	}

	/** The bytes of an object's page in a format. */
	public static byte[] getBytes(DfSysObject theObject, String theFormat, int thePage)
			throws DfException {
		DfPersistentObject theContent = find(theObject, theFormat, thePage);
		if (theContent == null) {
			throw new DfException("Object " + theObject.getObjectIdString()
					+ " has no content in format " + theFormat);
		}
		return (byte[]) theObject.getDfSession().getRepository().getContent().get(
				theContent.getObjectIdString());
	}

	/** Writes the object's page in a format (its content type if null) to a file. */
	public static String getFile(DfSysObject theObject, String thePath, String theFormat,
			int thePage) throws DfException {
		byte[] theBytes = getBytes(theObject, theFormat == null ? theObject.getContentType()
				: theFormat, thePage);
		try {
			java.nio.file.Files.write(new java.io.File(thePath).toPath(), theBytes);
		} catch (java.io.IOException e) {
			throw new DfException(e);
		}
		return thePath;
	}

	/** Gives the object a page of another object's primary content. */
	public static void bindFile(DfSysObject theObject, int thePage, IDfId theSourceId,
			int theSourcePage) throws DfException {
		DfSysObject theSource = (DfSysObject) theObject.getDfSession().getObject(theSourceId);
		String theFormat = theSource.getContentType();
		store(theObject, getBytes(theSource, theFormat, theSourcePage), theFormat, thePage, 0);
		theObject.setString("a_content_type", theFormat);
	}

	/** Keeps a file as a rendition of a format, in the named filestore if given. */
	public static DfPersistentObject addRendition(DfSysObject theObject, String thePath,
			String theFormat, int thePage, String theStorage) throws DfException {
		DfPersistentObject theContent = store(theObject, read(thePath), theFormat, thePage, 1);
		if (theStorage != null) {
			IDfPersistentObject theStore = theObject.getDfSession().getObjectByQualification(
					"dm_filestore where name = '" + theStorage.replaceAll("'", "''") + "'");
			if (theStore == null) {
				throw new DfException("No filestore " + theStorage);
			}
			theContent.setId("storage_id", theStore.getObjectId());
			theContent.save();
		}
		return theContent;
	}

	/** A virtual document is a sysobject flagged r_is_virtual_doc. */
	public static boolean isVirtualDocument(DfSysObject theObject) throws DfException {
		return theObject.getInt("r_is_virtual_doc") != 0;
	}

	/** The virtual document rooted at the chronicle's version with a label. */
	public static IDfVirtualDocument asVirtualDocument(DfSysObject theObject,
			String theLabel) throws DfException {
		List theVersions = versions(theObject);
		for (int i = 0; i < theVersions.size(); i++) {
			Map theValues = (Map) theVersions.get(i);
			if (((List) theValues.get("r_version_label")).contains(theLabel)) {
				return new DfVirtualDocument((DfSysObject) DfPersistentObject.wrap(theObject
						.getDfSession(), DfTypedObject.copy(theValues)));
			}
		}
		throw new DfException("No version of " + theObject.getObjectIdString()
				+ " is labelled " + theLabel);
	}

	/**
	 * The session's apply call. SET_CONTENT_ATTRS writes the PARAMETERS
	 * (name="value", ...) as string content attributes of the content of
	 * FORMAT and PAGE; gives the content id as result.
	 */
	public static IDfCollection apply(DfSession theSession, String theId,
			String theMethod, IDfList theNames, IDfList theTypes, IDfList theValues)
			throws DfException {
		if (!"SET_CONTENT_ATTRS".equals(theMethod)) {
			throw new DfException("Unknown apply method " + theMethod);
		}
		Map theArgs = new LinkedHashMap();
		for (int i = 0; i < theNames.getCount(); i++) {
			theArgs.put(theNames.getString(i), theValues.getString(i));
		}
		DfSysObject theObject = (DfSysObject) theSession.getObject(new DfId(theId));
		DfPersistentObject theContent = find(theObject, (String) theArgs.get("FORMAT"),
				DfTypedObject.asInt(theArgs.get("PAGE")));
		if (theContent == null) {
			throw new DfException("Object " + theId + " has no content in format "
					+ theArgs.get("FORMAT"));
		}
		String theText = DfTypedObject.asString(theArgs.get("PARAMETERS")).trim();
		if (theText.startsWith("'") && theText.endsWith("'") && theText.length() > 1) {
			theText = theText.substring(1, theText.length() - 1);
		}
		String[] theParams = theText.split(",");
		for (int i = 0; i < theParams.length; i++) {
			int theEquals = theParams[i].indexOf('=');
			if (theEquals < 0) {
				continue;
			}
			String theName = theParams[i].substring(0, theEquals).trim();
			String theValue = theParams[i].substring(theEquals + 1).trim().replaceAll(
					"^\"|\"$", "");
			int theIndex = theContent.values("content_attr_name").indexOf(theName);
			if (theIndex < 0) {
				theIndex = theContent.getValueCount("content_attr_name");
			}
			theContent.setRepeatingString("content_attr_name", theIndex, theName);
			theContent.setRepeatingString("content_attr_value", theIndex, theValue);
			theContent.setRepeatingDouble("content_attr_num_value", theIndex, new Double(0));
			theContent.setRepeatingTime("content_attr_date_value", theIndex, null);
			theContent.setRepeatingInt("content_attr_data_type", theIndex, new Integer(2));
		}
		theContent.save();
		Map theRow = new LinkedHashMap();
		theRow.put("result", new ArrayList(Collections.singletonList(theContent
				.getObjectIdString())));
		return new DfCollection(new ArrayList(Collections.singletonList(theRow)));
	}
}
