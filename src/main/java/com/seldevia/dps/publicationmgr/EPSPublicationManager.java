package com.seldevia.dps.publicationmgr;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSIssue;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.uc.impl.UCF;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point for publication, issue, section and component operations. Apart from the UCF
 * initialisation flag it holds no state, and every lookup or save is passed on to the matching
 * helper class. Most operations come in two forms, one taking a DFC session and one taking an
 * FSSSessionKey.
 */
public class EPSPublicationManager
{

  /**
   * Returns the location within the DOCBASE where all publication structures
   * are stored.
   */
  public static String getPublicationsRoot()
  {
    // Read from EPSConfiguration on every call rather than cached.
    return EPSConfiguration.getValue("PublicationsRoot");
  }

  /**
   * Creates the root cabinet where Publications are stored in the DOCBASE. If
   * the cabinet exists, nothing happens.
   */
  public static void createPublicationsRoot(IDfSession theSession)
          throws DfException
  {
    // getFolderByPath returns null when nothing exists at the path. That null is the only trigger
    // for creating the cabinet.
    IDfFolder theFolder = theSession.getFolderByPath(getPublicationsRoot());
    if (theFolder == null)
    {
      IDfSessionManager theMgr = theSession.getSessionManager();
      IDfSession theManagedSession = null;
      theMgr.beginTransaction();
      try
      {
        // The cabinet is created through a session taken from the manager after beginTransaction,
        // so its save falls under the transaction that the commit and abort below act on. The
        // caller's session is used only for the lookup above; the managed one is released below.
        theManagedSession = theMgr.getSession(theSession.getDocbaseName());
        theSession = theManagedSession;
        IDfSysObject theSysObject = (IDfSysObject)theSession.newObject("dm_cabinet");
        String thePubRoot = getPublicationsRoot();
        // The cabinet is named after the last path segment of the configured root. For example,
        // "/Publications" gives "Publications", and "/a/b" gives "b". A value with no "/" has
        // lastIndexOf -1, so the whole string is used.
        theSysObject.setObjectName(thePubRoot.substring(thePubRoot.lastIndexOf("/") + 1));
        // world gets write permission
        theSysObject.setWorldPermit(6);
        theSysObject.save();
        theMgr.commitTransaction();
      }
      catch (DfException theError)
      {
        // Abort before rethrowing so a failed save leaves no half-made cabinet committed, and the
        // caller still gets the original DfException.
        theMgr.abortTransaction();
        throw theError;
      }
      finally
      {
        if (theManagedSession != null)
          theMgr.release(theManagedSession);
      }
    }
  }

  /**
   * Guarded by the synchronized init. It is set only after UCF.start returns, so if any startup
   * step throws, the next call runs the whole startup again.
   */
  private static boolean ourGafIsInitialised;

