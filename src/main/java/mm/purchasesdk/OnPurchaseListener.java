/*
 * Declares the callbacks a purchase flow reports to: a result code when initialization, billing,
 * querying or unsubscribing ends, and hooks before and after applying and downloading.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener{
	/**
	 * Interface fields are implicitly public, static and final, so these constants need no
	 * instance and are inherited by implementers.
	 */
	static final String ORDERID="OrderId";
	static final String PAYCODE="Paycode";
	static final String LEFTDAY="LeftDay";
	static final String TRADEID="TradeID";
	static final String ORDERTYPE="OrderType";
	/**
	 * 初始化结束时的回调方法，返回初始化结构代码，参照 PurchaseCode类
	 * */
	public void onInitFinish(int code);
	/**
	 * 计费结束时的回调方法，返回计费结构代码，参照 PurchaseCode类
	 * */
	public void onBillingFinish(int code,HashMap info);
	/**
	 * 查询结束时的回调方法，返回查询结构代码，参照 PurchaseCode类
	 * */
	public void onQueryFinish(int code, HashMap info);
	/**
	 * 退订结束时的回调方法，返回退订结构代码，参照 PurchaseCode类
	 * */
	public void onUnsubscribeFinish(int code);
	/**
	 * 申请之前的回调方法
	 * */
	public void onBeforeApply( );
	/**
	 * 申请之后的回调方法
	 * */
	public void onAfterApply();
	/**
	 * 商品下载之前的回调方法
	 * */
	public void onBeforeDownload();
	/**
	 * 商品下载之后的回调方法
	 * */
	public void onAfterDownload();
}
