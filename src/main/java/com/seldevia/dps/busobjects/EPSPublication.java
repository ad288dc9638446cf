/*
 * Represents a publication whose issues, sections and components are read from the repository on
 * first access and then kept in memory. Each public getter checks its cache field and, when it is
 * empty, calls a private loader. The loader borrows a session, asks EPSPublicationManager for the
 * children by this object's id, releases the session and copies this object's session key onto
 * every loaded child. A load that fails, or that has no id or session, yields null. That leaves
 * the cache empty, so the next getter call tries again.
 */
package com.seldevia.dps.busobjects;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EPSPublication extends EPSPersistentObject
{
    /**
     * Lazily filled caches; null means not yet loaded, or that the last load produced nothing, so
     * the matching getter loads again on its next call.
     */
    private List            myIssues     = null;
    private List            mySections   = null;
    private List            myComponents = null;

    private boolean         myArchived  = false;

    /**
     * Configuration id for publication object type
     */
    public static final String OBJECT_TYPE_CONFIG_ID = "publication.objecttype";

    public static final String ARCHIVED_ATTR_NAME = "eps_archived";

    /**
     * Returns string with default object type of publication
     * 
     * @return string with default object type
     */
    public static String getDefaultObjectType()
    {
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }

    /**
     * Creates instances of <code> EPSPublication </code> with default object type
     */
    public EPSPublication()
    {
        super();

        super.setObjectTypeStr(getDefaultObjectType());
    }

    public void setArchived(boolean theArchived)
    {
        myArchived = theArchived;
    }

    public boolean isArchived()
    {
        return myArchived;
    }

    
    
    
    /**
     * Builds a fresh list of names through getSections, so calling it triggers the section load if
     * needed. The list is sorted when non-empty and simply empty when there are no sections or
     * loading failed. Example: sections named Sports and News give [News, Sports].
     */
    public List getSectionNames()
    {
        List theSectionNames = new ArrayList();
        List theSections = getSections();
        if (theSections != null && theSections.size() > 0)
        {
            for (int i = 0; i < theSections.size(); i++)
            {
                EPSSection theSection = (EPSSection)theSections.get(i);
                theSectionNames.add(theSection.getName());
            }
            Collections.sort(theSectionNames);
        }
        return theSectionNames;
    }



    
    
    /**
     *  Returns the list of issues
     */
    public List getIssues()
    {
        if (myIssues == null)
        {
            myIssues = loadIssues();
        }
        return myIssues;
    }



    
    
    /**
     * Returns the list of holly sections
     * 
     * @return list of sections
     */
    public List getSections()
    {
        if (mySections == null)
        {
            mySections = loadSections();
        }
        return mySections;
    }


    
    /**
     * Returns the list of holly components
     * 
     * @return list of components
     */
    public List getComponents()
    {
        if (myComponents == null)
        {
            myComponents = loadComponents();
        }
        return myComponents;
    }



    
    
    /**
     * Loads from repository and converts to our object hierarchy issues of the publication
     * 
     * @return list of issues
     */
    private List loadIssues()
    {
        List theIssues = null;

        // The session is taken before the try so the finally block can release it whether or not
        // the manager call throws.
        IDfSession theSession = getSession();
        try 
        {
            String theId = getId();
            if (theId != null && theSession != null)
            {
                theIssues = EPSPublicationManager.getIssues(theSession, theId);
                
            }
        }
        catch (Exception theError) 
        {
            // Any failure is logged and swallowed; the method then returns null, leaving the
            // caller's cache empty.
            Log.logError(this, theError);
        } 
        finally 
        {
            if (theSession != null)
            {
                releaseSession(theSession);
            }
        }
        // Copies this object's session key onto each loaded child, and is skipped when no key is
        // set or nothing was loaded. Every element must be an EPSPersistentObject or the cast
        // throws ClassCastException.
        if (mySessionKey != null && theIssues != null)
        {
            for (int i = 0; i < theIssues.size(); i++) 
            {
                EPSPersistentObject theObject = (EPSPersistentObject)theIssues.get(i);
                theObject.setSessionKey(mySessionKey);
            }
        }

        return theIssues;
    }




    
    /**
     * Loads from repository and converts to our object hierarchy secions of the publication
     * 
     * @return list of sections
     */
    private List loadSections()
    {
        List theSections = null;

        IDfSession theSession = getSession();
        try 
        {
            String theId = getId();
            if (theId != null && theSession != null)
            {
                // Same borrow, fetch, release and key-copy sequence as loadIssues, using the
                // publication's section query.
                theSections = EPSPublicationManager.getPublicationSections(theSession, theId);
                
            }
        }
        catch (Exception theError) 
        {
            Log.logError(this, theError);
        } 
        finally 
        {
            if (theSession != null)
            {
                releaseSession(theSession);
            }
        }
        if (mySessionKey != null && theSections != null)
        {
            for (int i = 0; i < theSections.size(); i++) 
            {
                EPSPersistentObject theObject = (EPSPersistentObject)theSections.get(i);
                theObject.setSessionKey(mySessionKey);
            }
        }

        return theSections;
    }




    
    
    
    /**
     * Loads from repository and converts to our object hierarchy components it is consisted of
     * 
     * @return list of components
     */
    private List loadComponents()
    {
        List theComponents = null;

        IDfSession theSession = getSession();
        try 
        {
            String theId = getId();
            if (theId != null && theSession != null)
            {
                // Components are fetched by publication id alone; the section-level overload in
                // EPSSection also passes issue and section ids.
                theComponents = EPSPublicationManager.getComponents(theSession, theId);
                
            }
        }
        catch (Exception theError) 
        {
            Log.logError(this, theError);
        } 
        finally 
        {
            if (theSession != null)
            {
                releaseSession(theSession);
            }
        }

        if (mySessionKey != null && theComponents != null)
        {
            for (int i = 0; i < theComponents.size(); i++) 
            {
                EPSPersistentObject theObject = (EPSPersistentObject)theComponents.get(i);
                theObject.setSessionKey(mySessionKey);
            }
        }
        return theComponents;
    }


}
