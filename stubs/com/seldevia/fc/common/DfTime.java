/*
 * Stand-in for the repository client's time value: a date read and written with repository
 * patterns, where mm is the month, dd the day, yyyy or yy the year, hh the hour (0-23), mi the
 * minutes and ss the seconds, e.g. "mm/dd/yyyy hh:mi:ss".
 */
package com.seldevia.fc.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DfTime implements IDfTime {
	private static final String ourDefaultPattern = "mm/dd/yyyy hh:mi:ss";

	// Pairs of a repository pattern token and the same field in SimpleDateFormat letters
	private static final String[] ourTokens = {"yyyy", "yyyy", "yy", "yy", "mm", "MM",
			"dd", "dd", "hh", "HH", "mi", "mm", "ss", "ss"};

	private Date myDate;

	public DfTime() {
		myDate = new Date();
	}

	public DfTime(Date theDate) {
		myDate = theDate;
	}

	// Text after the pattern is ignored; text that does not match leaves the time without a date.
	public DfTime(String theValue, String thePattern) {
		try {
			myDate = getFormat(thePattern).parse(theValue);
		} catch (ParseException theError) {
			myDate = null;
		}
	}

	public Date getDate() throws DfException {
		return myDate;
	}

	public int compareTo(IDfTime theTime) {
		return myDate.compareTo(((DfTime) theTime).myDate);
	}

	public String asString(String thePattern) throws DfException {
		return getFormat(thePattern).format(myDate);
	}

	public int getMonth() {
		return getField(Calendar.MONTH) + 1;
	}

	public int getYear() {
		return getField(Calendar.YEAR);
	}

	public int getDay() {
		return getField(Calendar.DAY_OF_MONTH);
	}

	public String toString() {
		return getFormat(ourDefaultPattern).format(myDate);
	}

	private int getField(int theField) {
		Calendar theCalendar = Calendar.getInstance();
		theCalendar.setTime(myDate);
		return theCalendar.get(theField);
	}

	private static SimpleDateFormat getFormat(String thePattern) {
		StringBuffer theFormat = new StringBuffer();
		int thePos = 0;
		while (thePos < thePattern.length()) {
			String theToken = null;
			for (int i = 0; i < ourTokens.length && theToken == null; i += 2) {
				if (thePattern.startsWith(ourTokens[i], thePos)) {
					theToken = ourTokens[i];
					theFormat.append(ourTokens[i + 1]);
				}
			}
			if (theToken == null) {
				theFormat.append(thePattern.charAt(thePos));
				thePos++;
			} else {
				thePos += theToken.length();
			}
		}
		return new SimpleDateFormat(theFormat.toString());
	}
}
