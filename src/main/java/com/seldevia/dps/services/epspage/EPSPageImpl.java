package com.seldevia.dps.services.epspage;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPage;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

/**
 * EPSPageImpl - implementation to the interface
 */
public class EPSPageImpl extends BaseServiceImpl implements IEPSPage {
  /**
   * get the EPSPages associated with an id
   * @param theSession is the IDfSession 
   * @param theId is the associated id (component/rendition)
   * @return the list of pages
   * @throws DfException
   */
  public List getPages(IDfSession theSession, String theId) throws DfException {
    // An id with no pages yields an empty list, never null.
    List thePages = new ArrayList();
    IDfCollection theResults = null;
    try {
      List theAttrNames = new ArrayList();
      theAttrNames.add("eps_page_number");
      theAttrNames.add("eps_page_order");
      theAttrNames.add("eps_page_height");
      theAttrNames.add("eps_page_width");
      String theWhereClause = 
        new StringBuffer().append("eps_element_id")
                          .append(" = ")
                          .append(DocbaseUtils.createStringValue(theId))
                          .toString();
      // Sorted by eps_page_number, so the returned list follows page-number order.
      String theQuery = 
        DocbaseUtils.buildSelectDql(theAttrNames, EPSPage.getObjectType(), 
                                    theWhereClause, "eps_page_number");
      theResults = DocbaseUtils.executeQuery(theSession, theQuery);
      while (theResults.next()) {
        EPSPage thePage = new EPSPage();
        // All four values are read and stored as strings; no numeric conversion happens here.
        String thePageNumber = theResults.getString("eps_page_number");
        String thePageOrder = theResults.getString("eps_page_order");
        String theHeight = theResults.getString("eps_page_height");
        String theWidth = theResults.getString("eps_page_width");
        thePage.setPageNumber(thePageNumber);
        thePage.setPageOrder(thePageOrder);
        thePage.setHeight(theHeight);
        thePage.setWidth(theWidth);
        thePages.add(thePage);
      }
    } finally {
      if (theResults != null) {
        theResults.close();
      }
    }
    return thePages;
  }
  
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
  public void savePageDetails(IDfSession theSession, 
                              EPSComponent theComponent) throws DfException {
    String theComponentId = theComponent.getId();
    // Old pages go first so saving replaces the set instead of adding to it; an empty page list
    // leaves the element with no pages.
    removePageDetails(theSession, theComponentId);
    List thePages = theComponent.getPageDetails();
    // Each page is a separate create query; if one fails, the pages created before it remain
    // unless the caller rolls back.
    for (int i = 0; i < thePages.size(); i++) {
      List theAttrList = new ArrayList();
      EPSPage thePage = (EPSPage)thePages.get(i);
      DataPair theAttr = new DataPair();
      theAttr.setName("eps_element_id");
      theAttr.setValue(DocbaseUtils.createStringValue(theComponentId));
      theAttrList.add(theAttr);
      
      theAttr = new DataPair();
      theAttr.setName("eps_page_number");
      theAttr.setValue(DocbaseUtils.createStringValue(thePage.getPageNumber()));
      theAttrList.add(theAttr);

      theAttr = new DataPair();
      theAttr.setName("eps_page_order");
      theAttr.setValue(DocbaseUtils.createStringValue(thePage.getPageOrder()));
      theAttrList.add(theAttr);
      
      theAttr = new DataPair();
      theAttr.setName("eps_page_height");
      theAttr.setValue(DocbaseUtils.createStringValue(thePage.getHeight()));
      theAttrList.add(theAttr);
      
      theAttr = new DataPair();
      theAttr.setName("eps_page_width");
      theAttr.setValue(DocbaseUtils.createStringValue(thePage.getWidth()));
      theAttrList.add(theAttr);
      
      String theQueryStr = 
        DocbaseUtils.buildCreateDql(theAttrList, EPSPage.getObjectType());
      IDfQuery theQuery = new DfQuery();
      theQuery.setDQL(theQueryStr.toString());
      IDfCollection theResult = null;
      // Each result is closed at once so collections don't stay open across the loop.
      try {
        theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
      } finally {
        if (theResult != null) {
          theResult.close();
        }
      }
    }
  }
  
  /**
   * Removes the page objects whose eps_element_id matches the given id.
   * @param theSession is the IDfSession
   * @param theId is the id of eps_element object
   * @throws DfException
   */
  private void removePageDetails(IDfSession theSession, String theId) throws DfException {
    // Matches every page row of the element, whatever its page number.
    String theWhereClause = 
      new StringBuffer().append("eps_element_id")
                        .append(" = ")
                        .append(DocbaseUtils.createStringValue(theId))
                        .toString();
    String theQueryStr = DocbaseUtils.buildDeleteDql(EPSPage.getObjectType(),
                                                               theWhereClause);
    IDfQuery theQuery = new DfQuery();
    theQuery.setDQL(theQueryStr.toString());
    IDfCollection theResult = null;
    try {
      theResult = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
    } finally {
      if (theResult != null) {
        theResult.close();
      }
    }   
  }
}
