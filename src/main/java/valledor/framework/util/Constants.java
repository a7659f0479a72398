/*
 * Holds shared static settings for the framework: runtime switches, server and download addresses,
 * Android intent actions, categories and extras keys, preference file and key names, notification
 * ids, and integer error codes grouped by component. Every member is static, so callers read
 * values directly through the class. The non-final fields can be reassigned at runtime, and every
 * reader in the same process sees the change. The two update URLs are built once from the host and
 * path fields when the class initializes, so a later change to SERVER_HOST does not alter them.
 */
package valledor.framework.util;

/**
 * Has no instance state; every member is class-level and is reached as Constants.NAME.
 */
public class Constants {
	
	/* saf插件签名的MD5 */
	public static final String PLUGIN_SIGNATURE_MD5 = "8ddb342f2da5408402d7568af21e29f9";
	
	/**
	 * 控制Log打印
	 */
	public static boolean sIsDebugLog = true;

	/**
	 * 控制IAP行为模式，默认为生产模式
	 */
	public static boolean sIsIAPtestVersion = false;

	/**
	 * 服务URi
	 */
	public static String sServiceUri = "";
 
	/**
	 * 插件URi
	 */
	public static String sPluginUri = "";
	
	/**
	 *服务器地址，可由系统属性 saf.server.host 指定。
	 */
	public static  String SERVER_HOST = System.getProperty("saf.server.host", "http://203.0.113.10/");
	/**
	 * This path is appended to SERVER_HOST with no separator, so the host value must end with a
	 * slash. That includes a host given through the saf.server.host property; without the slash,
	 * the joined URL runs the host and path together.
	 */
	public static  String PATH_APP_CHECK="SAFUpgradeServer/check";
	/**
	 * Both path fields must stay declared before the URL fields that use them. They are not final
	 * and so are not compile-time constants, which means a qualified forward reference would read
	 * null and the URL would end in the text "null".
	 */
	public static  String PATH_APP_AUTH="SAFUpgradeServer/auth";
	/**
	 		*应用升级地址
	 */
	public static  String URL_CHECK_UPDATE=Constants.SERVER_HOST+Constants.PATH_APP_CHECK;
	/**
	 	*平台认证地址
	 */
	public static  String URL_CHECK_AUTH=Constants.SERVER_HOST+Constants.PATH_APP_AUTH;
	
	/**
	 * 安全插件包名
	 */
	public static String SECURITY_PLUGIN_PACK = "saf.cmcc.security.agent";
	
	
	/**
	 * 参数设置
	 */
	public static String IAP_COMPONENT_SERVICE_ACTION = "com.aspire.purchaseservice.BIND";
	
	/**
	 * An action string naming the framework service interface, whereas SAF_FRAMEWORK_SERVICE_NAME
	 * below holds a fully qualified class name.
	 */
	public static String SAF_FRAMEWORK_SERVICE_ACTION = "valledor.framework.sdk.ISAFFramework";
	
	/**
	 * Fully qualified class name text rather than an action, so it matches only while that class
	 * keeps this package and name.
	 */
	public static String SAF_FRAMEWORK_SERVICE_NAME = "valledor.framework.SafFrameworkManager";
	
	/**
	 * SAF_COMPONENT_TEST_FLAG and SAF_COMPONENT_RELEASE_FLAG are two distinct literal flags, so an
	 * exact string comparison tells the test and release component builds apart.
	 */
	public static String SAF_COMPONENT_TEST_FLAG = "test";
	
	public static String SAF_COMPONENT_RELEASE_FLAG = "release";
	
	/**
	 * A bare file name with no directory part. The package id in IAP_COMPONENT_PACKAGE_NAME is a
	 * separate identifier from this file name.
	 */
	public static String IAP_COMPONENT_APK_NAME = "IABServices.apk";
	
	/**
	 * A package id, compared as exact text, so it must match the installed component's package
	 * name character for character.
	 */
	public static String IAP_COMPONENT_PACKAGE_NAME = "mm.purchasesdk.iapservice";

	/**
	 * The install actions share the valledor.framework. prefix and differ only in their suffix, so
	 * a receiver has to match the full string to tell a general install from an IAP install.
	 */
	public static String ACTION_TO_INSTALL = "valledor.framework.ACTION_TO_INSTALL";
	
