/*
 * Plain data for one schedule window, passed to QrtzSchedAddOrEdit and returned by
 * GetQrtzSchedList.
 */
package com.arcsoft.upns;

public class QrtzSchedItem {
	public int iQuartzID;
	public String  szScheduleID;
	public boolean bOffAllDay;
	public int iFromHour;
	public int iFromMinute;
	public int iToHour;
	public int iToMinute;
	public String szWeekDays;
    
}
