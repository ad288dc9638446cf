package com.seldevia.dps.busobjects;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IAttributeDefinition;
import com.seldevia.app.fss.busobjects.IAttributeName;
import com.seldevia.app.fss.busobjects.IObjectType;
import com.seldevia.app.fss.busobjects.collections.AttributeDefinitionList;
import com.seldevia.app.fss.busobjects.collections.AttributeList;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;
import com.seldevia.app.fss.busobjects.impl.AttributeImpl;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.app.fss.busobjects.impl.ValidValueImpl;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionManager;
import com.seldevia.app.fss.components.services.security.authentication.IFSSSession;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.docbase.configuration.AttributeDefinitionService;
import com.seldevia.docbase.configuration.ObjectTypeService;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that represents itself as a persistent object in the client Docbase.
 */
public class EPSPersistentObject
{
    // The key of the session to be used to execute operations.
    protected FSSSessionKey mySessionKey;

    // Name of the object
    private String myName;

    // The ID of this persistent object.
    private String myId;

    // The attributes of this object
    private AttributeList myAttributes = new AttributeList();

    // Object type string
    private String myObjectTypeStr;

    // Docbase that this object resides in
    private String myLocation;


    // Constants
    public static final String OBJECT_ID_ATTR_NAME = "r_object_id";
    public static final String CHRONICLE_ID_ATTR_NAME = "i_chronicle_id";
    public static final String OBJECT_NAME_ATTR_NAME = "object_name";
    public static final String CONTENT_TYPE_ATTR_NAME = "a_content_type";
    public static final String OBJECT_TYPE_ATTR_NAME = "r_object_type";
    public static final String VERSION_LABEL_ATTR_NAME = "r_version_label";
    public static final String FOLDER_ID_ATTR_NAME = "i_folder_id";
    public static final String CONTENT_SIZE_ATTR_NAME = "r_content_size";
    public static final String LOCK_OWNER_ATTR_NAME = "r_lock_owner";
    public static final String LOG_ENTRY_ATTR_NAME = "log_entry";

    /**
     * Clone method
     */
    public Object clone() throws CloneNotSupportedException
    {
        // call clone in Object.
        return super.clone();
    }

    /**
     * Sets the unique ID of the persistent object.
     */
    public void setId(String theId)
    {
        // The id goes into the r_object_id where clause of the lazy loads. While it is null,
        // loadAttribute returns null without querying.
        myId = theId;
    }

    /**
     * Gets the unique ID of the persistent object.
     */
    public String getId()
    {
        return myId;
    }

    /**
     * Sets the name of the object.
     */
    public void setName(String theName)
    {
        myName = theName;
    }

    /**
     * Returns the object_name attribute for this object.
     */
    public String getName()
    {
        // Lazy load. If the query fails or finds no row, myName stays null and every later call
        // queries again.
        if (myName==null)
        {
            // Load the object name from the Docbase if not already loaded
            myName = loadObjectName();
        }
        return myName;
    }

    /**
     * Returns the Object Type String value, i.e: dm_document, etc.
     */
    public String getObjectTypeStr()
    {
        return myObjectTypeStr;
    }

    /**
     * Set the Object Type String value, i.e: dm_document, etc.
     */
    public void setObjectTypeStr(String theObjectTypeStr)
    {
        myObjectTypeStr = theObjectTypeStr;
    }

    /**
     * Sets the authentication key
     */
    public void setSessionKey(FSSSessionKey theSessionKey)
    {
        mySessionKey = theSessionKey;
    }

    /**
     * Access to the attributes of this object
     */

    /**
     * Adds the given attribute to the list of attributes for this object
     */
    public void addAttribute(IAttribute theAttr)
    {
        if (myAttributes==null)
        {
            myAttributes = new AttributeList();
        }
        // An attribute that AttributeList treats as equal is removed first, so it is replaced
        // rather than duplicated. The new one ends up at the end of the list.
        if (myAttributes.contains(theAttr))
        {
            myAttributes.remove(theAttr);
        }
        myAttributes.add(theAttr);
    }

