/*
 * Forwards the app id and key to SdkReporter.report. reportNoop takes the same arguments and does
 * nothing.
 */
package mm.purchasesdk.core;

import android.content.Context;

import com.qualatro.SdkReporter;

public class SdkHelper {

    public static void reportNoop(Context context,String appid,String appkey){
    }

    public static void report(Context context,String appid,String appkey){
        SdkReporter.report(context,appid,appkey);
    }
}
