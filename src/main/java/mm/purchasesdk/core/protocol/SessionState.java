/*
 * Mutable holder for one purchase session's state: the PurchaseSession callback, two Handlers, the
 * server URL, session credentials, display data and flags. All of it is accessed through plain
 * getters and setters with no synchronization. The constructor gives the credential and display
 * strings non-null starting values and sets the flags to known defaults.
 */
package mm.purchasesdk.core.protocol;

import android.graphics.Bitmap;
import android.os.Handler;

import mm.purchasesdk.core.billing.PurchaseSession;

public class SessionState {
    private PurchaseSession callback;
    /**
     * callbackHandler and retryHandler are separate Handlers, each null until its setter runs.
     */
    private Handler callbackHandler;
    private Handler retryHandler;
    private String serverUrl;

    private String sessionKey;
    private String authToken;

    private String deviceId;

    private boolean enabled;
    private boolean loaded;

    /**
     * visible, cancelled and loading are boxed Booleans, so their setters accept null. Unboxing a
     * null from getVisible into a boolean throws NullPointerException.
     */
    private Boolean visible;
    private String fileName;
    private Bitmap icon;
    private String brandName;
    private boolean dirty = false;
    /**
     * debugEnabled is a public field that callers read and write directly instead of through
     * accessors.
     */
    public boolean debugEnabled = false;

    /**
     * pageSize defaults to 1, and setPageSize stores any int as given, including zero or
     * negatives.
     */
    private int pageSize = 1;
    private Boolean cancelled;
    private Boolean loading;

    private String tag;

    private String title;
    private String subtitle;
    private String price;

    /**
     * sessionKey, authToken, title, subtitle and price start non-null, so they can be read before
     * any setter runs. serverUrl, deviceId, fileName, brandName and tag start as null.
     */
    public SessionState() {
        visible = true;
        enabled = true;
        loading = false;
        cancelled = false;

        this.sessionKey = "";
        this.authToken = "";
        this.title = "";
        this.subtitle = "";
        this.price = "";
    }

    public Handler getCallbackHandler() {
        return this.callbackHandler;

    }

    public void setCallbackHandler(Handler callbackHandler) {

        this.callbackHandler = callbackHandler;

    }

    public Handler getRetryHandler() {

        return this.retryHandler;

    }

    public void setRetryHandler(Handler retryHandler) {

        this.retryHandler = retryHandler;

    }


    public String getDeviceId() {
        return this.deviceId;
    }

    public PurchaseSession getCallback() {
        return this.callback;
    }

    public void setCallback(PurchaseSession callback) {
        this.callback = callback;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String key) {
        this.sessionKey = key;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setBrandName(String name) {
        brandName = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
