/*
 * Reads attribute metadata for repository object types from the data dictionary and type tables,
 * caches it per repository, and issues ALTER TYPE statements to add or drop attributes.
 * getAttributeDefinitions reloads the requested type on every call. getAttributeDefinition first
 * checks an id index, and on a miss resolves the owning type through getObjectType and loads that
 * type. loadAttributeDefinitions fills both static maps: it joins data dictionary rows with
 * dm_type rows by attribute name, enriches each definition through ObjectTypeDataDictionary, and
 * links conditional parents with their children. Every method that touches the caches is static
 * synchronized, so the class lock guards the plain HashMaps; addAttribute and dropAttribute use no
 * cache.
 */
package com.seldevia.docbase.configuration;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.IAttributeConstraint;
import com.seldevia.app.fss.busobjects.IAttributeDefinition;
import com.seldevia.app.fss.busobjects.IAttributeName;
import com.seldevia.app.fss.busobjects.IObjectType;
import com.seldevia.app.fss.busobjects.collections.AttributeDefinitionList;
import com.seldevia.app.fss.busobjects.collections.AttributeNameList;
import com.seldevia.app.fss.busobjects.collections.StringList;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;
import com.seldevia.app.fss.busobjects.impl.AttributeDefinitionImpl;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.app.fss.busobjects.impl.ValidValueImpl;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class which manages attribute definitions from the data dictionary.
 */
public class AttributeDefinitionService
{
  /**
   * DQL patterns for MessageFormat, assigned once in the static block below; each takes a single
   * argument {0}, which callers pass through escapeQuotes first.
   */
  private static String myTypeQuery = null;
  private static String myDataDictionaryQuery = null;
  private static String myLookupTypeQuery = null;

  /**
   * Two-level cache: a repository name maps to a table from IObjectType to its
   * AttributeDefinitionList. Entries are created lazily and are only read or written inside
   * synchronized methods, which is what guards this plain HashMap.
   */
  private static Map myAttrDefnMap = new HashMap();

  /**
   * Column names read from the data dictionary and dm_type results; they must match the names
   * selected in the query strings below.
   */
  public final static String ATTR_NAME_COL = "attr_name";
  public final static String ATTR_TYPE_COL = "attr_type";
  public final static String ATTR_REPEATING_COL = "attr_repeating";
  public final static String LABEL_TEXT_COL = "label_text";
  public final static String READ_ONLY_COL = "read_only";
  public final static String HIDDEN_COL = "is_hidden";
  public final static String DOMAIN_LENGTH_COL = "domain_length";
  public static final String FORMAT_PATTERN_COL = "format_pattern";
  public static final String OBJECT_ID_COL = "r_object_id";
  public static final String NOT_NULL_COL = "not_null";
  public static final String IGNORE_IMMUTABLE_COL = "ignore_immutable";
  public static final String IS_REQUIRED_COL = "is_required";

  public static final String OBJECT_NAME_ATTR_NAME = "object_name";
  public static final String CONTENT_TYPE_ATTR_NAME = "a_content_type";
  public static final String OBJECT_TYPE_ATTR_NAME = "r_object_type";

  public static final String CATEGORY_NAME = "category_name";
  
  public final static String nls_key = "en_US";

  static
  {
    // In a MessageFormat pattern a doubled single quote yields one literal quote, so ''{0}''
    // becomes a quoted DQL literal: for type my_doc the statement ends in name = 'my_doc'. With
    // single quotes MessageFormat would treat {0} as quoted text and not substitute it.
    myTypeQuery = "SELECT attr_name, attr_type, attr_repeating FROM "
        + "dm_type WHERE name = ''{0}''";
    // Returns one row per attribute of the type in the session's data dictionary locale, including
    // the repeating map_data_string and map_display_string columns that loadAttributeDefinitions
    // reads as paired valid values.
    myDataDictionaryQuery = "SELECT distinct r_object_id, attr_name, "
        + "label_text, read_only, is_hidden, is_required," +
        " is_hidden, domain_length, ignore_immutable, not_null, format_pattern, "
        + "map_data_string, "
        + "map_display_string, category_name FROM "
        + "dmi_dd_attr_info WHERE type_name"
        + " = ''{0}'' AND business_policy_id = ''0000000000000000'' "
        + "AND nls_key = DM_SESSION_DD_LOCALE";

    // Finds the type that owns a data dictionary entry by its object id; getObjectType reads only
    // the first row.
    myLookupTypeQuery = "SELECT type_name FROM "
        + "dmi_dd_attr_info WHERE r_object_id"
        + " = ''{0}'' AND business_policy_id = ''0000000000000000'' "
        + "AND nls_key = DM_SESSION_DD_LOCALE";

  }

