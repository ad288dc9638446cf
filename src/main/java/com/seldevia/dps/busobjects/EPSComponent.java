package com.seldevia.dps.busobjects;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IValidValue;
import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.dps.services.DPSRelationService;
import com.seldevia.dps.services.EPSPageService;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class represents a formated content and extends
 * {@link com.seldevia.dps.busobjects.EPSPersistentObject EPSPersistentObject}.
 */
public class EPSComponent extends EPSPersistentObject {

    // --------------------------------------------------
    // Member Variables
    // --------------------------------------------------
    private File myFile;
    private File myThumbnailFile;
    /**
     * Starts as an empty list, so getRelations loads from the repository only after
     * setRelations(null).
     */
    private List myRelations = new ArrayList();
    /**
     * Starts as an empty list, so getPageDetails loads from the repository only after
     * setPageDetails(null).
     */
    private List myPages = new ArrayList();	// List of EPSPage objects
    /**
     * Null until addMediaProperty, getMediaProperty or setMediaProperties creates or sets it.
     */
    private Hashtable myMediaProperties;

    private String myChronId;	// the chronicle id building block object ID

    // Class constants
    public static final String OBJECT_TYPE_CONFIG_ID = "element.objecttype"; // C: config key

    // Attribute names
    /**
     * Used for adding attribute of the component object to a custom attribute.
     */
    public static final String CREATION_ACTION_ATTR_NAME = "eps_creation_action";
    public static final String ELEMENT_TYPE_ATTR_NAME = "eps_element_type";
    public final static String PUBLICATION_ID_ATTR_NAME = "eps_publication_id";
    public final static String ISSUE_ID_ATTR_NAME = "eps_issue_id";
    public final static String SECTION_ID_ATTR_NAME = "eps_section_id";
    public final static String ELEMENT_STATUS_ATTR_NAME = "eps_state_name";
    public final static String ROUTETO_OWNERS_ATTR_NAME = "eps_route_to_owners";
    public final static String WORKFLOW_ID_ATTR_NAME = "eps_workflow_id";
    public final static String WORKFLOW_TEMPLATE_ID_ATTR_NAME = "eps_workflow_template_id";



    /**
     * This methods gets the name of the default object type for components.
     * @return {@link String} Returns this property from the configuration.
     */
    public static String getDefaultObjectType() {
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }

    /**
     * This default constructor method initializes EPSComponent class.
     */
    public EPSComponent() {
        super();
        // Get default object type specific to the EPSComponent class
        super.setObjectTypeStr(getDefaultObjectType());
    }

    /**
     * Sets the publication id.
     * @param thePubId The publication id representing the publication
     *   that this component applies to.
     */
    public void setPublicationId(String thePubId) {
        // Each attribute setter stores one value under its attribute name, and the matching getter
        // reads it back.
        addSingleAttributeValue(PUBLICATION_ID_ATTR_NAME, 2, thePubId);
    }

    /**
     * Sets the issue id.
     * @param theIssueId The issue id representing the issue
     *   that this component applies to.
     */
    public void setIssueId(String theIssueId) {
        addSingleAttributeValue(ISSUE_ID_ATTR_NAME, 2, theIssueId);
    }

    /**
     * Sets the chronicle id.
     * @param theId The chronicle id representing the chronicle
     *   that this component belongs to.
     */
    public void setChronicleId(String theId) {
        myChronId = theId;
    }
    /**
     * Sets the component type.
     * @param theComponentType The element type of this component.
     */
    public void setComponentType(String theComponentType) {
        addSingleAttributeValue(ELEMENT_TYPE_ATTR_NAME, 2, theComponentType);
    }

    /**
     * Sets the section id.
     * @param theSectionId The section id representing the section
     *   that this component applies to.
     */
    public void setSectionId(String theSectionId) {
        addSingleAttributeValue(SECTION_ID_ATTR_NAME, 2, theSectionId);
    }

    /**
     * Sets the status.
     * @param theStatus The current status for this component.
     */
    public void setStatus(String theStatus) {
        addSingleAttributeValue(ELEMENT_STATUS_ATTR_NAME, 2, theStatus);
    }

	public void setCreationAction(String theAction) {
    addSingleAttributeValue(CREATION_ACTION_ATTR_NAME, 2, theAction);
	}

