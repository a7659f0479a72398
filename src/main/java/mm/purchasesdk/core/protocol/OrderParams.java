package mm.purchasesdk.core.protocol;

import android.os.Bundle;

public class OrderParams {

    private String appId;
    private String appKey;
    private String payCode;
    private String programId;
    private String stackMark;
    /**
     * The primitive fields start at 0 or false, and fromBundle resets them to 0 or false when
     * their keys are missing.
     */
    private int orderCount;
    private boolean nextCycle;
    private String tradeId;
    private String timeStamp;
    private boolean tradeIdQuery;
    private int purchaseCode;

    /**
     * taskId, mPackageName and mMessage are declared further down but travel through the Bundle
     * like the fields above.
     */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String id) {
        this.taskId = id;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    private String copyrightCert;
    private String channelId;
    private String leftDay;
    private String orderId;
    private String orderType;
    /**
     * sessionId has a getter but no setter here, and neither it nor sessionData is carried by the
     * Bundle.
     */
    private String sessionId;
    private String sessionData;
    /**
     * appSecret can be set but is left out of toBundle, so it does not cross a Bundle hand-off.
     */
    private String appSecret;
    private String apkPath;
    private String version;
    private String classSha1;
    private String userData;

    private String mMessage;

    private String mPackageName;

    private String taskId;

    public String getUserData() {
        return this.userData;
    }

    public void setUserData(String data) {
        this.userData = data;
    }

    /**
     * result starts at 0 and, like appSecret, stays out of the Bundle.
     */
    private int result = 0;

    public void setResult(int result) {
        this.result = result;
    }

    public String getClassSha1() {
        return this.classSha1;
    }

    public void setClassSha1(String sha1) {
        this.classSha1 = sha1;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSessionID() {
        return this.sessionId;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setSessionData(String data) {
        this.sessionData = data;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLeftDay() {
        return leftDay;
    }

    public void setLeftDay(String leftDay) {
        this.leftDay = leftDay;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCopyrightCert() {
        return copyrightCert;
    }

    public void setCopyrightCert(String copyrightCert) {
        this.copyrightCert = copyrightCert;
    }

    public int getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(int purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * There is no getter for tradeIdQuery, so its value is readable only through the Bundle key.
     */
    public void setTradeIdQuery(boolean tradeIdQuery) {
        this.tradeIdQuery = tradeIdQuery;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public boolean isNextCycle() {
        return nextCycle;
    }

    public void setNextCycle(boolean isNextCycle) {
        this.nextCycle = isNextCycle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getStackMark() {
        return stackMark;
    }

    public void setStackMark(String stackMark) {
        this.stackMark = stackMark;
    }

    /**
     * toBundle and fromBundle both use each key constant, so the two methods stay consistent as
     * long as the same constant serves both sides.
     */
    private final String KEY_APP_ID = "APPID";
    private final String KEY_APP_KEY = "APPKEY";
    private final String KEY_PAY_CODE = "PAYCODE";
    private final String KEY_PROGRAM_ID = "PROGRAMID";
    private final String KEY_STACK_MARK = "STACKMARK";
    private final String KEY_ORDER_COUNT = "ORDERCOUNT";
    private final String KEY_NEXT_CYCLE = "NEXTCYCLE";
    private final String KEY_TRADE_ID = "TRADEID";
    private final String KEY_TIME_STAMP = "TIMESTAMP";
    private final String KEY_TRADE_ID_QUERY = "TRADEIDQUERY";

    private final String KEY_PURCHASE_CODE = "PURCHASECODE";

    private final String KEY_COPYRIGHT_CERT = "COPYRIGHTCERT";
    private final String KEY_CHANNEL_ID = "CHANNELID";
    private final String KEY_LEFT_DAY = "LEFTDAY";
    private final String KEY_ORDER_ID = "ORDERID";

    private final String KEY_ORDER_TYPE = "ORDERTYPE";

    private final String KEY_SESSION_ID = "SESSESIONID";

    private final String KEY_CERT_CONTENT = "CERTCONTENT";

    private final String KEY_APK_PATH = "APKPATH";

    private final String KEY_VERSION = "VERSION";

    private final String KEY_CLASS_SHA1 = "CLASSESHA1";

    private final String KEY_USER_DATA = "USERDATA";

    private final String KEY_MESSAGE = "MESSAGE";

    private final String KEY_PACKAGE = "PACKAGE";

    private final String KEY_TASK_ID = "TASKID";


    /**
     * Builds a new Bundle on each call. Null strings are stored as null entries rather than left
     * out, and ints and booleans are always written.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_APP_ID, appId);
        bundle.putString(KEY_APP_KEY, appKey);
        bundle.putString(KEY_PAY_CODE, payCode);
        bundle.putString(KEY_PROGRAM_ID, programId);
        bundle.putString(KEY_STACK_MARK, stackMark);
        // orderCount and purchaseCode are stored as ints and nextCycle and tradeIdQuery as
        // booleans. Readers must use the matching typed getter, because getString on these keys
        // yields null.
        bundle.putInt(KEY_ORDER_COUNT, orderCount);
        bundle.putBoolean(KEY_NEXT_CYCLE, nextCycle);
        bundle.putString(KEY_TRADE_ID, tradeId);
        bundle.putString(KEY_TIME_STAMP, timeStamp);
        bundle.putBoolean(KEY_TRADE_ID_QUERY, tradeIdQuery);
        bundle.putInt(KEY_PURCHASE_CODE, purchaseCode);

        bundle.putString(KEY_COPYRIGHT_CERT, copyrightCert);
        bundle.putString(KEY_CHANNEL_ID, channelId);
        bundle.putString(KEY_LEFT_DAY, leftDay);
        bundle.putString(KEY_ORDER_ID, orderId);

        bundle.putString(KEY_ORDER_TYPE, orderType);

        // The certificate is stored under both keys
        bundle.putString(KEY_CERT_CONTENT, copyrightCert);

        bundle.putString(KEY_APK_PATH, apkPath);

        bundle.putString(KEY_VERSION, version);

        bundle.putString(KEY_CLASS_SHA1, classSha1);

        bundle.putString(KEY_USER_DATA, userData);

        bundle.putString(KEY_MESSAGE, mMessage);

        bundle.putString(KEY_PACKAGE, mPackageName);

        bundle.putString(KEY_TASK_ID, taskId);

        return bundle;
    }

    /**
     * Overwrites every bundled field, writing null, 0 or false where a key is absent, so a partial
     * Bundle clears values already set on this object.
     */
    public void fromBundle(Bundle bundle) {
        appId = bundle.getString(KEY_APP_ID);
        appKey = bundle.getString(KEY_APP_KEY);
        payCode = bundle.getString(KEY_PAY_CODE);
        programId = bundle.getString(KEY_PROGRAM_ID);
        stackMark = bundle.getString(KEY_STACK_MARK);
        orderCount = bundle.getInt(KEY_ORDER_COUNT);
        nextCycle = bundle.getBoolean(KEY_NEXT_CYCLE);
        tradeIdQuery = bundle.getBoolean(KEY_TRADE_ID_QUERY);
        purchaseCode = bundle.getInt(KEY_PURCHASE_CODE);
        tradeId = bundle.getString(KEY_TRADE_ID);
        timeStamp = bundle.getString(KEY_TIME_STAMP);
        channelId = bundle.getString(KEY_CHANNEL_ID);
        copyrightCert = bundle.getString(KEY_COPYRIGHT_CERT);
        orderId = bundle.getString(KEY_ORDER_ID);
        leftDay = bundle.getString(KEY_LEFT_DAY);
        orderType = bundle.getString(KEY_ORDER_TYPE);

        copyrightCert = bundle.getString(KEY_CERT_CONTENT);

        apkPath = bundle.getString(KEY_APK_PATH);

        version = bundle.getString(KEY_VERSION);

        classSha1 = bundle.getString(KEY_CLASS_SHA1);

        userData = bundle.getString(KEY_USER_DATA);

        mMessage = bundle.getString(KEY_MESSAGE);

        mPackageName = bundle.getString(KEY_PACKAGE);

        taskId = bundle.getString(KEY_TASK_ID);
    }
}
