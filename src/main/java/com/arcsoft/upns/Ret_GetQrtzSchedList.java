/*
 * GetQrtzSchedList's status fields plus its schedule array; there is no count field, so size comes
 * from the array.
 */
package com.arcsoft.upns;

public class Ret_GetQrtzSchedList {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public QrtzSchedItem[] arrQrtzSched;
}
