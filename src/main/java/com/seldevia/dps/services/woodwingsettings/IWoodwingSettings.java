/*
 * Declares the service that stores and returns per-user settings objects, keyed by user name and
 * application name.
 */
package com.seldevia.dps.services.woodwingsettings;

import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.uc.framework.components.services.IService;

public interface IWoodwingSettings extends IService
{
    /** service name */
    public static final String SVC_ID = "WoodwingSettingsService";


    public void saveSettings(FSSSessionKey theKey, String theUserName, String theApplication, Object theSettings);

    public Object getSettings(FSSSessionKey theKey, String theUserName, String theApplication);
}