  /**
   * Per docbase, the attribute definitions indexed by their data dictionary
   * object id.
   */
  private static Map myAttrDefnIdindex = new HashMap();

  /**
   * returns a list of attribute definitions for the provided object type given
   * the current session
   * 
   * @param theSession
   * @param theObjectType
   * @return
   * @throws DfException
   */
  public static synchronized AttributeDefinitionList getAttributeDefinitions(
      IDfSession theSession, IObjectType theObjectType) throws DfException
  {
    Log.logInform("AttributeDefinitionService",
                  "getAttributeDefinitions()");

    // The table fetched here is the same map object that loadAttributeDefinitions fills, so the
    // get after the load sees the list it just stored.
    String theDocbase = theSession.getDocbaseName();
    Map theDocbaseTable = (Map) myAttrDefnMap.get(theDocbase);
    if (theDocbaseTable == null)
    {
      theDocbaseTable = new HashMap();
      myAttrDefnMap.put(theDocbase, theDocbaseTable);
    }

    // Called on every request, not only on a cache miss, so each call reruns both queries and
    // replaces the cached list for this type with a new one.
    loadAttributeDefinitions(theSession, theObjectType);
    AttributeDefinitionList theAttrDefnList = (AttributeDefinitionList) theDocbaseTable
        .get(theObjectType);

    Log.logInform("AttributeDefinitionService",
                  "done getAttributeDefinitions()");
    return theAttrDefnList;
  }

  /**
   * returns an attribute definition for the provided objectID given the
   * current session
   * 
   * @param theSession
   * @param theId
   * @return
   * @throws DfException
   */
  public static synchronized IAttributeDefinition getAttributeDefinition(
      IDfSession theSession, String theId) throws DfException
  {
    Log.logInform("AttributeDefinitionService", "getAttributeDefinition()");
    String theDocbase = theSession.getDocbaseName();
    // Id index for this repository; it is filled as a side effect of loadAttributeDefinitions for
    // each type that gets loaded.
    Map theDocbaseTable = (Map) myAttrDefnIdindex.get(theDocbase);
    if (theDocbaseTable == null)
    {
      theDocbaseTable = new HashMap();
      myAttrDefnIdindex.put(theDocbase, theDocbaseTable);
    }

    // A new StringId is built for each lookup, so finding the entry depends on StringId comparing
    // by value rather than by identity.
    IAttributeDefinition theAttrDefn = (IAttributeDefinition) theDocbaseTable
        .get(new StringId(theId));
    // Cache miss: look up the owning type by this id, load that whole type (which indexes all of
    // its attributes), then read the index again. If no data dictionary row matches the id, or the
    // type cannot be resolved, null is returned.
    if (theAttrDefn == null)
    {
      IObjectType theObjectType = AttributeDefinitionService.getObjectType(
                                                                           theSession,
                                                                           theId);
      if (theObjectType != null)
      {
        loadAttributeDefinitions(theSession, theObjectType);
      }
      theAttrDefn = (IAttributeDefinition) theDocbaseTable.get(new StringId(
          theId));
    }
    Log.logInform("AttributeDefinitionService",
                  "done getAttributeDefinition()");
    return theAttrDefn;
  }

