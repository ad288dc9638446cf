package com.seldevia.dps.busobjects;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IValidValue;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfSession;

import java.util.List;

/**
 * An issue of a publication. Its sections and components are loaded from the repository on first
 * request.
 */
public class EPSIssue extends EPSPublication {

  private List mySections;
  private List myComponents;
  /**
   * Kept in memory only; setArchived writes no eps_archived attribute.
   */
  private boolean myArchived = false;
  public static final String OBJECT_TYPE_CONFIG_ID = "issue.objecttype"; // C: config key

  // Attribute name
  public final static String PUBLICATION_ID_ATTR_NAME = "eps_publication_id";
  public final static String DEADLINE_ATTR_NAME = "eps_issue_deadline";
  public final static String ARCHIVED_ATTR_NAME = "eps_archived";

    /**
     * This methods gets the name of the default object type for issues.
     * @return {@link String} Returns this property from the configuration.
     */
    public static String getDefaultObjectType() {
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);

    }

    /**
     * This default constructor method initializes EPSIssue class.
     */
    public EPSIssue() {
        super();
        // Get default object type specific to the EPSIssue class
        super.setObjectTypeStr(getDefaultObjectType());
    }

  /**
   * Sets the Publication id.
   * @param thePubId The Publication id representing the Publication
   *   that this Issue applies to.
   */
  public void setPublicationId( String thePubId ) {
	  addSingleAttributeValue(PUBLICATION_ID_ATTR_NAME, 3, thePubId );
  }

  public void setArchived( boolean theArchived ) {
	  myArchived = theArchived;
  }
    /**
     * Returns the sections detailing the sections that the issue can have.
     * Note that this function needs a connection to the documentum repository.
     * @return {@link List} Returns this property, i.e. the list of sections.
     */
    public List getSections() {
        if (mySections == null) {
            // A failed or skipped load leaves null, so the next call loads again.
            mySections = loadSections();
        }
        return mySections;
    }

    /**
     * Returns the components element detailing the components of the issue.
     * Note that this function needs a connection to the documentum repository.
     * @return {@link List} Returns this property, i.e. the list of components.
     */
    public List getComponents() {
        if (myComponents == null) {
            myComponents = loadComponents();
        }
        return myComponents;
    }

    /**
     * Returns the value of the Publication Id attribute.
     * @return {@link String} Returns the value of the Publication Id attribute.
     */
    public String getPublicationId() {
        IAttribute theAttr = getAttribute(PUBLICATION_ID_ATTR_NAME);
        String theId = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String) theAttrValue.getActual();
        }
        return theId;
    }

  public boolean isArchived() {
	  return myArchived;
  }


  private List loadSections() {
    List theSections = null;
	IDfSession theSession = null;
    try {
      String theId = getId();
      // Taken inside the try, so a failure to get a session is logged like any other load error.
      theSession = getSession();
      if (theId != null &&  theSession != null) {
        theSections = EPSPublicationManager.getSections(theSession, theId);
      }
    }
    catch (Exception theError) {
      // Errors are logged and swallowed; the method then returns null.
      Log.logError(this, theError);
    }
    // A session key should always be set on a persistent object
    //      that is in DPS, otherwise several methods on this class will not work.
    //      When constructing a session list, manually set the session key.
    //      Manually iterate through each item in the list since
    //      there is no multiple-object set method for this property.
    if( (mySessionKey != null) && (theSections != null) )
    {
        for( int i=0; i < theSections.size(); i++ )
        {
            ((EPSPersistentObject)theSections.get(i)).setSessionKey( mySessionKey );
        }
    }

    return theSections;
  }

  private List loadComponents() {
    List theComponents = null;
	IDfSession theSession = null;
    try {
      String theId = getId();
      // The publication id may be null; the load only requires the issue id and a session.
      String thePubId = getPublicationId();
      theSession = getSession();
      if (theId != null && theSession != null) {
        theComponents = EPSPublicationManager.getComponents(theSession, thePubId, theId);
      }
    }
    catch(Exception theError) {
      Log.logError(this, theError);
    }

    // A session key should always be set on a persistent object
    //      that is in DPS, otherwise several methods on this class will not work.
    //      When constructing a session list, manually set the session key.
    //      Manually iterate through each item in the list since
    //      there is no multiple-object set method for this property.
    if( (mySessionKey != null) && (theComponents!= null) )
    {
        for( int i=0; i < theComponents.size(); i++ )
        {
            ((EPSPersistentObject)theComponents.get(i)).setSessionKey( mySessionKey );
        }
    }

    return theComponents;
  }
}
