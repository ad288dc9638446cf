/* Stand-in for the application's session of a session key's user. */
package com.seldevia.app.fss.components.services.security.authentication;

import com.seldevia.fc.client.IDfSession;

public interface IFSSSession {
	IDfSession getDocbaseSession();
	void releaseDocbaseSession();
}
