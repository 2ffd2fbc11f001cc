/*
 * Both GetSubscriptionList overloads return this: status fields, the subscriptions and their
 * count.
 */
package com.arcsoft.upns;

public class Ret_GetSubscriptionList{
	public int iRetCode;
	public String strError;
	public String strDetail;
	public SubscriptionItem[] arrSubscriptionItems;
	public int iArrayCount;
}
