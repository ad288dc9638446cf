/*
 * Stand-in for a repository relation (dm_relation) between a parent and a
 * child object.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class DfRelation extends DfPersistentObject implements IDfRelation {

	public void setRelationName(String theName) throws DfException {
		setString("relation_name", theName);
	}

	public void setChildId(IDfId theId) throws DfException {
		setId("child_id", theId);
	}

	public void setParentId(IDfId theId) throws DfException {
		setId("parent_id", theId);
	}
}
