/*
 * Handler that UPNS.SetMessageCallback registers; UPNS forwards each message and user event to it.
 */
package com.arcsoft.upns;

public interface MessageCallback {
	public static int User_Offline = 0;
	public static int User_Online = 1;

	public void HandleMessageEvent(String sPeerID, String sMessage);

	public void HandleUserEvent(String sPeerID, int iMode);
}
