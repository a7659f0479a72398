/*
 * Parses an authorization response XML message into this object's fields with a pull parser, and
 * stores some values in shared Global state (SmsCodeSwitch as the order flag, AllPayWay as the
 * token). The PaycodeInfo section is cut from the raw message text and parsed again with DOM into
 * a PurchaseSession of labelled, coloured TextItem views. The needDynamicPassword, needSmsCode and
 * needSmsDownlinkCode checks read the return code and SMS switch, so they only give meaningful
 * answers after parseResponse has run.
 */
package mm.purchasesdk.core.auth;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mm.purchasesdk.core.billing.PurchaseSession;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.ResponseParser;
import mm.purchasesdk.core.ui.TextItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 代表鉴权返回内容的类
 * 
 */
public class AuthResponse extends ResponseParser {

	/**
	 * 订单有效期
	 */
	private String orderValidDate = "";

	/**
	 * 计费信息解析结果
	 */
	private PurchaseSession payCodeInfo = null;

	/**
	 * 获取计费信息解析结果
	 * 
	 * @return 计费信息解析结果
	 */
	public PurchaseSession getPaycodeInfo() {
		// Stays null until a PaycodeInfo element is parsed successfully, and keeps its earlier
		// value if that DOM parse fails with one of the caught exceptions.
		return payCodeInfo;
	}

	/**
	 * 多条合并计费标记
	 */
	private String multiSubs;

	/**
	 * 支付密码状态
	 */
	private String payPassStatus;

	/**
	 * 校验码
	 */
	private String checkCode;

	/**
	 * 校验ID
	 */
	private String checkId;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 计费提示信息 计费签权之后，计费相关信息
	 */
	private String feeRemind;

	/**
	 * 订购关系Session ID
	 */
	private String sessionId;

	/**
	 * 动态序列号
	 */
	private String randNum;

	/**
	 * 动态问题
	 */
	private String dynamicQuest;

	/**
	 * 短信验证码 0为关，1为开
	 */
	private String smsCodeSwitch = "0";

	/**
	 * auth加密明文MD5
	 */
	private String respMd5 = "";

	/**
	 * 计费信息XML字符串
	 */
	private String paycodeInfoXml = "";

	/**
	 * 交易ID
	 */
	private String tradeId = "";

	/**
	 * 商品订购满额提示消息
	 */
	private String promptMsg = "";

	/**
	 * 商品订购满额提示，跳转Url
	 */
	private String promptUrl = "";

	/**
	 * 获取订单有效期
	 * 
	 * @return 订单有效期
	 */
	public String getOrderValidDate() {
		return orderValidDate;
	}

	/**
	 * 设置订单有效期
	 * 
	 * @param value
	 *            订单有效期
	 */
	public void setOrderValidDate(String value) {
		orderValidDate = value;
	}

	/**
	 * 设置 auth加密明文MD5
	 * 
	 * @param value
	 *            auth加密明文MD5
	 */
	public void setRespMd5(String value) {
		this.respMd5 = value;
	}

	/**
	 * 获取交易ID
	 * 
	 * @return 交易ID
	 */
	public String getTradeId() {
		return tradeId;
	}

	/**
	 * 设置交易ID，为null时不修改
	 * 
	 */
	public void setTradeId(String value) {
		// Ignoring null keeps the empty-string default, so getTradeId never returns null through
		// this setter.
		if (value != null) {
			this.tradeId = value;
		}
	}

	/**
	 * 动态问题
	 * 
	 * @return 动态问题
	 */
	public String getDynamicQuest() {
		// Logs on every call, not only when the value changes.
		PurchaseListenerProxy.logDebug("AuthResponse", "Dynamic Question->" + dynamicQuest);
		return dynamicQuest;
	}

	/**
	 * 设置dynamicQuest
	 * 
	 * @param value
	 *            dynamicQuest
	 */
	public void setDynamicQuest(String value) {
		this.dynamicQuest = value;
	}

