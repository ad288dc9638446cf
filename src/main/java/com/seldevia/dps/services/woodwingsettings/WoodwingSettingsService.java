/*
 * Static entry point that looks up the settings service from the kernel and forwards calls to it.
 * If the lookup gives null, saveSettings does nothing and getSettings returns null.
 */
package com.seldevia.dps.services.woodwingsettings;

import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

public class WoodwingSettingsService
{
    private static IWoodwingSettings ourService;
    
    /**
     * Synchronized so concurrent first callers share one lookup; a null result is not kept, so the
     * lookup is tried again on the next call.
     */
    private static synchronized IWoodwingSettings getService()
    {
        if(ourService == null)
        { ourService = (IWoodwingSettings)Kernel.getService(IWoodwingSettings.SVC_ID); }

        return ourService;
    }

    public static void saveSettings(FSSSessionKey theKey, String theUserName, String theApplication, Object theSettings)
    {
        IWoodwingSettings theService = getService();
        if (theService != null)
        {theService.saveSettings(theKey, theUserName, theApplication, theSettings);}
    }


    public static Object getSettings(FSSSessionKey theKey, String theUserName, String theApplication)
    {
        Object theWWSettings = null;

        IWoodwingSettings theService = getService();
        if (theService != null)
        {theWWSettings = theService.getSettings(theKey, theUserName, theApplication);}

        return theWWSettings;
    }
}