	/**
	 * This is the IAP-specific counterpart of ACTION_TO_INSTALL; keeping the two apart lets each
	 * be handled on its own.
	 */
	public static String ACTION_TO_INSTALL_IAP = "valledor.framework.ACTION_TO_INSTALL_IAP";

	/**
	 * A literal marker meaning both components at once, as opposed to the framework or the IAP
	 * component alone.
	 */
	public static String FLAG_TO_INSTALL_BOTH = "both";
	
	/**
	 * IAP and framework network errors use separate action strings, so a receiver can register for
	 * one without also getting the other.
	 */
	public static String ACTION_NETWORK_ERROR_IAP = "valledor.framework.ACTION_NETWORK_ERROR_IAP";
	
	/**
	 * The framework-side counterpart of ACTION_NETWORK_ERROR_IAP, built with the same prefix and
	 * naming pattern.
	 */
	public static String ACTION_NETWORK_ERROR_FRAMEWORK = "valledor.framework.ACTION_NETWORK_ERROR_FRAMEWORK";
	
	/**
	 * A custom intent category string, not one of Android's built-in categories.
	 */
	public static String SAF_COMPONENT_KEY = "android.intent.category.VALLEDOR.COMPONENT";
	
	/**
	 * Holds the same text as IAP_COMPONENT_SERVICE_ACTION, but the two fields are independent, so
	 * reassigning one at runtime leaves the other unchanged.
	 */
	public static String SAF_IAP_COMPONENT_KEY = "com.aspire.purchaseservice.BIND";
	
	/**
	 * Equals Android's standard default category string, the value of Intent.CATEGORY_DEFAULT.
	 */
	public static String SAF_IAP_COMPONENT_DEFAULT_KEY = "android.intent.category.DEFAULT";

	/**
	 * 下载地址
	 */
	public static String MANUAL_DOWNLOAD_ADDR_FRAMEWORK = "http://saf.example/SAFManagerServer/";
	/**
	 * Holds the same address as MANUAL_DOWNLOAD_ADDR_FRAMEWORK. They are separate fields, so
	 * either can be reassigned without affecting the other.
	 */
	public static String MANUAL_DOWNLOAD_ADDR_PLUGIN = "http://saf.example/SAFManagerServer/";
	
	/**
	 * 	自动更新频率：不自动更新
	 */
	public static final int UPDATE_FREQUENCY_NONE = 10000;

	/**
	 * 	自动更新频率：每日一次
	 */
	public static final int UPDATE_FREQUENCY_DAILY = 10001;
	
	/**
	 * 	自动更新频率：应用每次启动时
	 */
	public static final int UPDATE_FREQUENCY_ONSTART = 10002;
	
	/**
	 * 	自动更新频率：每周一次
	 */
	public static final int UPDATE_FREQUENCY_WEEKLY = 10003;
	
	/**
	 * 下载后台标记
	 */
	public static final int DOWNLOAD_BACKGROUND = 20000;
	
	/**
	 * 下载前台标记
	 */
	public static final int DOWNLOAD_FOREGROUND = 20001;
	
	//////////////// 自动更新设置相关////////////////
	/**
	 * 设置文件名
	 */
	public static final String PREFERENCE_SAF = "valledor.framework_preferences";
	
	/**
	 * 设置文件KEY：自动更新频率
	 */
	public static final String PREFERENCE_KEY_AUTO_UPDATE_FREQUENCY = "auto_update_frequency";
	
	/**
	 * 设置文件KEY:WI-FI自动下载
	 */
	public static final String PREFERENCE_KEY_AUTO_DOWNLOAD = "auto_download";
	
	/**
	 * 设置文件KEY:计时器
	 */
	public static final String PREFERENCE_KEY_TIMER = "timer";
	
	
	/**
	 * Key naming the list of download items carried with an update notification.
	 */
	public static final String NOTIFICATION_DOWNLOAD_ITEMS = "DownloadItems";
	
	/**
	 * Key under which a notification carries its update type, distinct from APP_UPDATE_TYPE below,
	 * which is a separate key.
	 */
	public static final String NOTIFICATION_UPDATE_TYPE = "UpdateType";
	
