/*
 * Stand-in for the push service: state in memory, any credentials accepted. It pushes only on the
 * library's push channels and writes mail as files into OUTBOX_DIR; nothing reaches a phone.
 * Run: java -cp target/classes stubs/PushServer.java PORT OUTBOX_DIR
 */
import com.arcsoft.upns.*;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PushServer {
	static class Device extends DeviceItem {
		String strAccount;
		boolean bMessage, bAllEmail;
		List<Email> emails = new ArrayList<>();
	}

	static class Email extends EmailAddressItem {
		int iID;
	}

	static class Plan {
		Device dev;
		String strType;
		boolean bSwitch;
		int iID;
	}

	static class Fault extends RuntimeException {
		int iCode;
		Fault(int iCode) {
			this.iCode = iCode;
		}
	}

	static int iNextID = 1;
	static List<Device> devices = new ArrayList<>();
	static List<SubscriptionItem> subscriptions = new ArrayList<>();
	static List<NotificationItem> notifications = new ArrayList<>();
	static Set<String> messageIDs = new HashSet<>();
	static List<Plan> plans = new ArrayList<>();
	static List<QrtzSchedItem> schedules = new ArrayList<>();
	static Map<Writer, String> channels = new LinkedHashMap<>();	// push channel -> its account
	static Path outbox;
	static String[] args;
	static String strAccount;

	public static void main(String[] argv) throws Exception {
		outbox = Files.createDirectories(Paths.get(argv[1]));
		ServerSocket server = new ServerSocket(Integer.parseInt(argv[0]));
		System.out.println("PushServer stand-in listening on port " + argv[0]);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> Serve(socket)).start();
		}
	}

	// one request line, one answer; a "Channel" line keeps the connection as a push channel
	static void Serve(Socket socket) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
			String strLine = in.readLine();
			if (strLine == null)
				return;
			String[] fields = strLine.split("\t", -1);
			for (int i = 0; i < fields.length; i++)
				fields[i] = fields[i].equals("\\N") ? null : URLDecoder.decode(fields[i], UTF_8);
			if (!fields[0].equals("Channel")) {
				out.write(Answer(fields));
				out.flush();
				return;
			}
			Presence(out, fields[1], MessageCallback.User_Online);
			while (in.read() >= 0);
			Presence(out, fields[1], MessageCallback.User_Offline);
		} catch (Exception e) {
		}
	}

	static synchronized void Presence(Writer out, String strChannelAccount, int iMode) throws IOException {
		System.out.println("Channel " + strChannelAccount + " -> " + iMode);
		if (iMode == MessageCallback.User_Online) {
			out.write("0\n");
			channels.put(out, strChannelAccount);
		} else
			channels.remove(out);
		Push("U", strChannelAccount, "" + iMode, null);
	}

	// sends an event to the channels of strTo (all for null); true when one took it
	static boolean Push(String strType, String strPeer, String strData, String strTo) {
		boolean bTaken = false;
		for (Map.Entry<Writer, String> channel : channels.entrySet()) {
			if (strTo != null && !strTo.equals(channel.getValue()))
				continue;
			try {
				channel.getKey().write(strType + "\t" + Escape(strPeer) + "\t" + Escape(strData) + "\n");
				channel.getKey().flush();
				bTaken = true;
			} catch (IOException e) {
			}
		}
		return bTaken;
	}

	static synchronized String Answer(String[] fields) throws Exception {
		args = fields;
		strAccount = fields[1];
		Object ret;
		try {
			ret = Handle(fields[0].replace("ByUID", ""), fields[0].endsWith("ByUID"));
		} catch (Fault fault) {
			Result result = new Result();
			result.iRetCode = fault.iCode;
			ret = result;
		}
		StringBuilder sb = new StringBuilder();
		Put(sb, "", ret);
		System.out.println(fields[0] + " " + strAccount + " -> " + sb.substring(0, sb.indexOf("\n")));
		return sb.toString();
	}

	// writes the public fields of obj as the library reads them: name=value, arr=length, arr.0.name=value
	static void Put(StringBuilder sb, String strPrefix, Object obj) throws Exception {
		for (Field field : obj.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			String strName = strPrefix + field.getName();
			Object value = field.get(obj);
			if (value instanceof Object[] items) {
				sb.append(strName).append('=').append(items.length).append('\n');
				for (int i = 0; i < items.length; i++)
					Put(sb, strName + "." + i + ".", items[i]);
			} else if (value instanceof String || value instanceof Number || value instanceof Boolean)
				sb.append(strName).append('=').append(Escape(value.toString())).append('\n');
			else if (value != null)
				Put(sb, strName + ".", value);
		}
	}

	static String Escape(String str) {
		return URLEncoder.encode(str, UTF_8);
	}

	// the request's arguments after command and account
	static String S(int i) {
		return args[i + 2];
	}

	static int I(int i) {
		return Integer.parseInt(S(i));
	}

	static boolean B(int i) {
		return "true".equals(S(i));
	}

	static boolean Empty(String str) {
		return str == null || str.isEmpty();
	}

	static Device Find(String strKey, boolean bUid) {
		for (Device dev : devices)
			if (dev.strAccount.equals(strAccount) && strKey.equals(bUid ? dev.strUniqueID : "" + dev.iDevID))
				return dev;
		return null;
	}

	static Device Dev(String strKey, boolean bUid) {
		Device dev = Find(strKey, bUid);
		if (dev == null)
			throw new Fault(bUid ? UPNS.UPNS_ERR_DEVUIDNOTFOUND : UPNS.UPNS_ERR_INVALIDDEVID);
		return dev;
	}

	static TimeZoneSetting Zone(int i, TimeZoneSetting old) {
		if (S(i) == null && S(i + 1) == null)
			return old;
		TimeZoneSetting zone = new TimeZoneSetting();
		zone.strTimeZoneID = S(i);
		zone.iTimeZoneOffset = S(i + 1) == null ? 0 : I(i + 1);
		return zone;
	}

	static String Or(String strNew, String strOld) {
		return strNew != null ? strNew : strOld;
	}

	static SubscriptionItem Subscribe(Device src, Device dst, boolean bEnable) {
		SubscriptionItem sub = subscriptions.stream().filter(s -> s.itemDevSrc == src && s.itemDevDst == dst).findFirst().orElse(null);
		if (sub == null) {
			sub = new SubscriptionItem();
			sub.iSubscriptionID = iNextID++;
			sub.itemDevSrc = src;
			sub.itemDevDst = dst;
			subscriptions.add(sub);
		}
		sub.bEnable = bEnable;
		return sub;
	}

	static void SubscribeType(Device dev, int iSubscribeType) {
		dev.iSubscribeType = iSubscribeType;
		if (iSubscribeType == UPNS.Subs_SetAll)
			for (Device other : devices)
				if (other != dev && other.strAccount.equals(dev.strAccount))
					Subscribe(dev, other, true);
		if (iSubscribeType == UPNS.Subs_CancelAll)
			for (SubscriptionItem sub : subscriptions)
				if (sub.itemDevSrc == dev)
					sub.bEnable = false;
	}

	static List<String> Addresses(String strAddresses) {
		List<String> list = new ArrayList<>();
		for (String str : strAddresses.split("[,;]"))
			if (!str.isBlank())
				list.add(str.trim());
		return list;
	}

	static Email Mail(Device dev, String strAddress) {
		return dev.emails.stream().filter(e -> e.strEmailAdress.equals(strAddress)).findFirst().orElse(null);
	}

	static Plan Plan(Device dev, int iQuartzID) {
		return plans.stream().filter(p -> p.dev == dev && p.iID == iQuartzID).findFirst().orElseThrow(() -> new Fault(UPNS.UPNS_ERR_QuartzID));
	}

	static QrtzSchedItem Sched(Plan plan, String strScheduleID) {
		QrtzSchedItem item = schedules.stream().filter(s -> s.szScheduleID.equals(strScheduleID)).findFirst().orElseThrow(() -> new Fault(UPNS.UPNS_ERR_ScheduleID));
		if (item.iQuartzID != plan.iID)
			throw new Fault(UPNS.UPNS_ERR_QuartzIdScheduleIdMismatch);
		return item;
	}

	static Object Handle(String strCmd, boolean bUid) throws Exception {
		Result result = new Result();
		switch (strCmd) {
		case "Init":
		case "Logout":
			return result;
		case "Login":
			result.strDetail = strAccount + "-" + UUID.randomUUID();
			return result;
		case "RegisterDevice": {
			Device dev = Find(S(4), true);
			if (dev == null) {
				dev = new Device();
				dev.strAccount = strAccount;
				dev.iDevID = iNextID++;
				devices.add(dev);
			}
			dev.strDevToken = S(0);
			dev.iDevType = I(1);
			dev.iOSType = I(2);
			dev.strOSVersion = S(3);
			dev.strUniqueID = S(4);
			dev.strDevRemark = S(5);
			dev.bMessage = B(6);
			dev.strLocale = S(7);
			dev.strDevName = S(9);
			dev.strAppVersion = S(10);
			dev.timezoneSetting = Zone(11, null);
			dev.strDevModel = S(13);
			dev.strOther = S(14);
			SubscribeType(dev, I(8));
			Ret_RegisterDevice ret = new Ret_RegisterDevice();
			ret.iDeviceID = dev.iDevID;
			return ret;
		}
		case "GetDeviceList": {
			Device only = S(0) == null ? null : Dev(S(0), true);
			Ret_GetDeviceList ret = new Ret_GetDeviceList();
			ret.arrDeviceItems = devices.stream().filter(d -> d.strAccount.equals(strAccount) && (only == null || d == only)).toArray(DeviceItem[]::new);
			ret.iArrayCount = ret.arrDeviceItems.length;
			return ret;
		}
		case "EditDeviceInfo": {
			Device dev = Dev(S(0), false);
			dev.strDevName = Or(S(1), dev.strDevName);
			dev.strDevRemark = Or(S(2), dev.strDevRemark);
			dev.timezoneSetting = Zone(3, dev.timezoneSetting);
			dev.strLocale = Or(S(5), dev.strLocale);
			dev.strAppVersion = Or(S(6), dev.strAppVersion);
			dev.strOther = Or(S(7), dev.strOther);
			return result;
		}
		case "EnableSubscription": {
			Ret_EnableSubscription ret = new Ret_EnableSubscription();
			ret.iSubscriptionID = Subscribe(Dev(S(0), false), Dev(S(1), false), B(2)).iSubscriptionID;
			return ret;
		}
		case "SetSubscribeType":
			SubscribeType(Dev(S(0), false), I(1));
			return result;
		case "GetSubscriptionList": {
			Device dev = Dev(S(0), bUid);
			Ret_GetSubscriptionList ret = new Ret_GetSubscriptionList();
			ret.arrSubscriptionItems = subscriptions.stream().filter(s -> s.itemDevSrc == dev).toArray(SubscriptionItem[]::new);
			ret.iArrayCount = ret.arrSubscriptionItems.length;
			return ret;
		}
		case "PublishOneMessage": {
			Device pub = Dev(S(1), false);
			if (S(0).length() > UPNS.MAXLEN_PNMESSAGE)
				throw new Fault(UPNS.UPNS_ERR_MessageOutofLength);
			Ret_PublishMessage ret = new Ret_PublishMessage();
			ret.strMessageID = Empty(S(3)) ? UUID.randomUUID().toString() : S(3);
			messageIDs.add(ret.strMessageID);
			for (SubscriptionItem sub : subscriptions) {
				Device dst = (Device) sub.itemDevSrc;
				if (!sub.bEnable || sub.itemDevDst != pub || !dst.bMessage)
					continue;
				NotificationItem item = new NotificationItem();
				item.strNotificationID = "" + iNextID++;
				item.strMessageID = ret.strMessageID;
				item.itemSrcDev = pub;
				item.itemDstDev = dst;
				item.strMessageContent = S(0);
				item.lTimeout = Long.parseLong(S(2));
				item.lReceivedTime = System.currentTimeMillis();
				item.bPushResult = Push("M", pub.strAccount, S(0), dst.strAccount);
				item.iNotificationState = item.bPushResult ? NotificationItem.NotificationState_Executed : NotificationItem.NotificationState_Waiting;
				notifications.add(item);
			}
			return ret;
		}
		case "QueryMessage": {
			Dev(S(0), false);
			if (!messageIDs.contains(S(1)))
				throw new Fault(UPNS.UPNS_ERR_INVALIDMSGID);
			Ret_QueryMessage ret = new Ret_QueryMessage();
			ret.arrNotificationItem = notifications.stream().filter(n -> n.strMessageID.equals(S(1))).toArray(NotificationItem[]::new);
			ret.iArrayCount = ret.arrNotificationItem.length;
			return ret;
		}
		case "EnableMessage":
			Dev(S(0), false).bMessage = B(1);
			return result;
		case "GetMessageCount": {
			Device dev = Dev(S(0), bUid);
			Ret_GetMessageCount ret = new Ret_GetMessageCount();
			ret.iCount = (int) notifications.stream().filter(n -> n.itemDstDev == dev).count();
			return ret;
		}
		case "AddEmails": {
			Device dev = Dev(S(0), bUid);
			if (Addresses(S(1)).stream().anyMatch(str -> !str.contains("@")))
				throw new Fault(UPNS.UPNS_ERR_INVALIDEMAIL);
			for (String str : Addresses(S(1))) {
				Email email = Mail(dev, str);
				if (email == null) {
					email = new Email();
					email.iID = iNextID++;
					email.strEmailAdress = str;
					dev.emails.add(email);
				}
				email.bEnableSend = B(2);
			}
			return result;
		}
		case "RemoveEmails": {
			Device dev = Dev(S(0), bUid);
			if (Addresses(S(1)).stream().anyMatch(str -> Mail(dev, str) == null))
				throw new Fault(UPNS.UPNS_ERR_INVALIDEMAIL);
			for (String str : Addresses(S(1)))
				dev.emails.remove(Mail(dev, str));
			return result;
		}
		case "EditEmail": {
			Email email = Mail(Dev(S(0), bUid), S(1));
			if (email == null)
				throw new Fault(UPNS.UPNS_ERR_INVALIDOLDEMAIL);
			if (S(2) != null && !S(2).contains("@"))
				throw new Fault(UPNS.UPNS_ERR_INVALIDNEWMAIL);
			email.strEmailAdress = Or(S(2), email.strEmailAdress);
			if (B(4))
				email.bEnableSend = B(3);
			return result;
		}
		case "GetEmailList": {
			Device dev = Dev(S(0), bUid);
			Ret_GetEmailList ret = new Ret_GetEmailList();
			ret.arrEmailAddress = dev.emails.stream().filter(e -> S(1) == null || Addresses(S(1)).contains(e.strEmailAdress)).toArray(EmailAddressItem[]::new);
			ret.iArrSize = ret.arrEmailAddress.length;
			return ret;
		}
		case "EnableAllEmail":
			Dev(S(0), bUid).bAllEmail = B(1);
			return result;
		case "EnableNotiAndEmail": {
			Device dev = Dev(S(0), bUid);
			dev.bMessage = I(1) != 0;
			dev.bAllEmail = I(2) != 0;
			return result;
		}
		case "IsAllEmailAvailable": {
			Ret_AllEmailAvailable ret = new Ret_AllEmailAvailable();
			ret.bAllEmailAvailable = Dev(S(0), bUid).bAllEmail;
			return ret;
		}
		case "SendEmail": {
			Device dev = Dev(S(0), false);
			if (!dev.bAllEmail)
				throw new Fault(UPNS.UPNS_ERR_NOTENABLEALLEMAIL);
			StringJoiner to = new StringJoiner(", ");
			dev.emails.stream().filter(e -> e.bEnableSend).forEach(e -> to.add(e.strEmailAdress));
			if (to.length() == 0)
				throw new Fault(UPNS.UPNS_ERR_NOEMAILRECEIVER);
			ByteArrayOutputStream mail = new ByteArrayOutputStream();
			mail.write(("To: " + to + "\nSubject: " + S(1) + "\nImage-Type: " + S(4) + "\n\n" + S(2) + "\n").getBytes(UTF_8));
			mail.write(HexFormat.of().parseHex(S(3)));
			Files.write(outbox.resolve("mail-" + iNextID++ + ".eml"), mail.toByteArray());
			return result;
		}
		case "GetDeviceRelatedItemList": {
			Device dev = Dev(S(0), bUid);
			List<DeviceRelatedItem> list = new ArrayList<>();
			for (SubscriptionItem sub : subscriptions)
				if (sub.itemDevDst == dev)
					list.add(Related(sub.iSubscriptionID, sub.itemDevSrc.strDevName, DeviceRelatedItem.type_subscription, sub.bEnable));
			for (Email email : dev.emails)
				list.add(Related(email.iID, email.strEmailAdress, DeviceRelatedItem.type_sendEmail, email.bEnableSend));
			Ret_GetRelatedItemList ret = new Ret_GetRelatedItemList();
			ret.arrRelatedItems = list.toArray(new DeviceRelatedItem[0]);
			ret.iArrSize = list.size();
			return ret;
		}
		case "RemoveRelatedItem":
		case "ToggleRelatedItem": {
			Device dev = Dev(S(0), false);
			boolean bRemove = strCmd.startsWith("Remove");
			SubscriptionItem sub = subscriptions.stream().filter(s -> s.iSubscriptionID == I(1) && s.itemDevDst == dev).findFirst().orElse(null);
			Email email = dev.emails.stream().filter(e -> e.iID == I(1)).findFirst().orElse(null);
			if (sub != null && bRemove)
				subscriptions.remove(sub);
			else if (sub != null)
				sub.bEnable = B(2);
			else if (email != null && bRemove)
				dev.emails.remove(email);
			else if (email != null)
				email.bEnableSend = B(2);
			else
				throw new Fault(UPNS.UPNS_ERR_INVALIDRELATEDITEMID);
			return result;
		}
		case "EnableQuartz": {
			Device dev = Dev(S(0), bUid);
			if (Empty(S(1)))
				throw new Fault(UPNS.UPNS_ERR_QuartzType);
			Plan plan = plans.stream().filter(p -> p.dev == dev && p.strType.equals(S(1))).findFirst().orElse(null);
			if (plan == null) {
				plan = new Plan();
				plan.dev = dev;
				plan.strType = S(1);
				plan.iID = iNextID++;
				plans.add(plan);
			}
			plan.bSwitch = B(2);
			Ret_EnableQuartz ret = new Ret_EnableQuartz();
			ret.iQuartzID = plan.iID;
			return ret;
		}
		case "QrtzSchedAddOrEdit": {
			Plan plan = Plan(Dev(S(0), bUid), I(1));
			if (Empty(S(2)) && !plan.bSwitch)
				throw new Fault(UPNS.UPNS_ERR_QuartzOffAddSchedule);
			QrtzSchedItem item = Empty(S(2)) ? new QrtzSchedItem() : Sched(plan, S(2));
			for (int i = 0; i < 4; i++)	// hours 0-23, minutes 0-59; the codes run from UPNS_ERR_FromHour down
				if (I(4 + i) < 0 || I(4 + i) > (i % 2 == 0 ? 23 : 59))
					throw new Fault(UPNS.UPNS_ERR_FromHour - i);
			if (I(4) == I(6) && I(5) == I(7))
				throw new Fault(UPNS.UPNS_ERR_SameHourMinute);
			if (item.szScheduleID == null) {
				item.szScheduleID = "" + iNextID++;
				schedules.add(item);
			}
			item.iQuartzID = plan.iID;
			item.bOffAllDay = B(3);
			item.iFromHour = I(4);
			item.iFromMinute = I(5);
			item.iToHour = I(6);
			item.iToMinute = I(7);
			item.szWeekDays = S(8);
			Ret_QrtzSchedAddOrEdit ret = new Ret_QrtzSchedAddOrEdit();
			ret.szScheduleID = item.szScheduleID;
			return ret;
		}
		case "GetQrtzSchedList": {
			Device dev = Dev(S(0), bUid);
			Plan plan = I(1) > 0 ? Plan(dev, I(1)) : null;
			if (!Empty(S(2)) && plan != null)
				Sched(plan, S(2));
			Ret_GetQrtzSchedList ret = new Ret_GetQrtzSchedList();
			ret.arrQrtzSched = schedules.stream().filter(s -> (plan == null ? plans.stream().anyMatch(p -> p.dev == dev && p.iID == s.iQuartzID) : s.iQuartzID == plan.iID)
					&& (Empty(S(2)) || S(2).equals(s.szScheduleID))).toArray(QrtzSchedItem[]::new);
			return ret;
		}
		case "QrtzSchelDelete":
			schedules.remove(Sched(Plan(Dev(S(0), bUid), I(1)), S(2)));
			return result;
		}
		throw new Fault(UPNS.UPNS_ERR_UNEXPECTED);
	}

	static DeviceRelatedItem Related(int iID, String strItemName, int iType, boolean bEnable) {
		DeviceRelatedItem item = new DeviceRelatedItem();
		item.ID = iID;
		item.strItemName = strItemName;
		item.iType = iType;
		item.bEnable = bEnable;
		return item;
	}
}
