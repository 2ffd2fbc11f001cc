/*
 * Return code, error text and detail for native calls with no payload.
 */
package com.arcsoft.upns;

public class Result {
	public int iRetCode;
	public String strError;
	public String strDetail;
}