	/**
	 * A separate key from NOTIFICATION_UPDATE_TYPE, so a reader must use whichever key the writer
	 * used.
	 */
	public static final String APP_UPDATE_TYPE="appUpdateType";
	
	//////////////////// 下载Intent参数设置////////////////////
	public static final String INTENT_IS_MANDATORYUPDATE = "isMandatoryUpdate";
	/**
	 * The download extras come in framework/IAP pairs (downloading flag, APK size, version and
	 * file name), each with its own key. This lets a single intent carry details for both
	 * components without one overwriting the other.
	 */
	public static final String INTENT_FRAMEWORK_IS_DOWNLOADING = "fwIsDownloading";
	/**
	 * IAP counterpart of INTENT_FRAMEWORK_IS_DOWNLOADING.
	 */
	public static final String INTENT_IAP_IS_DOWNLOADING = "iapIsDownloading";
	/**
	 * Framework APK size key, paired with INTENT_IAP_APK_SIZE.
	 */
	public static final String INTENT_FRAMEWORK_APK_SIZE = "fwApkSize";
	public static final String INTENT_FRAMEWORK_VERSION = "fwApkVersion";
	/**
	 * IAP counterpart of INTENT_FRAMEWORK_VERSION.
	 */
	public static final String INTENT_IAP_VERSION = "iapApkVersion";
	public static final String INTENT_IAP_APK_SIZE = "iapApkSize";
	/**
	 * IAP counterpart of INTENT_FRAMEWORK_FILE_NAME.
	 */
	public static final String INTENT_IAP_FILE_NAME = "iapFileName";
	public static final String INTENT_FRAMEWORK_FILE_NAME = "fwFileName";
	
	/**
	 * The two update-type values, a full APK or a patch. A reader comparing against them must
	 * match the exact lowercase text.
	 */
	public static final String UPDATE_TYPE_APK = "apk";
	public static final String UPDATE_TYPE_PATCH = "patch";

	/**
	 * Keys for the package name and file name carried with an update notification.
	 */
	public static final String NOTIFICATION_UPDATE_PACKAGE_NAME = "packageName";
	public static final String NOTIFICATION_UPDATE_FILE_NAME = "fileName";
	
	/**
	 * Notification ids 30001 to 30003 distinguish framework-only, IAP-only and combined updates.
	 * The combined case has its own id instead of reusing either single one.
	 */
	public static final int NOTIFICATION_FRAMEWORK_UPDATE = 30001;
	public static final int NOTIFICATION_IAP_UPDATE = 30002;
	/**
	 * Lies in the 30000 range, away from the 10000, 20000 and 5xxxxx values in this class, so none
	 * of these ids collide numerically.
	 */
	public static final int NOTIFICATION_BOTH_UPDATE = 30003;
	
	/********** SAF错误与异常定义部分 ********************************/

	/**
	 * 					通讯组件——  com.asia.svc.SAFFrameWorkSvc异常错误码
	 */
	// bindService
	public static final int EXCEPTION_SAF_FRAMEWORK_BIND_SERVICE = 510001;
	
	// getPluginInfo
	public static final int EXCEPTION_SAF_FRAMEWORK_GETPLUGININO_SERVICE_CRASH = 510002;
	
	// downloadPlugin
	public static final int EXCEPTION_SAF_FRAMEWORK_DOWNLOADPLUGIN_SERVICE_CRASH = 510003;
	
	// checkIAPInstallation
	public static final int EXCEPTION_SAF_FRAMEWORK_CHECKIAPINSTALLATION_SERVICE_CRASH = 510004;
	
	// startIapInstall
	public static final int EXCEPTION_SAF_FRAMEWORK_STARTIAPINSTALL_SERVICE_CRASH = 510005;
	
	// startCheckUpdate
	public static final int EXCEPTION_SAF_FRAMEWORK_STARTCHECKUPDATE_SERVICE_CRASH = 510006;
	
	// hasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORK_HASUPDATE_SERVICE_CRASH = 510007;
	
	// cancel
	public static final int EXCEPTION_SAF_FRAMEWORK_CANCEL_SERVICE_CRASH = 510008;
	
