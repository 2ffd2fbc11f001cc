/*
 * Record for one entry of a device's related-item list; its two type_* constants are single bits,
 * 1 and 2.
 */
package com.arcsoft.upns;

public class DeviceRelatedItem {

	public static final int type_subscription=0X0001;
	public static final int type_sendEmail=0X002;
	public DeviceRelatedItem(){}
	public int ID;
	public String strItemName;
	public int iType;
	public boolean bEnable;
}
