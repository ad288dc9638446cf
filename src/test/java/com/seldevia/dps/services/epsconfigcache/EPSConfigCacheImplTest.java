/*
 * Gets the configuration cache from the Kernel, stamps two type names, and checks which types
 * count as updated since a given time. dps_state is stamped twice and dm_process once. The stamp
 * just read for dps_state is not later than itself. A type never stamped has no stamp and is never
 * updated. A null type name is rejected.
 */
package com.seldevia.dps.services.epsconfigcache;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

/**
 * Time stamps of rebuilt configuration tables (job A2), through the Kernel service.
 */
public class EPSConfigCacheImplTest {

	@Test
	public void stampsAndTellsWhetherATypeWasUpdated() throws Exception {
		IDfSession theSession = TestDocbase.open();
		IEPSConfigCache theCache = (IEPSConfigCache) Kernel.getService("EPSConfigCache");
		// 60000 ms is one minute, so every stamp made below is later than this time.
		IDfTime theEarlier = new DfTime(new Date(System.currentTimeMillis() - 60000));
		theCache.addTimeStamp(theSession, "dps_state");
		theCache.addTimeStamp(theSession, "dm_process");
		// A second stamp of the same type still gives a single time from getTimeStamp.
		theCache.addTimeStamp(theSession, "dps_state");

		IDfTime theStamp = theCache.getTimeStamp(theSession, "dps_state");
		assertNotNull(theStamp);
		assertTrue(theCache.isUpdated(theSession, "dps_state", theEarlier));
		// A time equal to the stored stamp does not count as updated, so isUpdated needs the stamp
		// to be strictly later.
		assertFalse(theCache.isUpdated(theSession, "dps_state", theStamp));
		assertTrue(theCache.isUpdated(theSession, "dm_process", theEarlier));
		assertNull(theCache.getTimeStamp(theSession, "dps_workflow_mapping"));
		// A type with no stamp is reported as not updated, even against an earlier time.
		assertFalse(theCache.isUpdated(theSession, "dps_workflow_mapping", theEarlier));

		// A null type name throws IllegalArgumentException instead of storing a stamp.
		assertThrows(IllegalArgumentException.class, () -> theCache.addTimeStamp(theSession, null));
	}
}
