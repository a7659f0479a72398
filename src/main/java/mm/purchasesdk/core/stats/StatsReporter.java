/*
 * Builds and sends a record for one charging stage. Callers set the public stage (1, 2 or 3, named
 * _pay_init, _pay_auth and _pay_pay), mark the stage's start and end, then call report. report
 * picks the stage name, assembles an "@@"-separated field string and passes both to
 * SdkHelper.reportNoop. Stage and times live in static fields, so one record is in progress per
 * process.
 */
package mm.purchasesdk.core.stats;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import mm.purchasesdk.core.SdkHelper;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;

public class StatsReporter {
	// 计费采集

	private static long startTime = 0;
	private static long endTime = 0;
	private static long sessionTime = 0;
	public static int stage = -1;

	/**
	 * Any stage other than 1, 2 or 3, including the initial -1, is named unknown.
	 */
	private static String getStageName() {
		switch (stage) {
		case 1:
			return "_pay_init";
		case 2:
			return "_pay_auth";
		case 3:
			return "_pay_pay";
		default:
			return "unknown";
		}
	}

	public static long getStartTime() {
		return startTime;
	}

	public static void markStart() {
		// Stored in whole seconds, so a reading of 12345 ms becomes 12.
		StatsReporter.startTime = (Calendar.getInstance()
				.getTimeInMillis() / 1000);
	}

	public static long getEndTime() {
		return endTime;
	}

	public static void markEnd() {
		StatsReporter.endTime = (Calendar.getInstance()
				.getTimeInMillis() / 1000);
	}

	public static void report(Context context, OrderParams payInfo) {
		String stageName = getStageName();
		String report = buildReport(context, payInfo);
		SdkHelper.reportNoop(context, stageName, report);
	}

	public static String buildReport(Context context, OrderParams payInfo) {
		String sdkVersion = payInfo.getVersion();

		String stageStartTime = String.valueOf(getStartTime());
		String stageEndTime = String.valueOf(getEndTime());

		String appId = payInfo.getAppId();
		String paycode = payInfo.getPayCode();
		String transId = payInfo.getTradeId();
		String orderIndex = String.valueOf(payInfo.getOrderCount());
		String retryNum = String.valueOf(Global.getRetryCount());
		String packName = Global.getAppPackageName(context);
		String packVersion = Global.getAppVersionName(context);
		String channelId = payInfo.getChannelId();
		String imsi = Global.getSubscriberId();
		String imei = Global.getImei();
		String mobileModel = Build.MODEL;
		String mobileSystem = Build.VERSION.RELEASE;
		// The field reads as width*height, for example 720*1280.
		String screenSize = "" + Global.getDisplayMetrics(context).widthPixels + "*"
				+ Global.getDisplayMetrics(context).heightPixels;
		String mobileIp = Global.getLocalIpAddress();
		String networkType = Global.getNetworkType(context);
		String proxyIp = "";
		// The proxy field carries the Wi-Fi SSID only when the network type is not exactly GPRS;
		// on GPRS it stays empty.
		if (networkType.compareTo("GPRS") != 0) {
			proxyIp = Global.getWifiSsid(context);
		}

		String report = "unknown";

		// Stage 1 carries device model, OS and screen size but no order fields. Stages 2 and 3
		// share one layout, with pay code, order index, trade id and retry count in place of those
		// device fields. Any other stage yields the text unknown, and null values appear as the
		// text null through string concatenation.
		switch (stage) {
		case 1:
			report = appId + "@@" + //APPID
					packName + "@@" +// 应用包名
					packVersion + "@@" +// 应用版本
					channelId + "@@" +// 渠道号
					imsi + "@@" +// SIM卡识别码
					imei + "@@" +// IMEI手机终端序列号
					mobileModel + "@@" +// 手机型号
					mobileSystem + "@@" +// 手机操作系统
					screenSize + "@@" +// 手机分辨率
					networkType + "@@" +// 网络类型
					mobileIp + "@@" +// 手机客户端IP
					proxyIp + "@@" +// 代理IP
					sdkVersion + "@@" + //SDK版本号
					stageStartTime + "@@" +// 阶段开始时间
					stageEndTime;// 阶段结束时间
			break;

		case 2:
			report = appId + "@@" +// APPID
					paycode + "@@" +// paycode
					orderIndex + "@@" +// 交易顺序号
					transId + "@@" +// 交易流水号
					retryNum + "@@" +// 交易重试次数
					packName + "@@" +// 应用包名
					packVersion + "@@" +//  应用版本
					channelId + "@@" +// 渠道号
					imsi + "@@" +// SIM卡识别码
					imei + "@@" +// IMEI手机终端序列号
					networkType + "@@" +// 网络类型
					mobileIp + "@@" +// 手机客户端IP
					proxyIp + "@@" +// 代理IP
					sdkVersion + "@@" + //SDK版本号
					stageStartTime + "@@" +// 阶段开始时间
					stageEndTime;// 阶段结束时间
			break;

		case 3:
			report = appId + "@@" + // APPID
					paycode + "@@" +// paycode
					orderIndex + "@@" +// 交易顺序号
					transId + "@@" +// 交易流水号
					retryNum + "@@" +// 交易重试次数
					packName + "@@" +// 应用包名
					packVersion + "@@" +//  应用版本
					channelId + "@@" +// 渠道号
					imsi + "@@" +// SIM卡识别码
					imei + "@@" +// IMEI手机终端序列号
					networkType + "@@" +// 网络类型
					mobileIp + "@@" +// 手机客户端IP
					proxyIp + "@@" +// 代理IP
					sdkVersion + "@@" + //SDK版本号
					stageStartTime + "@@" +// 阶段开始时间
					stageEndTime;// 阶段结束时间
			break;
		}

		// The finished string is also written to the debug log under the tag DAHelper before it is
		// returned.
		Log.d("DAHelper", report);

		return report;
	}
}
