/*
 * Record for one pushed notification, returned in Ret_QueryMessage, joining source and destination
 * devices with content, timing values and a state code matched against the NotificationState_*
 * constants.
 */
package com.arcsoft.upns;

public class NotificationItem {
	
	public static final int NotificationState_Waiting = 0;
	public static final int NotificationState_Executed = 1;

	public String strNotificationID;
	public String strMessageID;
	public DeviceItem itemSrcDev;
	public DeviceItem itemDstDev;
	public String strMessageContent;
	public long lTimeout;
	public long lReceivedTime;
	public int iNotificationState;
	public boolean bPushResult;
}
