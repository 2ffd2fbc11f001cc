/*
 * One email address and its send flag, as listed in Ret_GetEmailList.
 */
package com.arcsoft.upns;

public class EmailAddressItem {
	public String strEmailAdress;
	public boolean bEnableSend;
}
