/* Stand-in for the application's session key: names a docbase and a signed-in user. */
package com.seldevia.app.fss.components.services.security.authentication;

public class FSSSessionKey {

	private String myDocbase;

	private String myUser;

	public FSSSessionKey(String theDocbase, String theUser) {
		myDocbase = theDocbase;
		myUser = theUser;
	}

	public String getDocbase() {
		return myDocbase;
	}

	public String getUser() {
		return myUser;
	}
}
