/*
 * Native side of com.arcsoft.upns.UPNS: one short TCP connection per call, one request line out, and
 * "name=value" lines back that name the fields of the Result/Ret_* class ("arr=2" sizes an array,
 * "arr.0.field=value" fills an item). TLS is not built: sCrtPath and bUseSSL are taken, unused.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>
#include <ctype.h>
#include <stdint.h>
#include <pthread.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>
#include "com_arcsoft_upns_UPNS.h"

#define UPNS_SDK_VERSION "1.0.0"
#define CODE(name) com_arcsoft_upns_UPNS_##name
#define NATIVE(name, ...) JNIEXPORT jobject JNICALL Java_com_arcsoft_upns_UPNS_##name(JNIEnv *env, jobject obj, __VA_ARGS__)

static JavaVM *jvm;
static jmethodID midGetField, midGetType, midGetName, midGetComponentType, midFieldGet, midToString;
static jobject objUPNS;			// the UPNS that called Init, told of push events
static jmethodID midMessageEvent, midUserEvent;

static int bInit = 0;
static int iTimeout = 10;		// seconds, SetTimeout
static char szServer[256], szPort[16], szPnServer[256];
static char *szAccount;			// URL-encoded
static jstring strPwdorTokenKept, strToken;
static int bIsTokenKept;
static int iPushSock = -1;
static char szLogOnHost[256], szLogOnPort[16];
static __thread int bNoAnswer;	// the last failed exchange connected but got no answer

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jvm = vm;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
	jclass clsClass = (*env)->FindClass(env, "java/lang/Class");
	jclass clsField = (*env)->FindClass(env, "java/lang/reflect/Field");
	midGetField = (*env)->GetMethodID(env, clsClass, "getField", "(Ljava/lang/String;)Ljava/lang/reflect/Field;");
	midGetName = (*env)->GetMethodID(env, clsClass, "getName", "()Ljava/lang/String;");
	midGetComponentType = (*env)->GetMethodID(env, clsClass, "getComponentType", "()Ljava/lang/Class;");
	midGetType = (*env)->GetMethodID(env, clsField, "getType", "()Ljava/lang/Class;");
	midFieldGet = (*env)->GetMethodID(env, clsField, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
	midToString = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;");
	return JNI_VERSION_1_6;
}

static char *Dup(JNIEnv *env, jstring str)
{
	if (!str)
		return NULL;
	const char *sz = (*env)->GetStringUTFChars(env, str, NULL);
	char *szCopy = strdup(sz);
	(*env)->ReleaseStringUTFChars(env, str, sz);
	return szCopy;
}

// 编码: fields are URL-encoded, so they hold no tab or line break; "\N" stands for null
static void PutEscaped(FILE *f, const char *sz)
{
	for (; *sz; sz++)
		fprintf(f, isalnum((unsigned char)*sz) ? "%c" : "%%%02X", (unsigned char)*sz);
}

static void PutString(JNIEnv *env, FILE *f, jstring str)
{
	char *sz = Dup(env, str);
	if (sz)
		PutEscaped(f, sz);
	else
		fputs("\\N", f);
	free(sz);
}

static void Unescape(char *sz)
{
	char *szOut = sz;
	for (; *sz; sz++, szOut++) {
		if (*sz == '%' && sscanf(sz + 1, "%2hhx", szOut) == 1)
			sz += 2;
		else
			*szOut = *sz == '+' ? ' ' : *sz;
	}
	*szOut = 0;
}

static jfieldID RetCodeField(JNIEnv *env, jobject objResult)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, objResult), "iRetCode", "I");
}

static jobject NewItem(JNIEnv *env, jclass cls)
{
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

// the public field szName of obj's class, or NULL
static jobject GetField(JNIEnv *env, jobject obj, const char *szName)
{
	jobject field = (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, obj), midGetField, (*env)->NewStringUTF(env, szName));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return field;
}

// sets the field that szPath names ("a", "a.b", "arr.0.b") under obj to szValue
static void SetPath(JNIEnv *env, jobject obj, char *szPath, const char *szValue)
{
	char *szRest = strchr(szPath, '.');
	if (szRest)
		*szRest++ = 0;
	jobject field = GetField(env, obj, szPath);
	if (!field)
		return;
	jfieldID fid = (*env)->FromReflectedField(env, field);
	jclass clsType = (*env)->CallObjectMethod(env, field, midGetType);
	char *szType = Dup(env, (*env)->CallObjectMethod(env, clsType, midGetName));
	if (!strcmp(szType, "int"))
		(*env)->SetIntField(env, obj, fid, atoi(szValue));
	else if (!strcmp(szType, "long"))
		(*env)->SetLongField(env, obj, fid, atoll(szValue));
	else if (!strcmp(szType, "boolean"))
		(*env)->SetBooleanField(env, obj, fid, !strcmp(szValue, "true"));
	else if (!strcmp(szType, "java.lang.String"))
		(*env)->SetObjectField(env, obj, fid, (*env)->NewStringUTF(env, szValue));
	else if (szType[0] == '[') {
		jclass clsItem = (*env)->CallObjectMethod(env, clsType, midGetComponentType);
		jobjectArray arr = (*env)->GetObjectField(env, obj, fid);
		char *szNext = szRest ? strchr(szRest, '.') : NULL;
		int iIndex = szRest ? atoi(szRest) : atoi(szValue);
		if (!szRest) {
			arr = (*env)->NewObjectArray(env, iIndex, clsItem, NULL);
			for (int i = 0; i < iIndex; i++)
				(*env)->SetObjectArrayElement(env, arr, i, NewItem(env, clsItem));
			(*env)->SetObjectField(env, obj, fid, arr);
		} else if (arr && szNext && iIndex >= 0 && iIndex < (*env)->GetArrayLength(env, arr))
			SetPath(env, (*env)->GetObjectArrayElement(env, arr, iIndex), szNext + 1, szValue);
	} else if (szRest) {
		jobject item = (*env)->GetObjectField(env, obj, fid);
		if (!item) {
			item = NewItem(env, clsType);
			(*env)->SetObjectField(env, obj, fid, item);
		}
		SetPath(env, item, szRest, szValue);
	}
	free(szType);
}

// fills obj, a Result or Ret_* object, from the answer's lines
static void Fill(JNIEnv *env, jobject obj, char *szAnswer)
{
	char *szSave;
	for (char *szLine = strtok_r(szAnswer, "\n", &szSave); szLine; szLine = strtok_r(NULL, "\n", &szSave)) {
		char *szValue = strchr(szLine, '=');
		if (!szValue)
			continue;
		*szValue++ = 0;
		Unescape(szValue);
		(*env)->PushLocalFrame(env, 64);
		SetPath(env, obj, szLine, szValue);
		(*env)->PopLocalFrame(env, NULL);
	}
}

static int Connect(const char *szHost, const char *szPortValue)
{
	struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai;
	if (getaddrinfo(szHost, szPortValue, &hints, &ai))
		return -1;
	int fd = socket(ai->ai_family, SOCK_STREAM, 0);
	struct timeval tv = { iTimeout, 0 };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);	// connect() keeps this limit too
	if (connect(fd, ai->ai_addr, ai->ai_addrlen)) {
		close(fd);
		fd = -1;
	}
	freeaddrinfo(ai);
	return fd;
}

static int SendAll(int fd, const char *sz, size_t nLen)
{
	for (ssize_t n; nLen; sz += n, nLen -= n)
		if ((n = send(fd, sz, nLen, MSG_NOSIGNAL)) <= 0)
			return 0;
	return 1;
}

// sends one line, returns the whole answer, or NULL when there is no connection or no answer in time
static char *Exchange(const char *szHost, const char *szPortValue, const char *szLine, size_t nLine)
{
	int fd = Connect(szHost, szPortValue);
	bNoAnswer = fd >= 0;
	if (fd < 0)
		return NULL;
	char *szAnswer = NULL, buf[4096];
	size_t nAnswer = 0;
	ssize_t n = 0;
	FILE *f = open_memstream(&szAnswer, &nAnswer);
	if (SendAll(fd, szLine, nLine))
		while ((n = recv(fd, buf, sizeof buf, 0)) > 0)
			fwrite(buf, 1, n, f);
	fclose(f);
	close(fd);
	if (n < 0 || !nAnswer) {
		free(szAnswer);
		return NULL;
	}
	return szAnswer;
}

/*
 * Sends szCmd with the account and the arguments that szFmt lists to the server (a leading A: host
 * and port of another), and returns a new szClass filled from the answer. Arguments: i int, l long,
 * b boolean, s string, S string not null, o/O object (O not null) and its field names, B bytes, size.
 */