	// cancelAll
	public static final int EXCEPTION_SAF_FRAMEWORK_CANCELALL_SERVICE_CRASH = 510009;
	
	// getFrameworkVersion
	public static final int EXCEPTION_SAF_FRAMEWORK_GETFRAMEWORKVERSION_SERVICE_CRASH = 510010;
	
	//readData文件未找到
	public static final int EXCEPTION_SAF_FRAMEWORK_READDATA_FILE_NOT_FOUND = 510011;
	//readData打开文件错误
	public static final int EXCEPTION_SAF_FRAMEWORK_READDATA_FILE_OPEN_ERROR = 510012;
	//readData关闭文件错误
	public static final int EXCEPTION_SAF_FRAMEWORK_READDATA_FILE_CLOSE = 510013;
	//putData创建文件错误
	public static final int EXCEPTION_SAF_FRAMEWORK_PUTDATA_CREATE_FILE_ERROR = 510014;
	//putData关闭文件错误
	public static final int EXCEPTION_SAF_FRAMEWORK_PUTDATA_FILE_CLOSE_ERROR = 510015;	 
	//setDataPort
	public static final int EXCEPTION_SAF_FRAMEWORK_SETDATAPORT_SERVICE_ERROR = 510016;	
	//checkDedicatedActionName 服务crash
	public static final int EXCEPTION_SAF_FRAMEWORK_CHECK_DEDICAT_ACTIONNAME_CRASH = 510017;
	

	/**
	 * 					通讯组件——  com.asia.svc.DownloadPlugin异常错误码
	 */
	//prepDownloadPlugin
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_PREP_DOWNLOAD = 520001;
	
	//downloadProgress
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_PROGRESS = 520002;
	
	//finishDownload
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_FINISH_DOWNLOAD = 520003;
	
	//startInstall
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_START_INSTALL = 520004;
	
	//finishInstall
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_FINISH_INSTALL = 520005;
	
	//startInstallTimeout
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_INSTALL_TIMEOUT = 520006;
	
	//downloadThread downloadProgress
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_THREAD_PROGERSS = 520007;
	
	//unregisterReceiver
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_UNREG_RECEIVER = 520008;
	
	//downloadThread startInstall
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DOWNLOAD_THREAD_STARTINSTALL = 520009;
	
	//hasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORKMANAGER_DB_HASUPDATE  = 520010;
	
	/**
	 * 					通讯组件——util.UpdateManager异常错误码
	 */
	//checkApkUpdate
	public static final int EXCEPTION_SAF_UPDATEMANAGER_CHECKAPKUPDATE_JASONANALYZE = 530001;

	/**
	 * 					通讯组件——util.PluginInfo异常错误码
	 */
	//createPluginInfo
	public static final int EXCEPTION_SAF_PLUGININFO_CREATEPLUGININFO_JASONANALYZE  = 540001;
	
	/**
	 * 					通讯组件——util.FrameworkManagerDb异常错误码
	 */
  //createTableIfNeeded
	public static final int EXCEPTION_SAF_FRAMEWORKDB_INIT_CREATETABLE_ERROR  = 550001;
	
	//insertPluginInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_INSERTPLUGININFO_ERROR   = 550002;
	
  //updatePluginVersion
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINVERSION_ERROR   = 550003;
	
	//updatePluginUpdateStatus
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINUPDATESTATUS_ERROR   = 550004;
	
  //updateFrameworkUpdateStatusLimitedCapacity
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEFRAMEWORKUPDATESTATUS_LIMITTED_ERROR   = 550005;
	
  //updatePluginDownloadStatus
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEPLUGINDOWNLOADSTATUS_ERROR   = 550006;
	
  //updateAppDigest
	public static final int EXCEPTION_SAF_FRAMEWORKDB_UPDATEAPPDIGEST_ERROR   = 550007;
	
  //frameworkHasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORKDB_FRAMEWORKHASUPDATE_ERROR   = 550008;
	
  //getFrameworkVersionV2
	public static final int EXCEPTION_SAF_FRAMEWORKDB_GETFRAMEWORKVERSIONV2_ERROR   = 550009;
	
  //selectAll
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTALL_ERROR   = 550010;
	
