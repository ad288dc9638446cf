/* Stand-in for the repository client's login data interface. */
package com.seldevia.fc.common;

public interface IDfLoginInfo {
	void setUser(String theUser) throws DfException;
	void setPassword(String thePassword) throws DfException;
	void setDomain(Object theDomain) throws DfException;
}
