/*
 * IsAllEmailAvailable's code, error and detail fields, plus its boolean answer.
 */
package com.arcsoft.upns;

public class Ret_AllEmailAvailable {
	public int iRetCode;
	public String strError;
	public String strDetail;
	public boolean bAllEmailAvailable;
}
