package com.seldevia.example;

import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfScript;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLoginInfo;

import java.io.File;
import java.util.List;

/**
 * The start: does the host's part and no more. Starts the framework with the
 * shipped DPS root, opens a session on a docbase of the repository stand-in,
 * installs the shipped install data there and prints the docbase's users as
 * DocbaseConfig.getUsers gives them.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		String theDpsRoot = new File(args.length > 0 ? args[0] : "dps").getAbsolutePath();
		String theDocbase = args.length > 1 ? args[1] : "publishing";
		EPSPublicationManager.init(theDpsRoot);

		DfLoginInfo theLoginInfo = new DfLoginInfo();
		theLoginInfo.setUser(theDocbase);
		theLoginInfo.setPassword("ticket");
		IDfSession theSession = DfClient.getLocalClient().newSession(theDocbase, theLoginInfo);
		DfScript.run(theSession, theDpsRoot + "/install/install.dql");

		List theUsers = DocbaseConfig.getUsers(theSession);
		for (int i = 0; i < theUsers.size(); i++) {
			EPSUser theUser = (EPSUser) theUsers.get(i);
			System.out.println(theUser.getDisplayName() + " (" + theUser.getName() + ")");
		}
		theSession.disconnect();
	}
}
