/*
 * Shows a page from a URL-decoded address in a WebView, under a bar with back and finish buttons,
 * and reports the outcome through requestHandler. The constructor only stores its inputs and loads
 * a background bitmap. The views are built in show(), which calls createContentView, which calls
 * createButtonBar with buttonClickListener. A bar click fills the shared PaymentCallback with a
 * last state, the result code and the extras, then posts it as a message. dismiss notifies
 * pageController before the dialog closes.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;

/**
 * Full-screen dialog that shows a web page under a button bar. Either bar button writes the result
 * into the callback and posts it to requestHandler.
 */
public class WebViewDialog extends BaseDialog
{	
	private final String TAG = "WebViewLayout";

	/**
	 * Receives the message built in buttonClickListener each time a bar button is clicked.
	 */
	private Handler requestHandler;
	private Handler resultHandler;

	private WebView webView;
	private String url;

	/**
	 * Separate from BaseDialog's private mContext. It must be an Activity, because the constructor
	 * and the click listener both cast it.
	 */
	private Context mContext;

	/**
	 * View ids that createButtonBar gives the two bar buttons. buttonClickListener switches on
	 * them to choose the callback's last state.
	 */
	private final int BACK_BUTTON_TYPE = 1;
	private final int FINISH_BUTTON_TYPE = 2;

	/**
	 * Copied unchanged into the callback on every bar click.
	 */
	private int mResultCode;

	private Drawable backgroundDrawable;

	private DialogManager pageController;

	private ImageView backButton;
	private ImageView finishButton;

	private ProgressBar progressBar;
	private HashMap extraParams;
	private PaymentCallback callback;

	private RelativeLayout rootLayout;

	public WebViewDialog(Context context, PaymentCallback callback , Handler requestHandler,
			Handler resultHandler ,String url, int resultCode, HashMap extraParams,OrderParams info,DialogManager pageController)
	{
		super(context, android.R.style.Theme, info);

		// The cast needs an Activity context; any other context throws ClassCastException here.
		setOwnerActivity((Activity) context);
		// requestFeature must run before any content is set. Here content is only set later in
		// show(), so the order holds.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.pageController = pageController;
		this.mContext = context;
		this.requestHandler = requestHandler;
		this.resultHandler = resultHandler;
		this.callback = callback;

		try{
			// Percent-decodes once, so "a%3D1%26b%3D2" becomes "a=1&b=2", and '+' becomes a space.
			// If the exception is thrown, the raw string is kept.
			url = URLDecoder.decode(url, "utf-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		this.url = url;
		PurchaseListenerProxy.logDebug("WebViewLayout", "murl =" + this.url);
		this.mResultCode = resultCode;
		this.extraParams = extraParams;
		if( backgroundDrawable == null )
		{
			// If bg.png fails to load, backgroundDrawable stays null.
			Bitmap transparentBlock = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/bg.png");

			if( transparentBlock != null )
			{
				backgroundDrawable = new BitmapDrawable(transparentBlock);
			}
			transparentBlock = null;
		}
	}

	public View createContentView(Context context)
	{
		rootLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams mLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(mLayout);

		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// A fixed id on the bar lets the web view's BELOW rule anchor to it, so the page starts
		// under the buttons.
		int headerId = 10001;
		// buttonClickListener is a field initializer. It runs after the BaseDialog constructor but
		// before this constructor's body, so it is already set when show() reaches this call.
		View header = createButtonBar(context, backButton, finishButton, buttonClickListener);
		header.setId(headerId);
		rootLayout.addView(header, headerParams);

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webParams.addRule(RelativeLayout.BELOW, headerId);

		webView = new WebView(context);
		webView.setBackgroundColor(Color.WHITE);
		// This is replaced by webParams when addView(webView, webParams) runs below.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		rootLayout.addView(webView, webParams);

		// Added after the web view, so it draws on top of the page, centered in the root layout.
		progressBar = new ProgressBar(context);

		final RelativeLayout.LayoutParams progressParams = 	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressBar, progressParams);

		webView.setWebViewClient(new WebViewClient() {
			// Every link loads inside this same WebView. Returning true tells WebView that the
			// navigation was handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				PurchaseListenerProxy.logDebug(TAG, "Finished loading URL: " + url);
				// The spinner is removed and nulled when a page finishes. onPageStarted adds a new
				// one when it is null, so each navigation shows a spinner again, reusing the final
				// progressParams.
				rootLayout.removeView(progressBar);
				progressBar = null;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if( progressBar == null )
				{
					progressBar = new ProgressBar(mContext);
					rootLayout.addView(progressBar, progressParams);
				}
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				PurchaseListenerProxy.logDebug(TAG, "progress =" + progress);
				super.onProgressChanged(view, progress);
			}
		});

		try{
			// Exceptions thrown directly by loadUrl are only logged, so the dialog still opens
			// with an empty page.
			webView.loadUrl(url);
		}catch(Exception e){
			PurchaseListenerProxy.logWarning("webview", "error" + e);
		}

		return rootLayout;
	}