  //selectAll withName
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTALL_WITHNAME_ERROR   = 550011;
	
  //hasPluginInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_HASPLUGININFO_ERROR   = 550012;
	
  //isHasUpdate
	public static final int EXCEPTION_SAF_FRAMEWORKDB_ISHASUPDATE_ERROR   = 550013;
	
  //pluginMandatoryUpdateCheck
	public static final int EXCEPTION_SAF_FRAMEWORKDB_PLUGINMANDATORYUPDATECHECK_ERROR    = 550014;
	
  //selectUpdateUrl
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTUPDATEURL_ERROR   = 550015;
	
  //selecttoUpdatePlugins
	public static final int EXCEPTION_SAF_FRAMEWORKDB_SELECTTOUPDATEPLUGINS_ERROR    = 550016;
	
  //deletePluginsInfo
	public static final int EXCEPTION_SAF_FRAMEWORKDB_DELETEPLUGINSINFO_ERROR    = 550017;

	/**
	 * 					通讯组件——datatransmission.ShareDataClentSocket异常错误码
	 */
	//getShareDataServer newSocket
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_NEWSOCKET_ERROR = 560001;
	
	//getShareDataServer sendMsg
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_SENDMSG_ERROR = 560002;
	
	//getShareDataServer closeSocket
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_CLOSESOCKET_ERROR = 560003;
	
	//getShareDataServer = UnknownHostException
	public static final int EXCEPTION_SAF_SHAREDATACLENTSOCKET_UNKNOWNHOST_ERROR = 560004;

	/**
	 * 					通讯组件——datatransmission.SharedDataManager异常错误码
	 */
	//getDataByName
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_GETDATABYNAME_ERROR = 570001;
	
  //getDataByName文件找不到
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_GETDATABYNAME_FILENOTFOUND_ERROR = 570002;
	
  //getDataByName文件关闭错误
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_GETDATABYNAME_FILECLOSE_ERROR = 570003;
	
  //setDataByName
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_SETDATABYNAME_ERROR = 570004;
	
  //setDataByName文件关闭错误
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_SETDATABYNAME_FILECLOSE_ERROR = 570005;
	
  //checkPidWithPort
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_CHECKPIDWITHPORT_ERROR = 570006;
	
  //checkPidWithPort文件找不到
	public static final int EXCEPTION_SAF_SHAREDDATAMANAGER_CHECKPIDWITHPORT_FILENOTFOUND_ERROR = 570007;

	/**
	 * 					通讯组件——datatransmission.ShareDataServerSocket异常错误码
	 */	
  //prepServerScoket newSocket
	public static final int EXCEPTION_SAF_SHAREDATASERVERSOCKET_NEWSOCKET_ERROR = 580001;
	
  //prepServerScoket listenThread
	public static final int EXCEPTION_SAF_SHAREDATASERVERSOCKET_LISTENTHREAD_ERROR = 580002;
	
  //prepServerScoket listenThread start
	public static final int EXCEPTION_SAF_SHAREDATASERVERSOCKET_LISTENTHREADSTART_ERROR = 580003;
	
	
	
  /**
	 * 					通讯组件——datadefine.DownloadInfo异常错误码
	 */
	//createPluginElementFromJason
	public static final int EXCEPTION_SAF_DOWNLOADINFO_CREATEFROMJASON_ERROR = 590001;
	
	//getPluginElementFromJasonString
	public static final int EXCEPTION_SAF_DOWNLOADINFO_CREATEFROMJASONSTRING_ERROR = 590002;
	
	
	/**
	 * 					通讯组件—— util.ApkDownloadTask异常错误码
	 */
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_GETDATA_ERROR = 500001;
	/**
	 * Error codes follow one pattern: the leading three digits select the component, and the last
	 * three count within it. For example, 510017 is the 17th code of the framework service group
	 * and 550017 the 17th of the database group. The download task uses the 500xxx block, below
	 * the 510xxx start of the first group.
	 */
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_CLIENTPROTOCOL_ERROR = 500002;
	/**
	 * Kept separate from the client protocol code, so protocol failures and HTTP connection
	 * failures report different numbers.
	 */
	public static final int EXCEPTION_SAF_APKDOWNLOADTASK_HTTPCONNECT_ERROR = 500003;
	
	
	/**
	 * 					通讯组件——  util.QueryTask异常错误码
	 */
	//makeUrl makeEntity
	public static final int EXCEPTION_SAF_QUERYTASK_MAKEENTITY_ERROR = 511001;
	
