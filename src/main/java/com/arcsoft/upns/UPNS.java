/*
 * Java front end to the native upns library: initializing the class loads the library. Apart from
 * Init and SetMessageCallback, every public method is either native or a one-line wrapper over a
 * private native method, and most return a Result or Ret_* object. Operations that can name a
 * device either by numeric ID or by unique-ID string are split into public overloads, and each
 * overload passes its arguments unchanged to a private native method with its own name. Init
 * passes the configuration to the native side and may start a background thread that resolves the
 * push server host and hands its IP back through a second native call. Events from the library
 * come in through two private callback methods, which forward them to one static MessageCallback
 * shared by all instances.
 */
package com.arcsoft.upns;

import java.net.InetAddress;

/**
 * Has no instance fields; its one piece of Java state, cbMessage, is static and shared by every
 * instance.
 */
public class UPNS {
	// 长度相关常量
	public static final int MAXLEN_PNMESSAGE = 4096;
	/**
	 * This ceiling is far lower than MAXLEN_PNMESSAGE, 220 against 4096.
	 */
	public static final int MAXLEN_PNMESSAGE_IOS = 220;
	public static final int MAXLEN_DEVICETOKEN = 256;
	public static final int MAXLEN_OSVERSION = 128;
	public static final int MAXLEN_DEVICEREMARK = 256;
	public static final int MAXTIMEOUT_PNMESSAGE = 86400;
	public static final int MAXLEN_MESSAGEID = 48;
	public static final int MAXLEN_DEVUID = 64;
	public static final int MAXLEN_TEMPLATEKEY = 64;
	public static final int MAXLEN_EMAILADRESS = 256;
	public static final int MAXLEN_DEVICENAME = 256;
	public static final int MAXLEN_LOCALE = 16;
	public static final int MAXLEN_EMAILIMAGE = 1048576;
	public static final int MAXLEN_COREAPIDEVID = 50;
	public static final int MAXLEN_COREAPIDEVNAME = 50;
	public static final int MAXLEN_EMAILTYPE = 32; //email type size
	public static final int MAXLEN_TIMEZONEID = 32;//TimeZoneID size

	// 设备类型携带信息
	public static final int Dev_MsgSend = 1;
	public static final int Dev_MsgReceive = 2;
	/**
	 * Equals Dev_MsgSend | Dev_MsgReceive (1 | 2 = 3), so both one-way values test as bits set in
	 * it.
	 */
	public static final int Dev_MsgDuplex = 3;

	public static final int Subs_Default = 0;
	public static final int Subs_SetAll = 1;
	public static final int Subs_CancelAll = 2;
	
	public static final int TimeOption_ByClient = 1;
	public static final int TimeOption_ByServer = 2;

	// OS版本
	public static final int OS_Android = 2; // GP版本的AndroidOS固定为2
	public static final int OS_Android_NoGP = 8; //表示GP之外的Android版本
	public static final int OS_Android_CHN = 9;
	public static final int OS_XinGe = 10;

	public static final String Email_Common = "common";
	public static final String Email_Motion = "motion";
	public static final String Email_Offline = "offline";

	// 邮件报警图片类型
	public static final int Img_Null = 0;
	public static final int Img_JPG = 1;
	public static final int Img_PNG = 2;

	// 登录结果标识
	public static final int Login_Timeout = -2;			// 登录响应超时
	public static final int Login_Fail = -1;			// 登录失败
	public static final int Login_OK = 0;				// 登录成功
	/**
	 * Login_InvalidArg through Login_HasLogined reuse the numbers 1 to 3, which
	 * UPNS_ERR_INVALIDARG, UPNS_ERR_CONFIGFILE and UPNS_ERR_UNINIT use below with other meanings,
	 * so read a code only against the group of the call that returned it.
	 */
	public static final int Login_InvalidArg = 1;		// 无效的参数
	public static final int Login_NotInit = 2;			// 未初始化或已反初始化
	public static final int Login_HasLogined = 3;		// 已经登录上了
	public static final int Login_NotSupportLogOn = 99;	// 不支持登录注册服务器
	/**
	 * Same value as UPNS_ERR_UNEXPECTED (10000), another overlap between the two code groups.
	 */
	public static final int Login_LogOnBase = 10000;

