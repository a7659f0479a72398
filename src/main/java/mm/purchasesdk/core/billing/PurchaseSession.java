/*
 * Holds per-purchase display data: a type, a mobile number, named text items and a list of item
 * names. Both collections are created on their first add.
 */
package mm.purchasesdk.core.billing;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.ui.TextItem;

public class PurchaseSession
{
	private int type;
	private String mobile;
	private HashMap viewMap;
	private ArrayList items;

	public void setType( int type )
	{
		this.type = type;
	}

	public String getMobile()
	{
		return this.mobile;
	}

	public void setMobile( String mobile )
	{
		this.mobile = mobile;
	}

	/**
	 * Returns null until addView has accepted a name.
	 */
	public HashMap getViewMap()
	{
		return this.viewMap;
	}

	public ArrayList getItems()
	{
		return this.items;
	}

	/**
	 * Names that are null, empty or only whitespace are ignored, and a repeated name replaces the
	 * earlier item.
	 */
	public void addView( String name, TextItem item )
	{
		if ( ( name != null ) && ( item != null ) && ( name.trim().length() != 0 ) )
		{
			if ( this.viewMap == null )
				this.viewMap = new HashMap();
			this.viewMap.put( name, item );
		}
	}

	/**
	 * Unlike addView, this accepts a whitespace-only name, and duplicates are kept in insertion
	 * order.
	 */
	public void addItem( String name )
	{
		if ( ( name != null ) && ( name.length() != 0 ) )
		{
			if ( this.items == null )
				this.items = new ArrayList();
			this.items.add( name );
		}
	}
}
