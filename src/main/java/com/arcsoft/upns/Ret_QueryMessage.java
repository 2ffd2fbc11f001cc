/*
 * QueryMessage's status fields plus the matching notifications and their count.
 */
package com.arcsoft.upns;

public class Ret_QueryMessage{
	public int iRetCode;
	public String strError;
	public String strDetail;
	public NotificationItem[] arrNotificationItem;
	public int iArrayCount;
}