	// 返回错误值
	public static final int UPNS_SUCCESS = 0;
	/**
	 * UPNS_SUCCESS (0) is the only success value; the positive codes (1 to 9 and this 10000) never
	 * collide with the negative run below, so the sign alone separates the two groups.
	 */
	public static final int UPNS_ERR_UNEXPECTED = 10000;
	public static final int UPNS_ERR_INVALIDARG = 1;
	public static final int UPNS_ERR_CONFIGFILE = 2;
	public static final int UPNS_ERR_UNINIT = 3;
	public static final int UPNS_ERR_NETWORK = 4;
	public static final int UPNS_ERR_TOOLARGEFILE = 7; // 文件大
	public static final int UPNS_ERR_SECRETVERIFY = 8; // 验证密钥失败
	public static final int UPNS_ERR_NEEDCOREAPIPARAMS = 9; 

	/**
	 * The negative codes run without gaps from -1 to -53, and each value is used once.
	 */
	public static final int UPNS_ERR_USERVERIFY = -1; // 用户验证失败
	public static final int UPNS_ERR_SERVERSYSTEM = -2; // 服务器系统故障
	public static final int UPNS_ERR_WRONGPROKEY = -3; // 错误的产品秘钥
	public static final int UPNS_ERR_PROKEYNOTFOUND = -4; // 产品秘钥未找到
	public static final int UPNS_ERR_INVALIDACCOUNT = -5; // 无效的帐户
	public static final int UPNS_ERR_INVALIDPASSWORD = -6; // 错误的密码
	public static final int UPNS_ERR_INVALIDDEVTOKEN = -7; // 无效的设备令牌
	public static final int UPNS_ERR_OSVERSION = -8; // Invalid OS Version
	public static final int UPNS_ERR_DEVREMARK = -9; // Invalid device Remark
	public static final int UPNS_ERR_SRCDEVID = -10; // 无效的源设备ID
	public static final int UPNS_ERR_SRCDEVTYPENOTMATCH = -11; // 源设备类型不支持该操作
	public static final int UPNS_ERR_DSTDEVID = -12; // 无效的目标设备ID
	public static final int UPNS_ERR_DSTDEVTYPENOTMATCH = -13; // 目标设备类型不支持该操作
	public static final int UPNS_ERR_INVALIDDEVID = -14; // 设备未找到
	public static final int UPNS_ERR_DEVTYPENOTMATCH = -15; // 设备类型不支持该操作
	public static final int UPNS_ERR_INVALIDMESSAGE = -16; // 变更消息未找到
	public static final int UPNS_ERR_NOSUBSCRIPTION = -17; // 源设备未定阅目标设备
	public static final int UPNS_ERR_MSGJSONFORMAT = -18; // 错误的JSON消息格式
	public static final int UPNS_ERR_MSGJSONCONTEXT = -19; // 错误的JSON消息内包含信息
	public static final int UPNS_ERR_INVALIDMSGID = -20; // 无效的消息ID
	public static final int UPNS_ERR_INVALDDEVUID = -21; // Invalid device uid
	public static final int UPNS_ERR_INVALIDEMAIL = -22; // 无效的邮箱
	public static final int UPNS_ERR_INVALIDDEVNAME = -23; // 无效的设备名称
	public static final int UPNS_ERR_EMAILJSONFORMAT = -24; // 错误的JSON邮件格式
	public static final int UPNS_ERR_EMAILJSONCONTEXT = -25; // 错误的JSON邮件内包含信息
	public static final int UPNS_ERR_WRONGTIMEZONEOFFSET  = -26; // 错误的时区
	public static final int UPNS_ERR_INVALIDOLDEMAIL = -27; // 无效的旧邮箱
	public static final int UPNS_ERR_INVALIDNEWMAIL = -28; // 无效的新邮箱
	public static final int UPNS_ERR_NOTENABLEALLEMAIL = -29; // 没有使能邮箱设定
	public static final int UPNS_ERR_NOEMAILRECEIVER = -30; // 没有邮件接收者
	public static final int UPNS_ERR_INVALIDLOCALE = -31; // 无效的locale
	public static final int UPNS_ERR_INVALIDCOREAPIDEVID = -32; // 对应Core API注册设备的id无效
	public static final int UPNS_ERR_DEVUIDNOTFOUND = -33;  	//根据UID查不到设备ID
	public static final int UPNS_ERR_MessageOutofLength = -34;	//消息超长（不同的平台定义不同的最大长度）
	public static final int UPNS_ERR_InvalidEmailType = -35; //无效的Email Type
	public static final int UPNS_ERR_InvalidTimeZoneID = -36; //无效的TimeZoneID
	public static final int UPNS_ERR_FORBIDSETTZOFFSET = -37; //禁止上报时区的offset
	public static final int UPNS_ERR_INVALIDRELATEDITEMID = -38;	//无效的relatedItemID
	public static final int UPNS_ERR_QuartzType = -39;	//QuartzType非法
	public static final int UPNS_ERR_UnsupportedQuartzType = -40;	//不支持的QuartzType
	public static final int UPNS_ERR_QuartzSwitch = -41;		//客户端传递的QuartzSwitch为空
	public static final int UPNS_ERR_QuartzID = -42;	//客户端传递的Quartz_ID有误，比如传递一个不存在的ID
	public static final int UPNS_ERR_QuartzOffAddSchedule = -43;	//尝试对已禁用的报警计划添加新的定时调度
	public static final int UPNS_ERR_OffAllDay = -44;		//客户端传递的OffAllDay为空
	public static final int UPNS_ERR_FromHour = -45;		//客户端传递的FromHour非法（0~23）
	public static final int UPNS_ERR_FromMinute = -46;		//客户端传递的FromMinute非法（0~59）
	public static final int UPNS_ERR_ToHour = -47;			//客户端传递的ToHour非法（0~23）
	public static final int UPNS_ERR_ToMinute = -48;		//客户端传递的ToMinute非法（0~59）
	public static final int UPNS_ERR_WeekDays = -49;		//客户端传递的WeekDays非法
	public static final int UPNS_ERR_ScheduleID = -50;		//客户端传递的ScheduleID非法
	public static final int UPNS_ERR_SameHourMinute = -51;	//客户端传递的FromHour:FromMinute与ToHour:ToMinute一致
	public static final int UPNS_ERR_QuartzIdScheduleIdMismatch = -52;	//客户端传递的QuartzID和ScheduleID不一致
	public static final int UPNS_ERR_QuartzScheduleCountExceedLimit = -53;	//一条报警计划下的定时调度个数超出上限了

