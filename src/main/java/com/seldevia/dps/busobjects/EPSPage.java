package com.seldevia.dps.busobjects;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

import java.io.File;

/**
 * This class represents a page within a component.
 */
public class EPSPage {

    // Member Variables

    String myPageNumber, myPageOrder, myHeight, myWidth;
    /**
     * Files on the local file system, null until set. Fields are package-private, so classes in
     * this package can bypass the setters.
     */
    File myThumbnail;        // C: the thumbnail file on the FS
    File myPreview;          // C: the preview file on the FS
    File myOutput;           // C: the output file on the FS

    // C: class constants
    public static final String OBJECT_TYPE_CONFIG_ID = "pagedetails.objecttype";
    public static final String ELEMENT_ID_ATTRIBUTE_NAME = "eps_element_id";
	// Attribute names
    public final static String PAGE_NUMBER_ATTRIBUTE_NAME = "eps_page_number";
	/**
	 * Page number, order, height and width are kept as strings with no parsing or range check, so
	 * any text passes through.
	 */
	public final static String PAGE_ORDER_ATTRIBUTE_NAME = "eps_page_order";
	public final static String PAGE_HEIGHT_ATTRIBUTE_NAME = "eps_page_height";
	public final static String PAGE_WIDTH_ATTRIBUTE_NAME = "eps_page_width";

    /**
     * Returns the page number.
     * @return {@link String} Returns the attribute value.
     */
    public String getPageNumber() { return myPageNumber; }

    /**
     * Sets the page number.
     * @param thePageNumber
     */
    public void setPageNumber( String thePageNumber ) { myPageNumber = thePageNumber; }

    /**
     * Returns the page order.
     * @return {@link String} Returns the attribute value.
     */
    public String getPageOrder() {return myPageOrder;    }

    /**
     * Sets the page order.
     * @param thePageOrder
     */
    public void setPageOrder( String thePageOrder ) {myPageOrder = thePageOrder;}

    /**
     * Returns the height of the page.
     * @return {@link String} Returns the attribute value.
     */
    public String getHeight() {return myHeight;}

    /**
     * Sets the height of the page.
     * @param theHeight
     */
    public void setHeight( String theHeight ) {    myHeight = theHeight;}

    /**
     * Returns the width of the page.
     * @return {@link String} Returns the attribute value.
     */
    public String getWidth() { return myWidth;}

    /**
     * Sets the width of the page.
     * @param theWidth
     */
    public void setWidth( String theWidth ) {   myWidth = theWidth;}

    /**
     * Returns the page thumbnail file.
     * @return {@link File} This property is returned.
     */
    public File getThumbnail() {        return myThumbnail;    }
    /**
     * Sets the page thumbnail from the input parameter.
     * @param theThumbnail
     */
    public void setThumbnail( File theThumbnail ) {    myThumbnail = theThumbnail;    }

    /**
     * Returns the page preview image file (e.g. scaled down image).
     * @return {@link File} This property is returned.
     */
    public File getPreview() {    return myPreview;    }

    /**
     * Sets the page preview image from the input parameter.
     * @param thePreview
     */
    public void setPreview( File thePreview ) {    myPreview = thePreview;    }

    /**
     * Returns the object type.
     * Uses EPSConfiguration to obtain the value held in the configuration object
     * for the object type.
     */
    public static String getObjectType() {
      // Read from configuration on each call; nothing is cached here.
      return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }

    /**
     * Sets the pathname to the page graphic output file that has had the
     * graphics integrated into the page.
     * @param theFile The output files containing the integrated component
     *   graphics for the page.
     */
    public void setOutput(File theFile) {
      // Only the reference is kept; the file is neither checked nor read here.
      myOutput = theFile;
    }

    /**
     * Returns the integrated output file.
     * @return {@link File} Returns the integrated output file.
     */
    public File getOutput() {
      return myOutput;
    }
}
