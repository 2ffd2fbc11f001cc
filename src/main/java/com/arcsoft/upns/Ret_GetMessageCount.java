/*
 * GetMessageCount's code, error and detail fields, plus the count it reports.
 */
package com.arcsoft.upns;

public class Ret_GetMessageCount {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public int iCount;
}
