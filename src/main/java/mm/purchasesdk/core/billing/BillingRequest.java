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

/**
 * Builds the XML body of a Trusted3SubscribeReq; setters must be called before buildRequest, since
 * fields are read only at build time.
 */
public class BillingRequest extends RequestBuilder
{
	private final String TAG = BillingRequest.class.getSimpleName();
	private String sessionId;
	private String checkId;
	private String checkAnswer;
	private String password;
	private int statusCode;
	private String dynamicMark;
	/**
	 * Defaults to a single space, not empty, so RandomPwd always has content unless a caller sets
	 * it otherwise.
	 */
	private String randomPwd = " ";

	private boolean needPasswd = false;
	private boolean needInput = false;
	private boolean multiSubs = false;
	private int count = 1;
	/**
	 * multiSubsFlag, multiSubs, needPasswd, needInput and statusCode are stored but never written
	 * into the XML.
	 */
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

	/**
	 * Returns the serialized XML, or null on any serializer or helper failure, with statusCode set
	 * to 117.
	 */
	@Override
	public String buildRequest( Context paramContext, OrderParams paramOrderParams )
	{
		XmlSerializer localXmlSerializer = Xml.newSerializer();
		StringWriter localStringWriter = new StringWriter();
		try
		{
			localXmlSerializer.setOutput( localStringWriter );
			localXmlSerializer.startDocument( "UTF-8", true );
			// Element order follows the fixed sequence below; a server reading positionally
			// depends on it.
			localXmlSerializer.startTag( "", "Trusted3SubscribeReq" );
			localXmlSerializer.startTag( "", "MsgType" );
			localXmlSerializer.text( "Trusted3SubscribeReq" );
			localXmlSerializer.endTag( "", "MsgType" );

			localXmlSerializer.startTag( "", "Version" );
			localXmlSerializer.text( paramOrderParams.getVersion() );
			localXmlSerializer.endTag( "", "Version" );

			localXmlSerializer.startTag( "", "SessionID" );
			localXmlSerializer.text( this.sessionId );
			localXmlSerializer.endTag( "", "SessionID" );

			localXmlSerializer.startTag( "", "AppID" );
			localXmlSerializer.text( paramOrderParams.getAppId() );
			localXmlSerializer.endTag( "", "AppID" );

			localXmlSerializer.startTag( "", "BracketID" );
			// BracketID and programHash are always sent as empty elements.
			localXmlSerializer.text( "" );
			localXmlSerializer.endTag( "", "BracketID" );

			localXmlSerializer.startTag( "", "PayCode" );
			localXmlSerializer.text( paramOrderParams.getPayCode() );
			localXmlSerializer.endTag( "", "PayCode" );

			localXmlSerializer.startTag( "", "CheckID" );
			localXmlSerializer.text( this.checkId );
			localXmlSerializer.endTag( "", "CheckID" );

			localXmlSerializer.startTag( "", "CheckAnswer" );
			localXmlSerializer.text( this.checkAnswer );
			localXmlSerializer.endTag( "", "CheckAnswer" );

			localXmlSerializer.startTag( "", "PayPwd" );
			// The password is sent encrypted with the session id, so a matching sessionId must be
			// set before building.
			localXmlSerializer.text( IdentifyApp.encryptPassword( this.password, this.sessionId ) );
			localXmlSerializer.endTag( "", "PayPwd" );

			localXmlSerializer.startTag( "", "SubsNumb" );
			// SubsNumb carries count as decimal text, e.g. count 3 gives "3".
			localXmlSerializer.text( String.valueOf( this.count ) );
			localXmlSerializer.endTag( "", "SubsNumb" );

			localXmlSerializer.startTag( "", "RandomPwd" );
			localXmlSerializer.text( getRandomPwd() );
			localXmlSerializer.endTag( "", "RandomPwd" );

			localXmlSerializer.startTag( "", "DynamicMark" );
			localXmlSerializer.text( this.dynamicMark );
			localXmlSerializer.endTag( "", "DynamicMark" );

			localXmlSerializer.startTag( "", "NetInfo" );
			localXmlSerializer.text( Global.getNetworkType( paramContext ) );
			localXmlSerializer.endTag( "", "NetInfo" );

			localXmlSerializer.startTag( "", "programHash" );
			localXmlSerializer.text( "" );
			localXmlSerializer.endTag( "", "programHash" );

			localXmlSerializer.startTag( "", "imsi" );
			localXmlSerializer.text( Global.getSubscriberId() );
			localXmlSerializer.endTag( "", "imsi" );

			localXmlSerializer.startTag( "", "imei" );
			localXmlSerializer.text( Global.getImei() );
			localXmlSerializer.endTag( "", "imei" );

			localXmlSerializer.startTag( "", "ChannelID" );
			localXmlSerializer.text( paramOrderParams.getChannelId() );
			localXmlSerializer.endTag( "", "ChannelID" );

			localXmlSerializer.startTag( "", "PayWay" );
			localXmlSerializer.text( Global.getPayVersion() );
			localXmlSerializer.endTag( "", "PayWay" );

			localXmlSerializer.startTag( "", "UserType" );
			localXmlSerializer.text( Global.getPayChannelType() );
			localXmlSerializer.endTag( "", "UserType" );

			// The signature is computed from the app key when billing is inactive or the ready
			// flag is set; otherwise it comes from the sign view's user signature. The element
			// name is the same either way.
			if ( ( !Global.getBillingActive() ) || ( Global.getReady() ) )
			{
				localXmlSerializer.startTag( "", "sidSignature" );
				localXmlSerializer.text( SignUtil.sign( paramContext, null, paramOrderParams.getAppKey() ) );
				localXmlSerializer.endTag( "", "sidSignature" );
			}
			else
			{
				localXmlSerializer.startTag( "", "sidSignature" );
				localXmlSerializer.text( this.getSignView().getUserSignature() );
				localXmlSerializer.endTag( "", "sidSignature" );
			}
			localXmlSerializer.endTag( "", "Trusted3SubscribeReq" );
			localXmlSerializer.endDocument();
		}
		catch ( Exception localException )
		{
			PurchaseListenerProxy.logException( this.TAG, "create BillingRequest xml file failed!!", localException );
			this.statusCode = 117;
			return null;
		}

		return localStringWriter.toString();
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
