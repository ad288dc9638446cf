/* Stand-in for the repository client's time value interface. */
package com.seldevia.fc.common;

import java.util.Date;

public interface IDfTime {
	Date getDate() throws DfException;
	int compareTo(IDfTime theTime);
	String asString(String thePattern) throws DfException;
	int getMonth();
	int getYear();
	int getDay();
}
