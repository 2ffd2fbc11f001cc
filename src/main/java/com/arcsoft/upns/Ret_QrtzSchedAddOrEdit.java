/*
 * QrtzSchedAddOrEdit's code, error and detail fields, plus the schedule ID it reports.
 */
package com.arcsoft.upns;

public class Ret_QrtzSchedAddOrEdit {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public String szScheduleID;
}
