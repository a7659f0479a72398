package mm.purchasesdk.core.billing;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.ui.TextItem;

/**
 * Per-purchase UI state; collections are created lazily, so getViewMap and getItems return null
 * until something is added.
 */
public class PurchaseSession
{
	private int retryCount;
	private String pageUrl;
	private HashMap viewMap;
	private ArrayList items;

	public void setRetryCount( int paramInt )
	{
		this.retryCount = paramInt;
	}

	public String getPageUrl()
	{
		return this.pageUrl;
	}

	public void setPageUrl( String paramString )
	{
		this.pageUrl = paramString;
	}

	public HashMap getViewMap()
	{
		return this.viewMap;
	}

	public ArrayList getItems()
	{
		return this.items;
	}

	public void addView( String paramString, TextItem paramTextItem )
	{
		// Null or blank keys and null items are ignored; a repeated key replaces the earlier item.
		if ( ( paramString != null ) && ( paramTextItem != null ) && ( paramString.trim().length() != 0 ) )
		{
			if ( this.viewMap == null )
				this.viewMap = new HashMap();
			this.viewMap.put( paramString, paramTextItem );
		}
	}

	public void addItem( String paramString )
	{
		// Empty strings are skipped, but whitespace-only ones are kept, unlike addView keys.
		if ( ( paramString != null ) && ( paramString.length() != 0 ) )
		{
			if ( this.items == null )
				this.items = new ArrayList();
			this.items.add( paramString );
		}
	}
}