	/**
	 * Starts as null and stays null until SetMessageCallback is called; while it is null, both
	 * JNICB methods drop events without notice.
	 */
	private static MessageCallback cbMessage = null;

	static {
		// Runs once, when the class is initialized. System.loadLibrary maps "upns" to the platform
		// file name, such as libupns.so on Linux and Android. If the library is missing, the
		// UnsatisfiedLinkError leaves the class in an erroneous state, and every later use then
		// fails with NoClassDefFoundError.
		System.loadLibrary("upns");
	}

	// 设置消息回调
	public static void SetMessageCallback(MessageCallback cb) {
		// Replaces any earlier handler rather than adding a second one; passing null turns
		// forwarding off.
		cbMessage = cb;
	}

	// 库回调接口
	private void JNICBUserEvent(final String fullPeerId, final int status) {
		// Reads the static field on each event, so events that arrive before SetMessageCallback,
		// or after it is given null, are dropped; status is handed on unchanged as
		// HandleUserEvent's iMode.
		if (cbMessage != null) {
			cbMessage.HandleUserEvent(fullPeerId, status);
		}
	}

	// 库回调接口
	private void JNICBMessageEvent(final String sPeerID, final String sMessage) {
		// Same null guard as the user event; sPeerID and sMessage are passed on as received, with
		// no parsing or length check here.
		if (cbMessage != null) {
			cbMessage.HandleMessageEvent(sPeerID, sMessage);
		}
	}

