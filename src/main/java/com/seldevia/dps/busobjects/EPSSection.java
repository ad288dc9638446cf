package com.seldevia.dps.busobjects;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IValidValue;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfSession;

import java.util.List;

/**
 * Section of a publication. The publication and issue ids are kept as attributes, and the
 * components are loaded lazily.
 */
public class EPSSection extends EPSPersistentObject
{
    private List            myComponents = null;

    /**
     * Configuration id for section object type
     */
    public static final String OBJECT_TYPE_CONFIG_ID = "section.objecttype";
    
    public static final String PUBLICATION_ID_ATTR_NAME = "eps_publication_id";

    public static final String ISSUE_ID_ATTR_NAME = "eps_issue_id";



    /**
     * Returns string with default object type of EPSSection
     * 
     * @return string with default object type
     */
    public static String getDefaultObjectType()
    {
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }

    
    
    
    
    /**
     * Creates instances of <code> EPSSection </code> with default object type
     */
    public EPSSection()
    {
        super();

        super.setObjectTypeStr(getDefaultObjectType());
    }


    

    
    public void setPublicationId(String thePubId)
    {
        // The id is stored under the attribute name as a single value, so a second call goes
        // through the same attribute.
        addSingleAttributeValue(PUBLICATION_ID_ATTR_NAME, 3, thePubId);
    }



    public void setIssueId(String theIssueId)
    {
        addSingleAttributeValue(ISSUE_ID_ATTR_NAME, 3, theIssueId);
    }
    
    


    public String getPublicationId()
    {
        String theId = null;
        // Returns null when the attribute has never been set. The actual value must be a String or
        // the cast fails.
        IAttribute theAttr = getAttribute(PUBLICATION_ID_ATTR_NAME);
        if (theAttr != null)
        {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String )theAttrValue.getActual();
        }
        
        return theId;
    }



    public String getIssueId()
    {
        String theId = null;
        IAttribute theAttr = getAttribute(ISSUE_ID_ATTR_NAME);
        if (theAttr != null)
        {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String )theAttrValue.getActual();
        }
        
        return theId;
    }
    
    



    
    /**
     * Returns the list of holly components
     * 
     * @return list of components
     */
    public List getComponents()
    {
        // If loading returns null, the field stays null and the next call tries again.
        if (myComponents == null)
        {
            
            myComponents = loadComponents();
        }
        return myComponents;
    }

    



    
    /**
     * Loads from repository and converts to our object hierarchy components of this section
     * 
     * @return list of components it this section is consisted of
     */
    private List loadComponents()
    {
        List theComponents = null;

        try 
        {
            String theId = getId();
            // The publication and issue ids may be null. Only the section's own id and the session
            // are checked before the query.
            String thePubId = getPublicationId();
            String theIssueId = getIssueId();
            IDfSession theSession = getSession();
            if (theId != null && theSession != null)
            {
                theComponents = EPSPublicationManager.getComponents(theSession, thePubId, theIssueId, theId);
            }
        
        }
        catch (Exception theError) 
        {
            // Errors are logged and null is returned to getComponents.
            Log.logError(this, theError);
        } 

        
        return theComponents;
    }
}
