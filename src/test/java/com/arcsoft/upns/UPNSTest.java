/*
 * Runs the UPNS client against the push server in stubs/PushServer.java, which is started once as
 * a separate Java process on a free local port, with a temporary .ini pointing at it and a
 * temporary outbox folder where sent mail lands as files. JUnit makes a new instance per test, so
 * each test gets a fresh UPNS and a new account name from the static counter. That server is
 * shared and its state lives for the whole class, but it lists devices only for the calling
 * account, so one test's devices, subscriptions and schedules stay out of another's results.
 * @Before initialises every instance, and the callback set once in @BeforeClass feeds a shared
 * queue that Await reads for push events.
 */
package com.arcsoft.upns;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.*;
import java.util.Arrays;
import java.util.concurrent.*;
import org.junit.*;

public class UPNSTest {
	static int iPort;
	static Path outbox, conf;
	static Process server;
	static int iAccount;
	/**
	 * Shared by all tests; Await drops events that don't match, so events left over from an
	 * earlier test are skipped rather than failing a later one.
	 */
	static BlockingQueue<String> events = new LinkedBlockingQueue<>();
	UPNS upns = new UPNS();
	/**
	 * Runs once per test instance, giving "user1", "user2" and so on.
	 */
	String strAccount = "user" + ++iAccount;

	@BeforeClass
	public static void StartServer() throws Exception {
		iPort = FreePort();
		outbox = Files.createTempDirectory("outbox");
		conf = Conf(iPort);
		// Starts the server in single-file source mode with target/classes on its class path, so
		// it can use the library's types; the relative paths need the project root as working
		// directory, and inheritIO puts the server's log into the test output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"stubs/PushServer.java", "" + iPort, outbox.toString()).inheritIO().start();
		// Probes the port until the server accepts; a failure at i = 151 rethrows, after 151
		// pauses of 200 ms, about 30 seconds in all.
		for (int i = 0; ; i++) {
			// The connection is only a probe and closes at once; the server reads no line from it
			// and ends that connection.
			try (Socket socket = new Socket("localhost", iPort)) {
				break;
			} catch (IOException e) {
				if (i > 150)
					throw e;
				Thread.sleep(200);
			}
		}
		// Registered once for the class; each event becomes "M" or "U" plus peer and data, so
		// Await can compare whole strings.
		UPNS.SetMessageCallback(new MessageCallback() {
			public void HandleMessageEvent(String sPeerID, String sMessage) {
				events.add("M " + sPeerID + " " + sMessage);
			}

			public void HandleUserEvent(String sPeerID, int iMode) {
				events.add("U " + sPeerID + " " + iMode);
			}
		});
	}

	@AfterClass
	public static void StopServer() {
		// Ends the server process, and with it all the state it kept in memory.
		server.destroy();
	}

	/**
	 * Port 0 asks the OS for a free port, which is released again on return; the tests also use
	 * such a port as one where nothing listens.
	 */
	static int FreePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Writes a configuration naming localhost as both servers and the given port; the file is left
	 * in the temp folder.
	 */
	static Path Conf(int iServerPort) throws IOException {
		return Files.writeString(Files.createTempFile("upns", ".ini"),
				"upns_server=localhost\nupns_port=" + iServerPort + "\nupns_pnserver=localhost\n");
	}

	/**
	 * Only the config path and the IP flag vary; the account is this instance's own.
	 */
	int Init(Path path, boolean isUseIP) {
		return upns.Init(path.toString(), null, "key", "secret", strAccount, false, "pwd", false, null, null, isUseIP);
	}

	@Before
	public void InitUPNS() {
		// Every test starts from a successful Init, so testInit's failures below happen on an
		// already initialised instance.
		assertEquals(UPNS.UPNS_SUCCESS, Init(conf, false));
	}

	/**
	 * The unique ID strUid also picks the token and name ("cam" gives "token-cam" and "name-cam");
	 * the remark is "remark" and messages are enabled.
	 */
	int Register(String strUid) {
		return upns.RegisterDevice("token-" + strUid, UPNS.Dev_MsgDuplex, UPNS.OS_Android, "14", strUid, "remark", true,
				"en", UPNS.Subs_Default, "name-" + strUid, "1.0", null, "model", null, null).iDeviceID;
	}

