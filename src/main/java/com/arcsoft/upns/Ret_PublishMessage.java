/*
 * PublishOneMessage's code, error and detail fields, plus the message ID it reports.
 */
package com.arcsoft.upns;

public class Ret_PublishMessage{
	public int iRetCode;
	public String strError;
	public String strDetail;
	public String strMessageID;

}
