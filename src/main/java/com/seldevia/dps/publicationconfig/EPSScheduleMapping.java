package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.busobjects.EPSHolidaySchedule;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;

/**
 * EPSScheduleMapping represents the mapping of a holiday schedule for a year to a publication, issue or section. <br><br>
 *
 */

public class EPSScheduleMapping extends EPSPublicationMapping{


    /** This is the configuration id for the name of the mapping object type.*/
    public final static String OBJECT_TYPE_CONFIG_ID = "schedule.mapping.objecttype";

	/** The attribute name for the year attribute in a persisted representation of a schedule mapping. */
    public final static String YEAR_ATTR_NAME = "eps_year";

    /** The attribute name for the weekend days attribute in a persisted representation of a schedule mapping. */
    public final static String WEEKEND_DAYS_ATTR_NAME = "eps_weekend_days";


    /** This points to the holidays attribute name for the object type.*/
    public final static String HOLIDAYS_ATTR_NAME = "eps_holidays";

    /** This points to the workday override days attribute name for the object type.*/
    public final static String WORKDAY_OVERRIDES_ATTR_NAME = "eps_workday_overrides";

    // this is specific to this mapping.
	private Integer myYear;

	// holiday schedule for this mapping
	private EPSHolidaySchedule mySchedule;

	/** Gets the year for this mapping.
     * @return the year.
     */
    public Integer getYear() {
		// Null until setYear is called.
		return myYear;
	}

	/** Sets year for this mapping.
     * @param theYear year
     */
    public void setYear(Integer theYear) {
		myYear = theYear;
	}

    /**
     * Gets the schedule.
     * @return schedule
     */
    public EPSHolidaySchedule getSchedule() {
		return mySchedule;
	}

    /**
     * Sets the schedule.
     * @param theSchedule schedule
     */
    public void setSchedule(EPSHolidaySchedule theSchedule) {
		// Stores the given schedule as is, so later changes to it show through this mapping.
		mySchedule = theSchedule;
	}

    /**
     * Gets the object type instance for the mapping.
     * @return object type.
     */
    public static String getObjectType() {
        // Read from configuration under OBJECT_TYPE_CONFIG_ID on every call, so the type name
        // comes from configuration rather than from this class.
        return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
    }


}
