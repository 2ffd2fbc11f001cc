/*
 * RegisterDevice's code, error and detail fields, plus the device ID it reports.
 */
package com.arcsoft.upns;

public class Ret_RegisterDevice{
	public int iRetCode;
	public String strError;
	public String strDetail;
	public int iDeviceID;

}
