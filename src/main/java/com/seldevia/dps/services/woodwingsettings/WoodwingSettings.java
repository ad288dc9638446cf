/*
 * Holds one user's settings objects keyed by application name; it is serializable because the
 * service writes it to disk inside its map.
 */
package com.seldevia.dps.services.woodwingsettings;

import java.io.Serializable;
import java.util.HashMap;

public class WoodwingSettings implements Serializable
{
    private String myUsername;
    private HashMap mySettings = new HashMap();


    public Object getSettings(String theApp)
    {
        return mySettings.get(theApp);
    }


    public void addSettings(String theApp, Object theSettings)
    {
        // Replaces any earlier settings for the same application.
        mySettings.put(theApp, theSettings);
    }
    

    public String getUsername()
    {
        return myUsername;
    }


    public void setUsername(String theUsername)
    {
        myUsername = theUsername;
    }
}