	// 初始化接口，isUseIP时在后台解析推送服务器域名并以IP重新设置
	public int Init(String strIniPath, String sCrtPath, String strProductKey,
			String strSecret, String strAccount, boolean bIsUnifiedID,
			String strPwdorToken, boolean bIsToken, String strCoreAPIDevID,
			String strCoreAPIDevName, boolean isUseIP) {
		// The first native call carries every setting and a null server IP; any code other than
		// UPNS_SUCCESS returns at once, so no background thread starts after a failure.
		int ret = InitNative(strIniPath, sCrtPath, strProductKey, strSecret,
				strAccount, bIsUnifiedID, strPwdorToken, bIsToken,
				strCoreAPIDevID, strCoreAPIDevName, null);
		if (ret != UPNS_SUCCESS) {
			return ret;
		}
		// The IP is applied later, from another thread, after Init has already returned, and its
		// outcome is not reported back through Init.
		if (isUseIP) {
			// The anonymous thread captures strIniPath, so that parameter must stay effectively
			// final and never be reassigned in Init.
			new Thread() {
				@Override
				public void run() {
					try {
						// count starts at 10, and the test count-- >= 0 succeeds for 10 down to 0,
						// so the body runs at most 12 times. With a 100 ms sleep after each null
						// read, the thread gives up after roughly 1.2 s.
						int count = 10;
						// A null result counts as not yet available and is retried; any non-null
						// value is taken as a host name to resolve.
						String xmppDomain = AnalyzeConfFile(strIniPath, "upns_pnserver");
						do {
							if (xmppDomain != null) {
								// getByName resolves the host, or accepts a literal address as is,
								// and getHostAddress gives its numeric text form. An
								// UnknownHostException goes to the empty catch, and the thread
								// then ends without the second native call.
								String xmppIp = InetAddress.getByName(xmppDomain).getHostAddress();
								// Only strXmppIp carries a value in this call; every other
								// argument is null or false.
								InitNative(null, null, null, null, null, false,
										null, false, null, null, xmppIp);
								// Returning ends the thread after the first successful resolution,
								// so the IP is applied at most once per Init.
								return;
							}
							// Thread.sleep, reachable without qualification because this is a
							// Thread subclass; an interrupt throws and ends the thread through the
							// catch.
							sleep(100L);
							xmppDomain = AnalyzeConfFile(strIniPath, "upns_pnserver");
						} while (count-- >= 0);
					} catch (Exception e) {
					}
				}
			}.start();
		}
		// ret is UPNS_SUCCESS here, whatever the background thread does later.
		return ret;
	}

	// jni初始化接口
	private native int InitNative(String strIniPath, String strCrtPath,
			String strProductKey, String strSecret, String strAccount,
			boolean bIsUnifiedID, String strPwdorToken, boolean bIsToken,
			String strCoreAPIDevID, String strCoreAPIDevName, String strXmppIp);

	// jni解析配置项接口
	private native String AnalyzeConfFile(String strConfPath, String strSection);

	// jni注册设备接口
	public native Ret_RegisterDevice RegisterDevice(String strDevToken,
			int iDevType, int iOSType, String strOSVersion,
			String strUniqueID, String strDevRemark, boolean bEnable,
			String strLocale, int iSubscribeType, String strDevName,
			String strAppVersion, TimeZoneSetting timezoneSetting,
			String strDevModel, String strOther, String strAppId);

	// jni获取设备列表接口
	public native Ret_GetDeviceList GetDeviceList(String strDevUniqueID);

	// jni修改设备信息接口
	public native Result EditDeviceInfo(int iDevID, String strDevName,
			String strDevRemark, TimeZoneSetting timezoneSetting,
			String strLocale, String strAppVersion, String strOther);

	// jni使能和禁用定阅接口
	public native Ret_EnableSubscription EnableSubscription(int iSrcDevID,
			int iDstDevID, boolean bEnable);

	// jni设置定阅信息接口
	public native Result SetSubscribeType(int iDevID, int iSubscribeType);

	// jni获取定阅列表接口
	public Ret_GetSubscriptionList GetSubscriptionList(int iSrcDevID) {
		// The int overload goes to the ByDID native and the String overload to ByUID; Java picks
		// the overload by static argument type, so an int ID never reaches the UID path.
		return GetSubscriptionListByDID(iSrcDevID);
	}

	/**
	 * Distinct names give each native method a unique JNI symbol, without the signature-suffixed
	 * form that overloaded natives would need.
	 */
	private native Ret_GetSubscriptionList GetSubscriptionListByDID(
			int iSrcDevID);

	public Ret_GetSubscriptionList GetSubscriptionList(String strDevUID) {
		return GetSubscriptionListByUID(strDevUID);
	}