  /**
   * Rebuilds the cached definitions of one type by running the data dictionary query, then the
   * dm_type query, and merging the two by attribute name. Both callers are synchronized on the
   * class and so is this method, so the static maps are not changed concurrently from this class.
   */
  private static synchronized void loadAttributeDefinitions(IDfSession theSession,
                                                            IObjectType theObjectType)
      throws DfException
  {
    Log.logInform("AttributeDefinitionService", "loadAttributeDefinitions()");

    IDfCollection theDataDictCollection = null;
    IDfCollection theTypeCollection = null;
    // Local bridge from actual attribute name to definition, used to match dm_type rows and
    // conditional attribute names back to the definitions built from data dictionary rows.
    Map theAttrDefnMap = new HashMap();

    try
    {

      String theDocbaseName = theSession.getDocbaseName();
      Map theDocbaseObjectTypeTable = (Map) myAttrDefnMap.get(theDocbaseName);
      if (theDocbaseObjectTypeTable == null)
      {
        theDocbaseObjectTypeTable = new HashMap();
        myAttrDefnMap.put(theDocbaseName, theDocbaseObjectTypeTable);
      }

      Map theDocbaseAttributeIdTable = (Map) myAttrDefnIdindex
          .get(theDocbaseName);
      if (theDocbaseAttributeIdTable == null)
      {
        theDocbaseAttributeIdTable = new HashMap();
        myAttrDefnIdindex.put(theDocbaseName, theDocbaseAttributeIdTable);
      }

      // The new list is stored in the table before it is filled and replaces any earlier list for
      // the same IObjectType key.
      AttributeDefinitionList theAttrDefnList = new AttributeDefinitionList();
      theDocbaseObjectTypeTable.put(theObjectType, theAttrDefnList);

      theAttrDefnList.setObjectType(theObjectType.getName());
      // The repository type supplies the supertype name kept on the list.
      IDfType theType = theSession.getType(theObjectType.getName());
      theAttrDefnList.setSuperObjectType(theType.getSuperName());
      // The type name is quote-escaped before formatting, so a name containing a quote still forms
      // one valid DQL literal.
      String theDataDictQueryString = MessageFormat.format(
                                                           myDataDictionaryQuery,
                                                           new Object[] {escapeQuotes(theObjectType
                                                               .getName())});

      IDfQuery theDataDictQuery = new DfQuery();
      theDataDictQuery.setDQL(theDataDictQueryString);
      theDataDictCollection = theDataDictQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);

      boolean theListHasMandatoryAttrs = false;
      // Each row becomes one definition, which is indexed by its object id in the repository's id
      // table and collected by actual name.
      while (theDataDictCollection.next())
      {
        AttributeDefinitionImpl theAttrDefn = new AttributeDefinitionImpl();
        theAttrDefn.setObjectType(theObjectType.getName());

        String theName = theDataDictCollection.getString(ATTR_NAME_COL);
        AttributeNameImpl theAttrName = new AttributeNameImpl();
        theAttrName.setActual(theName);
        theAttrName.setDisplayString(theDataDictCollection
            .getString(LABEL_TEXT_COL));

        theAttrDefn.setName(theAttrName);

        String theId = theDataDictCollection.getString(OBJECT_ID_COL);
        theAttrDefn.setId(new StringId(theId));
        theDocbaseAttributeIdTable.put(new StringId(theId), theAttrDefn);

        theAttrDefn.setHidden(theDataDictCollection.getBoolean(HIDDEN_COL));
        theAttrDefn.setIgnoreImmutable(theDataDictCollection.getBoolean(
                                                                        IGNORE_IMMUTABLE_COL));
        theAttrDefn.setInputMask(theDataDictCollection
            .getString(FORMAT_PATTERN_COL));
        theAttrDefn.setLength(theDataDictCollection
            .getInt(DOMAIN_LENGTH_COL));
        theAttrDefn.setNotNull(theDataDictCollection.getBoolean(NOT_NULL_COL));
        theAttrDefn.setReadOnly(theDataDictCollection
            .getBoolean(READ_ONLY_COL));
        theAttrDefn.setRequired(theDataDictCollection
            .getBoolean(IS_REQUIRED_COL));
        theAttrDefn
            .setCategory(theDataDictCollection.getString(CATEGORY_NAME));

        // OR-accumulates over the rows: the list is flagged if any single definition reports
        // isMandatory, and the flag stays false when the query returns no rows.
        theListHasMandatoryAttrs |= theAttrDefn.isMandatory();

        // The two repeating columns are read at the same index, so entry i of map_data_string is a
        // stored value and entry i of map_display_string is its label; three values give three
        // pairs in a list marked complete. With no values, no valid value list is set here.
        int theCount = theDataDictCollection
            .getValueCount("map_data_string");
        if (theCount > 0)
        {
          ValidValueList theList = new ValidValueList();
          theList.setListComplete(true);
          for (int i = 0; i < theCount; i++)
          {
            ValidValueImpl theValidValue = new ValidValueImpl();
            theValidValue
                .setActual(theDataDictCollection.getRepeatingString(
                                                                    "map_data_string",
                                                                    i));
            theValidValue.setDisplayString(theDataDictCollection
                .getRepeatingString("map_display_string", i));
            theList.add(theValidValue);
          }
          theAttrDefn.setValidValues(theList);
        }

        theAttrDefnList.add(theAttrDefn);
        // Keyed by actual name so the dm_type rows, which carry only attr_name, can find this
        // definition; a repeated name replaces the earlier map entry while both remain in the
        // list.
        theAttrDefnMap.put(theAttrDefn.getName().getActualString(), theAttrDefn);
      }

      // Known only after every row has been seen, so it is set once after the loop.
      theAttrDefnList.setHasMandatoryAttributes(theListHasMandatoryAttrs);

      // Second query supplies the datatype and repeating flag, which the data dictionary query
      // does not select.
      String theTypeQueryString = MessageFormat
          .format(myTypeQuery, new Object[] {escapeQuotes(theObjectType.getName())});
      IDfQuery theTypeQuery = new DfQuery();

      theTypeQuery.setDQL(theTypeQueryString);
      theTypeCollection = theTypeQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);

