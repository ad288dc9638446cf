/*
 * Keeps one in-memory map from user name to WoodwingSettings, loaded from a serialized file on
 * first use and rewritten in full after each save. Both public methods are synchronized, so
 * loading, changing and writing the map all happen under the service's lock. A missing or
 * unreadable file yields an empty map, and the file is written by the next successful save. A
 * failed write throws IllegalStateException, and saveSettings first puts the application's
 * previous settings back in memory.
 */
package com.seldevia.dps.services.woodwingsettings;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WoodwingSettingsImpl extends BaseServiceImpl implements IWoodwingSettings
{
    /**
     * Null until the first save or get, which loads it; the session key is not used by the loading
     * code.
     */
    private Map mySettingsMap;
    private static final String CLASS_NAME = "WoodwingSettingsService";


    public WoodwingSettingsImpl()
    { super(); }


    public synchronized void saveSettings(FSSSessionKey theKey, String theUserName, String theApplication, Object theSettings)
    {
        Map theSettingsMap = getSettingsMap(theKey);
        WoodwingSettings theWWSettings = (WoodwingSettings)theSettingsMap.get(theUserName);
        if (theWWSettings == null)
        {
            theWWSettings = new WoodwingSettings();
            theSettingsMap.put(theUserName, theWWSettings);
        }
        // Kept for the rollback below. If the application had no entry, the rollback stores null
        // rather than removing the key, and getSettings returns null either way.
        Object theOldSettings = theWWSettings.getSettings(theApplication);
        theWWSettings.addSettings(theApplication, theSettings);

        //persist it; a failed write takes the new value back out of memory and reaches the caller
        try
        {
            save();
        }
        catch (RuntimeException theError)
        {
            theWWSettings.addSettings(theApplication, theOldSettings);
            throw theError;
        }
    }


    /**
     * Returns null for an unknown user and for an application that user has no entry for.
     */
    public synchronized Object getSettings(FSSSessionKey theKey, String theUserName, String theApplication)
    {
        Map theSettingsMap = getSettingsMap(theKey);
        WoodwingSettings theWWSettings = (WoodwingSettings)theSettingsMap.get(theUserName);
        if (theWWSettings != null)
        {return theWWSettings.getSettings(theApplication);}

        return null;
    }


    private Map getSettingsMap(FSSSessionKey theKey)
    {
        // lazily loaded from the settings file on first use
        if (mySettingsMap == null)
        {mySettingsMap = loadSettings(theKey);}

        return mySettingsMap;
    }


    private Map loadSettings(FSSSessionKey theKey)
    {
        Map theSynchronisedMap = null;

        ObjectInputStream thePersistentMap = null;
        FileInputStream theFileStream = null;
        try
        {
            // Null when UCF_CONFIG_DIR is unset; the FileInputStream constructor then throws and
            // the empty map is used.
            File theFile = getSettingsFile();
            Log.logDebug(CLASS_NAME, "Attempting to open settings file : " + theFile);
            theFileStream = new FileInputStream(theFile);
            thePersistentMap = new ObjectInputStream(theFileStream);
            // The file must hold a HashMap; anything else fails the cast and falls through to the
            // empty map.
            HashMap theMap = (HashMap)thePersistentMap.readObject();
            theSynchronisedMap = Collections.synchronizedMap(theMap);
            Log.logDebug(CLASS_NAME, "Successfully read settings file");
        }
        catch (Exception theError)
        {
            Log.logWarning(CLASS_NAME, "Unable to read any settings file, will create if required...");
            Log.logDebug(CLASS_NAME, theError);
        }
        finally
        {
            // Closing the object stream also closes the file stream under it; the file stream is
            // closed directly only when building the object stream failed.
            if (thePersistentMap != null)
            {
                try
                {
                    thePersistentMap.close();
                }
                catch (Exception theCloseError)
                {
                    Log.logError(CLASS_NAME, "Unable to close settings file");
                    Log.logError(CLASS_NAME, theCloseError);
                }
            }
            else if (theFileStream != null)
            {
                try { theFileStream.close(); }
                catch (Exception theCloseError) { Log.logError(CLASS_NAME, theCloseError); }
            }

            // A missing file, for example, raises FileNotFoundException, leaves this null, and
            // gives a new empty map.
            if (theSynchronisedMap == null)
            {
                Log.logDebug(CLASS_NAME, "the settings file was empty, will create if required...");
                theSynchronisedMap = Collections.synchronizedMap(new HashMap());
            }
        }
        

        return theSynchronisedMap;
    }


    private void save()
    {
        ObjectOutputStream thePersistentSettings = null;
        try
        {
            File theFile = getSettingsFile();
            // With no file, nothing is written and no exception is thrown, so saveSettings keeps
            // the new value in memory only.
            if (theFile != null)
            {
                Log.logDebug(CLASS_NAME, "Attempting to write settings to : " + theFile);
                // serialized in memory first, so a value that can't be written leaves the file as it was
                ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
                thePersistentSettings = new ObjectOutputStream(theBytes);
                // Written as a plain HashMap copy, which is the type loadSettings casts to when
                // reading it back.
                thePersistentSettings.writeObject(new HashMap(mySettingsMap));
                thePersistentSettings.flush();
                // Files.write with no options creates the file or truncates an existing one.
                Files.write(theFile.toPath(), theBytes.toByteArray());
                Log.logDebug(CLASS_NAME, "Successfully saved settings");
            }
            else
            {
                Log.logError(CLASS_NAME, "Unable to save settings, null filename");
            }
        }
        catch (Exception theError)
        {
            // Wrapped as an unchecked exception so that saveSettings' RuntimeException handler can
            // roll back and rethrow it.
            throw new IllegalStateException("Unable to save settings", theError);
        }
        finally
        {
            if (thePersistentSettings != null)
            {
                try
                {
                    thePersistentSettings.close();
                }
                catch (Exception theCloseError)
                {
                    Log.logError(CLASS_NAME, "Unable to close settings file");
                    Log.logError(CLASS_NAME, theCloseError);
                }
            }
        }
    }


    private File getSettingsFile()
    {
        File theSettingsFile = null;

        // For a value of /opt/app/config, the file is /opt/app/epswwsettings.tmp, next to that
        // directory rather than inside it.
        String theConfigPath = System.getProperty("UCF_CONFIG_DIR");
        if (theConfigPath != null)
        {
            File thePath = new File(theConfigPath);
            theSettingsFile = new File(thePath.getParent(), "epswwsettings.tmp");
        }

        return theSettingsFile;
    }
}