    /**
     * Sets the author
     * @param theAuthor
     */
    public void setAuthor(String theAuthor) {
        // The author shares eps_route_to_owners with getPerformers, so setting one changes what
        // the other returns.
        addSingleAttributeValue(ROUTETO_OWNERS_ATTR_NAME, 2, theAuthor);
    }

    /**
     * Sets the content by obtaining the path to the
     *   content file.
     * @param theFile The file containing the content for the
     *   component.
     */
    public void setContentFile(File theFile) {
        myFile = theFile;
    }

    /**
     * Sets the format of the file.
     * @param theContentType The format for the file.
     */
    public void setContentType(String theContentType) {
        // Stored under the repository attribute a_content_type rather than a custom eps_
        // attribute.
        addSingleAttributeValue("a_content_type", 2, theContentType);
    }

    public void setWorkflowTemplateId(String theWorkflowTemplateId) {
        addSingleAttributeValue(WORKFLOW_TEMPLATE_ID_ATTR_NAME, 2, theWorkflowTemplateId);
    }

    public void setWorkflowId(String theWorkflowId) {
        addSingleAttributeValue(WORKFLOW_ID_ATTR_NAME, 2, theWorkflowId);
    }


    /**
     * Set the path to the thumbnail image if one is being
     *   passed in.
     * @param theFile The file containing the thumbnail image
     *   detailing the content for the component. This parameter can be null.
     */
    public void setThumbnailFile(File theFile) {
        myThumbnailFile = theFile;
    }

    /**
     * Sets the relations.
     * @param theRelations Sets a list of
     *   {@link com.seldevia.dps.busobjects.EPSRelation EPSRelation}
     *   objects providing information about this item's relationships
     *   with other components.
     */
    public void setRelations(List theRelations) {
        myRelations = theRelations;
    }

    /**
     * Sets the page details.
     * @param thePages Sets a list of
     *   {@link com.seldevia.dps.busobjects.EPSPage EPSPage}
     *   objects providing information about this item's pages.
     */
    public void setPageDetails(List thePages) {
        myPages = thePages;
    }

    // Adds a media property; null names or values are ignored
    public void addMediaProperty(String thePropertyName, String thePropertyValue) {
        // Null check on thePropertyName & thePropertyValue input parameters
        if((thePropertyName != null ) && (thePropertyValue != null ))
        {
                // Create myMediaProperties,if necessary
                if( myMediaProperties == null ) {
                  // Hashtable rejects null keys and values, which is why the null check above
                  // comes first.
                  myMediaProperties = new Hashtable();
                }

                // Update myMediaProperties
                myMediaProperties.put(thePropertyName, thePropertyValue);
        }
    }
    public void setMediaProperties(Hashtable theMediaProperties) {
      // Keeps the caller's table itself, so later addMediaProperty calls change that table.
      myMediaProperties = theMediaProperties;
    }

