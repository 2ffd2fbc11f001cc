/*
 * GetEmailList's status fields plus the email entries and their count in iArrSize.
 */
package com.arcsoft.upns;

public class Ret_GetEmailList {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public EmailAddressItem[] arrEmailAddress;
	public int iArrSize;
}
