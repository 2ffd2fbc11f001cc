/*
 * GetDeviceList's status fields plus the device array and a count kept beside it.
 */
package com.arcsoft.upns;

public class Ret_GetDeviceList{
	public int iRetCode;
	public String strError;
	public String strDetail;
	public DeviceItem[] arrDeviceItems;
	public int iArrayCount;

}
