/*
 * Stand-in for a repository sysobject (documents, folders, cabinets and their
 * subtypes): name, folder links, permits, locks. Content, renditions and
 * versions are kept by DfContent.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public class DfSysObject extends DfPersistentObject implements IDfSysObject, IDfFolder {

	/** The highest permit, the one an object's owner and a superuser hold. */
	public static final int DELETE_PERMIT = 7;

	public String getObjectName() throws DfException {
		return getString("object_name");
	}

	public void setObjectName(String theName) throws DfException {
		setString("object_name", theName);
	}

	public void save() throws DfException {
		prepareSave();
		setString("r_lock_owner", "");
		super.save();
	}

	public void saveLock() throws DfException {
		prepareSave();
		super.save();
	}

	private void prepareSave() throws DfException {
		if (getId("i_chronicle_id").isNull()) {
			setString("i_chronicle_id", getObjectIdString());
			setString("owner_name", mySession.getUserName());
			setTime("r_creation_date", new com.seldevia.fc.common.DfTime());
		}
		if (getValueCount("r_version_label") == 0) {
			appendString("r_version_label", "1.0");
			appendString("r_version_label", "CURRENT");
		}
		setTime("r_modify_date", new com.seldevia.fc.common.DfTime());
	}

	/** Links the object into a folder given by its path or its id. */
	public void link(String theFolder) throws DfException {
		String theFolderId = theFolder;
		if (theFolder.startsWith("/")) {
			IDfFolder theTarget = mySession.getFolderByPath(theFolder);
			if (theTarget == null) {
				throw new DfException("Folder " + theFolder + " does not exist");
			}
			theFolderId = theTarget.getObjectId().getId();
		} else if (mySession.getRepository().fetch(theFolder) == null) {
			throw new DfException("Folder " + theFolder + " does not exist");
		}
		if (!values("i_folder_id").contains(theFolderId)) {
			appendString("i_folder_id", theFolderId);
		}
	}

	/** The folder path of this object, from its first folder link. */
	public String getPath() throws DfException {
		if (getValueCount("i_folder_id") == 0) {
			return "/" + getObjectName();
		}
		DfSysObject theParent = (DfSysObject) mySession.getObject(getRepeatingId(
				"i_folder_id", 0));
		return theParent.getPath() + "/" + getObjectName();
	}

	public void grant(String theAccessor, int thePermit, Object theExtended)
			throws DfException {
		List theNames = values("r_accessor_name");
		int theIndex = theNames.indexOf(theAccessor);
		if (theIndex < 0) {
			theIndex = theNames.size();
		}
		setValue("r_accessor_name", theIndex, theAccessor);
		setValue("r_accessor_permit", theIndex, new Integer(thePermit));
		if (theAccessor.equals("dm_world")) {
			setInt("world_permit", new Integer(thePermit));
		}
	}

	public void setWorldPermit(int thePermit) throws DfException {
		grant("dm_world", thePermit, null);
	}

	/**
	 * The session user's permit: the highest for the owner and a superuser,
	 * else the best of the world permit and the grants to the user or to a
	 * group that holds the user.
	 */
	public int getPermit() throws DfException {
		String theUser = mySession.getUserName();
		if (theUser.equals(getString("owner_name")) || mySession.isSuperUser()) {
			return DELETE_PERMIT;
		}
		int thePermit = getInt("world_permit");
		for (int i = 0; i < getValueCount("r_accessor_name"); i++) {
			String theName = getRepeatingString("r_accessor_name", i);
			if (theName.equals(theUser) || mySession.isMember(theName, theUser)) {
				thePermit = Math.max(thePermit, getRepeatingInt("r_accessor_permit", i));
			}
		}
		return thePermit;
	}

	public boolean isCheckedOut() throws DfException {
		return getString("r_lock_owner").length() > 0;
	}

	public String getLockOwner() throws DfException {
		return getString("r_lock_owner");
	}

	public String getContentType() throws DfException {
		return getString("a_content_type");
	}

	/** The chronicle id; a new object's own id until its first save sets it. */
	public IDfId getChronicleId() throws DfException {
		IDfId theId = getId("i_chronicle_id");
		return theId.isNull() ? getObjectId() : theId;
	}

	public void setLogEntry(String theEntry) throws DfException {
		setString("log_entry", theEntry);
	}

	public IDfSession getSession() throws DfException {
		return mySession;
	}

	public void checkout() throws DfException {
		DfContent.checkout(this);
	}

	public IDfId checkin(boolean keepLock, String theVersionLabels) throws DfException {
		return DfContent.checkin(this, keepLock, theVersionLabels);
	}

	public void cancelCheckout() throws DfException {
		DfContent.cancelCheckout(this);
	}

	public IDfCollection getVersions(Object theAttributes) throws DfException {
		return DfContent.getVersions(this);
	}

	public String getImplicitVersionLabel() throws DfException {
		return getRepeatingString("r_version_label", 0);
	}

	public void setFile(String thePath) throws DfException {
		DfContent.setFile(this, thePath);
	}

	public void getFileEx(String thePath, String theFormat, int thePage,
			boolean isOther) throws DfException {
		DfContent.getFile(this, thePath, theFormat, thePage);
	}

	public void bindFile(int thePage, IDfId theSourceId, int theSourcePage)
			throws DfException {
		DfContent.bindFile(this, thePage, theSourceId, theSourcePage);
	}

	public void addRenditionEx(String thePath, String theFormat, int thePage,
			String theStorage, boolean isAtomic) throws DfException {
		DfContent.addRendition(this, thePath, theFormat, thePage, theStorage);
	}

	public boolean isVirtualDocument() throws DfException {
		return DfContent.isVirtualDocument(this);
	}

	public IDfVirtualDocument asVirtualDocument(String theLabel, boolean isFollowRoot)
			throws DfException {
		return DfContent.asVirtualDocument(this, theLabel);
	}
}
