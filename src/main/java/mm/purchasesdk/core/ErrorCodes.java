package mm.purchasesdk.core;

import java.util.HashMap;

/**
 * Status codes of the purchase SDK: the last status of the process (0 at start) and the text shown
 * to the user for each code.
 */
public class ErrorCodes {

	/**
	 * One process-wide value; the last setter wins, so read it right after the call that set it.
	 */
	private static int statusCode = 0;

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final HashMap<Integer, String> reasons = new HashMap<Integer, String>();

	static {
		reasons.put(100, "初始化成功");
		reasons.put(101, "查询成功，该商品已购买");
		reasons.put(102, "订购成功");
		reasons.put(103, "退订成功");
		reasons.put(104, "鉴权成功，该商品已购买");
		reasons.put(105, "获取应用信息成功");

		reasons.put(110, "网络错误，请检查网络连接");
		reasons.put(112, "参数错误");
		reasons.put(115, "网络超时，请稍后重试");
		reasons.put(117, "请求报文生成失败");
		reasons.put(118, "生成签名失败");
		reasons.put(119, "响应报文解析失败");
		reasons.put(121, "响应报文校验失败");
		reasons.put(200, "无法获取渠道信息");
		reasons.put(300, "请求报文编码失败");

		// Several codes share one text.
		reasons.put(210, "安全证书初始化失败");
		reasons.put(211, "安全证书初始化失败");
		reasons.put(212, "安全证书初始化失败");
		reasons.put(213, "安全证书初始化失败");
		reasons.put(214, "申请安全证书失败");
		reasons.put(215, "应用程序未被签名或者签名已经被修改");
		reasons.put(216, "申请安全证书的参数有误");
		reasons.put(217, "证书申请失败");
		reasons.put(218, "服务器拒绝请求或通信错误");
		reasons.put(219, "签名异常");
		reasons.put(220, "获取应用签名失败");
		reasons.put(221, "安全证书校验异常");

		reasons.put(230, "版权声明解析失败");
		reasons.put(231, "未获取到版权声明");
		reasons.put(232, "版权声明内容为空");
		reasons.put(233, "版权声明校验失败");

		reasons.put(240, "该商品尚未购买");
		reasons.put(241, "授权文件解析失败");
		reasons.put(242, "授权文件校验失败");
		reasons.put(254, "安全证书已失效，请重新初始化");

		reasons.put(400, "订购失败");
		reasons.put(401, "用户取消了订购");
		reasons.put(408, "安全证书已失效，订购失败");
		reasons.put(422, "订购未完成，请在网页中继续支付");

		reasons.put(464, "安全证书已失效，退订失败");
		reasons.put(506, "安全证书已失效，查询失败");

		reasons.put(600, "短信验证码已发送，请注意查收");
	}

	public static int getStatusCode() {
		return statusCode;
	}

	public static void setStatusCode(int code) {
		statusCode = code;
	}

	/**
	 * Text for a code; a code without its own text gets the text of its group, and a code outside
	 * every group a generic text, each followed by the code.
	 */
	public static String getReason(int code) {
		String reason = reasons.get(code);
		if (reason != null) {
			return reason;
		}
		// Own texts come first, so 254, inside 244 to 285, keeps its own; 250 gets the group text
		// followed by 250, and 450, outside every group, gets the generic text.
		if (code >= 244 && code <= 285) {
			return "鉴权失败，错误码：" + code;
		} else if (code >= 400 && code <= 434) {
			return "订购失败，错误码：" + code;
		} else if (code >= 460 && code <= 469) {
			return "退订失败，错误码：" + code;
		} else if (code >= 500 && code <= 512) {
			return "查询失败，错误码：" + code;
		} else if (code >= 601 && code <= 605) {
			return "获取短信验证码失败，错误码：" + code;
		} else if (code >= 701 && code <= 710) {
			return "获取应用信息失败，错误码：" + code;
		}
		return "未知错误，错误码：" + code;
	}
}
