/*
 * EnableSubscription's code, error and detail fields, plus the subscription ID it reports.
 */
package com.arcsoft.upns;

public class Ret_EnableSubscription {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public int iSubscriptionID;
}
