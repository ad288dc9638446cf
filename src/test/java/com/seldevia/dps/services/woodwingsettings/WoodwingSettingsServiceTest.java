/*
 * Starts the publication framework on the dps folder before each test. It saves settings through
 * the static WoodwingSettingsService and reads them back both from that service and from a fresh
 * WoodwingSettingsImpl, which holds nothing in memory. Each test uses its own user name.
 */
package com.seldevia.dps.services.woodwingsettings;

import com.seldevia.dps.publicationmgr.EPSPublicationManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/** Job A4: per-user WoodWing settings, kept in epswwsettings.tmp beside the shipped config folder. */
class WoodwingSettingsServiceTest {

	private static final String DPS_ROOT = new File("dps").getAbsolutePath();

	@BeforeEach
	void startFramework() throws Exception {
		EPSPublicationManager.init(DPS_ROOT);
	}

	@Test
	void savedSettingsComeBackAlsoFromTheFile() {
		// The nanoTime suffix makes each run's value new, so settings left in the file by an
		// earlier run cannot pass the test.
		String theValue = "zoom=" + System.nanoTime();
		WoodwingSettingsService.saveSettings(null, "alice", "InDesign", theValue);

		assertEquals(theValue, WoodwingSettingsService.getSettings(null, "alice", "InDesign"));
		assertTrue(new File(DPS_ROOT, "epswwsettings.tmp").isFile());
		// a new service instance has nothing in memory and reads the file, as a new JVM would
		assertEquals(theValue, new WoodwingSettingsImpl().getSettings(null, "alice", "InDesign"));
	}

	@Test
	void failedSaveIsReportedAndKeepsTheStoredSettings() {
		String theValue = "zoom=" + System.nanoTime();
		WoodwingSettingsService.saveSettings(null, "bob", "InDesign", theValue);

		// A non-string value must make the save throw. Both readers must then still give the
		// earlier value.
		assertThrows(RuntimeException.class,
				() -> WoodwingSettingsService.saveSettings(null, "bob", "InDesign", new Object()));
		assertEquals(theValue, new WoodwingSettingsImpl().getSettings(null, "bob", "InDesign"));
		assertEquals(theValue, WoodwingSettingsService.getSettings(null, "bob", "InDesign"));
		// A save after the failed one must still go through without throwing.
		WoodwingSettingsService.saveSettings(null, "carol", "InDesign", theValue);
	}

	@Test
	void unknownUserGivesNull() {
		assertNull(WoodwingSettingsService.getSettings(null, "nobody", "InDesign"));
	}
}