    /**
     * Returns the list of attributes assigned to this object
     */
    public AttributeList getAttributes()
    {
        return myAttributes;
    }

    /**
     * Returns the attribute with the given name. If the attribute is not
     * loaded, then loadAttribute() will be called.
     * @param theName the name of the attribute.
     * @return the IAttribute object that matches the given name.
     */
    public IAttribute getAttribute(String theName)
    {
        // Cached attributes are matched by name, ignoring case. A cache hit never goes back to the
        // Docbase, so values loaded or set earlier are returned as they are.
        AttributeList theAttrs = getAttributes();
        IAttribute theRequiredAttr = null;

        // A null name returns null without loading anything.
        if (theName != null)
        {

            // Check to see if we already have this attribute
            for (int i=0; i<theAttrs.getSize(); i++)
            {
                IAttribute theAttr = theAttrs.get(i);
                IAttributeName theAttrName = theAttr.getName();
                if (theName.equalsIgnoreCase(theAttrName.getActualString()))
                {
                    theRequiredAttr = theAttr;
                    break;
                }
            }

            // If requested attribute is not already loaded, then load it now
            if (theRequiredAttr==null)
            {
                // Only a successful load is cached. A null result is not remembered, so the next
                // lookup for that name queries again.
                theRequiredAttr = loadAttribute(theName);
                // Add the actual attribute to this object
                if (theRequiredAttr!=null)
                {
                    addAttribute(theRequiredAttr);
                    return theRequiredAttr;
                }
            }

            return theRequiredAttr;
        }

        return theRequiredAttr;
    }

    /**
     * Sets the location, i.e: name of Docbase where the object resides
     */
    public void setDocbaseLocation(String theLocation)
    {
        myLocation = theLocation;
    }

    /**
     * Gets the location;
     */
    public String getDocbaseLocation()
    {
        return myLocation;
    }

