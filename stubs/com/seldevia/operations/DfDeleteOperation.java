/*
 * Stand-in for the client's delete operation: deletes each object added with
 * its content, and with all its versions under the all-versions policy. A
 * folder is deleted only if empty, or with everything linked in it when deep
 * folders are asked for. Nothing of a node is deleted if any of its objects is
 * checked out.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfContent;
import com.seldevia.fc.client.DfRepository;
import com.seldevia.fc.client.DfSession;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfDeleteOperation extends DfOperation implements IDfDeleteOperation {

	/** version deletion policy: every version of the object's chronicle */
	public static final int ALL_VERSIONS = 2;

	private int myPolicy;

	private boolean isDeep;

	public void setVersionDeletionPolicy(int thePolicy) throws DfException {
		myPolicy = thePolicy;
	}

	public void setDeepFolders(boolean isDeep) throws DfException {
		this.isDeep = isDeep;
	}

	public void add(IDfSysObject theObject) throws DfException {
		myNodes.add(theObject);
	}

	protected void run(Object theNode) throws DfException {
		Map theObjects = new LinkedHashMap();
		collect((DfSysObject) theNode, theObjects);
		for (Iterator it = theObjects.values().iterator(); it.hasNext();) {
			DfContent.destroy((DfSysObject) it.next());
		}
	}

	/** Adds the object, its versions and its folder's contents, by id. */
	private void collect(DfSysObject theObject, Map theObjects) throws DfException {
		DfSession theSession = theObject.getDfSession();
		List theVersions = new ArrayList();
		if (myPolicy == ALL_VERSIONS) {
			IDfCollection theRows = theObject.getVersions(null);
			while (theRows.next()) {
				theVersions.add(theSession.getObject(theRows.getId("r_object_id")));
			}
		} else {
			theVersions.add(theObject);
		}
		for (int i = 0; i < theVersions.size(); i++) {
			DfSysObject theVersion = (DfSysObject) theVersions.get(i);
			if (theObjects.containsKey(theVersion.getObjectIdString())) {
				continue;
			}
			if (theVersion.isCheckedOut()) {
				throw new DfException("Object " + theVersion.getObjectName()
						+ " is checked out by " + theVersion.getLockOwner());
			}
			theObjects.put(theVersion.getObjectIdString(), theVersion);
			if (!theVersion.getType().isTypeOf("dm_folder")) {
				continue;
			}
			DfRepository theRepository = theSession.getRepository();
			List theLinked = theRepository.getObjects(theRepository.getType("dm_sysobject"), true);
			for (int j = 0; j < theLinked.size(); j++) {
				Map theValues = (Map) theLinked.get(j);
				if (!((List) theValues.get("i_folder_id")).contains(theVersion
						.getObjectIdString())) {
					continue;
				}
				if (!isDeep) {
					throw new DfException("Folder " + theVersion.getObjectName()
							+ " is not empty");
				}
				collect((DfSysObject) theSession.getObject(new DfId(DfRepository
						.getId(theValues))), theObjects);
			}
		}
	}
}