	private native Ret_GetSubscriptionList GetSubscriptionListByUID(
			String strDevUID);

	// jni发布消息接口
	public native Ret_PublishMessage PublishOneMessage(String strMessage,
			int iDevID, long lTimeout, String strMessageID, int iSendType);

	// jni消息查询接口
	public native Ret_QueryMessage QueryMessage(int iDevID, String strMessageID);

	// jni使能和禁用消息接口
	public native Result EnableMessage(int iDevID, boolean bEnable);

	// jni增加Email接口
	public Result AddEmails(int iSrcDevID, String strAddresses, boolean bEnable) {
		// AddEmails, RemoveEmails, EditEmail, GetEmailList, EnableAllEmail, EnableNotiAndEmail and
		// IsAllEmailAvailable all follow this pattern: the int form names the device by ID and the
		// String form by unique ID, and neither form checks anything before the native call.
		return AddEmailsByDevID(iSrcDevID, strAddresses, bEnable);
	}

	private native Result AddEmailsByDevID(int iSrcDevID, String strAddresses,
			boolean bEnable);

	public Result AddEmails(String strDevUniqueID, String strAddresses,
			boolean bEnable) {
		// Null strings pass straight through; the Java side does not decide what a null unique ID
		// or address list means.
		return AddEmailsByUniID(strDevUniqueID, strAddresses, bEnable);
	}

	private native Result AddEmailsByUniID(String strDevUniqueID,
			String strAddresses, boolean bEnable);

	// jni删除Email接口
	public Result RemoveEmails(int iSrcDevID, String strAddress) {
		// strAddress is singular here while AddEmails takes strAddresses; both reach native code
		// as a single String.
		return RemoveEmailsByDevID(iSrcDevID, strAddress);
	}

	private native Result RemoveEmailsByDevID(int iSrcDevID, String strAddress);

	public Result RemoveEmails(String strDeviceUniqueID, String strAddress) {
		return RemoveEmailsByUniID(strDeviceUniqueID, strAddress);
	}

	private native Result RemoveEmailsByUniID(String strDeviceUniqueID,
			String strAddress);

	// jni设定Email接口
	public Result EditEmail(int iSrcDevID, String strOldEmail,
			String strNewEmail, boolean bEnableSend, boolean bIsSetSend) {
		// Both email strings and both flags pass through unchanged, and Java makes none of the
		// old-email or new-email checks that UPNS_ERR_INVALIDOLDEMAIL and UPNS_ERR_INVALIDNEWMAIL
		// name.
		return EditEmailByDevID(iSrcDevID, strOldEmail, strNewEmail,
				bEnableSend, bIsSetSend);
	}

	private native Result EditEmailByDevID(int iSrcDevID, String strOldEmail,
			String strNewEmail, boolean bEnableSend, boolean bIsSetSend);

	public Result EditEmail(String strDeviceUniqueID, String strOldEmail,
			String strNewEmail, boolean bEnableSend, boolean bIsSetSend) {
		return EditEmailByUniID(strDeviceUniqueID, strOldEmail, strNewEmail,
				bEnableSend, bIsSetSend);
	}

	private native Result EditEmailByUniID(String strDeviceUniqueID,
			String strOldEmail, String strNewEmail, boolean bEnableSend,
			boolean bIsSetSend);

	// jni获取Email列表接口
	public Ret_GetEmailList GetEmailList(int iSrcDevID, String strAddresses) {
		// This list call still takes an address string, passed on as is; the entries come back in
		// Ret_GetEmailList.arrEmailAddress, with iArrSize beside them.
		return GetEmailListByDevID(iSrcDevID, strAddresses);
	}

	private native Ret_GetEmailList GetEmailListByDevID(int iSrcDevID,
			String strAddresses);

	public Ret_GetEmailList GetEmailList(String strDevUniqueID,
			String strAddresses) {
		return GetEmailListByUniID(strDevUniqueID, strAddresses);
	}

	private native Ret_GetEmailList GetEmailListByUniID(String strDevUniqueID,
			String strAddresses);

	// jni使能所有Email接口
	public Result EnableAllEmail(int iSrcDevID, boolean bEnable) {
		return EnableAllEmailByDevID(iSrcDevID, bEnable);
	}