  /**
   * Performs the initialisation of UCF. Only the first call has any effect;
   * later calls return without doing anything.
   */
  public synchronized static void init(String theDpsRoot) throws Exception
  {
    if (!ourGafIsInitialised)
    {
      // build startup up params required to initialize the UCF
      String theDpsConfigDir = new StringBuffer().append(theDpsRoot)
              .append(System.getProperty("file.separator"))
              .append("config")
              .toString();
      // The array length must equal the number of entries filled in below. A larger array would
      // hand null entries to UCF.
      String[] theSystemProps = new String[9];
      theSystemProps[0] = new StringBuffer().append("-DUCF_ROOT=")
              .append(theDpsRoot)
              .toString();
      theSystemProps[1] = new StringBuffer().append("-DUCF_CONFIG_DIR=")
              .append(theDpsConfigDir)
              .toString();
      theSystemProps[2] = "-DVERSION_HELPER_IMPL_CLASS=com.seldevia.app.fss.util.JDK12VersionHelper";
      theSystemProps[3] = new StringBuffer().append("-DXML_HANDLER_PROPS=")
              .append(theDpsConfigDir)
              .append(System.getProperty("file.separator"))
              .append("XMLHandler.properties")
              .toString();
      // log4j expects a URL here, hence the "file:" prefix in front of the plain path.
      theSystemProps[4] = new StringBuffer().append("-Dlog4j.configuration=file:")
              .append(theDpsConfigDir)
              .append(System.getProperty("file.separator"))
              .append("log4j.properties")
              .toString();
      theSystemProps[5] = "-DKERNEL_IMPL_CLASS=com.seldevia.uc.impl.components.services.kernel.KernelServiceImpl";
      theSystemProps[6] = "-DCONFIG_IMPL_CLASS=com.seldevia.uc.impl.components.services.configuration.ConfigurationServiceImpl";
      theSystemProps[7] = "-DVERSION_HELPER_IMPL_CLASS=com.seldevia.app.fss.util.JDK12VersionHelper";
      theSystemProps[8] = "-DUCF_LOGGING_LEVEL=15";

      // initialize the GAF
      UCF.setSystemPropertiesFromCommandLine(theSystemProps);
      Log.init(UCF.createStartupLog("UCF.log", "UCF", false));
      Log.setSeverityLevel(UCF.getLoggingLevel());
      UCF.start(theSystemProps);
      ourGafIsInitialised = true;
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  //                     Administration methods                               //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Retrieve a list of all publication objects in the DOCBASE.
   */
  public static List getPublications(IDfSession theSession)
          throws DfException
  {
    return EPSPublicationHelper.getPublications(theSession);
  }

  public static List getPublications(FSSSessionKey theKey)
          throws DfException
  {
    return EPSPublicationHelper.getPublications(theKey);
  }

  /**
   * Retrieve a specific publication structure object.
   *
   * @param theSession The users DFC session
   * @param thePubId The publication structure id
   */
  public static EPSPublication getPublication(IDfSession theSession, String thePubId)
          throws DfException
  {
    return EPSPublicationHelper.getPublication(theSession, thePubId);
  }

  public static EPSPublication getPublication(FSSSessionKey theKey, String thePubId)
          throws DfException
  {
    return EPSPublicationHelper.getPublication(theKey, thePubId);
  }

  /**
   * Retrieve a specific publication structure object.
   *
   * @param theSession The users DFC session
   * @param thePubName The publication structure name
   */
  public static EPSPublication getPublicationByName(IDfSession theSession, String thePubName)
          throws DfException
  {
    return EPSPublicationHelper.getPublicationByName(theSession, thePubName);
  }

  /**
   * Saves a publication structure, creating the publications root first if
   * the publication is new.
   *
   * @param theSession Database session for the user creating the new
   * Publication.
   * @param thePub Publication structure object to be saved into the Content
   *     Store.
   * @return the saved publication
   * @throws Exception
   */
  public static EPSPublication savePublication(IDfSession theSession, EPSPublication thePub) throws Exception
  {
    // A null id marks a publication not yet stored. The root cabinet is ensured only then, so
    // saving an existing publication skips the lookup.
    if (thePub.getId() == null)
    {
      // check to see if the root folder exists
      createPublicationsRoot(theSession);
    }
    return EPSPublicationHelper.savePublication(theSession, thePub);
  }

  /**
   * Retrives a list of all issues of a publication.
   */
  public static List getIssues(FSSSessionKey theKey, String thePubId)
          throws DfException
  {
    return EPSIssueHelper.getIssues(theKey, thePubId);
  }
  public static List getIssues(IDfSession theSession, String thePubId)
          throws DfException
  {
    return EPSIssueHelper.getIssues(theSession, thePubId);
  }

  public static EPSIssue getIssue(FSSSessionKey theKey, String theIssueId)
          throws DfException
  {
    return EPSIssueHelper.getIssue(theKey, theIssueId);
  }

  public static EPSIssue getIssue(IDfSession theSession, String theIssueId)
          throws DfException
  {
    return EPSIssueHelper.getIssue(theSession, theIssueId);
  }

  public static EPSIssue getIssueByName(IDfSession theSession, String thePubId, String theIssueName)
          throws DfException
  {
    return EPSIssueHelper.getIssueByName(theSession, thePubId, theIssueName);
  }

  /**
   * Retrives a list of all sections of a publication.
   */
  public static List getPublicationSections(IDfSession theSession, String thePublicationId)
          throws DfException
  {
    return EPSSectionHelper.getPublicationSections(theSession, thePublicationId);
  }

  public static List getSections(FSSSessionKey theKey, String theIssueId)
          throws DfException
  {
    return EPSSectionHelper.getSections(theKey, theIssueId);
  }

  public static List getSections(IDfSession theSession, String theIssueId)
          throws DfException
  {
    return EPSSectionHelper.getSections(theSession, theIssueId);
  }

  public static EPSSection getSection(FSSSessionKey theKey, String theSectionId)
          throws DfException
  {
    return EPSSectionHelper.getSection(theKey, theSectionId);
  }

  public static EPSSection getSection(IDfSession theSession, String theSectionId)
          throws DfException
  {
    return EPSSectionHelper.getSection(theSession, theSectionId);
  }

  public static EPSSection getSectionByName(IDfSession theSession, String theIssueId, String theSectionName)
          throws DfException
  {
    return EPSSectionHelper.getSectionByName(theSession, theIssueId, theSectionName);
  }

  public static EPSComponent getComponent(FSSSessionKey theKey, String theComponentId)
          throws DfException
  {
    return EPSComponentHelper.getComponent(theKey, theComponentId);
  }

  public static EPSComponent getComponent(IDfSession theSession, String theComponentId)
          throws DfException
  {
    return EPSComponentHelper.getComponent(theSession, theComponentId);
  }

  public static EPSComponent getComponentByChronicleId(IDfSession theSession, String theId)
          throws DfException
  {
    return EPSComponentHelper.getComponentByChronicleId(theSession, theId);
  }

  public static List getComponents(FSSSessionKey theKey, String thePubId, String theIssueId, String theSectionId, String theStatus)
          throws DfException
  {
    return EPSComponentHelper.getComponents(theKey, thePubId, theIssueId, theSectionId, theStatus);
  }

  /**
   * Returns a list of component objects within a publication.
   */
  public static List getComponents(IDfSession theSession, String thePubId)
          throws DfException
  {
    // The shorter overloads all end in the five-argument form, passing null for the filters they
    // leave out. How a null filter is treated is decided by EPSComponentHelper.
    return getComponents(theSession, thePubId, null, null, null);
  }

  public static List getComponents(IDfSession theSession, String thePubId, String theIssueId)
          throws DfException
  {
    return getComponents(theSession, thePubId, theIssueId, null, null);
  }

  public static List getComponents(IDfSession theSession, String thePubId, String theIssueId, String theSectionId)
          throws DfException
  {
    return getComponents(theSession, thePubId, theIssueId, theSectionId, null);
  }

  public static List getComponents(IDfSession theSession, String thePubId, String theIssueId, String theSectionId, String theStatus)
          throws DfException
  {
    return EPSComponentHelper.getComponents(theSession, thePubId, theIssueId, theSectionId, theStatus);
  }

  public static EPSComponent convertToComponent(IDfSession theSession, String theSrcObjectId, EPSComponent theComponent)
          throws Exception
  {
    return EPSComponentHelper.convertToComponent(theSession, theSrcObjectId, theComponent);
  }

  /**
   * Save all changes to a component.
   */
  public static EPSComponent saveComponent(IDfSession theSession, EPSComponent theComponent, boolean isSameVersion, String theComment)
          throws Exception
  {
    // The section is read from the component itself, so the component's section id must be set
    // before saving.
    return EPSComponentHelper.saveComponent(theSession, theComponent, theComponent.getSectionId(), isSameVersion, theComment);
  }

  /**
   * Save the components attribute values only. Do not affect the content.
   */
  public static void saveComponentMetadata(IDfSession theSession, EPSComponent theComponent)
          throws DfException
  {
    // Only attribute values are written here, so the component's content and version are left as
    // they are.
    EPSComponentHelper.saveComponentMetadata(theSession, theComponent);
  }

  /**
   * Checkout a component
   */
  public static void lockComponent(IDfSession theSession, String theComponentId)
          throws DfException
  {
    // Locking means checking the component out. unlockComponent below undoes this for several ids
    // in one call.
    EPSComponentHelper.checkoutComponent(theSession, theComponentId);
  }

  /**
   * Cancel checkout a component
   */
  public static void unlockComponent(IDfSession theSession, String theComponentIds[])
          throws DfException
  {
    EPSComponentHelper.cancelComponentCheckout(theSession, theComponentIds);
  }

  /**
   * Create an issue within a publication structure.
   *
   * @param theSession Database session for the user creating the new Issue.
   * @param theIssue Issue object to be saved into the Content Store.
   * @return EPSIssue object of the object created in the content store.
   * @throws Exception
   */
  public static EPSIssue createIssue(IDfSession theSession, EPSIssue theIssue)
          throws Exception
  {
    // The issue is placed directly in the folder named by its publication id.
    return createIssue(theSession, theIssue, theIssue.getPublicationId());
  }
  public static EPSIssue createIssue(IDfSession theSession, EPSIssue theIssue, String theFolderId)
          throws Exception
  {
    return EPSIssueHelper.createIssue(theSession, theIssue, theFolderId);
  }
  /**
   * Create a section beneath the issue folder of the section.
   *
   * @param theSession Database session for the user creating the new Section.
   * @param theSection Section object to be saved into the Content Store.
   * @return EPSSection object of the object created in the content store.
   * @throws Exception
   */
  public static EPSSection createSection(IDfSession theSession, EPSSection theSection)
          throws Exception
  {
    // The section is placed in the folder named by its issue id, so the issue must already exist.
    return createSection(theSession, theSection, theSection.getIssueId());
  }

  public static EPSSection createSection(IDfSession theSession, EPSSection theSection, String theFolderId)
          throws Exception
  {
    return EPSSectionHelper.createSection(theSession, theSection, theFolderId);
  }

  /**
   * Create a section within a publication.
   *
   * @param theSession Database session for the user creating the new Section.
   * @param theSection Section object to be saved into the Content Store.
   * @return EPSSection object of the object created in the content store.
   * @throws Exception
   */
  public static EPSSection createPublicationSection(IDfSession theSession, EPSSection theSection)
          throws Exception
  {
    return EPSSectionHelper.createPublicationSection(theSession, theSection);
  }

  public static void deletePublicationSection(IDfSession theSession, EPSSection theSection)
          throws Exception
  {
    EPSSectionHelper.deletePublicationSection(theSession, theSection);
  }

  /**
   * Runs the test scenario.
   */
  public static void main(String[] theArgs)
  {
    try
    {
      // The returned section must carry its publication and issue ids, because the conversion test
      // copies them onto the new component.
      EPSSection theSection = testPublicationIssueSectionCreation("Alex Pub 1");
      testConvertComponent(theSection);
    }
    catch (Throwable theError)
    {
      System.out.println(theError);
    }
  }

  /**
   * Test the creation of a publication, issue and section object.
   *
   * @param thePubName The name to use for the publication structure.
   */
  private static EPSSection testPublicationIssueSectionCreation(String thePubName)
          throws Exception
  {
    // Each test opens its own session and disconnects it at the end. The section returned here is
    // used after this session has closed.
    IDfSession theSession = EPSPublicationManager.login();
    EPSPublication thePub = createTestPublication(theSession, thePubName);
    // The ids come from the objects returned by the save and create calls, so each step depends on
    // the previous one having been stored.
    EPSIssue theIssue = createTestIssue(theSession, thePub.getId(), "Issue1");
    EPSSection theSection = createTestSection(theSession, thePub.getId(), theIssue.getId(), "Lifestyle");

    theSession.disconnect();
    if (!theSession.isConnected())
    {
      // do nothing.
    }
    return theSection;
  }

  /**
   * Test converting an existing object into a component within a section.
   *
   * @param theSection The section the component is placed in.
   */
  private static void testConvertComponent(EPSSection theSection)
          throws Exception
  {
    IDfSession theSession = EPSPublicationManager.login();

    EPSComponent theComponent = new EPSComponent();
    theComponent.setName("The New Component");
    // The author and source ids are fixed object ids. This test only runs against a repository
    // that already holds those objects.
    theComponent.setAuthor("1100303980000500");              // link to user object in EPSComponent/
    theComponent.setPublicationId(theSection.getPublicationId());
    theComponent.setIssueId(theSection.getIssueId());
    theComponent.setSectionId(theSection.getId());

    String theSrcObjectId = "0900303980004c15";
    convertToComponent(theSession, theSrcObjectId, theComponent);

    theSession.disconnect();
    if (!theSession.isConnected())
    {
      // do nothing.
    }
  }

  /**
   * Create a test publication structure object.
   *
   * @param theSession DFC session for the user creating the publication.
   * @param thePubName The name to use for the publication structure.
   */
  private static EPSPublication createTestPublication(IDfSession theSession, String thePubName)
          throws Exception
  {
    EPSPublication thePub = new EPSPublication();
    thePub.setName(thePubName);
    EPSUser theEditor = new EPSUser();
    theEditor.setId("1100303980000500");
    theEditor.setName("alex");
    List theSectionNames = new ArrayList();
    theSectionNames.add("News");
    theSectionNames.add("Sport");
    theSectionNames.add("Weather");
    return savePublication(theSession, thePub);
  }

  private static EPSIssue createTestIssue(IDfSession theSession, String thePubId, String theIssueName)
          throws Exception
  {
    EPSIssue theIssue = new EPSIssue();
    theIssue.setName(theIssueName);
    theIssue.setPublicationId(thePubId);
    // The publication id is passed explicitly as the folder, which matches what the two-argument
    // createIssue would use.
    return createIssue(theSession, theIssue, thePubId);
  }

  private static EPSSection createTestSection(IDfSession theSession, String thePubId, String theIssueId, String theSectionName)
          throws Exception
  {
    EPSSection theSection = new EPSSection();
    theSection.setName(theSectionName);
    theSection.setPublicationId(thePubId);
    theSection.setIssueId(theIssueId);
    // The section goes under the issue folder, as in the two-argument createSection.
    return createSection(theSession, theSection, theIssueId);
  }

  /**
   * Opens a new session as a fixed test user. The caller owns the returned session and must
   * disconnect it, as the test methods do.
   */
  public static IDfSession login()
          throws DfException
  {
    // login as a user into the repository.
    IDfClientX theClientX = new DfClientX();
    IDfClient theClient = theClientX.getLocalClient();

    IDfLoginInfo theLoginInfo = theClientX.getLoginInfo();
    theLoginInfo.setUser("eps_qa1");
    theLoginInfo.setPassword("PASSWORD_PLACEHOLDER");
    theLoginInfo.setDomain(null);

    // The same string is used as the repository name and as the user name. The domain is left
    // unset.
    return theClient.newSession("eps_qa1", theLoginInfo);
  }
}
