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
	public boolean parseResponse( String paramString, OrderParams orderParams ) throws Exception
	{
		boolean bool = false;
		if ( paramString != null )
		{
			bool = paramString.length() > 0;
			if ( bool )
			{
				XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
				localXmlPullParser.setInput( new ByteArrayInputStream( paramString.getBytes() ), "utf-8" );
				int i = localXmlPullParser.getEventType();
				// XmlPullParser event 1 is END_DOCUMENT and 2 is START_TAG; only start tags are
				// examined.
				while ( i != 1 )
				{
					switch ( i )
					{
						case 2:
							String str = localXmlPullParser.getName();
							// A tag that repeats overwrites the earlier value, so the last
							// occurrence wins.
							if ( "ReturnCode".equals( str ) )
								setErrorCode( localXmlPullParser.nextText() );
							else if ( "CheckID".equals( str ) )
								setCheckId( localXmlPullParser.nextText() );
							else if ( "CheckCode".equals( str ) )
								setCheckCode( localXmlPullParser.nextText() );
							else if ( "OrderID".equals( str ) )
								setResponseText( localXmlPullParser.nextText() );
							else if ( "randNum".equals( str ) )
								setRandNum( localXmlPullParser.nextText() );
							else if ( "TradeID".equals( str ) )
								setTradeId( localXmlPullParser.nextText() );
							else if ( "RespMd5".equals( str ) )
								setRespMd5( localXmlPullParser.nextText() );
							else if ( "OnderValidDate".equals( str ) )
								setOrderValidDate( localXmlPullParser.nextText() );
							else if ( "redirect_url".equals( str ) )
								Global.setChannelCode( localXmlPullParser.nextText() );
							else if ( "OrderType".equals( str ) )
								setOrderType( localXmlPullParser.nextText() );
							else if ( "ErrorMsg".equals( str ) )
							{
								String msg = localXmlPullParser.nextText();
								setErrMsg( msg );
								// The error message is copied onto the order params as well, so
								// callers can show it after the call returns.
								orderParams.setMessage( msg );
							}
							break;
					}
					i = localXmlPullParser.next();
				}
			}
		}
		return bool;
	}
}
