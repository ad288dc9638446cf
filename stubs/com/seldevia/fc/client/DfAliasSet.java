/*
 * Stand-in for a repository alias set (dm_alias_set): named aliases with
 * values and categories.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfAliasSet extends DfPersistentObject implements IDfAliasSet {

	public int getAliasCount() throws DfException {
		return getValueCount("alias_name");
	}

	public String getAliasName(int theIndex) throws DfException {
		return getRepeatingString("alias_name", theIndex);
	}

	public String getAliasValue(int theIndex) throws DfException {
		return getRepeatingString("alias_value", theIndex);
	}

	/** The value of the alias with this name, or null. */
	public String getAliasValue(String theName) throws DfException {
		int theIndex = values("alias_name").indexOf(theName);
		return theIndex < 0 ? null : getAliasValue(theIndex);
	}

	public void appendAlias(String theName, Object theValue, int theCategory,
			int theUserCategory, Object theDescription) throws DfException {
		int theIndex = getAliasCount();
		setValue("alias_name", theIndex, theName);
		setValue("alias_value", theIndex, theValue);
		setValue("alias_category", theIndex, new Integer(theCategory));
		setValue("alias_usr_category", theIndex, new Integer(theUserCategory));
		setValue("alias_description", theIndex, theDescription);
	}

	public void removeAlias(String theName) throws DfException {
		int theIndex = values("alias_name").indexOf(theName);
		if (theIndex >= 0) {
			String[] theNames = { "alias_name", "alias_value", "alias_category",
					"alias_usr_category", "alias_description" };
			for (int i = 0; i < theNames.length; i++) {
				if (theIndex < values(theNames[i]).size()) {
					values(theNames[i]).remove(theIndex);
				}
			}
		}
	}
}