	// 按钮边界的点击事件
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks that arrive while the activity is finishing are dropped, and no message is
			// sent.
			if( ((Activity) mContext).isFinishing() )
			{
				PurchaseListenerProxy.logError("WebViewLayout", "Activity is finished!");
				return ;
			}

			// The progress indicator is shown before the message is posted.
			pageController.showProgress(mContext);

			int id = v.getId();

			Message msg =  requestHandler.obtainMessage();
			// Id 1 sets last state 1 and id 2 sets last state 2. Any other id leaves the last
			// state as it was, but the message is still sent.
			switch (id) {
			case BACK_BUTTON_TYPE:
				PurchaseListenerProxy.logDebug(TAG, "onClick KAlipayBackButtonType");
				callback.setLastState(1);
				break;
			case FINISH_BUTTON_TYPE:
				PurchaseListenerProxy.logDebug(TAG, "onClick KAlipayFinishButtonType");
				callback.setLastState(2);
				break;
			default:
				break;
			}
			callback.setResultCode(mResultCode);
			callback.setExtras(extraParams);

			Global.setFirstLaunch(true);

			// The result travels as what=2, arg1=2, with the callback as obj. How it is read is up
			// to requestHandler's owner.
			msg.what = 2;
			msg.arg1 = 2;
			msg.obj = callback;
			msg.sendToTarget();
		}
	};

	public View createButtonBar(Context context, ImageView backButton, ImageView finishButton, View.OnClickListener clickListener)
	{
		RelativeLayout header = new RelativeLayout(context);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header.setPadding(0, ImageLoader.paddingO, 0, ImageLoader.paddingP);
		header.setLayoutParams(mLayoutParams);
		// The same top-rounded background that BaseDialog builds in loadImages.
		header.setBackgroundDrawable(buttonBackground);

		backButton = new ImageView(context);
		backButton.setTag(Integer.valueOf(0));
		// Id 1 matches BACK_BUTTON_TYPE, which buttonClickListener checks to set last state 1.
		backButton.setId(BACK_BUTTON_TYPE);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);

		backButton.setScaleType(ScaleType.CENTER_INSIDE);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setImageBitmap(topBackIcon);

		backButton.setPadding(5, 0, 0, 0);
		backButton.setOnClickListener(clickListener);
		header.addView(backButton, backParams);

		RelativeLayout.LayoutParams logoParams = null;
		// Below density 1.0 the logo is boxed at 110 by 40 pixels. Otherwise it wraps the bitmap.
		if (Global.density < 1.0f) {
			logoParams = new RelativeLayout.LayoutParams(110, 40);
		} else {
			logoParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ScaleType.CENTER_INSIDE);
		Bitmap logoBitmap = ImageLoader.decodeBitmap( mContext , "mmiap/image/vertical/logo1.png" );
		iconView.setImageBitmap(logoBitmap);

		header.addView(iconView, logoParams);

		finishButton = new ImageView(context);
		finishButton.setTag(Integer.valueOf(1));
		RelativeLayout.LayoutParams finishLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The finish button sits at the right edge and is centered vertically. The back button has
		// no horizontal rule, so it stays at the left.
		finishLP.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		finishLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		finishButton.setScaleType(ScaleType.CENTER_INSIDE);
		finishButton.setId(FINISH_BUTTON_TYPE);
		finishButton.setBackgroundColor(Color.TRANSPARENT);
		finishButton.setImageBitmap(finishIcon);

		finishButton.setPadding(0, 0, 5, 0);
		finishButton.setOnClickListener(clickListener);
		header.addView(finishButton, finishLP);
		return header;
	}

	public void show()
	{
		// Content is built on every show, so each call creates a new WebView and bar and loads the
		// URL again.
		setContentView(createContentView(mContext));
		// Not cancelable, so the back key does not close the dialog; only a dismiss call does.
		setCancelable(false);
		super.show();
	}

	public void dismiss()
	{
		// pageController is told before the dialog actually closes.
		pageController.onDialogDismissed();
		super.dismiss();
	}
}
