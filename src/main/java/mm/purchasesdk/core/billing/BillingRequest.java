/*
 * Builds the XML body of a subscription request for the billing server. handleBilling fills the
 * fields through the setters. buildRequest then serialises those fields, together with app, device
 * and network values from OrderParams and Global, into a Trusted3SubscribeReq document with one
 * child element per value in a fixed order. The last element is a signature whose source depends
 * on Global's billing state. If serialisation fails, the result is null and statusCode is set to
 * 117.
 */
package mm.purchasesdk.core.billing;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.log.SignUtil;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.RequestBuilder;
import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

public class BillingRequest extends RequestBuilder
{
	private final String TAG = BillingRequest.class.getSimpleName();
	private String sessionId;
	private String checkId;
	private String checkAnswer;
	private String password;
	/**
	 * Set to 117 when building the XML fails; nothing else in this class writes it.
	 */
	private int statusCode;
	private String dynamicMark;
	/**
	 * Defaults to a single space and is written as given into RandomPwd. A setter call replaces
	 * it, including with null.
	 */
	private String randomPwd = " ";

	private boolean needPasswd = false;
	private boolean needInput = false;
	private boolean multiSubs = false;
	/**
	 * Number of subscriptions, written as the SubsNumb element; it stays 1 unless setCount is
	 * called.
	 */
	private int count = 1;
	private String multiSubsFlag = "0";

	public String getRandomPwd()
	{
		return this.randomPwd;
	}

	public void setRandomPwd( String randomPwd )
	{
		this.randomPwd = randomPwd;
	}

	public void setDynamicMark( String dynamicMark )
	{
		this.dynamicMark = dynamicMark;
	}

	public void setSessionId( String sessionId )
	{
		this.sessionId = sessionId;
	}

	public void setCheckId( String checkId )
	{
		this.checkId = checkId;
	}

	public void setCheckAnswer( String checkAnswer )
	{
		this.checkAnswer = checkAnswer;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public void setCount( int count )
	{
		this.count = count;
	}

	public void setMultiSubs( boolean multiSubs )
	{
		this.multiSubs = multiSubs;
	}

	@Override
	public String buildRequest( Context context, OrderParams payInfo )
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput( writer );
			// Declares UTF-8 encoding and standalone="yes" in the XML prolog.
			serializer.startDocument( "UTF-8", true );
			// The root element and the MsgType text share the same name. The element order below
			// is the order in which the server receives the values.
			serializer.startTag( "", "Trusted3SubscribeReq" );
			serializer.startTag( "", "MsgType" );
			serializer.text( "Trusted3SubscribeReq" );
			serializer.endTag( "", "MsgType" );

			serializer.startTag( "", "Version" );
			serializer.text( payInfo.getVersion() );
			serializer.endTag( "", "Version" );

			serializer.startTag( "", "SessionID" );
			serializer.text( this.sessionId );
			serializer.endTag( "", "SessionID" );

			serializer.startTag( "", "AppID" );
			serializer.text( payInfo.getAppId() );
			serializer.endTag( "", "AppID" );

			serializer.startTag( "", "BracketID" );
			// BracketID is always sent empty, as is programHash further down.
			serializer.text( "" );
			serializer.endTag( "", "BracketID" );

			serializer.startTag( "", "PayCode" );
			serializer.text( payInfo.getPayCode() );
			serializer.endTag( "", "PayCode" );

			serializer.startTag( "", "CheckID" );
			serializer.text( this.checkId );
			serializer.endTag( "", "CheckID" );

			serializer.startTag( "", "CheckAnswer" );
			serializer.text( this.checkAnswer );
			serializer.endTag( "", "CheckAnswer" );

			serializer.startTag( "", "PayPwd" );
			// The stored password is passed through IdentifyApp.encryptPassword with the session
			// ID as the second input, and the result is written here. Both values therefore need
			// to be set before building.
			serializer.text( IdentifyApp.encryptPassword( this.password, this.sessionId ) );
			serializer.endTag( "", "PayPwd" );

			serializer.startTag( "", "SubsNumb" );
			// The count is written as decimal text, for example 3 becomes "3".
			serializer.text( String.valueOf( this.count ) );
			serializer.endTag( "", "SubsNumb" );

			serializer.startTag( "", "RandomPwd" );
			serializer.text( getRandomPwd() );
			serializer.endTag( "", "RandomPwd" );

			serializer.startTag( "", "DynamicMark" );
			serializer.text( this.dynamicMark );
			serializer.endTag( "", "DynamicMark" );

			serializer.startTag( "", "NetInfo" );
			serializer.text( Global.getNetworkType( context ) );
			serializer.endTag( "", "NetInfo" );

			serializer.startTag( "", "programHash" );
			serializer.text( "" );
			serializer.endTag( "", "programHash" );

			serializer.startTag( "", "imsi" );
			serializer.text( Global.getSubscriberId() );
			serializer.endTag( "", "imsi" );

			serializer.startTag( "", "imei" );
			serializer.text( Global.getImei() );
			serializer.endTag( "", "imei" );

			serializer.startTag( "", "ChannelID" );
			serializer.text( payInfo.getChannelId() );
			serializer.endTag( "", "ChannelID" );

			serializer.startTag( "", "PayWay" );
			serializer.text( Global.getPayVersion() );
			serializer.endTag( "", "PayWay" );

			serializer.startTag( "", "UserType" );
			serializer.text( Global.getPayChannelType() );
			serializer.endTag( "", "UserType" );

			// When billing is inactive, or Global reports ready, the signature is computed here
			// from the app key. Only an active, not-ready state uses the signature already held by
			// the inherited sign view.
			if ( ( !Global.getBillingActive() ) || ( Global.getReady() ) )
			{
				serializer.startTag( "", "sidSignature" );
				serializer.text( SignUtil.sign( context, null, payInfo.getAppKey() ) );
				serializer.endTag( "", "sidSignature" );
			}
			else
			{
				serializer.startTag( "", "sidSignature" );
				serializer.text( this.getSignView().getUserSignature() );
				serializer.endTag( "", "sidSignature" );
			}
			serializer.endTag( "", "Trusted3SubscribeReq" );
			serializer.endDocument();
		}
		catch ( Exception e )
		{
			// Any exception from the serializer or from the value getters lands here, so callers
			// must treat a null result as failure.
			PurchaseListenerProxy.logException( this.TAG, "create BillingRequest xml file failed!!", e );
			this.statusCode = 117;
			return null;
		}

		// Returns the whole document as one string.
		return writer.toString();
	}

	public void setNeedPasswd( boolean needPasswd )
	{
		this.needPasswd = needPasswd;
	}

	public void setNeedInput( boolean needInput )
	{
		this.needInput = needInput;
	}
}