	/**
	 * Waits up to 10 seconds for each next event, not for the whole search, so steady unrelated
	 * events can stretch the wait; it fails only when the queue stays empty that long.
	 */
	static void Await(String strEvent) throws InterruptedException {
		for (String str; (str = events.poll(10, TimeUnit.SECONDS)) != null; )
			if (str.equals(strEvent))
				return;
		fail("no event " + strEvent);
	}

	@Test
	public void testInit() throws Exception {
		assertEquals("1.0.0", upns.GetSDKVersion());
		// Expects a failed Init to leave the instance uninitialised, undoing the Init from
		// @Before, as the next two calls check.
		assertEquals(UPNS.UPNS_ERR_CONFIGFILE, Init(Paths.get("missing.ini"), false));
		assertEquals(UPNS.UPNS_ERR_UNINIT, upns.GetDeviceList(null).iRetCode);
		assertEquals(UPNS.Login_NotInit, upns.LoginLogOn(1, 0, 0, "localhost:" + iPort, false));
		// The config names a port where nothing listens, so connecting fails.
		assertEquals(UPNS.UPNS_ERR_NETWORK, Init(Conf(FreePort()), false));
	}

	@Test
	public void testDevices() {
		int iCamera = Register("cam"), iPhone = Register("phone");
		Ret_GetDeviceList list = upns.GetDeviceList(null);
		// The account is new to this test, so only the two devices just registered are listed, in
		// registration order.
		assertEquals(2, list.iArrayCount);
		assertEquals(iPhone, list.arrDeviceItems[1].iDevID);
		TimeZoneSetting zone = new TimeZoneSetting();
		zone.iTimeZoneOffset = 480;
		// The null arguments leave those fields as they were, so the remark "remark" from Register
		// survives.
		upns.EditDeviceInfo(iCamera, "Door", null, zone, null, null, null);
		DeviceItem item = upns.GetDeviceList("cam").arrDeviceItems[0];
		assertEquals("Door remark 480", item.strDevName + " " + item.strDevRemark + " " + item.timezoneSetting.iTimeZoneOffset);
		// Registering an existing unique ID again gives back the same device ID instead of a new
		// device.
		assertEquals(iCamera, Register("cam"));
		// An unknown numeric ID gives INVALIDDEVID, while an unknown unique ID gives
		// DEVUIDNOTFOUND.
		assertEquals(UPNS.UPNS_ERR_INVALIDDEVID, upns.EditDeviceInfo(9999, "x", null, null, null, null, null).iRetCode);
	}

	@Test
	public void testSubscriptions() {
		int iCamera = Register("cam"), iPhone = Register("phone"), iTablet = Register("tablet");
		// The phone subscribes to the camera, so the camera is the target in the phone's list.
		int iID = upns.EnableSubscription(iPhone, iCamera, true).iSubscriptionID;
		Ret_GetSubscriptionList list = upns.GetSubscriptionList(iPhone);
		assertEquals(1, list.iArrayCount);
		assertEquals("cam", list.arrSubscriptionItems[0].itemDevDst.strUniqueID);
		// Turning a subscription off keeps it and returns the same ID.
		assertEquals(iID, upns.EnableSubscription(iPhone, iCamera, false).iSubscriptionID);
		assertFalse(upns.GetSubscriptionList("phone").arrSubscriptionItems[0].bEnable);
		upns.SetSubscribeType(iTablet, UPNS.Subs_SetAll);
		// SetAll subscribes the tablet to each other device, cam and then phone, so index 1 is its
		// subscription to the phone.
		assertTrue(upns.GetSubscriptionList("tablet").arrSubscriptionItems[1].bEnable);
		upns.SetSubscribeType(iTablet, UPNS.Subs_CancelAll);
		// CancelAll keeps the subscriptions and only turns them off.
		assertFalse(upns.GetSubscriptionList(iTablet).arrSubscriptionItems[1].bEnable);
		assertEquals(UPNS.UPNS_ERR_DEVUIDNOTFOUND, upns.GetSubscriptionList("none").iRetCode);
	}