    /**
     * The chronicle id as a property of EPSComponent class instance.
     * No redundant remoter API call to get the corresponding property.
     * @return {@link String} This property is returned.
     */
    public String getChronicleId() {
        return myChronId;
    }
    /**
     * Returns the publication Id representing the publication.
     * @return {@link String} This property is returned.
     */
    public String getPublicationId() {
        IAttribute theAttr = getAttribute(PUBLICATION_ID_ATTR_NAME);
        String theId = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            // The cast assumes the stored value is a String, as the setters provide; any other
            // type throws ClassCastException.
            theId = (String)theAttrValue.getActual();
        }
        return theId;
    }

    /**
     * Returns the issue Id detailing the issue that the component belongs to.
     * A NULL is returned if the attribute is not set.
     * @return {@link String} Returns the attribute value.
     */
    public String getIssueId() {
        IAttribute theAttr = getAttribute(ISSUE_ID_ATTR_NAME);
        String theId = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String)theAttrValue.getActual();
        }
        return theId;
    }

    /**
     * Gets the element type.
     * @return {@link String} Returns the attribute value.
     */
    public String getComponentType() {
        IAttribute theAttr = getAttribute(ELEMENT_TYPE_ATTR_NAME);
        String theType = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theType = (String)theAttrValue.getActual();
        }
        return theType;
    }

    /**
     * Returns the section Id detailing the section (if any) that the component
     * belongs to. It returns a NULL if the attribute is not set.
     * @return {@link String} Returns the attribute value.
     */
    public String getSectionId() {
        IAttribute theAttr = getAttribute(SECTION_ID_ATTR_NAME);
        String theId = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String) theAttrValue.getActual();
        }
        return theId;
    }

    /**
     * Returns the status as a {@link String}.
     * @return {@link String} Returns the attribute value.
     */
    public String getStatus() {
        IAttribute theAttr = getAttribute(ELEMENT_STATUS_ATTR_NAME);
        String theStatus = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theStatus = (String) theAttrValue.getActual();
        }
        return theStatus;
    }

	public String getAuthor() {
        IAttribute theAttr = getAttribute(ROUTETO_OWNERS_ATTR_NAME);
        String theAuthor = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theAuthor = (String) theAttrValue.getActual();
        }
        return theAuthor;
    }

    /**
     * Returns the content file of the component.
     * @return {@link File} Returns the content file.
     */
    public File getContentFile() {
        return myFile;
    }




    /**
     * Returns the content type (format) of the component.
     * @return {@link String} Returns the attribute value.
     */
    public String getContentType() {
        IAttribute theAttr = getAttribute("a_content_type");
        String theType = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theType = (String) theAttrValue.getActual();
        }
        return theType;
    }

    /**
     * Returns the creation action.
     * @return {@link String} This property is returned.
     */
    public String getCreationAction(){
		IAttribute theAttr = getAttribute(CREATION_ACTION_ATTR_NAME);
        String theAction = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theAction = (String) theAttrValue.getActual();
        }
        return theAction;
    }

    public String getWorkflowTemplateId(){
		IAttribute theAttr = getAttribute(WORKFLOW_TEMPLATE_ID_ATTR_NAME);
        String theId = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String) theAttrValue.getActual();
        }
        return theId;
    }

    public String getWorkflowId(){
		IAttribute theAttr = getAttribute(WORKFLOW_ID_ATTR_NAME);
        String theId = null;
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            theId = (String) theAttrValue.getActual();
        }
        return theId;
    }

    public String getPerformers(){
		IAttribute theAttr = getAttribute(ROUTETO_OWNERS_ATTR_NAME);
        // Reads the same attribute as getAuthor, but returns "" instead of null when the attribute
        // is absent.
        String thePerformers = "";
        if (theAttr != null) {
            IValidValue theAttrValue = theAttr.getValue();
            thePerformers = (String) theAttrValue.getActual();
        }
        return thePerformers;
	}
    /**
     * Gets the thumbnail file.
     * @return {@link File} Returns the thumbnail file.
     */
    public File getThumbnailFile() {
        return myThumbnailFile;
    }
    /**
     * Retrieves the relations. Note that this function needs a connection
     * to the documentum repository.
     * @return {@link List} Returns the relations.
     */
    public List getRelations() {
        if (myRelations == null) {
            // A failed load yields null and is logged, so the next call tries the repository
            // again.
            myRelations = loadRelations();
        }
        return myRelations;
    }

    /**
     * Retrieves the pages. Note that this function needs a connection
     * to the documentum repository.
     * @return {@link List} Returns the pages.
     */
    public List getPageDetails() {
        if (myPages == null) {
            myPages = loadPageDetails();
        }
        return myPages;
    }

    /**
     * Downloads the primary content into a temporary file, unless a content
     * file is already set.
     * @return {@link File} Returns the content file.
     * @throws DfException
     */
  public File downloadContent(String theFilename) throws DfException {
    // Once a file is set, here or by setContentFile, it is returned without touching the
    // repository. The file is kept only once the export has succeeded.
    if (myFile == null) {
 	  IDfSession theSession = getSession();
      try {
        String theId = getId();
        IDfSysObject theSysObject = (IDfSysObject)theSession.getObject(new DfId(theId));
        int thePermit = theSysObject.getPermit();
        // Permits below 3 are refused with the read-permission message, before any temp file is
        // made.
        if (thePermit < 3) {
          throw new DfException(" You don't have the read permission on this object");
        }
        File theFile;
        try {
          // createTempFile needs a prefix of at least three characters and throws
          // IllegalArgumentException otherwise. The empty suffix leaves the name with no extension.
          theFile = File.createTempFile(theFilename, "");
        }
        catch (IOException e) {
          // I/O failures are rethrown as DfException, so callers deal with a single exception type.
          throw new DfException(e);
        }
        exportPrimaryContentFile(theSysObject, theFile);
        myFile = theFile;
      }
      finally {
        if (theSession != null) {
          releaseSession(theSession);
        }
      }
    }
    return myFile;
  }

  public File downloadThumbnail(String theFilename) throws DfException {
    // Returns the cached thumbnail file when one is already set; it is kept only once fetched.
    if (myThumbnailFile == null) {
      IDfSession theSession = getSession();
      try {
        String theId = getId();
        IDfSysObject theSysObject = (IDfSysObject)theSession.getObject(new DfId(theId));

        File theFile;
        try {
          theFile = File.createTempFile(theFilename, "");
        }
        catch (IOException e) {
          throw new DfException(e);
        }
        // Fetches the jpeg_th rendition, page 0, into the temp file's path.
        theSysObject.getFileEx(theFile.getAbsolutePath(), "jpeg_th", 0, false);
        myThumbnailFile = theFile;
      }
      finally {
        if (theSession != null) {
          releaseSession(theSession);
        }
      }
    }
    return myThumbnailFile;
  }

  private void exportPrimaryContentFile(IDfSysObject theSysObject, File theContentFile)
      throws DfException {

    IDfClientX theClientX = new DfClientX();
    IDfExportOperation theExportOp = theClientX.getExportOperation();
    // The export goes to the temp file's own directory, and the node below pins the exact file
    // path.
    theExportOp.setDestinationDirectory(theContentFile.getParent());

    IDfExportNode theExportNode = (IDfExportNode)theExportOp.add(theSysObject);
    // Exports in the object's own content format.
    theExportNode.setFormat(theSysObject.getContentType());
    theExportNode.setFilePath(theContentFile.getAbsolutePath());


    executeOperation(theExportOp);
  }

  /**
   * Public and static so other operations can share this error handling.
   */
  public static void executeOperation(IDfOperation theOperation)
      throws DfException {

    // execute signals failure through its return value; the details come from getErrors.
    boolean isSuccessful = theOperation.execute();
    if (!isSuccessful) {
      IDfList theErrorList = theOperation.getErrors();

      StringBuffer theErrorMessage = new StringBuffer();
      IDfOperationError theOpError = null;
      for (int i = 0; i < theErrorList.getCount(); i++) {
        theOpError = (IDfOperationError)theErrorList.get(i);
        // Messages are joined with no separator, so "A" and "B" give "AB". An empty error list
        // gives an empty message.
        theErrorMessage.append(theOpError.getMessage());
      }

      DfException theException = new DfException();
      theException.setMessage(theErrorMessage.toString());
      throw theException;
    }
  }
    private List loadRelations() {
        List theRelations = null;
        // The session is released in finally on every path, including when the load throws.
        IDfSession theSession = getSession();
        try {
            String theId = getId();
            if (theId != null && theSession != null) {
                theRelations = DPSRelationService.getRelations(theSession, theId);
            }
        }
        catch (Exception theError) {
            // Errors are logged and swallowed, and the caller gets null.
            Log.logError(this, theError);
        }
        finally {
            if (theSession != null) {
                releaseSession(theSession);
            }
        }

        return theRelations;
    }


    /**
     * Same pattern as loadRelations: release the session in finally, and return null on failure.
     */
    private List loadPageDetails() {
        List thePages = null;
        IDfSession theSession = getSession();
        try {
            String theId = getId();
            if (theId != null && theSession != null) {
                thePages = EPSPageService.getPages(theSession, theId);
            }
        }
        catch (Exception theError) {
            Log.logError(this, theError);
        }
        finally {
            if (theSession != null) {
                releaseSession(theSession);
            }
        }

        return thePages;
    }
    // Function to get specific media property
    public String getMediaProperty(String thePropertyName) {

       // Create myMediaProperties, if necessary
       if( myMediaProperties == null ) {
          // The empty table keeps the lookup below from hitting a null table. thePropertyName must
          // not be null, since Hashtable.get throws on a null key.
          myMediaProperties = new Hashtable();
       }

       // Returns the requested property
       return((String)myMediaProperties.get(thePropertyName));
    }

    /**
     * Returns media properties
     * @return
     */
    public Hashtable getMediaProperties()
    {
        // Returns null if no media property has been added or set.
        return myMediaProperties;
    }
}
