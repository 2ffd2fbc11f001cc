/*
 * EnableQuartz's code, error and detail fields, plus the quartz ID it reports.
 */
package com.arcsoft.upns;

public class Ret_EnableQuartz {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public int iQuartzID;
}
