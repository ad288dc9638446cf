/*
 * Stand-in for a repository user (dm_user).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfUser extends DfPersistentObject implements IDfUser {

	public String getUserName() throws DfException {
		return getString("user_name");
	}

	public String getUserOSName() throws DfException {
		return getString("user_os_name");
	}

	public boolean isGroup() throws DfException {
		return getBoolean("r_is_group");
	}
}