	/**
	 * 设置rand数字
	 * 
	 * @param value
	 *            rand数字
	 */
	public void setRandNum(String value) {
		this.randNum = value;
	}

	/**
	 * 是否需要动态密码，返回码为6时不需要
	 */
	public Boolean needDynamicPassword() {
		// Calls equals on the error code, so a non-null code must already be set, as parseResponse
		// does from ReturnCode. Any code other than "6" yields true; for example, "2" needs both a
		// dynamic password and an SMS code.
		if (getErrorCode().equals("6")) {
			return false;
		}
		return true;
	}

	/**
	 * 是否需要短信验证码，返回码为2或6时需要
	 */
	public Boolean needSmsCode() {
		// Only "2" and "6" give true, so "0" or any unknown code means no SMS code is asked for.
		if (getErrorCode().equals("2") || getErrorCode().equals("6")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否需要短信下行验证码
	 */
	public Boolean needSmsDownlinkCode() {
		// Anything other than exactly "0", such as "1" or an unexpected string, counts as on. If
		// no SmsCodeSwitch element arrives, the "0" default keeps it off.
		if (getSmsCodeSwitch().equals("0")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 订单session ID
	 * 
	 * @return 订单session ID
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * 设置订单session ID
	 * 
	 * @param value
	 *            订单session ID
	 * 
	 */
	public void setSessionId(String value) {
		this.sessionId = value;
	}

	/**
	 * 设置商品操作引导
	 * 
	 * @param value
	 *            商品操作引导
	 */
	public void setFeeRemind(String value) {
		this.feeRemind = value;
	}

	/**
	 * 校验ID
	 * 
	 * @return 校验ID
	 */
	public String getCheckId() {
		return checkId;
	}

	/**
	 * 设置校验ID
	 * 
	 * @param value
	 *            校验ID
	 */
	public void setCheckId(String value) {
		this.checkId = value;
	}

	/**
	 * 校验码
	 * 
	 * @return 校验码
	 */
	public String getCheckCode() {
		return checkCode;
	}

	/**
	 * 设置校验码
	 * 
	 * @param value
	 *            校验码
	 */
	public void setCheckCode(String value) {
		this.checkCode = value;
	}

	/**
	 * 支付密码状态
	 * 
	 * @return 支付密码状态
	 */
	public String getPayPassStatus() {
		return payPassStatus;
	}

	/**
	 * 设置 支付密码状态
	 * 
	 * @param value
	 *            支付密码状态
	 */
	public void setPayPassStatus(String value) {
		this.payPassStatus = value;
	}

	/**
	 * 设置 多条合并计费标记
	 * 
	 * @param value
	 *            多条合并计费标记
	 */
	public void setMultiSubs(String value) {
		this.multiSubs = value;
	}

	/**
	 * 获取订单ID
	 * 
	 * @return 订单ID
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 设置订单ID
	 * 
	 * @param value
	 *            订单ID
	 */
	public void setOrderId(String value) {
		this.orderId = value;
	}

	/**
	 * 短信下行验证开关
	 * 
	 * @return 短信下行验证开关
	 */
	public String getSmsCodeSwitch() {
		return smsCodeSwitch;
	}

	/**
	 * 设置短信下行验证开关
	 * 
	 * @param value
	 *            短信下行验证开关
	 */
	public void setSmsCodeSwitch(String value) {
		this.smsCodeSwitch = value;
	}

	/**
	 * 获取商品订购满额提示消息
	 * 
	 * @return 商品订购满额提示消息
	 */
	public String getPromptMsg() {
		return promptMsg;
	}

	/**
	 * 设置 商品订购满额提示消息
	 * 
	 * @param value
	 *            商品订购满额提示消息
	 */
	public void setPromptMsg(String value) {
		this.promptMsg = value;
	}

	/**
	 * 获取商品订购满额提示，跳转Url
	 * 
	 * @return 商品订购满额提示，跳转Url
	 */
	public String getPromptUrl() {
		return promptUrl;
	}

	/**
	 * 设置商品订购满额提示，跳转Url
	 * 
	 * @param value
	 *            商品订购满额提示，跳转Url
	 */
	public void setPromptUrl(String value) {
		this.promptUrl = value;
	}

	/**
	 * 设置AllPayWay
	 * 
	 * @param text
	 *            AllPayWay
	 */
	private void saveAllPayWay(String text) {
		// The value goes only into Global's shared token and is not kept on this object.
		Global.setToken(text);
	}

	/**
	 * 解析计费鉴权返回
	 * 
	 * @param message
	 *            计费鉴权返回内容
	 * @param params
	 *            计费参数
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	@Override
	public boolean parseResponse(String message, OrderParams params)
			throws XmlPullParserException, IOException {
		// 进行XML解析
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		// The message bytes are handed to the parser, which is told the input is utf-8.
		ByteArrayInputStream responseStream = new ByteArrayInputStream(
				message.getBytes());
		parser.setInput(responseStream, "utf-8");
		// 对返回码进行处理
		int eventType = parser.getEventType();
		// Only START_TAG events are handled. nextText consumes the element's text and its end tag,
		// so next() resumes after the element.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				// Tag names are compared case-sensitively. Each matched branch breaks out of the
				// switch, and an unknown tag falls to the outer break and is skipped.
				if ("ReturnCode".equals(tag)) {
					// 返回码
					setErrorCode(parser.nextText());
					break;
				} else if ("SessionID".equals(tag)) {
					// Auth返回
					setSessionId(parser.nextText());
					break;
				} else if ("FeeRemind".equals(tag)) {
					// Auth返回
					setFeeRemind(parser.nextText());
					break;
				} else if ("CheckID".equals(tag)) {
					setCheckId(parser.nextText());
					break;
				} else if ("CheckCode".equals(tag)) {
					setCheckCode(parser.nextText());
					break;
				} else if ("PayPassStatus".equals(tag)) {
					// Auth提取支付状态
					setPayPassStatus(parser.nextText());
					break;
				} else if ("SessionID".equals(tag)) {
					setSessionId(parser.nextText());
					break;
				} else if ("MultiSubs".equals(tag)) {
					// 多条合并计费标记标记
					setMultiSubs(parser.nextText());
					break;
				} else if ("OrderID".equals(tag)) {
					// 订单ID
					setOrderId(parser.nextText());
					break;
				} else if ("randNum".equals(tag)) {
					// rand数字
					setRandNum(parser.nextText());
					break;
				} else if ("DynamicQuest".equals(tag)) {
					// Dynamic Question
					setDynamicQuest(parser.nextText());
					break;
				} else if ("SmsCodeSwitch".equals(tag)) {
					// 短信下行验证开关
					setSmsCodeSwitch(parser.nextText());
					// Copies the switch into Global as well, so code outside this response sees
					// the same flag.
					Global.setOrderFlag(getSmsCodeSwitch());
					break;
				} else if ("OnderValidDate".equals(tag)) {
					// 订单有效期
					setOrderValidDate(parser.nextText());
					break;
				} else if ("TradeID".equals(tag)) {
					// 交易ID
					setTradeId(parser.nextText());
					break;
				} else if ("PaycodeInfo".equals(tag)) {
					// 记录计费XML内容
					String startString = "<PaycodeInfo>";
					String endString = "</PaycodeInfo>";
					// Takes the raw text from the first "<PaycodeInfo>" to the end of the first
					// "</PaycodeInfo>", tags included, so the DOM parser gets one well-formed
					// root. Both tags must appear literally in the message. Afterwards the pull
					// parser still walks the children, but type, mobile and Item match no branch.
					String paycodeInfo = message.substring(
							message.indexOf(startString), message
									.indexOf(endString)
									+ endString.length());
					setPaycodeInfoXml(paycodeInfo);
					// 解析计费XML
					try {
						// Configuration and SAX errors are only printed, and parsing of the rest
						// of the message continues. An IOException or a NumberFormatException from
						// a bad type id propagates out of parseResponse.
						payCodeInfo = parsePaycodeInfo(paycodeInfo);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
					break;
				} else if ("PromptMsg".equals(tag)) {
					setPromptMsg(parser.nextText());
					// 商品订购满额提示消息
					break;
				} else if ("PromptUrl".equals(tag)) {
					// 商品订购满额提示，跳转Url
					setPromptUrl(parser.nextText());
					break;
				} else if ("RespMd5".equals(tag)) {
					// respMd5内容
					setRespMd5(parser.nextText());
					break;
				} else if ("AllPayWay".equals(tag)) {
					// AllPayWay
					saveAllPayWay(parser.nextText());
					break;
				}  else if ("ErrorMsg".equals(tag)) {
					// The error text is stored both here and on the order parameters, so the
					// caller's params carry it too.
					String msg = parser.nextText();
					this.setErrMsg(msg);
					params.setMessage(msg);
					break;
				}
				break;
			}
			// The method returns true whenever the loop reaches END_DOCUMENT; malformed XML
			// surfaces as an exception instead.
			eventType = parser.next();
		}
		// 返回解析结果
		return true;
	}

	/**
	 * 解析计费信息XML
	 * 
	 * @param xmlString
	 *            计费信息XML
	 * @return 计费信息
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private PurchaseSession parsePaycodeInfo(String xmlString)
			throws ParserConfigurationException, SAXException, IOException {
		// Fills a fresh session from the PaycodeInfo fragment: the type and mobile attributes,
		// plus one TextItem view per Item element.
		PurchaseSession paycodeRequestInfo = new PurchaseSession();
		// 通过Document解析XML
		InputStream pcinfo = new ByteArrayInputStream(xmlString.getBytes());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(pcinfo);
		// 获取Root节点
		Element root = doc.getDocumentElement();
		// 获取type节点
		NodeList nlType = root.getElementsByTagName("type");
		// Each type element overwrites the previous one, so the last id wins. The id is parsed as
		// an integer, so a non-numeric or missing id throws NumberFormatException.
		for (int i = 0; i < nlType.getLength(); i++) {
			String tempType = ((Element) nlType.item(i)).getAttribute("id");
			paycodeRequestInfo.setType(new Integer(tempType));
		}
		// 获取mobile节点
		NodeList nlMobile = root.getElementsByTagName("mobile");
		// As with type, the last mobile element's id is the one kept.
		for (int i = 0; i < nlMobile.getLength(); i++) {
			Element mobile = ((Element) nlMobile.item(i));
			paycodeRequestInfo.setMobile(mobile.getAttribute("id"));
		}
		// 获取参数项
		NodeList nlItem = root.getElementsByTagName("Item");
		// Items are added in document order. For example, Item id="totalprice" name="Total"
		// value="2.00" becomes hint "totalprice", label "Total:" and value "2.00".
		for (int i = 0; i < nlItem.getLength(); i++) {
			Element item = (Element) nlItem.item(i);
			String id = item.getAttribute("id");
			String name = item.getAttribute("name");
			String value = item.getAttribute("value");
			TextItem control = new TextItem();
			control.mHint = id;
			control.mLabel = name + ":";
			control.mValue = value;
			// 设置文字颜色
			if (control.mHint.equals("totalprice")
					|| control.mHint.equals("itemcount")
					|| control.mHint.equals("itemprice")
					|| control.mHint.equals("renttime")) {
				// Ids totalprice, itemcount, itemprice and renttime are drawn in orange (255, 102,
				// 0); every other id is drawn in black.
				control.colorText = Color.rgb(255, 102, 0);
			} else {
				control.colorText = Color.BLACK;
			}
			// 显示数据
			paycodeRequestInfo.addItem(name);
			paycodeRequestInfo.addView(name, control);
		}
		return paycodeRequestInfo;
	}

	/**
	 * 设置paycodeInfoXml
	 * 
	 * @param value
	 *            paycodeInfoXml
	 */
	public void setPaycodeInfoXml(String value) {
		this.paycodeInfoXml = value;
	}
}
