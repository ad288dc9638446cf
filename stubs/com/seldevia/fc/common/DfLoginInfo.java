/* Stand-in for the repository client's login data: user, password and domain as given. */
package com.seldevia.fc.common;

public class DfLoginInfo implements IDfLoginInfo {
	private String myUser;
	private String myPassword;
	private Object myDomain;

	public DfLoginInfo() {
	}

	public void setUser(String theUser) throws DfException {
		myUser = theUser;
	}

	public String getUser() {
		return myUser;
	}

	public void setPassword(String thePassword) throws DfException {
		myPassword = thePassword;
	}

	public void setDomain(Object theDomain) throws DfException {
		myDomain = theDomain;
	}
}
