/*
 * Public-field record for one device, returned in Ret_GetDeviceList and nested as the source or
 * destination device in subscriptions and notifications.
 */
package com.arcsoft.upns;

public class DeviceItem{
	public int iDevID;
	public int iDevType;
	public String strUniqueID;
	public int iOSType;
	public String strDevToken;
	public String strOSVersion;
	public String strDevRemark;
	public String strLocale;
	public int iSubscribeType;
	public TimeZoneSetting timezoneSetting;
	public String strAppVersion;
	public String strDevModel;
	public String strDevName;
	public String strOther;
}