      // Supplies value assistance, conditional links, constraints and default values per attribute
      // of this type.
      ObjectTypeDataDictionary theDataDictionary = new ObjectTypeDataDictionary(
                                                                                theObjectType);

      // Inverse of the conditional links: maps each conditional parent name to the attribute names
      // that depend on it. Children gather across all attributes, so they are attached only after
      // the loop ends.
      Map theConditionalAttrMap = new HashMap();

      while (theTypeCollection.next())
      {
        String theAttrName = theTypeCollection.getString(ATTR_NAME_COL);
        AttributeDefinitionImpl theAttrDefn = (AttributeDefinitionImpl) theAttrDefnMap
            .get(theAttrName);

        // Attributes listed in dm_type without a data dictionary row for this type are skipped.
        if (theAttrDefn != null)
        {
          theAttrDefn.setDatatype(theTypeCollection.getInt(ATTR_TYPE_COL));
          boolean isRepeating = theTypeCollection
              .getBoolean(ATTR_REPEATING_COL);
          theAttrDefn.setRepeating(isRepeating);

          // Value assistance, when present, replaces any valid values set from map_data_string in
          // the first loop.
          if (theDataDictionary.isValueAssisted(theSession, theAttrDefn
              .getName()))
          {
            ValidValueList theValidValues = theDataDictionary
                .getValidValues(theSession, theAttrDefn.getName());
            theAttrDefn.setValidValues(theValidValues);
          }

          // The parents returned here are stored on this attribute, and this attribute is added to
          // each parent's child list.
          boolean hasCondAttr = theDataDictionary.hasConditional(theSession,
                                                                 theAttrDefn
                                                                     .getName());
          if (hasCondAttr)
          {
            AttributeNameList theCondAttrList = theDataDictionary
                .getConditionalAttributes(theSession, theAttrDefn.getName());
            theAttrDefn.setConditionalParentAttributes(theCondAttrList);

            for (int j = 0; j < theCondAttrList.getSize(); j++)
            {
              // Build Conditional Children Attribute List
              IAttributeName theCondAttr = theCondAttrList
                  .get(j);

              // The parent's display label is copied from the parent's own definition in
              // theAttrDefnMap, so the parent needs a data dictionary row for this type as well.
              AttributeDefinitionImpl theCondAttrDefn = (AttributeDefinitionImpl) theAttrDefnMap
                  .get(theCondAttr.getActualString());
              ((AttributeNameImpl) theCondAttr)
                  .setDisplayString(theCondAttrDefn.getName()
                      .getDisplayString());

              // Grouping children under one parent depends on how the map compares IAttributeName
              // keys; a child list is created the first time a parent is seen.
              AttributeNameList theList = (AttributeNameList) theConditionalAttrMap
                  .get(theCondAttr);
              if (theList == null)
              {
                theList = new AttributeNameList("child");
                theConditionalAttrMap.put(theCondAttr, theList);
              }
              theList.add(theAttrDefn.getName());
            }
          }

          IAttributeConstraint theAttrConstraint = theDataDictionary
              .getAttributeConstraint(theSession, theAttrDefn.getName());
          theAttrDefn.setAttributeConstraint(theAttrConstraint);

          StringList theDefValueList = theDataDictionary.getDefaultValues(
                                                                          theSession,
                                                                          theAttrDefn
                                                                              .getName());
          theAttrDefn.setDefaultValues(theDefValueList);
        }
      }

