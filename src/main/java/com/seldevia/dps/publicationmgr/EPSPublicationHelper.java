/*
 * Reads publication objects from the docbase and saves new or changed publications. Each method
 * taking an FSSSessionKey gets a docbase session from the FSS session, calls the IDfSession
 * overload, sets the key on the result and releases the session in finally. Reads run a DQL select
 * over ourSelectAttrNames and map rows through EPSPublicationManagerUtils.createPublication.
 * savePublication loads an existing object by id, or creates one of the configured type and links
 * it under the publications root, then copies the attributes and saves inside a session-manager
 * transaction.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionManager;
import com.seldevia.app.fss.components.services.security.authentication.IFSSSession;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMapping;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMappingService;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EPSPublicationHelper
{
   /**
    * Attributes selected for publications. These are the issue columns without eps_publication_id.
    */
   static List ourSelectAttrNames = new ArrayList();
   static
   {
      ourSelectAttrNames.add( "r_object_id" );
      ourSelectAttrNames.add( "object_name" );
      ourSelectAttrNames.add( "r_object_type" );
      ourSelectAttrNames.add( "eps_archived" );
   }

   /**
    * Selects every object of the default publication type with no where clause, ordered by
    * object_name. A null session yields an empty list.
    */
   public static List getPublications( IDfSession theSession )
      throws DfException
   {
      List thePubList = new ArrayList();
      IDfCollection theResults = null;

      try
      {
         if ( theSession != null )
         {
            String theQueryStr = DocbaseUtils.buildSelectDql( ourSelectAttrNames, EPSPublication.getDefaultObjectType(), null, "object_name" );
            theResults = DocbaseUtils.executeQuery( theSession, theQueryStr );

            while( theResults.next() )
            {
               EPSPublication thePub = EPSPublicationManagerUtils.createPublication( theResults );
               thePubList.add( thePub );
            }
         }
      }
      finally
      {
         // A close failure is logged, not thrown, so the publications already read are still
         // returned.
         if ( theResults != null )
         {
            try
            {
               theResults.close();
            }
            catch( DfException theError )
            {
               Log.logError( "EPSPublicationHelper", theError );
            }
         }
      }

      return thePubList;
   }

   /**
    * The docbase session is released even if the query throws. Each publication in the list is
    * bound to theKey.
    */
   public static List getPublications( FSSSessionKey theKey )
      throws DfException
   {
      List thePubs = null;

      IFSSSession theFSSSession = FSSSessionManager.getSession( theKey );

      try
      {
         IDfSession theDbSession = theFSSSession.getDocbaseSession();

         thePubs = getPublications( theDbSession );

         Iterator thePubsIter = thePubs.iterator();
         while( thePubsIter.hasNext() )
         {
            EPSPublication thePub = (EPSPublication)thePubsIter.next();
            thePub.setSessionKey( theKey );
         }
      }
      finally
      {
         theFSSSession.releaseDocbaseSession();
      }

      return thePubs;
   }

   /**
    * Assigns on every row, so if several rows came back the last one would win. Returns null for a
    * null session or when there is no match.
    */
   public static EPSPublication getPublication( IDfSession theSession, String thePubId )
      throws DfException
   {
      EPSPublication thePub = null;
      IDfCollection theResults = null;

      try
      {
        if ( theSession != null )
        {
           String theWhereClause = "r_object_id = " + DocbaseUtils.createStringValue(thePubId);
           String theQueryStr = DocbaseUtils.buildSelectDql( ourSelectAttrNames, EPSPublication.getDefaultObjectType(), theWhereClause, "object_name" );

           theResults = DocbaseUtils.executeQuery( theSession, theQueryStr );
           while( theResults.next() )
              thePub = EPSPublicationManagerUtils.createPublication( theResults );
        }
      }
      finally
      {
         if ( theResults != null )
         {
            try
            {
               theResults.close();
            }
            catch( DfException theError )
            {
               Log.logError( "EPSPublicationHelper", theError );
            }
         }
      }

      return thePub;
   }

   /**
    * Returns null when the id matches nothing; the key is set only on a found publication.
    */
   public static EPSPublication getPublication( FSSSessionKey theKey, String thePubId )
      throws DfException
   {
      EPSPublication thePub = null;

      IFSSSession theFSSSession = FSSSessionManager.getSession( theKey );

      try
      {
         IDfSession theDbSession = theFSSSession.getDocbaseSession();
         thePub = getPublication( theDbSession, thePubId );
         if ( thePub != null )
            thePub.setSessionKey( theKey );
      }
      finally
      {
         theFSSSession.releaseDocbaseSession();
      }

      return thePub;
   }

   /**
    * Returns the first publication, in object_name order, whose name equals thePubName exactly, or
    * null.
    */
   public static EPSPublication getPublicationByName( IDfSession theSession, String thePubName )
      throws DfException
   {
      EPSPublication thePub = null;

      List thePubs = getPublications( theSession );

      for( int i = 0; i < thePubs.size(); i++ )
      {
         EPSPublication theNextPub = (EPSPublication)thePubs.get( i );

         if ( thePubName.equals( theNextPub.getName() ) )
         {
            thePub = theNextPub;
            break;
         }
      }

      return thePub;
   }

   /**
    * A publication with a null id is created as a new object; otherwise the stored object with
    * that id is updated. Any exception aborts the transaction and is rethrown.
    */
   public static EPSPublication savePublication( IDfSession theSession, EPSPublication thePub )
      throws Exception
   {
      IDfSessionManager theMgr = theSession.getSessionManager();
      theMgr.beginTransaction();

      try
      {
         // The session is fetched again after the transaction begins, so the load or create and
         // the save run inside that transaction.
         theSession = theMgr.getSession( theSession.getDocbaseName() );
         IDfSysObject theSavedPub = getPersistentObject( theSession, thePub );
         theSavedPub.setObjectName( thePub.getName() );

         EPSPublicationManagerUtils.setSysObjectAttributes( theSavedPub, thePub );

         // Only new publications are linked. Existing ones keep their current folders.
         if ( thePub.getId() == null )
            theSavedPub.link( EPSPublicationManager.getPublicationsRoot() );

         theSavedPub.save();

         // For a new publication this gives thePub its generated id; for an existing one the id is
         // unchanged.
         thePub.setId( theSavedPub.getObjectId().getId() );

         theMgr.commitTransaction();
      }
      catch( Exception theError )
      {
         theMgr.abortTransaction();
         throw theError;
      }

      return thePub;
   }

   /**
    * The docbase session is released in finally even when the save fails. The key is set only
    * after a successful save.
    */
   public static EPSPublication savePublication( FSSSessionKey theKey, EPSPublication thePub )
      throws Exception
   {
      IFSSSession theFSSSession = FSSSessionManager.getSession( theKey );

      try
      {
         IDfSession theDbSession = theFSSSession.getDocbaseSession();
         thePub = savePublication( theDbSession, thePub );
         thePub.setSessionKey( theKey );
      }
      finally
      {
         theFSSSession.releaseDocbaseSession();
      }

      return thePub;
   }

   /**
    * The mapping is requested for kind "Publication" with no publication, issue or section scope.
    * When one is found, its type name replaces the publication's own type string.
    */
   private static String lookupPublicationObjectType( IDfSession theSession, EPSPublication thePub )
      throws DfException
   {
      String theObjectType = thePub.getObjectTypeStr();

      // get any configuration maps
      EPSComponentTypeMapping theMapping = EPSComponentTypeMappingService
            .getObjectType( theSession, null, null, null, "Publication" );

      if ( theMapping != null )
         theObjectType = theMapping.getObjectTypeName();


      return theObjectType;
   }

   /**
    * A non-null id loads the stored object. Otherwise a new, unsaved object of the looked-up type
    * is created, which the caller must save.
    */
   private static IDfSysObject getPersistentObject( IDfSession theSession, EPSPublication thePub )
      throws DfException
   {
      IDfSysObject theSysObject = null;

      if ( thePub.getId() != null )
      {
         IDfId theId = new DfId( thePub.getId() );
         theSysObject = (IDfSysObject)theSession.getObject( theId );
      }
      else
      {
         String theType = lookupPublicationObjectType( theSession ,thePub );
         theSysObject = (IDfSysObject)theSession.newObject( theType );
      }

      return theSysObject;
   }
}
