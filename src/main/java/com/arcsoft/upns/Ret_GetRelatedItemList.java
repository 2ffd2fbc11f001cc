/*
 * GetDeviceRelatedItemList's status fields plus the related items and their count.
 */
package com.arcsoft.upns;

public class Ret_GetRelatedItemList {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public DeviceRelatedItem[] arrRelatedItems;
	public int iArrSize;
}
