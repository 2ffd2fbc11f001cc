// Example: Init with a callback, two devices, one subscribed to the other, one message published.
import com.arcsoft.upns.*;

public class Example {
	public static void main(String[] args) throws Exception {
		// The callback is set on the class, not on the instance made below, and here before Init;
		// it only prints each message and user event.
		UPNS.SetMessageCallback(new MessageCallback() {
			public void HandleMessageEvent(String sPeerID, String sMessage) {
				System.out.println("message event from " + sPeerID + ": " + sMessage);
			}

			public void HandleUserEvent(String sPeerID, int iMode) {
				System.out.println("user event: " + sPeerID + " " + iMode);
			}
		});
		UPNS upns = new UPNS();
		// args[0] names the configuration file, so running without an argument throws; the Init
		// result is printed but not checked, so the steps below run even after a failed Init.
		System.out.println("Init: " + upns.Init(args[0], null, "key", "secret", "demo", false, "pwd", false, null, null, false));
		int iCamera = upns.RegisterDevice("t1", UPNS.Dev_MsgSend, UPNS.OS_Android, "14", "camera-1", null, true, "en",
				UPNS.Subs_Default, "Camera", "1.0", null, null, null, null).iDeviceID;
		int iPhone = upns.RegisterDevice("t2", UPNS.Dev_MsgReceive, UPNS.OS_Android, "14", "phone-1", null, true, "en",
				UPNS.Subs_Default, "Phone", "1.0", null, null, null, null).iDeviceID;
		// The first ID subscribes to the second, so the phone is the one notified of the camera's
		// messages.
		upns.EnableSubscription(iPhone, iCamera, true);
		String strID = upns.PublishOneMessage("motion detected", iCamera, 3600, null, 0).strMessageID;
		Thread.sleep(500);
		for (NotificationItem item : upns.QueryMessage(iCamera, strID).arrNotificationItem)
			System.out.println("notification: " + item.itemSrcDev.strDevName + " -> " + item.itemDstDev.strDevName
					+ ", " + item.strMessageContent + ", pushed: " + item.bPushResult);
	}
}