	@Test
	public void testMessages() throws Exception {
		// A new account name makes the presence events awaited below come only from this Init, not
		// from the one in @Before.
		strAccount += "ip";
		assertEquals(0, Init(conf, true));
		Await("U " + strAccount + " " + MessageCallback.User_Online);
		Await("U " + strAccount + " " + MessageCallback.User_Offline);	// the first channel, replaced by the IP's
		int iCamera = Register("cam"), iPhone = Register("phone");
		upns.EnableSubscription(iPhone, iCamera, true);
		String strID = upns.PublishOneMessage("motion", iCamera, 60, null, 0).strMessageID;
		// The peer of a message event is the publishing account, not a device.
		Await("M " + strAccount + " motion");
		NotificationItem item = upns.QueryMessage(iCamera, strID).arrNotificationItem[0];
		// The push went out over a live channel, so the notification is already executed.
		assertEquals(NotificationItem.NotificationState_Executed, item.iNotificationState);
		assertEquals("phone", item.itemDstDev.strUniqueID);
		upns.EnableMessage(iPhone, false);
		// With messages turned off on the phone no notification is created, so the query under the
		// chosen ID "m2" finds none.
		assertEquals(0, upns.QueryMessage(iCamera, upns.PublishOneMessage("again", iCamera, 60, "m2", 0).strMessageID).iArrayCount);
		// Only the first message reached the phone.
		assertEquals(1, upns.GetMessageCount("phone").iCount);
		assertEquals(UPNS.UPNS_ERR_MessageOutofLength, upns.PublishOneMessage("x".repeat(UPNS.MAXLEN_PNMESSAGE + 1), iCamera, 60, null, 0).iRetCode);
		assertEquals(UPNS.UPNS_ERR_INVALIDMSGID, upns.QueryMessage(iCamera, "unknown").iRetCode);
	}

	@Test
	public void testEmailList() {
		int iCamera = Register("cam");
		// Commas, semicolons and spaces all separate addresses, giving three.
		upns.AddEmails(iCamera, "a@x.com; b@x.com,c@x.com", true);
		upns.EditEmail("cam", "a@x.com", "d@x.com", false, true);
		upns.RemoveEmails(iCamera, "b@x.com");
		Ret_GetEmailList list = upns.GetEmailList("cam", null);
		assertEquals(2, list.iArrSize);
		assertEquals("d@x.com false", list.arrEmailAddress[0].strEmailAdress + " " + list.arrEmailAddress[0].bEnableSend);
		assertEquals(UPNS.UPNS_ERR_INVALIDEMAIL, upns.AddEmails("cam", "bad", true).iRetCode);
		assertEquals(UPNS.UPNS_ERR_INVALIDOLDEMAIL, upns.EditEmail(iCamera, "b@x.com", "e@x.com", true, true).iRetCode);
		assertEquals(UPNS.UPNS_ERR_INVALIDNEWMAIL, upns.EditEmail(iCamera, "c@x.com", "bad", true, true).iRetCode);
	}

