/*
 * Lists, fetches, creates and deletes section objects in the repository. Queries select the
 * columns in ourSelectAttrNames and turn each row into an EPSSection through
 * EPSPublicationManagerUtils.createSection. The FSSSessionKey overloads borrow a docbase session
 * from the FSS session, delegate to the IDfSession overloads, stamp the key on the results and
 * release the session in finally. createSection picks the object type through the type-mapping
 * service, writes attributes, links, saves and then copies the section's mapped templates into new
 * components.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionManager;
import com.seldevia.app.fss.components.services.security.authentication.IFSSSession;
import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMapping;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMappingService;
import com.seldevia.dps.publicationconfig.EPSTemplateMapping;
import com.seldevia.dps.publicationconfig.EPSTemplateMappingService;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.DfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EPSSectionHelper
{
  /**
   * Column list shared by every select in this class; it must contain every column
   * EPSPublicationManagerUtils.createSection reads, since that method reads each one by name from
   * the row.
   */
  static List ourSelectAttrNames = new ArrayList();
  static {
    ourSelectAttrNames.add("r_object_id");
    ourSelectAttrNames.add("object_name");
    ourSelectAttrNames.add("r_object_type");
    ourSelectAttrNames.add("eps_publication_id");
    ourSelectAttrNames.add("eps_issue_id");
  }

  /**
   * Every returned section carries theKey, so callers can use it later without a raw session; the
   * docbase session is released in finally even when the query throws.
   */
  public static List getSections(FSSSessionKey theKey, String theIssueId)
    throws DfException
  {
    List theSections = null;
    IFSSSession theFSSSession = FSSSessionManager.getSession(theKey);
    try {
      IDfSession theDbSession = theFSSSession.getDocbaseSession();
      theSections = getSections(theDbSession, theIssueId);

      Iterator theIter = theSections.iterator();
      while (theIter.hasNext()) {
        EPSSection theSection = (EPSSection)theIter.next();
        theSection.setSessionKey(theKey);
      }
    }
    finally {
      theFSSSession.releaseDocbaseSession();
    }
    return theSections;
  }

  /**
   * Returns the sections linked into the folder whose id is theIssueId, sorted by object_name; a
   * null session gives an empty list rather than an exception.
   */
  public static List getSections(IDfSession theSession, String theIssueId)
    throws DfException
  {
    List theSections = new ArrayList();
    IDfCollection theResults = null;
    try {
      if (theSession != null) {
        StringBuffer theWhereClause = new StringBuffer();
        // i_folder_id is repeating, and any matches a section linked into this folder among
        // possibly several others.
        theWhereClause.append("any i_folder_id = ");
        theWhereClause.append(DocbaseUtils.createStringValue(theIssueId));

        String theQueryStr = DocbaseUtils.buildSelectDql(ourSelectAttrNames,
                                                         EPSSection.getDefaultObjectType(),
                                                         theWhereClause.toString(),
                                                         "object_name");
        theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);
        while (theResults.next()) {
          EPSSection theSection = EPSPublicationManagerUtils.createSection(theResults);
          theSections.add(theSection);
        }
      }
    }
    finally {
      if (theResults != null) {
        // A failure while closing is logged, not thrown, so it cannot replace an exception already
        // leaving the try block.
        try {
          theResults.close(); 
        } catch (DfException theError) {
           Log.logError("EPSSectionHelper", theError);
        }
      }
    }
    return theSections;
  }

  /**
   * Same query as getSections but on the publication folder, which finds sections linked directly
   * under a publication, as createPublicationSection links them.
   */
  public static List getPublicationSections(IDfSession theSession, String thePublicationId)
    throws DfException
  {
    List theSections = new ArrayList();
    IDfCollection theResults = null;
    try {
      if (theSession != null) {
        StringBuffer theWhereClause = new StringBuffer();
        theWhereClause.append("any i_folder_id = ");
        theWhereClause.append(DocbaseUtils.createStringValue(thePublicationId));

        String theQueryStr = DocbaseUtils.buildSelectDql(ourSelectAttrNames,
                                                         EPSSection.getDefaultObjectType(),
                                                         theWhereClause.toString(),
                                                         "object_name");
        theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);
        while (theResults.next()) {
          EPSSection theSection = EPSPublicationManagerUtils.createSection(theResults);
          theSections.add(theSection);
        }
      }
    }
    finally {
      if (theResults != null) {
        try {
          theResults.close();
        } catch (DfException theError) {
          Log.logError("EPSPublicationSectionHelper", theError);
        }
      }
    }
    return theSections;
  }

  /**
   * Stamps theKey on the section returned by the IDfSession overload and releases the docbase
   * session in finally.
   */
  public static EPSSection getSection(FSSSessionKey theKey, String theSectionId)
    throws DfException
  {
    EPSSection theSection = null;
    IFSSSession theFSSSession = FSSSessionManager.getSession(theKey);
    try {
      IDfSession theDbSession = theFSSSession.getDocbaseSession();
      theSection = getSection(theDbSession, theSectionId);
      theSection.setSessionKey(theKey);
    }
    finally {
      theFSSSession.releaseDocbaseSession();
    }
    return theSection;
  }

  /**
   * Looks up one section by object id; returns null when the session is null or no row matches.
   */
  public static EPSSection getSection(IDfSession theSession, String theSectionId)
    throws DfException
  {
    IDfCollection theResults = null;
    EPSSection theSection = null;
    try {
      if (theSession != null) {
        StringBuffer theWhereClause = new StringBuffer();
        theWhereClause.append("r_object_id = ");
        theWhereClause.append(DocbaseUtils.createStringValue(theSectionId));

        String theQueryStr = DocbaseUtils.buildSelectDql(ourSelectAttrNames,
                                                         EPSSection.getDefaultObjectType(),
                                                         theWhereClause.toString(),
                                                         "object_name");
        theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);
        if (theResults.next()) {
          theSection = EPSPublicationManagerUtils.createSection(theResults);
        }
      }
    }
    finally {
      if (theResults != null) {
        try {
          theResults.close();
        } catch (DfException theError) {
          Log.logError("EPSSectionHelper", theError);
        }
      }
    }
    return theSection;
  }

  /**
   * Loads every section of the issue and returns the first whose name equals theSectionName
   * exactly (case-sensitive), or null; theSectionName must not be null because equals is called on
   * it.
   */
  public static EPSSection getSectionByName(IDfSession theSession, String theIssueId, String theSectionName)
    throws DfException
  {
    EPSSection theSection = null;
    List theSections = getSections(theSession, theIssueId);
    for (int i = 0; i < theSections.size(); ++i) {
      EPSSection theNextSection = (EPSSection)theSections.get(i);
      if (theSectionName.equals(theNextSection.getName())) {
        theSection = theNextSection;
        break;
      }
    }
    return theSection;
  }

  /**
   * Creates and saves a section in the folder theFolderId (no link when it is null), writes the
   * new object id back into theSection and then copies mapped templates into it.
   */
  public static EPSSection createSection(IDfSession theSession,
                                         EPSSection theSection, String theFolderId)
    throws Exception
  {
    /*
     * Lookup section object type in configuration
     */
    String theType = lookupSectionObjectType(theSession, theSection);
    IDfSysObject theSavedSection = (IDfSysObject)theSession.newObject(theType);
    theSavedSection.setObjectName(theSection.getName());

    // Attributes are set after the name and before save, so the single save stores all of them.
    EPSPublicationManagerUtils.setSysObjectAttributes(theSavedSection,
                                                         theSection);
    if (theFolderId != null) {
      theSavedSection.link(theFolderId);
    }

    // The save must come before copySectionTemplates, which reads theSection.getId() to set each
    // new component's section id.
    theSavedSection.save();
    theSection.setId(theSavedSection.getObjectId().getId());


    copySectionTemplates(theSession, theSection);

    return theSection;
  }

  /**
   * Like createSection but links into the publication folder given by the section's publication id
   * and copies no templates.
   */
  public static EPSSection createPublicationSection(IDfSession theSession,
                                                    EPSSection theSection)
    throws Exception
  {
    /*
      * Lookup section object type in configuration
      */
    String theType = lookupSectionObjectType(theSession, theSection);
    IDfSysObject theSavedSection = (IDfSysObject)theSession.newObject(theType);
    theSavedSection.setObjectName(theSection.getName());

    EPSPublicationManagerUtils.setSysObjectAttributes(theSavedSection,
                                                      theSection);
    if (theSection.getPublicationId() != null) {
      theSavedSection.link(theSection.getPublicationId());
    }

    theSavedSection.save();
    theSection.setId(theSavedSection.getObjectId().getId());
    return theSection;
  }
  
  /**
   * Deletes the section with every version, and setDeepFolders(true) lets the operation descend
   * into folder contents. When execute reports failure, the error messages are joined with no
   * separator and thrown as one Exception, but nothing is thrown if every message is empty.
   */
  public static void deletePublicationSection(IDfSession theSession,
                                                    EPSSection theSection)
    throws Exception
  {
      IDfClientX theClientX = new DfClientX();
      IDfDeleteOperation theDeleteOperation = theClientX.getDeleteOperation();
      theDeleteOperation.setVersionDeletionPolicy(DfDeleteOperation.ALL_VERSIONS);
      theDeleteOperation.setDeepFolders(true);
      IDfSysObject theDeleteObject = null;
      theDeleteObject = (IDfSysObject) theSession.getObject(new DfId(theSection.getId()));
      
      theDeleteOperation.add(theDeleteObject);
      boolean theExecuteFlag = theDeleteOperation.execute();
      if(theExecuteFlag == false)
      {
        String theMessage = "";         
        IDfList errorList = theDeleteOperation.getErrors();
        IDfOperationError theError = null;          
        for(int i = 0; i < errorList.getCount(); i++)
        {
          theError = (IDfOperationError)errorList.get(i);
          theMessage = theMessage + theError.getMessage();
        }
        if(theMessage.length() > 0)
          throw new Exception(theMessage);
      }
  }

  /**
   * Starts from the section's own object type and replaces it with the type name of a Section
   * mapping for this publication, issue and name when the service returns one.
   */
  private static String lookupSectionObjectType(IDfSession theSession,
                                                EPSSection theSection)
      throws DfException
  {
    String theObjectType = theSection.getObjectTypeStr();
    EPSComponentTypeMapping theMapping =
        EPSComponentTypeMappingService.getObjectType(theSession,
                                                     theSection.getPublicationId(),
                                                     theSection.getIssueId(),
                                                     theSection.getName(),
                                                     "Section");
    if (theMapping != null) {
      theObjectType = theMapping.getObjectTypeName();
    }
    return theObjectType;
  }

  /**
   * For each templatable element type, finds the template mapped to this section, locates its
   * version labelled CURRENT and converts that version into a new component of the section. A
   * failure for one template is dropped, so the section stays created and the remaining types are
   * still tried.
   */
  private static void copySectionTemplates(IDfSession theSession, EPSSection theSection)
      throws DfException
  {
    // Get list of templatable element types
    List theComponentTypes = EPSConfiguration.getTemplatableElementTypes();
    if (theComponentTypes != null) {
      for (int i = 0; i < theComponentTypes.size(); i++) {
        // Determine if there is a template mapped to this section
        EPSTemplateMapping theMapping =
            EPSTemplateMappingService.getTemplateName(theSession,
                                                      theSection.getPublicationId(),
                                                      theSection.getIssueId(),
                                                      theSection.getName(),
                                                      (String)theComponentTypes.get(i));

        // The mapped template name is used as an object id below.
        String theTemplateId = theMapping.getTemplateName();
        // Determine the document element type for this template
        String theTemplateType =
            EPSConfiguration.getTemplateElementTypeForElementType((String)theComponentTypes.get(i));

        // Element types with no template element type, or with no template mapped, are skipped.
        if (theTemplateType != null && theTemplateId != null && theTemplateId.length() > 0) {
          // Get template object and determine current version
          IDfCollection theVersions = null;
          try {
            String theId = null;
            IDfSysObject theTemplate =
                (IDfSysObject)theSession.getObject(new DfId(theTemplateId));
            theVersions = theTemplate.getVersions(null);
            if (theVersions != null) {
              // r_version_label is repeating; a version whose labels are 1.2 and CURRENT matches
              // at j = 1, and the first such version ends the search.
              while (theVersions.next()) {
                boolean bCurrent = false;
                int versionLabelCount = theVersions.getValueCount("r_version_label");
                for (int j = 0; j < versionLabelCount; j++) {
                  String theVersionLabel =
                      theVersions.getRepeatingString("r_version_label", j);
                  if ("CURRENT".equals(theVersionLabel)) {
                    bCurrent = true;
                    break;
                  }
                }
                if (bCurrent) {
                  theId = theVersions.getString("r_object_id");
                  break;
                }
              }
              if (theId != null) {
                EPSComponent theComponent = new EPSComponent();
                theComponent.setComponentType(theTemplateType);
                theComponent.setPublicationId(theSection.getPublicationId());
                theComponent.setIssueId(theSection.getIssueId());
                theComponent.setSectionId(theSection.getId());
                // The component name joins the section name and template name, so Sports and
                // Scores give Sports_Scores.
                theComponent.setName(theSection.getName() + "_" +
                                     theTemplate.getObjectName());
                try {
                  EPSComponentHelper.convertToComponent(theSession, theId,
                                                        theComponent, false);
                }
                catch (Exception ex) {
                  // just continue on
                }

              }
            }
          }
          catch (DfException ex) {
            // just continue on
          }
          finally {
            // Versions are closed in finally even when the lookup or conversion fails.
            if (theVersions != null) {
              theVersions.close();
            }
          }

        }
      }
    }
  }
}