	//postGetResult parseResultEntity
	public static final int EXCEPTION_SAF_QUERYTASK_PARSERESULTENTITY_ERROR = 511002;
	
	//postGetResult getResultEntity
	public static final int EXCEPTION_SAF_QUERYTASK_GETRESULTENTITY_ERROR = 511003;
	
	//postGetResult ClientProtocolException
	public static final int EXCEPTION_SAF_QUERYTASK_CLIENTPROTOCOL_ERROR = 511004;
	
  //postGetResult checkHeader
	public static final int EXCEPTION_SAF_QUERYTASK_CHECKHEADER_ERROR = 511005;
	
	/**
	 * 					通讯组件——  util.PackageUtil异常错误码
	 */
  //isInstallApkFromSDCard
	public static final int EXCEPTION_SAF_PACKAGEUTIL_PACKAGENAMENOTFOUND_ERROR = 512001;
	
  //getPackageCNName
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGECNNAME_NAMENOTFOUND_ERROR = 512002;
	
  //getPackageVersion
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGEVERSION_NAMENOTFOUND_ERROR = 512003;
	
	//getPackageInfo
	public static final int EXCEPTION_SAF_PACKAGEUTIL_GETPACKAGEINFO_NAMENOTFOUND_ERROR = 512004;
	
  //checkSignature
	public static final int EXCEPTION_SAF_PACKAGEUTIL_CHECKSIGNATURE_NOSUCHALGORITH_ERROR = 512005;

  //installApkFromSdcard
	public static final int EXCEPTION_SAF_PACKAGEUTIL_INSTALLAPKONSDCARD_FILEIN_ERROR = 512006;
	
  //copyFileFromAssets
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMASSETS_ERROR = 512007;
	
  //copyFileFromAssetsfileClose error
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMASSETS_FILECLOSE_ERROR = 512008;
	
  //copyFileFromRaw
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMRAW_ERROR = 512009;
	
  //copyFileFromRawfileClose error
	public static final int EXCEPTION_SAF_PACKAGEUTIL_COPYFILEFROMRAW_FILECLOSE_ERROR = 512010;
	
	/**
	 * 					通讯组件——  util.SafRes异常错误码
	 */
  //getDrawable
	public static final int EXCEPTION_SAF_SAFRES_GETDRAWABLE_ERROR = 513001;
	
  //getBitmap
	public static final int EXCEPTION_SAF_SAFRES_GETBITMAP_ERROR = 513002;
	
  //getStateListDrawable
	public static final int EXCEPTION_SAF_SAFRES_GETSTATELISTDRAWABLE_ERROR = 513003;
	
	
	
	/**
	 * 					通讯组件——  util.AuthUtil异常错误码
	 */
	//getMD5
	public static final int EXCEPTION_SAF_AUTHUTIL_GETMD5_ERROR = 514001;
	//encryptJNI
	public static final int EXCEPTION_SAF_AUTHUTIL_ENCRYPT_ERROR = 514002;
	
  //decryptJNI
	public static final int EXCEPTION_SAF_AUTHUTIL_DECRYPT_ERROR = 514003;
	
	/**
	 * 					通讯组件——  jni.InitJniMethod异常错误码
	 */
	//initJniMethod
	public static final int EXCEPTION_SAF_LOAD_JNI_ERROR = 515001;

	
	/**
	 * 					通讯组件——  util.FileUtility异常错误码
	 */
	//deleteAndCreateRecursive
	public static final int EXCEPTION_SAF_FILEUTILITY_DELETEANDCREATE_ERROR = 516001;
	
  //copyFile
	public static final int EXCEPTION_SAF_FILEUTILITY_COPYFILE_ERROR = 516002;
	
  //copyFile fileClose error
	public static final int EXCEPTION_SAF_FILEUTILITY_COPYFILE_FILECLOSE_ERROR = 516003;
	


}
