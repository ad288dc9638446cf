/*
 * Builds EPS business objects (publication, issue, section, component) from the current row of a
 * DQL result collection, writes an object's attribute list onto a repository sys object, and
 * stores or reads media properties attached to a component's content. The create methods only read
 * the current row, so callers must call next() on the collection first and do their own iteration.
 * setMediaProperties sends properties through the SET_CONTENT_ATTRS apply method, and
 * getMediaProperties reads them back from the dmr_content object found by getPrimaryRenditionId.
 * Both close their collections in finally blocks, and values spliced into quoted DQL literals go
 * through escapeDqlString.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IValidValue;
import com.seldevia.app.fss.busobjects.collections.AttributeList;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSIssue;
import com.seldevia.dps.busobjects.EPSPersistentObject;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

import java.util.Enumeration;
import java.util.Hashtable;

public class EPSPublicationManagerUtils
{
  /**
   * Maps a publication row to its id, name, object type and eps_archived flag; the row must have
   * been selected with all four columns, since each getter reads by column name.
   */
  static EPSPublication createPublication(IDfCollection theRow)
    throws DfException
  {
    EPSPublication thePub = new EPSPublication();
    String theId          = theRow.getString("r_object_id");
    String theName        = theRow.getString("object_name");
    String theObjectTypeStr = theRow.getString("r_object_type");
    boolean theArchived   = theRow.getBoolean("eps_archived");

    thePub.setId(theId);
    thePub.setName(theName);
    thePub.setObjectTypeStr(theObjectTypeStr);
    thePub.setArchived(theArchived);

    return thePub;
  }

  /**
   * Same as createPublication plus eps_publication_id, which links the issue to its parent
   * publication.
   */
  static EPSIssue createIssue(IDfCollection theRow)
    throws DfException
  {
    EPSIssue theIssue      = new EPSIssue();
    String theId           = theRow.getString("r_object_id");
    String theName         = theRow.getString("object_name");
    String theObjectTypeStr = theRow.getString("r_object_type");
    String thePubId        = theRow.getString("eps_publication_id");
    boolean theArchived    = theRow.getBoolean("eps_archived");

    theIssue.setId(theId);
    theIssue.setName(theName);
    theIssue.setPublicationId(thePubId);
    theIssue.setObjectTypeStr(theObjectTypeStr);
    theIssue.setArchived(theArchived);

    return theIssue;
  }


  /**
   * Unlike issues, sections read no archived flag but do read eps_issue_id; the select list in
   * EPSSectionHelper.ourSelectAttrNames supplies exactly these five columns.
   */
  static EPSSection createSection(IDfCollection theRow)
    throws DfException
  {
    EPSSection theSection  = new EPSSection();
    String theId           = theRow.getString("r_object_id");
    String theName         = theRow.getString("object_name");
    String theObjectTypeStr = theRow.getString("r_object_type");
    String thePubId        = theRow.getString("eps_publication_id");
    String theIssueId      = theRow.getString("eps_issue_id");

    theSection.setId(theId);
    theSection.setName(theName);
    theSection.setPublicationId(thePubId);
    theSection.setObjectTypeStr(theObjectTypeStr);

    theSection.setIssueId(theIssueId);

    return theSection;
  }

  /**
   * Copies fourteen columns, including the chronicle id and the workflow ids, onto a new
   * component; eps_route_to_owners is stored as the author and eps_state_name as the status.
   */
  static EPSComponent createComponent(IDfCollection theRow)
    throws DfException
  {
    EPSComponent theComponent = new EPSComponent();
    String theChronId         = theRow.getString("i_chronicle_id");
    String theId              = theRow.getString("r_object_id");
    String theName            = theRow.getString("object_name");
    String theObjectTypeStr   = theRow.getString("r_object_type");
    String theContentType     = theRow.getString("a_content_type");
    String thePubId           = theRow.getString("eps_publication_id");
    String theIssueId         = theRow.getString("eps_issue_id");
    String theSectionId       = theRow.getString("eps_section_id");
    String theComponentType   = theRow.getString("eps_element_type");
    String theAuthor          = theRow.getString("eps_route_to_owners");
    String theStatus          = theRow.getString("eps_state_name");
    String theCreationAction  = theRow.getString("eps_creation_action");
    String theWorkflowId      = theRow.getString("eps_workflow_id");
    String theWorkflowTemplateId = theRow.getString("eps_workflow_template_id");

    theComponent.setChronicleId(theChronId);
    theComponent.setId(theId);
    theComponent.setName(theName);
    theComponent.setObjectTypeStr(theObjectTypeStr);
    theComponent.setContentType(theContentType);
    theComponent.setPublicationId(thePubId);
    theComponent.setIssueId(theIssueId);
    theComponent.setSectionId(theSectionId);
    theComponent.setComponentType(theComponentType);
    theComponent.setAuthor(theAuthor);
    theComponent.setStatus(theStatus);
    theComponent.setCreationAction(theCreationAction);
    theComponent.setWorkflowTemplateId(theWorkflowTemplateId);
    theComponent.setWorkflowId(theWorkflowId);

    return theComponent;
  }


  /**
   * Writes each attribute of theObj onto theSysObj according to its type code, casting the stored
   * value to the matching Java type, so a value whose Java type differs from its code causes a
   * ClassCastException. Values are only set on the object, not saved; callers such as
   * EPSSectionHelper.createSection call save() afterwards.
   */
  static void setSysObjectAttributes(IDfSysObject theSysObj,
                                     EPSPersistentObject theObj)
    throws DfException
  {
    IValidValue theValue;
    String theAttrName;

    AttributeList theAttrs = theObj.getAttributes();
    int theCount = theAttrs.getSize();
    IAttribute theAttr;
    for (int i = 0; i < theCount; ++i) {
      theAttr = theAttrs.get(i);
      theAttrName = theAttr.getName().getActualString();
      int theType = theAttr.getType();
      // Repeating attributes are replaced wholesale: the old values are cleared, then each value j
      // is written at index j, so a list of three values fills indexes 0 to 2 and no stale
      // trailing values remain.
      if (theAttr.isRepeating()) {
        ValidValueList theValues = theAttr.getValues();
        int theValueCount = theValues.getSize();
        // This clears the attribute before the type is checked, so a repeating attribute whose
        // type code matches none of the branches below ends up empty.
        theSysObj.removeAll(theAttrName);
        if (theType == 2) { // String
          for (int j = 0; j < theValueCount; ++j) {
            theValue = theValues.get(j);
            String theAttrValue = (String) theValue.getActual();
            theSysObj.setRepeatingString(theAttrName, j, theAttrValue);
          }
        }
        else if (theType == 5) { //Double
          for (int j = 0; j < theValueCount; ++j) {
            theValue = theValues.get(j);
            Double theAttrValue = (Double) theValue.getActual();
            theSysObj.setRepeatingDouble(theAttrName, j, theAttrValue);
          }
        }
        else if (theType == 3) { // ID
          for (int j = 0; j < theValueCount; ++j) {
            theValue = theValues.get(j);
            String theAttrValue = (String) theValue.getActual();
            // ID values are held as strings and wrapped in DfId here.
            theSysObj.setRepeatingId(theAttrName, j, new DfId(theAttrValue));
          }
        }
        else if (theType == 1) { //Integer
          for (int j = 0; j < theValueCount; ++j) {
            theValue = theValues.get(j);
            Integer theAttrValue = (Integer) theValue.getActual();
            theSysObj.setRepeatingInt(theAttrName, j, theAttrValue);
          }
        }
        else if (theType == 4) { //Time
          for (int j = 0; j < theValueCount; ++j) {
            theValue = theValues.get(j);
            IDfTime theAttrValue = (IDfTime) theValue.getActual();
            theSysObj.setRepeatingTime(theAttrName, j, theAttrValue);
          }
        }
        else if (theType == 0) { // Boolean
          for (int j = 0; j < theValueCount; ++j) {
            theValue = theValues.get(j);
            Boolean theAttrValue = (Boolean) theValue.getActual();
            theSysObj.setRepeatingBoolean(theAttrName, j, theAttrValue);
          }
        }
      }
      else {
        // Single-valued attributes are overwritten in place; a type code outside 0 to 5 is skipped
        // without any write.
        if (theType == 2) { // String
          String theAttrValue = (String) theAttr.getValue().getActual();
          theSysObj.setString(theAttrName, theAttrValue);
        }
        else if (theType == 0) { // Boolean
          Boolean theAttrValue = (Boolean) theAttr.getValue().getActual();
          theSysObj.setBoolean(theAttrName, theAttrValue);
        }
        else if (theType == 5) { // Double
          Double theAttrValue = (Double) theAttr.getValue().getActual();
          theSysObj.setDouble(theAttrName, theAttrValue);
        }
        else if (theType == 3) { // ID
          String theAttrValue = (String) theAttr.getValue().getActual();
          theSysObj.setId(theAttrName, new DfId(theAttrValue));
        }
        else if (theType == 1) { // Integer
          Integer theAttrValue = (Integer) theAttr.getValue().getActual();
          theSysObj.setInt(theAttrName, theAttrValue);
        }
        else if (theType == 4) { // Time
          IDfTime theAttrValue = (IDfTime) theAttr.getValue().getActual();
          theSysObj.setTime(theAttrName, theAttrValue);
        }
      }
    }
  }

  public static void setMediaProperties(IDfSession   theSession,
                                        EPSComponent theComponent)
                                        throws DfException {
    IDfCollection  theResults = null;

    try {
      IDfList    theArgList         = new DfList();
      IDfList    theTypeList        = new DfList();
      IDfList    theValueList       = new DfList();
      StringBuffer theProperties      = new StringBuffer();
      Hashtable    theMediaProperties = theComponent.getMediaProperties();

      // convert the hashtable holding the properties into a comma separated
      // string with the property name and value included. For example
      // PROP1="PROP1_VALUE", PROP2="PROP2_VALUE", etc..
      Enumeration theMediaPropertyNames = theMediaProperties.keys();
      String      theSeparator       = "";

      while (theMediaPropertyNames.hasMoreElements()) {
        // Keys and values must be Strings, or these casts throw. Hashtable enumeration order is
        // not defined, so the order of entries in the resulting string can vary.
        String theName        = (String)theMediaPropertyNames.nextElement();
        String theValue       = (String)theMediaProperties.get(theName);
        String theString      = theName + "=\"" + theValue + "\"";
        // Commas inside one entry become spaces before the separator is added, so only separator
        // commas split entries: name A with value x,y becomes A="x y".
        theString             = theString.replace(',', ' ');

        theProperties.append(theSeparator + theString);
        // The separator is empty for the first entry and a comma plus space afterwards, so the
        // string never starts with a comma.
        theSeparator = ", ";
      }
      theArgList.appendString("FORMAT");
      theTypeList.appendString("S");
      theValueList.appendString(theComponent.getContentType());

      theArgList.appendString("PAGE");
      theTypeList.appendString("I");
      theValueList.appendString("0");

      theArgList.appendString("PARAMETERS");
      theTypeList.appendString("S");

      // Need to strip backslashes and single quotes from property attributes...
      String thePropsWithoutQuotes = theProperties.toString();
      // The whole list is wrapped in single quotes below, so a quote or backslash inside it would
      // end or alter that literal; for example it's becomes it s.
      thePropsWithoutQuotes        =  thePropsWithoutQuotes.replace('\\', ' ');
      thePropsWithoutQuotes        =  thePropsWithoutQuotes.replace('\'', ' ');

      // With no properties this sends two single quotes, an empty parameter string.
      theValueList.appendString("'" + thePropsWithoutQuotes + "'");

      // Add the Media properties to the content of the component
      theResults =  theSession.apply(theComponent.getId(),
                                     "SET_CONTENT_ATTRS",
                                      theArgList, theTypeList,
                                      theValueList);
      } finally  {
            // Closing in finally releases the result collection even when apply throws.
            if (theResults != null) { theResults.close(); }
      }
  }

  /**
   * Reads the media properties back as a name to value table from the content object of the
   * component in the given content type. Rows with a null data type or one other than 2, 4 or 5,
   * and rows whose name or value is null or the text null, are left out, so the table may be
   * empty.
   */
  public static Hashtable getMediaProperties(IDfSession   theSession,
                                             String       theCompId,
                                             String       theContentType)
         throws DfException {
           Hashtable     theProperties  = new Hashtable();
           IDfCollection theResults     = null;

           try {
              String theRenditionId = getPrimaryRenditionId(theSession,
                                                            theCompId,
                                                            theContentType);
              // select the relevant information for the media properties
              StringBuffer theQuery = new StringBuffer();
              theQuery.append("select ");
              theQuery.append("content_attr_name, ");
              theQuery.append("content_attr_value, ");
              theQuery.append("content_attr_num_value, ");
              theQuery.append("content_attr_date_value, ");
              theQuery.append("content_attr_data_type ");
              theQuery.append(" from dmr_content where r_object_id ='");
              theQuery.append(escapeDqlString(theRenditionId));

              // The any clause keeps only content objects where at least one entry of the
              // repeating content_attr_data_type is non-zero.
              theQuery.append("' and any content_attr_data_type !=0");
              String theName = null;
              String theValue = null;
              String theDataType = null;
              theResults = DocbaseUtils.executeQuery(theSession, theQuery.toString());

              while (theResults.next()) {
                      // Only index 0 of each repeating content attribute is read, so each row
                      // yields at most one property.
                      theName     = theResults.
                                    getRepeatingString("content_attr_name", 0);
                      theDataType = theResults.
                                    getRepeatingString("content_attr_data_type", 0);
                      theValue    = null;
                      if (theDataType == null) {
                            continue;
                      }
                      else if (theDataType.equals("2")) {
                              theValue =  theResults.
                                          getRepeatingString("content_attr_value", 0);
                           }
                      else if (theDataType.equals("4")) {
                              theValue =  theResults.
                                          getRepeatingString("content_attr_num_value", 0);
                           }
                      else if (theDataType.equals("5")) {
                              theValue = theResults.
                                         getRepeatingString("content_attr_date_value", 0);
                           }

                      // Both a Java null and the literal text null are rejected, since the values
                      // arrive as strings.
                      if ((theName != null)  && !(theName.equals("null")) &&
                          (theValue != null) && !(theValue.equals("null"))) {
                              theProperties.put(theName, theValue);
                          }
              }
            } finally {
                 if (theResults != null) { theResults.close(); }
             }
           return theProperties;
      }


 /**
  * Finds the dmr_content objects whose repeating parent_id includes the component id and whose
  * i_full_format includes the content type, and returns the id of the first row, or null when no
  * row matches.
  */
 private static String getPrimaryRenditionId(IDfSession   theSession,
                                             String       theCompId,
                                             String       theContentType)
         throws DfException {
           String        theRenditionId = null;
           IDfCollection theResults     = null;

        try {
          // select the IDs of all content objects belonging to the given component,
          // with content type matching this component
           StringBuffer theQuery = new StringBuffer();
           theQuery.append("select r_object_id from dmr_content where any parent_id ='");
           theQuery.append(escapeDqlString(theCompId));
           theQuery.append("' and any i_full_format ='");
           theQuery.append(escapeDqlString(theContentType));
           theQuery.append("'");
           theResults = DocbaseUtils.executeQuery(theSession, theQuery.toString());
           // Only the first matching row is used; any further rows are ignored.
           if (theResults.next()) {
                   theRenditionId = theResults.getString("r_object_id");
              }
         } finally {
            if (theResults != null) { theResults.close(); }
        }
       return theRenditionId;
    }

  // Doubles single quotes so the value stays inside a quoted DQL literal
  private static String escapeDqlString(String theValue)
  {
    // For example O'Neil becomes O''Neil; null passes through as null.
    return theValue == null ? null : theValue.replace("'", "''");
  }


  /**
   * Round-trip demo: logs in, loads one component, adds three media properties, writes them with
   * setMediaProperties and reads them back with getMediaProperties, whose result is discarded; any
   * exception is printed rather than rethrown.
   */
  public static void main(String args[])
  {
    try {
      IDfSession   theSession  = EPSPublicationManager.login();
      String theCompId = "0900303980012963"; // Hard coded with expectation that-
                                             // there is an object with this id  present.
                                             // Users have to change this to make this work.
      EPSComponent theComponent = EPSPublicationManager.getComponent(theSession, theCompId);
      theComponent.addMediaProperty("MediaProperty1", "MediaProperty1 Value");
      theComponent.addMediaProperty("MediaProperty2", "MediaProperty2 Value");
      theComponent.addMediaProperty("MediaProperty3", "MediaProperty3 Value");
      setMediaProperties(theSession, theComponent);
      getMediaProperties(theSession,theComponent.getId(),
                         theComponent.getContentType());
      System.out.println("Done");
    } catch (Exception theError) {
        System.out.println(theError);
    }
  }
}