static jobject Call(JNIEnv *env, const char *szClass, const char *szCmd, const char *szFmt, ...)
{
	char szName[64], *szLine = NULL, *szAnswer = NULL;
	const char *szHost = szServer, *szPortTo = szPort;
	size_t nLine = 0;
	int iRet = bInit ? 0 : CODE(UPNS_ERR_UNINIT);
	snprintf(szName, sizeof szName, "com/arcsoft/upns/%s", szClass);
	jobject objRet = NewItem(env, (*env)->FindClass(env, szName));
	FILE *f = open_memstream(&szLine, &nLine);
	fputs(szCmd, f);
	fputc('\t', f);
	fputs(szAccount ? szAccount : "", f);
	va_list ap;
	va_start(ap, szFmt);
	if (*szFmt == 'A') {
		szHost = va_arg(ap, const char *);
		szPortTo = va_arg(ap, const char *);
		szFmt++;
	}
	for (const char *p = szFmt; *p && !iRet; p++) {
		fputc('\t', f);
		if (*p == 'i')
			fprintf(f, "%d", va_arg(ap, jint));
		else if (*p == 'l')
			fprintf(f, "%lld", (long long)va_arg(ap, jlong));
		else if (*p == 'b')
			fputs(va_arg(ap, int) ? "true" : "false", f);
		else if (*p == 's' || *p == 'S') {
			jstring str = va_arg(ap, jstring);
			if (!str && *p == 'S')
				iRet = CODE(UPNS_ERR_INVALIDARG);
			PutString(env, f, str);
		} else if (*p == 'o' || *p == 'O') {
			jobject obj = va_arg(ap, jobject);
			char szFields[256], *szSave;
			snprintf(szFields, sizeof szFields, "%s", va_arg(ap, const char *));
			if (!obj && *p == 'O')
				iRet = CODE(UPNS_ERR_INVALIDARG);
			for (char *sz = strtok_r(szFields, " ", &szSave); sz; sz = strtok_r(NULL, " ", &szSave)) {
				jobject value = obj ? (*env)->CallObjectMethod(env, GetField(env, obj, sz), midFieldGet, obj) : NULL;
				if (sz != szFields)
					fputc('\t', f);
				PutString(env, f, value ? (*env)->CallObjectMethod(env, value, midToString) : NULL);
			}
		} else if (*p == 'B') {
			jbyteArray arr = va_arg(ap, jbyteArray);
			jint iSize = va_arg(ap, jint);
			if (iSize > CODE(MAXLEN_EMAILIMAGE))
				iRet = CODE(UPNS_ERR_TOOLARGEFILE);
			else if (arr && iSize > 0 && iSize <= (*env)->GetArrayLength(env, arr)) {
				jbyte *pData = (*env)->GetByteArrayElements(env, arr, NULL);
				for (int i = 0; i < iSize; i++)
					fprintf(f, "%02x", (unsigned char)pData[i]);
				(*env)->ReleaseByteArrayElements(env, arr, pData, JNI_ABORT);
			}
		}
	}
	va_end(ap);
	fputc('\n', f);
	fclose(f);
	if (!iRet && !(szAnswer = Exchange(szHost, szPortTo, szLine, nLine)))
		iRet = CODE(UPNS_ERR_NETWORK);
	if (szAnswer)
		Fill(env, objRet, szAnswer);
	else
		(*env)->SetIntField(env, objRet, RetCodeField(env, objRet), iRet);
	free(szLine);
	free(szAnswer);
	return objRet;
}

