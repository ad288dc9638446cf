/*
 * Stand-in for the repository server's content and version store: primary
 * content and renditions (dmr_content rows with their bytes), checkout,
 * checkin and the version tree of a sysobject.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public class DfContent {

	public static void checkout(DfSysObject theObject) throws DfException {
		throw new UnsupportedOperationException("checkout");
	}

	public static IDfId checkin(DfSysObject theObject, boolean keepLock,
			String theVersionLabels) throws DfException {
		throw new UnsupportedOperationException("checkin");
	}

	public static void cancelCheckout(DfSysObject theObject) throws DfException {
		throw new UnsupportedOperationException("cancelCheckout");
	}

	public static IDfCollection getVersions(DfSysObject theObject) throws DfException {
		throw new UnsupportedOperationException("getVersions");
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

	public static void getFile(DfSysObject theObject, String thePath, String theFormat,
			int thePage) throws DfException {
		throw new UnsupportedOperationException("getFile");
	}

	public static void bindFile(DfSysObject theObject, int thePage, IDfId theSourceId,
			int theSourcePage) throws DfException {
		throw new UnsupportedOperationException("bindFile");
	}

	public static void addRendition(DfSysObject theObject, String thePath,
			String theFormat, int thePage, String theStorage) throws DfException {
		throw new UnsupportedOperationException("addRendition");
	}

	public static boolean isVirtualDocument(DfSysObject theObject) throws DfException {
		throw new UnsupportedOperationException("isVirtualDocument");
	}

	public static IDfVirtualDocument asVirtualDocument(DfSysObject theObject,
			String theLabel) throws DfException {
		throw new UnsupportedOperationException("asVirtualDocument");
	}

	/** The session's apply call, e.g. SET_CONTENT_ATTRS. */
	public static IDfCollection apply(DfSession theSession, String theId,
			String theMethod, IDfList theNames, IDfList theTypes, IDfList theValues)
			throws DfException {
		throw new UnsupportedOperationException("apply");
	}
}
