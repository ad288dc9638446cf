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
		throw new UnsupportedOperationException("setFile");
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
