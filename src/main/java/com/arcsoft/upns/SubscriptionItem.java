/*
 * Links a source device to a destination device under one subscription ID, with an enable flag.
 */
package com.arcsoft.upns;

public class SubscriptionItem {
	public int iSubscriptionID;
	public boolean bEnable;
	public DeviceItem itemDevSrc;
	public DeviceItem itemDevDst;

}