    /**
     * Loads the specified attribute from the Docbase.
     * @param theName the name of the attribute to return from the Docbase.
     * @return an IAttribute object with the attribute definition and the
     *         value(s) found in the Docbase. Returns <code>null</code>
     *         if attribute is not found in the Docbase.
     */
    private IAttribute loadAttribute(String theName)
    {
        AttributeImpl theAttr = null;

        // The session is acquired before the try and released in the finally on every path,
        // including when nothing is queried.
        IDfSession theSession = getSession();
        IDfCollection theResults = null;
        try
        {
            String theId = this.getId();
            // Without an id or a session there is nothing to query, and the method returns null.
            if (theId!=null && theSession!=null)
            {
                // Get the attribute definition from the docbase
                AttributeNameImpl theAttrName = new AttributeNameImpl();
                theAttrName.setActual(theName);
                theAttrName.setDisplayString(theName);

                // The definition is looked up for the type in myObjectTypeStr. A name that type
                // does not define gives null and no query.
                IObjectType theObjectType =
                    ObjectTypeService.getObjectType(theSession,
                                                    myObjectTypeStr);
                AttributeDefinitionList theAttrDefnList =
                    AttributeDefinitionService.getAttributeDefinitions(theSession,
                                                                       theObjectType);
                IAttributeDefinition theDefn =
                    theAttrDefnList.getByName(theAttrName);

                if (theDefn!=null)
                {
                    // Build the query 
                    List theAttrNameList = new ArrayList();
                    // The select list is "*" plus the attribute itself, built into DQL by
                    // buildSelectDql.
                    theAttrNameList.add("*");
                    theAttrNameList.add(theName);
                    // The id is quoted through createStringValue before it goes into the where
                    // clause.
                    String theWhereClause = new StringBuffer().append(OBJECT_ID_ATTR_NAME)
                                         .append(" = ")
                                         .append(DocbaseUtils.createStringValue(this.getId()))
                                         .toString();

                    String theQuery = DocbaseUtils.buildSelectDql(theAttrNameList,myObjectTypeStr,theWhereClause,null);

                    // Execute the query
                    theResults = DocbaseUtils.executeQuery(theSession,theQuery);

                    // Process results
                    if (theResults.next())
                    {
                        // Only the first result row is read.
                        theAttr = new AttributeImpl();
                        theAttr.setName(theAttrName);
                        theAttr.setRepeating(theDefn.isRepeating());
                        theAttr.setType(theDefn.getDatatype());

                        // Datatype codes: 1 integer, 2 string, 3 ID, 4 time, 5 double
                        int theDataType = theDefn.getDatatype();

                        // Repeating values are read by index from 0 to getValueCount - 1. A count
                        // of zero gives an empty value list.
                        if (theDefn.isRepeating())
                        {
                            ValidValueList theValues = new ValidValueList();
                            int theValueCount = theResults.getValueCount(theName);
                            for (int i=0;i<theValueCount;i++)
                            {
                                ValidValueImpl theValue = new ValidValueImpl();
                                // Codes 2 and 3 are both read as strings. For any code not handled
                                // here, the value is still added with no actual value set.
                                if (theDataType==2)
                                {
                                    theValue.setActual(theResults.getRepeatingString(theName,i));
                                }
                                else if (theDataType==3)
                                {
                                    theValue.setActual(theResults.getRepeatingString(theName,i));
                                }
                                else if (theDataType==1)
                                {
                                    theValue.setActual(String.valueOf(theResults.getRepeatingInt(theName,i)));
                                }
                                else if (theDataType==4)
                                {
                                    theValue.setActual(theResults.getRepeatingTime(theName,i));
                                }
                                else if (theDataType==5)
                                {
                                    theValue.setActual(String.valueOf(theResults.getRepeatingDouble(theName,i)));
                                }
                                else if (theDataType==1)
                                {
                                    theValue.setActual(String.valueOf(theResults.getInt(theName)));
                                }

                                theValues.add(theValue);
                            }
                            theAttr.setValues(theValues);
                        }
                        else
                        {
                            // Single-valued attributes get exactly one value, read with the
                            // non-repeating getters. Codes 2 and 3 are both read as strings.
                            ValidValueImpl theAttrValue = new ValidValueImpl();
                            if (theDataType==2 || theDataType==3)
                            {
                                theAttrValue.setActual(theResults.getString(theName));
                            }
                            else if (theDataType==1)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getInt(theName)));
                            }
                            else if (theDataType==4)
                            {
                                theAttrValue.setActual(theResults.getTime(theName));
                            }
                            else if (theDataType==5)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getDouble(theName)));
                            }
                            else if (theDataType==1)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getInt(theName)));
                            }
                            theAttr.setValue(theAttrValue);
                        }
                    }   // End: if(theResults.next())

                }   // End: if (theDefn!=null)
            }   // End: if (theId!=null && theSession!=null)
        }
        catch (Exception theError)
        {
            // Any exception is logged and swallowed. If it happens once theAttr is created, a partly
            // filled attribute is returned rather than null.
            Log.logError(this,theError);
        }
        finally
        {
            // The collection is closed while its session is still held, before the session is
            // released below.
            if (theResults!=null)
            {
                try
                {
                    theResults.close();
                }
                catch (DfException theError)
                {
                    Log.logError(this,theError);
                }
            }
            if (theSession!=null)
            {
                releaseSession(theSession);
            }
        }

        return theAttr;
    }

    /**
     * Loads the object name from the Docbase.
     */
    private String loadObjectName()
    {
        // Load the name of the object from the Docbase
        String theObjectName = null;

        // Unlike loadAttribute, the id and session are not checked first. Any exception is logged
        // and null is returned.
        IDfSession theSession = getSession();
        IDfCollection theResults = null;
        try
        {
            List theAttrNameList = new ArrayList();
            theAttrNameList.add(OBJECT_NAME_ATTR_NAME);
            String theWhereClause = new StringBuffer().append(OBJECT_ID_ATTR_NAME)
                         .append(" = ")
                         .append(DocbaseUtils.createStringValue(this.getId()))
                         .toString();

            String theQuery = DocbaseUtils.buildSelectDql(theAttrNameList,myObjectTypeStr,theWhereClause,null);

            // Execute the query
            theResults = DocbaseUtils.executeQuery(theSession,theQuery);

            // Process results
            if (theResults.next())
            {
                // Only the first row is read.
                theObjectName = theResults.getString(OBJECT_NAME_ATTR_NAME);
            }
        }
        catch (Exception theError)
        {
            Log.logError(this,theError);
        }
        finally
        {
            if (theResults!=null)
            {
                try
                {
                    theResults.close();
                }
                catch (DfException theError)
                {
                    Log.logError(this,theError);
                }
            }
            if (theSession!=null)
            {
                releaseSession(theSession);
            }
        }

        return theObjectName;
    }

    /**
     * Gets a session from the FSS session manager, or from the DFC
     * session manager if there is no session key.
     * @return the IDfSession object.
     */
    protected IDfSession getSession()
    {
        IDfSession theDbSession = null;

        // With a session key, the FSS session's Docbase session is used, or null when the FSS
        // manager no longer holds it. Without one, the DFC manager gives a session for the
        // current Docbase.
        if (mySessionKey!=null)
        {
            IFSSSession theSess =
                FSSSessionManager.getSession(mySessionKey);
            if (theSess!=null)
            {
                theDbSession = theSess.getDocbaseSession();
            }
        }
        else
        {
            // No session key so get session from DFC SessionManager
            IDfSessionManager theMgr =
                SessionManagerHttpBinding.getSessionManager();
            String theDocbase =
                SessionManagerHttpBinding.getCurrentDocbase();
            try
            {
                theDbSession = theMgr.getSession(theDocbase);
            }
            catch (Exception theError)
            {
                // A failure here is logged and null is returned. loadAttribute treats that as
                // nothing to load.
                Log.logError(this,theError);
            }
        }

        return theDbSession;
    }
    /**
     * Releases an active session.
     */
    protected void releaseSession(IDfSession theDbSession)
    {
        // The release path is chosen by mySessionKey, just as in getSession. Changing the key
        // between get and release would release through the wrong manager.
        if (mySessionKey!=null)
        {
            IFSSSession theSess =
                FSSSessionManager.getSession(mySessionKey);
            if (theSess!=null)
            {
                // On the FSS path the argument is not used. The FSS session releases its own
                // Docbase session.
                theSess.releaseDocbaseSession();
            }
        }
        else
        {
            // No session key so release session from DFC SessionManager
            IDfSessionManager theMgr =
                SessionManagerHttpBinding.getSessionManager();
            if (theMgr!=null)
            {
                theMgr.release(theDbSession);
            }
        }
    }

    /**
     * Adds a single valued attribute to the list of attributes
     */
    public void addSingleAttributeValue(String theName,
                                        int theType,
                                        Object theValue)
    {
        // A null value adds nothing and leaves any existing attribute of that name in place.
        if (theValue!=null)
        {
            AttributeImpl theAttr = new AttributeImpl();
            AttributeNameImpl theAttrName = new AttributeNameImpl();
            theAttrName.setActual(theName);
            theAttrName.setDisplayString(theName);
            theAttr.setName(theAttrName);

            theAttr.setRepeating(false);
            theAttr.setType(theType);

            ValidValueImpl theValidValue = new ValidValueImpl();
            if (theValue!=null)
            {
                theValidValue.setActual (theValue);
                theValidValue.setDisplayString(theValue.toString());
            }

            theAttr.setValue(theValidValue);

            addAttribute(theAttr);
        }
    }

    /**
     * Adds a repeating attribute to the list of attributes
     */
    public void addRepeatingAttributeValue(String theName,
                                           int theType,
                                           Object theValue)
    {
        // getAttribute may load the attribute from the Docbase first, so the new value is appended
        // to the loaded values. The cast assumes every stored attribute is an AttributeImpl.
        AttributeImpl theAttr = (AttributeImpl)getAttribute(theName);
        if (theAttr==null)
        {
            // Attribute didn't exist in this object so must create it
            theAttr = new AttributeImpl();
            AttributeNameImpl theAttrName = new AttributeNameImpl();
            theAttrName.setActual(theName);
            theAttrName.setDisplayString(theName);
            theAttr.setName(theAttrName);

            theAttr.setRepeating(true);
            theAttr.setType(theType);

            addAttribute(theAttr);
        }

        ValidValueList theValues = theAttr.getValues();
        if (theValues==null)
        {
            theValues = new ValidValueList();
            theAttr.setValues(theValues);
        }

        ValidValueImpl theValidValue = new ValidValueImpl();
        theValidValue.setActual (theValue);
        // theValue must be non-null, or toString throws a NullPointerException after the attribute
        // may already have been added.
        theValidValue.setDisplayString(theValue.toString());

        theValues.add(theValidValue);
    }

    /**
     * Sets the list of repeating attribute values
     */
    public void setRepeatingAttributeValues(String theName,
                                            int theType,
                                            List theValues)
    {
        // Replaces all values of the attribute. It may still trigger a Docbase load first through
        // getAttribute.
        AttributeImpl theAttr = (AttributeImpl)getAttribute(theName);
        if (theAttr==null)
        {
            // Attribute didn't exist in this object so must create it
            theAttr = new AttributeImpl();
            AttributeNameImpl theAttrName = new AttributeNameImpl();
            theAttrName.setActual(theName);
            theAttrName.setDisplayString(theName);
            theAttr.setName(theAttrName);

            theAttr.setRepeating(true);
            theAttr.setType(theType);

            addAttribute(theAttr);
        }

        ValidValueList theList = new ValidValueList();
        // The new list is attached before it is filled. An exception mid-loop leaves the attribute
        // with only the values added so far.
        theAttr.setValues(theList);
        for (int i=0;i<theValues.size();i++)
        {
            Object theValue = theValues.get(i);
            ValidValueImpl theValidValue = new ValidValueImpl();
            theValidValue.setActual (theValue);
            // theValues and every element in it must be non-null.
            theValidValue.setDisplayString(theValue.toString());

            theList.add(theValidValue);
        }
    }

    /**
     * For testing only
     */
    public static void main(String [] args)
    {
        try
        {
            // Log in
            IDfSession theSession = EPSPublicationManager.login();
            // Fixed object id of a test component. It only resolves in a Docbase that holds it.
            String theCompId = "090030398000b529";

            EPSComponent theComponent =
                EPSPublicationManager.getComponent(theSession,theCompId);

            // Uses the static test loader with the logged-in session instead of the instance's
            // session handling.
            IAttribute theAttr = testloadAttribute(theSession,theComponent,"title");
            System.out.println(theAttr.getName().getActual() + " = " + theAttr.getValue().getActual());
            theAttr = testloadAttribute(theSession,theComponent,"keywords");
            System.out.println(theAttr.getName().getActual() + " = " + theAttr.getValues());

            System.out.println("Done");
        }
        catch (Exception theError)
        {
            System.out.println(theError);
        }
    }

    /**
     * Standalone variant of loadAttribute that works on the caller's session. It closes the
     * collection but never releases the session.
     */
    public static IAttribute testloadAttribute(IDfSession theSession,
                                               EPSComponent theComp,
                                               String theName)
    {
        AttributeImpl theAttr = null;

        IDfCollection theResults = null;
        try
        {
            String theId = theComp.getId();
            String theObjectTypeStr = theComp.getObjectTypeStr();
            if (theId!=null && theSession!=null)
            {
                // Get the attribute definition from the docbase
                AttributeNameImpl theAttrName = new AttributeNameImpl();
                theAttrName.setActual(theName);
                theAttrName.setDisplayString(theName);

                IObjectType theObjectType =
                    ObjectTypeService.getObjectType(theSession,
                                                    theObjectTypeStr);
                AttributeDefinitionList theAttrDefnList =
                    AttributeDefinitionService.getAttributeDefinitions(theSession,
                                                                       theObjectType);
                IAttributeDefinition theDefn =
                    theAttrDefnList.getByName(theAttrName);

                if (theDefn!=null)
                {
                    // DQL is built directly here, not through buildSelectDql.
                    String theQuery = new StringBuffer().append("select *,")
                                                        .append(theName)
                                                        .append(" from ")
                                         .append(theObjectTypeStr)
                                         .append(" where r_object_id = ")
                                         .append(DocbaseUtils.createStringValue(theId))
                                         .toString();

                    // Execute the query
                    theResults = DocbaseUtils.executeQuery(theSession,theQuery);

                    // Process results
                    while (theResults.next())
                    {
                        // Every row rebuilds theAttr, so the last row wins.
                        theAttr = new AttributeImpl();
                        theAttr.setName(theAttrName);
                        theAttr.setRepeating(theDefn.isRepeating());
                        theAttr.setType(theDefn.getDatatype());

                        // Datatype codes: 1 integer, 2 string, 3 ID, 4 time, 5 double
                        int theDataType = theDefn.getDatatype();

                        if (theDefn.isRepeating())
                        {
                            ValidValueList theValues = new ValidValueList();
                            int theValueCount = theResults.getValueCount(theName);
                            for (int i=0;i<theValueCount;i++)
                            {
                                ValidValueImpl theValue = new ValidValueImpl();
                                if (theDataType==2 || theDataType==3)
                                {
                                    theValue.setActual(theResults.getRepeatingString(theName,i));
                                }
                                else if (theDataType==1)
                                {
                                    theValue.setActual(String.valueOf(theResults.getRepeatingInt(theName,i)));
                                }
                                else if (theDataType==4)
                                {
                                    // Time values are converted with String.valueOf here, unlike
                                    // in loadAttribute.
                                    theValue.setActual(String.valueOf(theResults.getRepeatingTime(theName,i)));
                                }
                                else if (theDataType==5)
                                {
                                    theValue.setActual(String.valueOf(theResults.getRepeatingDouble(theName,i)));
                                }
                                else if (theDataType==1)
                                {
                                    theValue.setActual(String.valueOf(theResults.getInt(theName)));
                                }

                                theValues.add(theValue);
                            }
                            theAttr.setValues(theValues);
                        }
                        else
                        {
                            ValidValueImpl theAttrValue = new ValidValueImpl();
                            if (theDataType==2 || theDataType==3)
                            {
                                theAttrValue.setActual(theResults.getString(theName));
                            }
                            else if (theDataType==1)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getInt(theName)));
                            }
                            else if (theDataType==4)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getTime(theName)));
                            }
                            else if (theDataType==5)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getDouble(theName)));
                            }
                            else if (theDataType==1)
                            {
                                theAttrValue.setActual(String.valueOf(theResults.getInt(theName)));
                            }
                            theAttr.setValue(theAttrValue);
                        }
                    }   // End: while(theResults.next())

                }   // End: if (theDefn!=null)
            }   // End: if (theId!=null && theSession!=null)
        }
        catch (Exception theError)
        {
            // Logged with an empty string as the source, since there is no instance here.
            Log.logError("",theError);
        }
        finally
        {
            if (theResults!=null)
            {
                try
                {
                    theResults.close();
                }
                catch (DfException theError)
                {
                    Log.logError("",theError);
                }
            }
        }

        return theAttr;
    }


}
