/*
 * Holds the description of one installable plugin: its name, action, package, installed and latest
 * versions, download URL, certificate digest, flags, size, update type and an optional timer
 * policy. Instances are built empty, from an action and a version, by copying another instance,
 * from a server JSON object through createFromJson, or from a Parcel. writeToParcel and the Parcel
 * constructor carry most fields between processes in one fixed order. The static helpers turn
 * plugins into compact bracketed text that pairs each action with its version and the package that
 * PackageUtil resolves for that action, and instances sort by action name.
 */
package valledor.framework.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import valledor.framework.sdk.util.PackageUtil;
import valledor.framework.util.MyLogger;

public class PluginInfo implements Parcelable, Comparable<PluginInfo> {
    private String mAppName = "";
	private String mAppPackage = "";
    private String mAppActionName = "";
    /**
     * Both version fields stay at -1 until a version is set.
     */
    private int mAppVersion = -1;
    private int mAppVersionLatest = -1;

    private String mAppUrl = "";
    private String mAppCertDigest = "";
    /**
     * Reported by isMandatoryUpdate; when read from JSON it is true only if app_option is the
     * number 1.
     */
    private boolean mAppOption = false;
    private boolean mAppEnable = false;
    private boolean mAppIsDownloading = false;
    private String mAppDescription = "";
	
	private String mAppUpdateType="";
	private String mAppSize="";
	
	/**
	 * After JSON parsing this is either empty or "Timer", and mPolicyVal holds the timer number,
	 * staying -1 when no timer was given.
	 */
	private String mPolicy = "";
    private int mPolicyVal = -1;
    public final static String POLICE_TIMER = "Timer";
    
    // dynamic data, do not get these data from Json
    private boolean mHasExtended = false;
    /**
     * The copy constructor copies these dynamic fields, together with mHasExtended above, but
     * writeToParcel never writes them, so an instance rebuilt from a Parcel starts with false,
     * false, 0 and 0.
     */
    private boolean mInstallLater = false;
    private int mUpdatingProgress = 0;
    private long mTimeout = 0;
    

    public PluginInfo() {
    	
    }
    
    /**
     * Every string field except mPolicy is passed to new String, so those fields of rhs must be
     * non-null; a null mPolicy becomes an empty string.
     */
    public PluginInfo(PluginInfo rhs) {
        super();
        this.mAppName = new String(rhs.mAppName);
        this.mAppActionName = new String(rhs.mAppActionName);
        this.mAppPackage = new String(rhs.mAppPackage);
        this.mAppVersion = rhs.mAppVersion;
        this.mAppVersionLatest = rhs.mAppVersionLatest;
        this.mAppUrl = new String(rhs.mAppUrl);
        this.mAppCertDigest = new String(rhs.mAppCertDigest);
        this.mAppOption = rhs.mAppOption;
        this.mAppEnable = rhs.mAppEnable;
        this.mAppIsDownloading = rhs.mAppIsDownloading;
        this.mAppDescription = new String(rhs.mAppDescription);
		
        this.mAppSize= new String(rhs.mAppSize);
        this.mHasExtended = rhs.mHasExtended;
        this.mInstallLater = rhs.mInstallLater;
        this.mUpdatingProgress = rhs.mUpdatingProgress;
        this.mTimeout = rhs.mTimeout;
        this.mPolicy = (rhs.mPolicy == null ? "" : new String(rhs.mPolicy));
        this.mPolicyVal = rhs.mPolicyVal;
		this.mAppUpdateType=new String(rhs.mAppUpdateType);
    }

    public PluginInfo(String action, int version) {
        this.mAppActionName = action;
        setVersion(version);
    }

    /**
     * Integer.valueOf throws NumberFormatException for text that is not a whole number, so "3"
     * gives version 3 but "3.1" throws.
     */
    public PluginInfo(String action, String version) {
        this.mAppActionName = action;
        setVersion(Integer.valueOf(version));
    }

    public void setInstallLaterEnabled(boolean enabled) {
        this.mInstallLater = enabled;
    }
    public boolean isInstallLaterEnabled() {
        return this.mInstallLater;
    }

    public String getPackageName() {
        return mAppPackage;
    }

    public void setPackageName(String packageName) {
        mAppPackage = packageName;
    }

    public int getVersion() {
        return mAppVersion;
    }
    public int getLatestVersion() {
        return mAppVersionLatest;
    }
	
    public void setLatestVersion(int version) {
        mAppVersionLatest = version;
    }
    public void setVersion(int version) {
        mAppVersion = version;
    }

    public String getDownloadUrl() {
        return mAppUrl;
    }

    public void setDownloadUrl(String url) {
        mAppUrl = url;
    }

    public boolean isMandatoryUpdate() {
        return mAppOption;
    }