	@Test
	public void testSendEmail() throws Exception {
		int iCamera = Register("cam");
		// The six bytes are compared with the tail of the written mail, so they must reach the
		// file unchanged.
		byte[] image = { (byte) 0xFF, (byte) 0xD8, 0x0A, 0x09, (byte) 0xFF, (byte) 0xD9 };
		assertEquals(UPNS.UPNS_ERR_NOTENABLEALLEMAIL, upns.SendEmail(iCamera, "s", "c", image, 6, UPNS.Img_JPG, 1).iRetCode);
		// 1 and 1 turn on both notifications and all email for the device.
		upns.EnableNotiAndEmail("cam", 1, 1);
		assertTrue(upns.IsAllEmailAvailable(iCamera).bAllEmailAvailable);
		assertEquals(UPNS.UPNS_ERR_NOEMAILRECEIVER, upns.SendEmail(iCamera, "s", "c", image, 6, UPNS.Img_JPG, 1).iRetCode);
		upns.AddEmails(iCamera, "a@x.com;b@x.com", true);
		// Only the size argument exceeds the limit; no image data is passed, and the size alone is
		// expected to be refused.
		assertEquals(UPNS.UPNS_ERR_TOOLARGEFILE, upns.SendEmail(iCamera, "s", "c", null, UPNS.MAXLEN_EMAILIMAGE + 1, UPNS.Img_JPG, 1).iRetCode);
		assertEquals(0, upns.SendEmail(iCamera, "Alarm", "motion\nat door", image, 6, UPNS.Img_JPG, 1).iRetCode);
		// Only this test sends mail successfully, so the outbox holds one file.
		byte[] mail = Files.readAllBytes(Files.list(outbox).findFirst().get());
		// The mail is header lines, a blank line and the body, with the image bytes after it.
		assertTrue(new String(mail, "UTF-8").startsWith("To: a@x.com, b@x.com\nSubject: Alarm\nImage-Type: 1\n\nmotion\nat door\n"));
		assertArrayEquals(image, Arrays.copyOfRange(mail, mail.length - 6, mail.length));
	}

	@Test
	public void testRelatedItems() {
		int iCamera = Register("cam"), iPhone = Register("phone");
		int iSubscription = upns.EnableSubscription(iPhone, iCamera, true).iSubscriptionID;
		upns.AddEmails(iCamera, "a@x.com", true);
		Ret_GetRelatedItemList list = upns.GetDeviceRelatedItemList(iCamera);
		assertEquals(2, list.iArrSize);
		// A subscription item takes the subscriber's name, and the device's emails follow its
		// subscriptions.
		assertEquals("name-phone a@x.com", list.arrRelatedItems[0].strItemName + " " + list.arrRelatedItems[1].strItemName);
		upns.ToggleRelatedItem(iCamera, iSubscription, false);
		upns.RemoveRelatedItem(iCamera, list.arrRelatedItems[1].ID);
		list = upns.GetDeviceRelatedItemList("cam");
		assertFalse(list.arrRelatedItems[0].bEnable);
		// Toggling through the related item changes the subscription itself.
		assertFalse(upns.GetSubscriptionList(iPhone).arrSubscriptionItems[0].bEnable);
		assertEquals(0, upns.GetEmailList(iCamera, null).iArrSize);
		assertEquals(UPNS.UPNS_ERR_INVALIDRELATEDITEMID, upns.ToggleRelatedItem(iCamera, 9999, true).iRetCode);
	}

	/**
	 * Minutes stay 0; an empty or null schedule ID asks for a new schedule.
	 */
	static QrtzSchedItem Sched(int iQuartzID, String szScheduleID, int iFromHour, int iToHour) {
		QrtzSchedItem item = new QrtzSchedItem();
		item.iQuartzID = iQuartzID;
		item.szScheduleID = szScheduleID;
		item.iFromHour = iFromHour;
		item.iToHour = iToHour;
		item.szWeekDays = "1,2";
		return item;
	}

	@Test
	public void testQuartz() {
		int iCamera = Register("cam");
		int iQuartz = upns.EnableQuartz(iCamera, "motion", true).iQuartzID;
		String szFirst = upns.QrtzSchedAddOrEdit(iCamera, Sched(iQuartz, "", 8, 18)).szScheduleID;
		// A null schedule ID, like "", adds a second schedule, here through the unique ID.
		String szSecond = upns.QrtzSchedAddOrEdit("cam", Sched(iQuartz, null, 20, 22)).szScheduleID;
		upns.QrtzSchedAddOrEdit(iCamera, Sched(upns.EnableQuartz("cam", "sound", true).iQuartzID, "", 1, 2));
		upns.QrtzSchedAddOrEdit(iCamera, Sched(iQuartz, szFirst, 9, 17));
		assertEquals(2, upns.GetQrtzSchedList(iCamera, iQuartz, "").arrQrtzSched.length);
		// Quartz 0 with no schedule ID lists every schedule of the device across both quartzes:
		// two for motion, one for sound.
		assertEquals(3, upns.GetQrtzSchedList("cam", 0, null).arrQrtzSched.length);
		// A schedule ID alone, with quartz 0, picks that schedule, now edited to 9 to 17.
		QrtzSchedItem item = upns.GetQrtzSchedList(iCamera, 0, szFirst).arrQrtzSched[0];
		assertEquals("9 17 1,2", item.iFromHour + " " + item.iToHour + " " + item.szWeekDays);
		upns.QrtzSchelDelete(iCamera, iQuartz, szSecond);
		assertEquals(1, upns.GetQrtzSchedList(iCamera, iQuartz, "").arrQrtzSched.length);
	}

