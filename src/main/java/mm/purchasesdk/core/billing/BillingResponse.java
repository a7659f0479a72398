/*
 * Parses the billing server's XML reply into fields that BillingProcessor reads back.
 * parseResponse walks the document with a pull parser and copies the text of known elements into
 * setters. Some of these setters are inherited: error code, response text and error message. The
 * redirect_url value goes to Global, and ErrorMsg is also copied into the OrderParams.
 */
package mm.purchasesdk.core.billing;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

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

	@Override
	public boolean parseResponse( String response, OrderParams orderParams ) throws Exception
	{
		// Returns false for null or empty input without parsing. Any non-empty input returns true
		// once parsing finishes, whatever tags were found, and parser errors propagate to the
		// caller.
		boolean parsed = false;
		if ( response != null )
		{
			parsed = response.length() > 0;
			if ( parsed )
			{
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput( new ByteArrayInputStream( response.getBytes() ), "utf-8" );
				int eventType = parser.getEventType();
				// Only start tags are examined.
				while ( eventType != XmlPullParser.END_DOCUMENT )
				{
					switch ( eventType )
					{
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							// Tags are matched by name at any depth, and a repeated tag overwrites
							// the earlier text. OrderID is stored as the response text, which
							// BillingProcessor later hands out as the order ID.
							if ( "ReturnCode".equals( tag ) )
								setErrorCode( parser.nextText() );
							else if ( "CheckID".equals( tag ) )
								setCheckId( parser.nextText() );
							else if ( "CheckCode".equals( tag ) )
								setCheckCode( parser.nextText() );
							else if ( "OrderID".equals( tag ) )
								setResponseText( parser.nextText() );
							else if ( "randNum".equals( tag ) )
								setRandNum( parser.nextText() );
							else if ( "TradeID".equals( tag ) )
								setTradeId( parser.nextText() );
							else if ( "RespMd5".equals( tag ) )
								setRespMd5( parser.nextText() );
							else if ( "OnderValidDate".equals( tag ) )
								setOrderValidDate( parser.nextText() );
							else if ( "redirect_url".equals( tag ) )
								Global.setChannelCode( parser.nextText() );
							else if ( "OrderType".equals( tag ) )
								setOrderType( parser.nextText() );
							else if ( "ErrorMsg".equals( tag ) )
							{
								// The message is kept on this response and also copied into the
								// OrderParams.
								String msg = parser.nextText();
								setErrMsg( msg );
								orderParams.setMessage( msg );
							}
							break;
					}
					// next() moves past the element whose text nextText already consumed.
					// Unmatched tags and all other event types are simply skipped.
					eventType = parser.next();
				}
			}
		}
		return parsed;
	}
}