	private native Result EnableAllEmailByDevID(int iSrcDevID, boolean bEnable);

	public Result EnableAllEmail(String strDevUniqueID, boolean bEnable) {
		return EnableAllEmailByUniID(strDevUniqueID, bEnable);
	}

	private native Result EnableAllEmailByUniID(String strDevUniqueID, boolean bEnable);

	// jni使能和禁用通知, 邮件接口
	public Result EnableNotiAndEmail(int iSrcDevID, int bNotiEnable, int bEmailEnable) {
		// Both enable arguments are int rather than boolean, so any int value, not only 0 and 1,
		// reaches native code unchanged.
		return EnableNotiAndEmailByDevID(iSrcDevID, bNotiEnable, bEmailEnable);
	}

	private native Result EnableNotiAndEmailByDevID(int iSrcDevID, int bNotiEnable, int bEmailEnable);

	public Result EnableNotiAndEmail(String strDevUniqueID, int bNotiEnable, int bEmailEnable) {
		return EnableNotiAndEmailByUniID(strDevUniqueID, bNotiEnable, bEmailEnable);
	}

	private native Result EnableNotiAndEmailByUniID(String strDevUniqueID, int bNotiEnable, int bEmailEnable);
	
	// jni判断所有Email接口
	public Ret_AllEmailAvailable IsAllEmailAvailable(int iSrcDevID) {
		return IsAllEmailAvailableByDevID(iSrcDevID);
	}

	private native Ret_AllEmailAvailable IsAllEmailAvailableByDevID(int iSrcDevID);

	public Ret_AllEmailAvailable IsAllEmailAvailable(String strDevUniqueID) {
		return IsAllEmailAvailableByUniID(strDevUniqueID);
	}

	private native Ret_AllEmailAvailable IsAllEmailAvailableByUniID(String strDevUniqueID);

	// jni发送邮件接口
	public native Result SendEmail(int iSrcDevID, String strSubject,
			String strContent, byte btImageData[], int iDataSize,
			int iImageType, int iReferenceCount);

	
	// jni获取设备相关列表信息接口
	public Ret_GetRelatedItemList GetDeviceRelatedItemList(int iDevID)
	{
		// Same split as the email calls: an int device ID goes to the ByDID native and a unique-ID
		// string to the ByUID one.
		return NGetDevRelatedItemListByDID(iDevID);
	}

	public Ret_GetRelatedItemList GetDeviceRelatedItemList(String strDevUniqueID)
	{
		return NGetDevRelatedItemListByUID(strDevUniqueID);
	}

	/**
	 * These two private natives carry an N prefix and are reached only through the two public
	 * overloads above.
	 */
	private native Ret_GetRelatedItemList NGetDevRelatedItemListByDID(int iDevID);
	private native Ret_GetRelatedItemList NGetDevRelatedItemListByUID(String strDevUniqueID);
	
	// jni移除设备相关列表信息接口
	public native Result RemoveRelatedItem(int iDevID, int iRelatedItemID);
	
	// jni切换设备相关列表信息状态接口
	public native Result ToggleRelatedItem(int iDevID, int iRelatedItemID, boolean bEnable);
	
	//jni使能一条告警计划
	public Ret_EnableQuartz EnableQuartz(int iSrcDevID, String sType, boolean bSwitch) 
	{
		// Nothing is checked in Java; sType can reach native code as any String, including null.
		return EnableQuartzDevID(iSrcDevID,sType, bSwitch);
	}

	private native Ret_EnableQuartz EnableQuartzDevID(int iSrcDevID, String sType, boolean bSwitch);

	public Ret_EnableQuartz EnableQuartz(String strDeviceUniqueID, String sType, boolean bSwitch) 
	{
		return EnableQuartzUniID(strDeviceUniqueID, sType, bSwitch);
	}

	private native Ret_EnableQuartz EnableQuartzUniID(String strDeviceUniqueID, String sType, boolean bSwitch);
	