      // Second pass attaches each accumulated child list to its parent definition; if state and
      // city both depend on country, country receives the child list holding state and city.
      Iterator theIterator = theConditionalAttrMap.keySet().iterator();
      while (theIterator.hasNext())
      {
        IAttributeName theAttrName = (IAttributeName) theIterator.next();

        AttributeNameList theConditionChildrenAttributes = (AttributeNameList) theConditionalAttrMap
            .get(theAttrName);

        // Find the attr definition of the conditional parent
        AttributeDefinitionImpl theAttrDefn = (AttributeDefinitionImpl) theAttrDefnMap
            .get(theAttrName.getActualString());
        theAttrDefn
            .setConditionalChildrenAttributes(theConditionChildrenAttributes);
      }
    } finally
    {
      // Each close is guarded separately and a failure is only logged, so the second collection is
      // still closed and a close error does not replace an exception thrown in the try block.
      if (theDataDictCollection != null)
      {
        try
        {
          theDataDictCollection.close();
        } catch (DfException theError)
        {
          Log.logError("AttributeDefinitionService", theError);
        }
      }
      if (theTypeCollection != null)
      {
        try
        {
          theTypeCollection.close();
        } catch (DfException theError)
        {
          Log.logError("AttributeDefinitionService", theError);
        }
      }
    }

    Log.logInform("AttributeDefinitionService",
                  "done loadAttributeDefinitions()");
  }

  /**
   * Resolves the object type that owns a data dictionary entry, returning null when no row matches
   * the id. Only the first row is used, and the collection is closed even if resolution throws.
   */
  private static IObjectType getObjectType(IDfSession theSession, String theId)
      throws DfException
  {
    IObjectType theObjectType = null;
    IDfCollection theResults = null;
    try
    {
      String theQuery = MessageFormat.format(myLookupTypeQuery,
                                             new Object[] {escapeQuotes(theId)});
      theResults = DocbaseUtils.executeQuery(theSession, theQuery);
      if (theResults.next())
      {
        String theType = theResults.getString("type_name");
        theObjectType = ObjectTypeService.getObjectType(theSession, theType);
      }
    } finally
    {
      if (theResults != null)
      {
        theResults.close();
      }
    }

    return theObjectType;
  }

  /**
   * Adds the attribute to the object type if it has no id yet, then updates
   * its label and default values with ALTER TYPE statements, e.g.
   * <p>Alter Type MyObject ADD "amount" double repeating ( SET
   * "label_text"='Amount' ) publish </p>
   * <p>ALTER TYPE MyObject MODIFY ("amount" ( SET default=1.0 ) ) publish</p>
   *  
   * @param theSession
   * @param theObjectType
   * @param theAttribute
   * @throws DfException
   */
  public static void addAttribute(IDfSession theSession, String theObjectType,
                                  IAttributeDefinition theAttribute)
      throws DfException
  {
    if (theObjectType == null)
    {
      throw new IllegalArgumentException("NULL theObjectType not allowed");
    }

    if (theAttribute == null || theAttribute.getName().getActualString() == null)
    {  
      throw new IllegalArgumentException("NULL theAttribute not allowed");
    }

    // Add the attribute 
    String theAttributeName = theAttribute.getName().getActualString()
        .toLowerCase();
    StringBuffer theAttrData = null;
    
    // The attribute name is lowercased for every statement below. When the id is null or equals
    // the constant compared here, the attribute is added with an ADD statement that also sets its
    // label; otherwise this step is skipped.
    if( theAttribute.getId() == null || "0000000000000000".equals(theAttribute.getId().getId()))
    {    
    	theAttrData = new StringBuffer();
    	theAttrData.append(new StringBuffer().append("Alter Type ")
        .append(theObjectType).append(" ADD \"")
        .append(theAttributeName).append("\" ").append(
        		getDataType(theAttribute.getDatatype())).toString());
    	
    	// char attributes need a size: the given length if it is positive, else 32. A length of 40
    	// appends (40); a length of 0 or below appends (32).
    	if (getDataType(theAttribute.getDatatype()).equals("char"))
    	{
    		// for strings the max length must be specified
    		if (theAttribute.getLength() > 0 )
    		{
    			theAttrData.append(new StringBuffer().append("(")
                     .append(theAttribute.getLength()).append(") ").toString());
    		} else
    		{
    			// default to 32 char
                     theAttrData.append("(32) ");     
    		}
    	} else 
    	{
    		// Keeps the datatype apart from the text that follows.
    		theAttrData.append(" ");
    	}
    	if (theAttribute.isRepeating()) {
    		theAttrData.append(" repeating ");
    	}
    	// Example for a new non-repeating double named Amount with label Amount on MyObject: Alter
    	// Type MyObject ADD "amount" double  ( SET "label_text"='Amount' ) publish. A quote in the
    	// label is doubled by escapeQuotes.
    	theAttrData.append(new StringBuffer().append(" ( SET \"label_text\"='")
          .append(escapeQuotes(theAttribute.getName().getDisplayString())).append("'")
          .toString());
		
    	theAttrData.append(" )");
    	theAttrData.append(" publish ");
    	runQuery(theSession, theAttrData.toString());
    }
    // Update the label of the attribute
    String theLabel = theAttribute.getName().getDisplayString();

    theAttrData = new StringBuffer();
    // Runs only for attributes with a non-null id other than the compared constant, so new
    // attributes get their label in the ADD statement and existing ones get it here; a null label
    // skips this statement.
    if ((theLabel != null) && theAttribute.getId() != null && !"0000000000000000".equals(theAttribute.getId().getId()))
    {
      theAttrData.append(new StringBuffer().append(
                                                   "ALTER TYPE ")
                             .append(theObjectType).append(" MODIFY (\"")
                             .append(theAttributeName).append("\" ").toString());
      theAttrData.append(new StringBuffer().append(" ( SET \"label_text\"='")
          .append(escapeQuotes(theAttribute.getName().getDisplayString())).append("'")
          .toString());
      theAttrData.append(" ) ) ");
      theAttrData.append(" publish ");
      runQuery(theSession, theAttrData.toString());
    }

    // Set the default values
    StringList theDefaultValues = theAttribute.getDefaultValues();
    theAttrData = new StringBuffer();
    // Defaults are written for new and existing attributes alike when the list is non-empty, and
    // after the ADD statement, so the attribute already exists.
    if (theDefaultValues != null && theDefaultValues.getSize() > 0)
    {
      theAttrData.append(new StringBuffer().append(
                                                   "ALTER TYPE ")
                             .append(theObjectType).append(" MODIFY (\"")
                             .append(theAttributeName).append("\" ").toString());
      theAttrData.append(" ( SET default=");
      // Repeating attributes take a parenthesized value list; this opening paren is matched by the
      // extra closing paren in the repeating branch below.
      if (theAttribute.isRepeating())
      {
        theAttrData.append(" ( ");
      }

      String theDelimiter = "";
      for (int i = 0; i < theDefaultValues.getSize(); i++)
      {
        theAttrData.append(theDelimiter);

        // integer, boolean and double values are written bare, all other types as quoted, escaped
        // literals. Example for repeating char defaults a and b on attribute x of type T: ALTER
        // TYPE T MODIFY ("x"  ( SET default= ( 'a','b' ) ) )  publish.
        if (getDataType(theAttribute.getDatatype()).equals("integer")
            || getDataType(theAttribute.getDatatype()).equals("boolean")
            || getDataType(theAttribute.getDatatype()).equals("double"))
        {
          theAttrData.append(theDefaultValues.get(i));
        } else
        {
          theAttrData.append(new StringBuffer().append("'")
              .append(escapeQuotes(String.valueOf(theDefaultValues.get(i)))).append("'").toString());
        }
        // Empty before the first value and a comma afterwards, so values are separated without a
        // trailing comma.
        theDelimiter = ",";
      }
      if (theAttribute.isRepeating())
      {

        theAttrData.append(" ) ) ) ");
      } else
      {
        theAttrData.append(" ) ) ");
      }
      theAttrData.append(" publish ");
      runQuery(theSession, theAttrData.toString());
    }

  }

  /**
   * Doubles single quotes so the value can be placed inside a quoted DQL
   * string literal.
   */
  private static String escapeQuotes(String theValue)
  {
    // A null value is passed through as null; O'Neil becomes O''Neil.
    if (theValue == null)
    {
      return null;
    }
    return theValue.replace("'", "''");
  }

  /**
   * Removes one attribute with a single ALTER TYPE ... DROP ... PUBLISH statement; the name is
   * appended as given, without the lowercasing applied in addAttribute. Type MyObject and name
   * amount give ALTER  TYPE  MyObject DROP  amount PUBLISH. The result collection is closed in
   * finally.
   */
  public static void dropAttribute(IDfSession theSession,
                                   String theObjectType,
                                   IAttributeDefinition theAttribute) throws DfException
  {
    if (theObjectType == null)
    {
      throw new IllegalArgumentException("NULL theObjectType not allowed");
    }

    if (theAttribute == null)
    {
      throw new IllegalArgumentException("NULL theAttribute not allowed");
    }

    IDfCollection theResults = null;

    try
    {
      StringBuffer theQueryStr = new StringBuffer();

      theQueryStr.append(new StringBuffer().append(
                                                   "ALTER  TYPE  ")
                             .append(theObjectType).toString());
      theQueryStr.append(
                         " DROP  "
                         );

      theQueryStr.append(theAttribute.getName().getActualString());
      theQueryStr.append(" PUBLISH");

      IDfQuery theQuery = new DfQuery();
      theQuery.setDQL(theQueryStr.toString());
      theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    } finally
    {
      if (theResults != null)
      {
        theResults.close();
      }
    }
  }

  /**
   * Maps numeric datatype codes to the DQL type names used in ALTER TYPE: 0 boolean, 1 integer, 2
   * char, 3 ID, 4 time, 5 double. A code not listed in the switch leaves the result null.
   */
  private static String getDataType(int theDataType)
  {
    String theDataTypeStr = null;
    switch (theDataType)
    {
      case 0:
        theDataTypeStr = "boolean";
        break;
      case 1:
        theDataTypeStr = "integer";
        break;
      case 2:
        theDataTypeStr = "char";
        break;
      case 3:
        theDataTypeStr = "ID";
        break;
      case 4:
        theDataTypeStr = "time";
        break;
      case 5:
        theDataTypeStr = "double";
        break;
      case 6:
        theDataTypeStr = "";
        break;
    }
    return theDataTypeStr;
  }

  /**
   * Executes the DQL statement and closes the resulting collection.
   * 
   * @param theSession
   * @param theDQL
   * @throws DfException
   */
  private static void runQuery(IDfSession theSession, String theDQL)
      throws DfException
  {
    // Runs each ALTER TYPE built by addAttribute; the returned collection is closed in finally,
    // and if execute throws there is no collection to close.
    IDfCollection theCollection = null;
    try
    {
      IDfQuery theQuery = new DfQuery();
      theQuery.setDQL(theDQL);
      theCollection = theQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);
    } finally
    {
      if (theCollection != null)
      {
        theCollection.close();
      }
    }
  }
}
