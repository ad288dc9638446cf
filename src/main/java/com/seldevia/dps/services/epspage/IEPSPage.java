package com.seldevia.dps.services.epspage;

import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.framework.components.services.IService;

import java.util.List;

/**
 * IEPSPage - interface to work with the EPSPage object.
 */
public interface IEPSPage extends IService { 
  /**
   * Identifier this service is looked up by. Pages are keyed by eps_element_id, which may hold a
   * component or a rendition id.
   */
  public static final String SVC_ID = "EPSPageService";
  
  /**
   * get the EPSPages associated with an id
   * @param theSession is the IDfSession 
   * @param theId is the associated id (component/rendition)
   * @return the list of pages
   * @throws DfException
   */
  public List getPages(IDfSession theSession, String theId) throws DfException;
  /**
   * save the page details for the given component,.
   * The details are passed via theComponent.
   * Note that first any existing pages for the component must be deleted
   * followed by the addition of the currently specified pages.
   * @param theSession is the IDfSession
   * @param theComponent is the EPSComponent whose page details are to 
   *        be saved.
   * @throws DfException - if any error occurs.
   */
  public void savePageDetails(IDfSession theSession, EPSComponent theComponent) throws DfException;
    
}
