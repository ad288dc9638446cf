package com.seldevia;

import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfScript;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLoginInfo;

import java.io.File;

/**
 * Test start: the framework started with the shipped DPS root, and a new
 * docbase on the repository stand-in with the shipped install data.
 */
public class TestDocbase {

	public static final String DPS_ROOT = new File("dps").getAbsolutePath();

	private static int ourCount;

	/** A session of the docbase's owner on a new docbase with the install data. */
	public static IDfSession open() throws Exception {
		EPSPublicationManager.init(DPS_ROOT);
		String theDocbase = "test" + (++ourCount) + "_" + System.nanoTime();
		IDfSession theSession = login(theDocbase, theDocbase);
		DfScript.run(theSession, DPS_ROOT + "/install/install.dql");
		return theSession;
	}

	/** A session of a user of the docbase, by user name or OS name. */
	public static IDfSession login(String theDocbase, String theUser) throws Exception {
		DfLoginInfo theLoginInfo = new DfLoginInfo();
		theLoginInfo.setUser(theUser);
		theLoginInfo.setPassword("ticket");
		return DfClient.getLocalClient().newSession(theDocbase, theLoginInfo);
	}
}