	@Test
	public void testQuartzRefusals() {
		int iCamera = Register("cam");
		assertEquals(UPNS.UPNS_ERR_QuartzType, upns.EnableQuartz(iCamera, "", true).iRetCode);
		// This quartz is created switched off, so adding a schedule to it is refused below.
		int iQuartz = upns.EnableQuartz(iCamera, "motion", false).iQuartzID;
		int iOther = upns.EnableQuartz(iCamera, "sound", true).iQuartzID;
		assertEquals(UPNS.UPNS_ERR_QuartzOffAddSchedule, upns.QrtzSchedAddOrEdit(iCamera, Sched(iQuartz, "", 8, 9)).iRetCode);
		// Hours run 0 to 23, so 24 is out of range.
		assertEquals(UPNS.UPNS_ERR_FromHour, upns.QrtzSchedAddOrEdit(iCamera, Sched(iOther, "", 24, 9)).iRetCode);
		assertEquals(UPNS.UPNS_ERR_SameHourMinute, upns.QrtzSchedAddOrEdit(iCamera, Sched(iOther, "", 9, 9)).iRetCode);
		String szID = upns.QrtzSchedAddOrEdit(iCamera, Sched(iOther, "", 8, 9)).szScheduleID;
		// A schedule ID that was never issued can't be edited.
		assertEquals(UPNS.UPNS_ERR_ScheduleID, upns.QrtzSchedAddOrEdit(iCamera, Sched(iOther, "none", 8, 9)).iRetCode);
		// szID belongs to the sound quartz, not iQuartz.
		assertEquals(UPNS.UPNS_ERR_QuartzIdScheduleIdMismatch, upns.QrtzSchelDelete("cam", iQuartz, szID).iRetCode);
	}

	@Test
	public void testLogon() throws Exception {
		String strAddr = "localhost:" + iPort;
		assertEquals(UPNS.Login_OK, upns.LoginLogOn(1, 0, 0, strAddr, false));
		String strToken = upns.GetReturnToken();
		// The token begins with the account name.
		assertTrue(strToken.startsWith(strAccount));
		assertEquals(UPNS.Login_HasLogined, upns.LoginLogOn(2, 0, 0, strAddr, false));
		upns.LogoutLogOn(3, false);
		assertNull(upns.GetReturnToken());
		// The address has no port, so it is refused as an invalid argument.
		assertEquals(UPNS.Login_InvalidArg, upns.LoginLogOn(4, 0, 0, "localhost", false));
		assertEquals(UPNS.Login_Fail, upns.LoginLogOn(5, 0, 0, "localhost:" + FreePort(), false));
		// This socket accepts connections but never answers, so with the timeout at 1 the login
		// runs out of time; 10 is restored before the next login.
		try (ServerSocket silent = new ServerSocket(0)) {
			upns.SetTimeout(1);
			assertEquals(UPNS.Login_Timeout, upns.LoginLogOn(6, 0, 0, "localhost:" + silent.getLocalPort(), false));
			upns.SetTimeout(10);
		}
		upns.LoginLogOn(7, 0, 0, strAddr, false);
		// Each new login gives a new token.
		assertNotEquals(strToken, upns.GetReturnToken());
	}
}
