package mm.purchasesdk.core.billing;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the server's billing XML into fields; ReturnCode goes to the inherited error code and
 * OrderID to the inherited response text.
 */
public class BillingResponse extends ResponseParser
{
	private final String TAG = BillingResponse.class.getSimpleName();
	private String tradeId;
	private String checkCode;
	private String checkIdValue;
	private String randNum;
	private String respMd5;
	private String orderValidDate;
	private String orderType;

	public String getOrderType()
	{
		return this.orderType;
	}

	public void setOrderType( String orderType )
	{
		this.orderType = orderType;
	}

	public String getOrderValidDate()
	{
		return this.orderValidDate;
	}

	public void setOrderValidDate( String orderValidDate )
	{
		this.orderValidDate = orderValidDate;
	}

	public void setRespMd5( String respMd5 )
	{
		this.respMd5 = respMd5;
	}

	public void setTradeId( String tradeId )
	{
		this.tradeId = tradeId;
	}

	public void setRandNum( String randNum )
	{
		this.randNum = randNum;
	}

	public void setCheckId( String checkId )
	{
		this.checkIdValue = checkId;
	}

	public void setCheckCode( String checkCode )
	{
		this.checkCode = checkCode;
	}

	/**
	 * Returns false for a null or empty reply without touching any field; otherwise true once the
	 * whole document is read, while XML errors propagate.
	 */
	@Override
	public boolean parseResponse( String response, OrderParams orderParams ) throws Exception
	{
		boolean bool = false;
		if ( response != null )
		{
			bool = response.length() > 0;
			if ( bool )
			{
				XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
				localXmlPullParser.setInput( new ByteArrayInputStream( response.getBytes() ), "utf-8" );
				int eventType = localXmlPullParser.getEventType();
				// Only start tags are examined.
				while ( eventType != XmlPullParser.END_DOCUMENT )
				{
					switch ( eventType )
					{
						case XmlPullParser.START_TAG:
							String tag = localXmlPullParser.getName();
							// A tag that repeats overwrites the earlier value, so the last
							// occurrence wins.
							if ( "ReturnCode".equals( tag ) )
								setErrorCode( localXmlPullParser.nextText() );
							else if ( "CheckID".equals( tag ) )
								setCheckId( localXmlPullParser.nextText() );
							else if ( "CheckCode".equals( tag ) )
								setCheckCode( localXmlPullParser.nextText() );
							else if ( "OrderID".equals( tag ) )
								setResponseText( localXmlPullParser.nextText() );
							else if ( "randNum".equals( tag ) )
								setRandNum( localXmlPullParser.nextText() );
							else if ( "TradeID".equals( tag ) )
								setTradeId( localXmlPullParser.nextText() );
							else if ( "RespMd5".equals( tag ) )
								setRespMd5( localXmlPullParser.nextText() );
							else if ( "OnderValidDate".equals( tag ) )
								setOrderValidDate( localXmlPullParser.nextText() );
							else if ( "redirect_url".equals( tag ) )
								Global.setChannelCode( localXmlPullParser.nextText() );
							else if ( "OrderType".equals( tag ) )
								setOrderType( localXmlPullParser.nextText() );
							else if ( "ErrorMsg".equals( tag ) )
							{
								String msg = localXmlPullParser.nextText();
								setErrMsg( msg );
								// The error message is copied onto the order params as well, so
								// callers can show it after the call returns.
								orderParams.setMessage( msg );
							}
							break;
					}
					eventType = localXmlPullParser.next();
				}
			}
		}
		return bool;
	}
}