// the value of szKey in the key=value lines of the file, or NULL
static char *ConfValue(const char *szPath, const char *szKey)
{
	FILE *f = szPath ? fopen(szPath, "r") : NULL;
	char *szLine = NULL, *szValue = NULL;
	size_t n = 0;
	while (f && !szValue && getline(&szLine, &n, f) > 0) {
		szLine[strcspn(szLine, "\r\n")] = 0;
		char *szEq = strchr(szLine, '=');
		if (szEq && szEq - szLine == strlen(szKey) && !strncmp(szLine, szKey, szEq - szLine))
			szValue = strdup(szEq + 1);
	}
	free(szLine);
	if (f)
		fclose(f);
	return szValue;
}

// 推送通道: reads "M<tab>peer<tab>message" and "U<tab>peer<tab>status" lines until the channel closes
static void *ReadChannel(void *pArg)
{
	JNIEnv *env;
	FILE *f = fdopen((int)(intptr_t)pArg, "r");
	char *szLine = NULL;
	size_t n = 0;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
	while (getline(&szLine, &n, f) > 0) {
		szLine[strcspn(szLine, "\n")] = 0;
		char *szPeer = strchr(szLine, '\t'), *szData = szPeer ? strchr(szPeer + 1, '\t') : NULL;
		if (!szData)
			continue;
		*szPeer++ = *szData++ = 0;
		Unescape(szPeer);
		Unescape(szData);
		(*env)->PushLocalFrame(env, 8);
		jstring strPeer = (*env)->NewStringUTF(env, szPeer);
		if (szLine[0] == 'M')
			(*env)->CallVoidMethod(env, objUPNS, midMessageEvent, strPeer, (*env)->NewStringUTF(env, szData));
		else
			(*env)->CallVoidMethod(env, objUPNS, midUserEvent, strPeer, atoi(szData));
		(*env)->ExceptionClear(env);
		(*env)->PopLocalFrame(env, NULL);
	}
	free(szLine);
	fclose(f);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void CloseChannel(void)
{
	if (iPushSock >= 0)
		shutdown(iPushSock, SHUT_RDWR);
	iPushSock = -1;
}

// opens the push channel to szHost, waits for the server to take it, and starts its reading thread
static int OpenChannel(const char *szHost)
{
	int fd = Connect(szHost, szPort);
	char szLine[512], c = 0;
	int bOk = fd >= 0 && SendAll(fd, szLine, snprintf(szLine, sizeof szLine, "Channel\t%s\n", szAccount));
	while (bOk && c != '\n')
		bOk = recv(fd, &c, 1, 0) == 1;
	if (!bOk) {
		if (fd >= 0)
			close(fd);
		return CODE(UPNS_ERR_NETWORK);
	}
	struct timeval tv = { 0, 0 };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	CloseChannel();
	iPushSock = fd;
	pthread_t thread;
	pthread_create(&thread, NULL, ReadChannel, (void *)(intptr_t)fd);
	pthread_detach(thread);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_upns_UPNS_InitNative(JNIEnv *env, jobject obj, jstring strIniPath,
		jstring strCrtPath, jstring strProductKey, jstring strSecret, jstring strAccount, jboolean bIsUnifiedID,
		jstring strPwdorToken, jboolean bIsToken, jstring strCoreAPIDevID, jstring strCoreAPIDevName, jstring strXmppIp)
{
	int iRet;
	if (!strIniPath) {
		// second pass: the push channel moves to the resolved address
		char *szIp = Dup(env, strXmppIp);
		iRet = !bInit ? CODE(UPNS_ERR_UNINIT) : !szIp ? CODE(UPNS_ERR_INVALIDARG) : OpenChannel(szIp);
		free(szIp);
		return iRet;
	}
	bInit = 0;
	CloseChannel();
	char *szPath = Dup(env, strIniPath);
	char *szHost = ConfValue(szPath, "upns_server"), *szPortValue = ConfValue(szPath, "upns_port");
	char *szPn = ConfValue(szPath, "upns_pnserver");
	if (!szHost || !szPortValue)
		iRet = CODE(UPNS_ERR_CONFIGFILE);
	else if (!strAccount)
		iRet = CODE(UPNS_ERR_INVALIDARG);
	else {
		snprintf(szServer, sizeof szServer, "%s", szHost);
		snprintf(szPort, sizeof szPort, "%s", szPortValue);
		snprintf(szPnServer, sizeof szPnServer, "%s", szPn ? szPn : szHost);
		free(szAccount);
		size_t nAccount;
		FILE *f = open_memstream(&szAccount, &nAccount);
		PutString(env, f, strAccount);
		fclose(f);
		(*env)->DeleteGlobalRef(env, strPwdorTokenKept);
		strPwdorTokenKept = (*env)->NewGlobalRef(env, strPwdorToken);
		bIsTokenKept = bIsToken;
		bInit = 1;
		jobject objResult = Call(env, "Result", "Init", "sssbbss", strProductKey, strSecret, strPwdorToken,
				bIsToken, bIsUnifiedID, strCoreAPIDevID, strCoreAPIDevName);
		iRet = (*env)->GetIntField(env, objResult, RetCodeField(env, objResult));
		if (!iRet) {
			jclass cls = (*env)->GetObjectClass(env, obj);
			midMessageEvent = (*env)->GetMethodID(env, cls, "JNICBMessageEvent", "(Ljava/lang/String;Ljava/lang/String;)V");
			midUserEvent = (*env)->GetMethodID(env, cls, "JNICBUserEvent", "(Ljava/lang/String;I)V");
			if (!objUPNS || !(*env)->IsSameObject(env, objUPNS, obj))
				objUPNS = (*env)->NewGlobalRef(env, obj);
			iRet = OpenChannel(szPnServer);
		}
		bInit = !iRet;
	}
	free(szPath);
	free(szHost);
	free(szPortValue);
	free(szPn);
	return iRet;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_upns_UPNS_AnalyzeConfFile(JNIEnv *env, jobject obj, jstring strConfPath, jstring strSection)
{
	char *szPath = Dup(env, strConfPath), *szKey = Dup(env, strSection);
	char *szValue = szKey ? ConfValue(szPath, szKey) : NULL;
	jstring strValue = szValue ? (*env)->NewStringUTF(env, szValue) : NULL;
	free(szPath);
	free(szKey);
	free(szValue);
	return strValue;
}

#define TIMEZONE_FIELDS "strTimeZoneID iTimeZoneOffset"

NATIVE(RegisterDevice, jstring strDevToken, jint iDevType, jint iOSType,
		jstring strOSVersion, jstring strUniqueID, jstring strDevRemark, jboolean bEnable, jstring strLocale,
		jint iSubscribeType, jstring strDevName, jstring strAppVersion, jobject timezoneSetting,
		jstring strDevModel, jstring strOther, jstring strAppId)
{
	return Call(env, "Ret_RegisterDevice", "RegisterDevice", "siisSsbsisso" "sss", strDevToken, iDevType, iOSType,
			strOSVersion, strUniqueID, strDevRemark, bEnable, strLocale, iSubscribeType, strDevName, strAppVersion,
			timezoneSetting, TIMEZONE_FIELDS, strDevModel, strOther, strAppId);
}

NATIVE(GetDeviceList, jstring strDevUniqueID)
{
	return Call(env, "Ret_GetDeviceList", "GetDeviceList", "s", strDevUniqueID);
}

NATIVE(EditDeviceInfo, jint iDevID, jstring strDevName, jstring strDevRemark,
		jobject timezoneSetting, jstring strLocale, jstring strAppVersion, jstring strOther)
{
	return Call(env, "Result", "EditDeviceInfo", "isso" "sss", iDevID, strDevName, strDevRemark,
			timezoneSetting, TIMEZONE_FIELDS, strLocale, strAppVersion, strOther);
}

NATIVE(EnableSubscription, jint iSrcDevID, jint iDstDevID, jboolean bEnable)
{
	return Call(env, "Ret_EnableSubscription", "EnableSubscription", "iib", iSrcDevID, iDstDevID, bEnable);
}

NATIVE(SetSubscribeType, jint iDevID, jint iSubscribeType)
{
	return Call(env, "Result", "SetSubscribeType", "ii", iDevID, iSubscribeType);
}

NATIVE(PublishOneMessage, jstring strMessage, jint iDevID, jlong lTimeout,
		jstring strMessageID, jint iSendType)
{
	return Call(env, "Ret_PublishMessage", "PublishOneMessage", "Silsi", strMessage, iDevID, lTimeout, strMessageID, iSendType);
}

NATIVE(QueryMessage, jint iDevID, jstring strMessageID)
{
	return Call(env, "Ret_QueryMessage", "QueryMessage", "iS", iDevID, strMessageID);
}

NATIVE(EnableMessage, jint iDevID, jboolean bEnable)
{
	return Call(env, "Result", "EnableMessage", "ib", iDevID, bEnable);
}

NATIVE(SendEmail, jint iSrcDevID, jstring strSubject, jstring strContent,
		jbyteArray btImageData, jint iDataSize, jint iImageType, jint iReferenceCount)
{
	return Call(env, "Result", "SendEmail", "issBii", iSrcDevID, strSubject, strContent, btImageData, iDataSize,
			iImageType, iReferenceCount);
}

NATIVE(RemoveRelatedItem, jint iDevID, jint iRelatedItemID)
{
	return Call(env, "Result", "RemoveRelatedItem", "ii", iDevID, iRelatedItemID);
}

NATIVE(ToggleRelatedItem, jint iDevID, jint iRelatedItemID, jboolean bEnable)
{
	return Call(env, "Result", "ToggleRelatedItem", "iib", iDevID, iRelatedItemID, bEnable);
}

#define QRTZSCHED_FIELDS "iQuartzID szScheduleID bOffAllDay iFromHour iFromMinute iToHour iToMinute szWeekDays"

// the natives of a call by device ID and by unique ID; the second sends szCmd with "ByUID"
#define UNPAREN(...) __VA_ARGS__
#define NATIVE_PAIR(nameByID, nameByUID, szClass, szCmd, szFmt, params, args) \
	NATIVE(nameByID, jint iSrcDevID UNPAREN params) \
	{ \
		return Call(env, szClass, szCmd, "i" szFmt, iSrcDevID UNPAREN args); \
	} \
	NATIVE(nameByUID, jstring strDevUniqueID UNPAREN params) \
	{ \
		return Call(env, szClass, szCmd "ByUID", "S" szFmt, strDevUniqueID UNPAREN args); \
	}

NATIVE_PAIR(GetSubscriptionListByDID, GetSubscriptionListByUID, "Ret_GetSubscriptionList", "GetSubscriptionList", "",
		(), ())
NATIVE_PAIR(AddEmailsByDevID, AddEmailsByUniID, "Result", "AddEmails", "Sb",
		(, jstring strAddresses, jboolean bEnable), (, strAddresses, bEnable))
NATIVE_PAIR(RemoveEmailsByDevID, RemoveEmailsByUniID, "Result", "RemoveEmails", "S",
		(, jstring strAddress), (, strAddress))
NATIVE_PAIR(EditEmailByDevID, EditEmailByUniID, "Result", "EditEmail", "Ssbb",
		(, jstring strOldEmail, jstring strNewEmail, jboolean bEnableSend, jboolean bIsSetSend), (, strOldEmail, strNewEmail, bEnableSend, bIsSetSend))
NATIVE_PAIR(GetEmailListByDevID, GetEmailListByUniID, "Ret_GetEmailList", "GetEmailList", "s",
		(, jstring strAddresses), (, strAddresses))
NATIVE_PAIR(EnableAllEmailByDevID, EnableAllEmailByUniID, "Result", "EnableAllEmail", "b",
		(, jboolean bEnable), (, bEnable))
NATIVE_PAIR(EnableNotiAndEmailByDevID, EnableNotiAndEmailByUniID, "Result", "EnableNotiAndEmail", "ii",
		(, jint bNotiEnable, jint bEmailEnable), (, bNotiEnable, bEmailEnable))
NATIVE_PAIR(IsAllEmailAvailableByDevID, IsAllEmailAvailableByUniID, "Ret_AllEmailAvailable", "IsAllEmailAvailable", "",
		(), ())
NATIVE_PAIR(NGetDevRelatedItemListByDID, NGetDevRelatedItemListByUID, "Ret_GetRelatedItemList", "GetDeviceRelatedItemList", "",
		(), ())
NATIVE_PAIR(EnableQuartzDevID, EnableQuartzUniID, "Ret_EnableQuartz", "EnableQuartz", "sb",
		(, jstring sType, jboolean bSwitch), (, sType, bSwitch))
NATIVE_PAIR(QrtzSchedAddOrEditDevID, QrtzSchedAddOrEditUniID, "Ret_QrtzSchedAddOrEdit", "QrtzSchedAddOrEdit", "O",
		(, jobject qrtzSchedInfo), (, qrtzSchedInfo, QRTZSCHED_FIELDS))
NATIVE_PAIR(GetQrtzSchedListDevID, GetQrtzSchedListUniID, "Ret_GetQrtzSchedList", "GetQrtzSchedList", "is",
		(, jint iQuartzID, jstring szScheduleID), (, iQuartzID, szScheduleID))
NATIVE_PAIR(QrtzSchelDeleteDevID, QrtzSchelDeleteUniID, "Result", "QrtzSchelDelete", "is",
		(, jint iQuartzID, jstring szScheduleID), (, iQuartzID, szScheduleID))
NATIVE_PAIR(GetMessageCountDevID, GetMessageCountUniID, "Ret_GetMessageCount", "GetMessageCount", "",
		(), ())

// 登录: the logon server answers "strDetail=token"
JNIEXPORT jint JNICALL Java_com_arcsoft_upns_UPNS_LoginLogOn(JNIEnv *env, jobject obj, jlong uRequestID,
		jint iServerType, jint iMode, jstring sServerAddr, jboolean bUseSSL)
{
	if (!bInit)
		return CODE(Login_NotInit);
	if (strToken)
		return CODE(Login_HasLogined);
	char *szAddr = Dup(env, sServerAddr), *szColon = szAddr ? strrchr(szAddr, ':') : NULL;
	int iRet = CODE(Login_InvalidArg);
	if (szColon && szColon != szAddr && atoi(szColon + 1) > 0) {
		*szColon = 0;
		jobject objResult = Call(env, "Result", "Login", "Asbiil", szAddr, szColon + 1, strPwdorTokenKept, bIsTokenKept,
				iServerType, iMode, uRequestID);
		jstring strDetail = (*env)->GetObjectField(env, objResult, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, objResult), "strDetail", "Ljava/lang/String;"));
		iRet = (*env)->GetIntField(env, objResult, RetCodeField(env, objResult));
		if (iRet == CODE(UPNS_ERR_NETWORK))
			iRet = bNoAnswer ? CODE(Login_Timeout) : CODE(Login_Fail);
		else if (iRet || !strDetail)
			iRet = CODE(Login_Fail);
		else {
			strToken = (*env)->NewGlobalRef(env, strDetail);
			snprintf(szLogOnHost, sizeof szLogOnHost, "%s", szAddr);
			snprintf(szLogOnPort, sizeof szLogOnPort, "%s", szColon + 1);
		}
	}
	free(szAddr);
	return iRet;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_upns_UPNS_GetReturnToken(JNIEnv *env, jobject obj)
{
	return strToken ? (*env)->NewLocalRef(env, strToken) : NULL;
}

JNIEXPORT void JNICALL Java_com_arcsoft_upns_UPNS_LogoutLogOn(JNIEnv *env, jobject obj, jlong uRequestID, jboolean bUseSSL)
{
	if (!strToken)
		return;
	Call(env, "Result", "Logout", "Asl", szLogOnHost, szLogOnPort, strToken, uRequestID);
	(*env)->DeleteGlobalRef(env, strToken);
	strToken = NULL;
}

JNIEXPORT void JNICALL Java_com_arcsoft_upns_UPNS_SetTimeout(JNIEnv *env, jobject obj, jint timeout)
{
	if (timeout > 0)
		iTimeout = timeout;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_upns_UPNS_GetSDKVersion(JNIEnv *env, jobject obj)
{
	return (*env)->NewStringUTF(env, UPNS_SDK_VERSION);
}
