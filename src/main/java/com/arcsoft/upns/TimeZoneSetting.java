/*
 * Time-zone ID and offset, passed to RegisterDevice and EditDeviceInfo and held in DeviceItem.
 */
package com.arcsoft.upns;

public class TimeZoneSetting {
	public String	strTimeZoneID;
	public int		iTimeZoneOffset;
}