	//jni一条告警计划下定时调度的添加或修改
	public Ret_QrtzSchedAddOrEdit QrtzSchedAddOrEdit(int iSrcDevID, QrtzSchedItem qrtzSchedInfo) 
	{
		// The QrtzSchedItem reference is passed as is, with no copy or range check here. The codes
		// UPNS_ERR_FromHour through UPNS_ERR_ToMinute give 0 to 23 for hours and 0 to 59 for
		// minutes. A From time equal to the To time, such as 8:30 to 8:30, has its own code,
		// UPNS_ERR_SameHourMinute.
		return QrtzSchedAddOrEditDevID(iSrcDevID,qrtzSchedInfo);
	}

	private native Ret_QrtzSchedAddOrEdit QrtzSchedAddOrEditDevID(int iSrcDevID, QrtzSchedItem qrtzSchedInfo);

	public Ret_QrtzSchedAddOrEdit QrtzSchedAddOrEdit(String strDeviceUniqueID, QrtzSchedItem qrtzSchedInfo) 
	{
		return QrtzSchedAddOrEditUniID(strDeviceUniqueID, qrtzSchedInfo);
	}

	private native Ret_QrtzSchedAddOrEdit QrtzSchedAddOrEditUniID(String strDeviceUniqueID, QrtzSchedItem qrtzSchedInfo);
	
	//jni获取一个或多个报警计划下的定时调度信息
	public Ret_GetQrtzSchedList GetQrtzSchedList(int iSrcDevID, int iQuartzID, String szScheduleID) 
	{
		// The result array has no count field beside it, so callers size it by arrQrtzSched.length
		// after checking it for null.
		return GetQrtzSchedListDevID(iSrcDevID, iQuartzID, szScheduleID);
	}

	private native Ret_GetQrtzSchedList GetQrtzSchedListDevID(int iSrcDevID, int iQuartzID, String szScheduleID);

	public Ret_GetQrtzSchedList GetQrtzSchedList(String strDeviceUniqueID, int iQuartzID, String szScheduleID) 
	{
		return GetQrtzSchedListUniID(strDeviceUniqueID,iQuartzID,szScheduleID);
	}

	private native Ret_GetQrtzSchedList GetQrtzSchedListUniID(String strDeviceUniqueID, int iQuartzID, String szScheduleID);
	
	//jni删除一条报警计划下的一条定时调度信息
	public Result QrtzSchelDelete(int iSrcDevID, int iQuartzID, String szScheduleID) 
	{
		// The ID pair picks one schedule under one quartz entry;
		// UPNS_ERR_QuartzIdScheduleIdMismatch is the code for a pair that does not belong
		// together.
		return QrtzSchelDeleteDevID( iSrcDevID, iQuartzID, szScheduleID);
	}

	private native Result QrtzSchelDeleteDevID(int iSrcDevID, int iQuartzID, String szScheduleID);

	public Result QrtzSchelDelete(String strDeviceUniqueID, int iQuartzID, String szScheduleID) 
	{
		return QrtzSchelDeleteUniID(strDeviceUniqueID, iQuartzID, szScheduleID);
	}

	private native Result QrtzSchelDeleteUniID(String strDeviceUniqueID, int iQuartzID,String szScheduleID);
	
	//jni获取我订阅的设备消息个数
	public Ret_GetMessageCount GetMessageCount(int iSrcDevID) 
	{
		return GetMessageCountDevID(iSrcDevID);
	}

	private native Ret_GetMessageCount GetMessageCountDevID(int iSrcDevID);

	public Ret_GetMessageCount GetMessageCount(String strDeviceUniqueID) 
	{
		return GetMessageCountUniID(strDeviceUniqueID);
	}

	private native Ret_GetMessageCount GetMessageCountUniID(String strDeviceUniqueID);

	// jni登录登出注册服务器接口
	public native int LoginLogOn(long uRequestID, int iServerType, int iMode, String sServerAddr,
			boolean bUseSSL);
	/**
	 * Takes no request ID, so nothing in its arguments ties it to a particular LoginLogOn call.
	 */
	public native String GetReturnToken();
	/**
	 * Returns nothing, so unlike LoginLogOn it gives no Login_* code to check; it takes the same
	 * kinds of uRequestID and bUseSSL values as LoginLogOn.
	 */
	public native void LogoutLogOn(long uRequestID, boolean bUseSSL);

	// jni设置超时时间
	public native void SetTimeout(int timeout);

	// jni获取库的版本
	public native String GetSDKVersion();
}