    public void setMandatoryUpdate(boolean option) {
        mAppOption = option;
    }

    public boolean getDownloading() {
        return this.mAppIsDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.mAppIsDownloading = isDownloading;
    }

    public String getDigest() {
        return mAppCertDigest;
    }

    public void setDigest(String digest) {
        mAppCertDigest = digest;
    }

    public String getDescription() {
        return mAppDescription;
    }

    public void setDescription(String description) {
        mAppDescription = description;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String name) {
        mAppName = name;
    }

    public String getAppAction() {
        return mAppActionName;
    }

    public void setAppAction(String name) {
        mAppActionName = name;
    }

    public String getPolicy() {
        return mPolicy;
    }

    public int getPolicyVal() {
        return mPolicyVal;
    }
    /** 
     * 下载大小 
     *  
     * @param appSize 
     */  
	 public void setAppSize(String appSize) {  
        this.mAppSize = appSize;  
    }  
  
    public String getAppSize() {  
        return this.mAppSize;  
    }  
  
	
    /** 
     * 安装包升级类型 
     *  
     * @param appUpdateType 
     */  
	 public void setAppUpdatType(String appUpdateType) {  
        this.mAppUpdateType = appUpdateType;  
    }  
  
    public String getAppUpdateType() {  
        return this.mAppUpdateType;  
    }  
  
	
    /**
     * Fields are read in exactly the order writeToParcel writes them, so a new parcelled field
     * must be added at the same position in both methods or every later value is read into the
     * wrong field.
     */
    public PluginInfo(Parcel in) {
        mAppName = in.readString();
        mAppActionName = in.readString();
        mAppPackage = in.readString();
        setVersion(in.readInt());
        mAppVersionLatest = in.readInt();
        mAppUrl = in.readString();
        mAppCertDigest = in.readString();
        mAppOption = (in.readInt() == 1);
        mAppEnable = (in.readInt() == 1);
        mAppIsDownloading = (in.readInt() == 1);
        mAppDescription = in.readString();
        mPolicy = in.readString();
        mPolicyVal = in.readInt();
		mAppUpdateType=in.readString();
		mAppSize=in.readString();
    }
    
