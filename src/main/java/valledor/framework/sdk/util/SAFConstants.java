package valledor.framework.sdk.util;

public class SAFConstants {

    public static final String FRAMEWORK_SIGNATURE_MD5 = "8ddb342f2da5408402d7568af21e29f9";

    /**
     * This resolves to "valledor.framework.sdk.ISAFFramework". SDK_PACKAGE_NAME must be initialised
     * before this field, and it is, because it is a compile-time constant.
     */
    public final static String FRAMEWORK_SERVICE = getServiceName("ISAFFramework");

    public final static String FRAMEWORK_PACKAGE_NAME = "valledor.framework";

    public final static String SDK_PACKAGE_NAME = "valledor.framework.sdk";

    public final static String SAF_COMPONENT_KEY = "android.intent.category.VALLEDOR.COMPONENT";

    private static String getServiceName(String clsName) {
        return SDK_PACKAGE_NAME + "." + clsName;
    }
}