    /**
     * Each key is optional, and a missing key leaves that field at its default. Any exception,
     * such as a value of the wrong type or unparsable policy text, is logged and the partly filled
     * instance is still returned, keeping only the fields set before the failure.
     */
    public static PluginInfo createFromJson(JSONObject jsonObject) {
        PluginInfo info = new PluginInfo();
        try {
			if(jsonObject.has("app_name")) {
			    info.mAppName = jsonObject.getString("app_name");
			}
			if(jsonObject.has("app_action_name")) {
			    info.mAppActionName = jsonObject.getString("app_action_name");
			}
			if(jsonObject.has("app_package")) {
			    info.mAppPackage = jsonObject.getString("app_package");
			}
			if(jsonObject.has("app_version")) {
			    info.setVersion(jsonObject.getInt("app_version"));
			}
			if(jsonObject.has("app_url")) {
			    info.mAppUrl = jsonObject.getString("app_url");
			}
			if(jsonObject.has("app_cert_digest")) {
			    info.mAppCertDigest = jsonObject.getString("app_cert_digest");
			}
			if(jsonObject.has("app_option")) {
			    // app_option and app_is_downloading are numbers where only 1 means true, while
			    // app_enable must be a JSON boolean.
			    info.mAppOption = (jsonObject.getInt("app_option") == 1);
			}
			if(jsonObject.has("app_enable")) {
			    info.mAppEnable = jsonObject.getBoolean("app_enable");
			}
			
			if(jsonObject.has("app_is_downloading")) {
			    info.mAppIsDownloading = jsonObject.getInt("app_is_downloading") == 1;
			}
			if(jsonObject.has("app_description")) {
			    info.mAppDescription = jsonObject.getString("app_description");
			}
			
			if(jsonObject.has("app_policy")) {
			    // app_policy holds JSON as a string, so it is parsed a second time; for example
			    // {"Timer":30} gives policy "Timer" and value 30, and any other key leaves the
			    // policy empty.
			    JSONObject policy = new JSONObject(jsonObject.getString("app_policy"));
			
			    if (policy.has(POLICE_TIMER)) {
			        info.mPolicy = POLICE_TIMER;
			        info.mPolicyVal = policy.getInt(POLICE_TIMER);
			    }
			}
			
			if(jsonObject.has("app_size")) {
			    info.mAppSize= jsonObject.getString("app_size");
			}

			if(jsonObject.has("app_update_type")) {
			    info.mAppUpdateType= jsonObject.getString("app_update_type");
			}
        } catch (Exception e) {
        	Log.e("PluginInfo","SAF-A Exception:540001");
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Builds {action:[version,package],...} with no quotes, so plugins a at version 2 in package p
     * and b at version 5 in package q give {a:[2,p],b:[5,q]}. Versions are written unchanged,
     * including -1, and a null or empty list gives an empty string.
     */
    public static String getPluginAVPJson(Context context, List<PluginInfo> plugins) {
        String json = "";
        if (plugins != null && !plugins.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append('{');
            final Iterator<PluginInfo> iter = plugins.iterator();
            while (iter.hasNext()) {
                PluginInfo plugin = iter.next();
                
                sb.append(plugin.mAppActionName);
                sb.append(':');
				
                sb.append("[");
                
                // version
                sb.append(plugin.getVersion());
                sb.append(",");
                
                // The package comes from looking up the action through the Context, not from the
                // mAppPackage field.
                sb.append(PackageUtil.getPackageNameByAction(context, plugin.mAppActionName));
                sb.append("]");
                
                // A comma is added only when another plugin follows, so the text never ends in a
                // trailing comma.
                if (iter.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
            json = sb.toString();
        }
        return json;
    }
    
    /**
     * Same shape as the list form for one plugin, but a version below 1 is written as 1, so
     * version -1 for action a in package p gives {a:[1,p]}. A null plugin gives an empty string.
     */
    public static String getPluginAVPJson(Context context, PluginInfo plugin) {
        String json = "";
        if (plugin != null) {
            StringBuilder sb = new StringBuilder();
            sb.append('{');
            
            sb.append(plugin.mAppActionName);
            sb.append(':');
            sb.append("[");
            sb.append(plugin.getVersion()<1?1:plugin.getVersion());
            sb.append(",");
            sb.append(PackageUtil.getPackageNameByAction(context, plugin.mAppActionName));
            sb.append("]");
            
            sb.append('}');
            json = sb.toString();
        }
        return json;
    }
    
    /**
     * Lists the mAppPackage values with no quotes, so packages p and q give [p,q]; a null or empty
     * list gives an empty string.
     */
    public static String getPluginNameJson(List<PluginInfo> plugins) {
        String json = "";
        if (plugins != null && !plugins.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            final Iterator<PluginInfo> iter = plugins.iterator();
            while (iter.hasNext()) {
                PluginInfo plugin = iter.next();
                sb.append(plugin.mAppPackage);
                if (iter.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
            json = sb.toString();
        }
        return json;
    }

    /**
     * The policy, its value and mHasExtended are left out of this text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PluginInfo [app_name=").append(mAppName)
          .append(", app_action_name=").append(mAppActionName)
          .append(", app_package=").append(mAppPackage)
          .append(", app_version=").append(mAppVersion)
          .append(", app_version_latest=").append(mAppVersionLatest)
          .append(", app_apk=").append(mAppUrl)
          		.append(", app_size=").append(mAppSize)
				.append(", app_update_type=").append(mAppUpdateType)

          .append(", app_cert_digest=").append(mAppCertDigest)
          .append(", app_option=").append(mAppOption)
          .append(", app_enable=").append(mAppEnable)
          .append(", app_is_downloading=").append(mAppIsDownloading)
          .append(", app_description=").append(mAppDescription)
          .append(", installLater=").append(mInstallLater)
          .append(", updatingProgress=").append(mUpdatingProgress)
          .append(", timeout=").append(mTimeout)
          .append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0, and the Parcel constructor turns them back by testing for 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppName);
        dest.writeString(mAppActionName);
        dest.writeString(mAppPackage);
        dest.writeInt(getVersion());
        dest.writeInt(mAppVersionLatest);
        dest.writeString(mAppUrl);
	 dest.writeString(mAppCertDigest);
        dest.writeInt(mAppOption?1:0);
        dest.writeInt(mAppEnable?1:0);
        dest.writeInt(mAppIsDownloading?1:0);
        dest.writeString(mAppDescription);
        dest.writeString(mPolicy);
        dest.writeInt(mPolicyVal);
        dest.writeString(mAppUpdateType);
        dest.writeString(mAppSize);
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<PluginInfo> CREATOR = new Creator<PluginInfo>() {
        public PluginInfo createFromParcel(Parcel in) {
            return new PluginInfo(in);
        }

        public PluginInfo[] newArray(int size) {
            return new PluginInfo[size];
        }
    };

    /**
     * Orders by the natural string order of the action name alone, so two plugins with the same
     * action compare equal even when their versions differ; both action names must be non-null.
     */
    @Override
    public int compareTo(PluginInfo another) {
        return this.mAppActionName.compareTo(another.mAppActionName);
    }

    
    private static final String TAG = "PluginInfo";
    
    private static MyLogger sLogger = MyLogger.getLogger(TAG);

}
