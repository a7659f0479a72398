/*
 * Builds and runs a payment confirmation dialog on Android entirely in code, without layout
 * resources. On show() it sizes the window and loads nine-patch backgrounds from asset paths. It
 * then builds a portrait or landscape view tree whose rows (order details, phone number, payment
 * password, image captcha, SMS code, Alipay options, hint, footer) appear according to flags
 * copied from the SessionState and read from Global. User actions become Handler messages: the
 * confirm button and the Alipay text send a Bundle of the entered values to the pay handler, the
 * "看不清" link asks that handler for a new captcha, and the close button sends result 401 to the
 * result handler. The input fields share one focus, touch and key listener, told apart by view ids
 * 0, 1 and 2, and a background thread paces the 60-second countdown of the get-code button through
 * a CountdownHandler.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.cert.CountdownHandler;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.SessionState;
import mm.purchasesdk.core.sms.SmsRequestFactory;
import mm.purchasesdk.core.stats.StatsReporter;
import mm.purchasesdk.fingerprint.FingerprintManager;

public class PurchaseDialog2 extends BaseDialog
{

	private final String TAG = "PurchaseDialog";

	/**
	 * Context passed to the constructor. It must be an Activity, because the constructor and
	 * several click listeners cast it to one.
	 */
	private Context mContext;

	/**
	 * Order object obtained from Global.getCoreInstance(). It travels as msg.obj in every message
	 * this dialog sends, and it receives result code 401 when the dialog is closed.
	 */
	private PaymentCallback order;

	/**
	 * Navigator that shows the progress view before a payment message is sent and opens a new
	 * purchase dialog when the phone number is changed.
	 */
	private DialogManager payNavigator;

	/**
	 * Taken from the SessionState's callback handler. It receives what 4 from the "看不清" link and
	 * what 2 with the payment bundle.
	 */
	private Handler payHandler = null;

	/**
	 * Taken from the SessionState's retry handler. Only the close button posts to it, with what 5
	 * and arg1 401.
	 */
	private Handler resultHandler = null;

	/**
	 * Copied from request.getVisible() in setRequest. When true, the layouts add a captcha row.
	 */
	private Boolean needInput = true;

	/**
	 * Copied from request.isLoaded() in setRequest. When true, the layouts add the payment
	 * password row.
	 */
	private boolean needPassword = true;

	/**
	 * Current session state. Click listeners read it again on every click, so setRequest or
	 * refreshRequest changes what later clicks check and send.
	 */
	private SessionState request;

	/**
	 * Set from ImageLoader.sLandscape each time the content view is built.
	 */
	private Boolean landscape = false;

    private ScrollView scrollView;

    /**
     * Vertical root that holds every row. touchListener attaches the input panel to it; the fields
     * it serves only exist inside it, so it is always built first.
     */
    private LinearLayout contentLayout;

    /**
     * Order-detail block. touchListener hides it when an input is touched, and it is handed to
     * KeyboardHelper when the helper is first created.
     */
    private View detailView;

	/**
	 * Created on the first touch of an input field and reused for every later touch.
	 */
	private KeyboardHelper inputPanel = null;

	/**
	 * 输入框获得焦点时的背景图
	 */
	private Drawable editFocusBackground = null;

	/**
	 * 输入框背景
	 */
	private Drawable editBackground = null;

	/**
	 * 验证码区背景
	 */
	private Drawable infoBackground = null;

	/**
	 * 商品/应用信息背景图
	 */
	private Drawable detailBackground = null;

	/**
	 * 手机号码区背景
	 */
	private Drawable phoneBackground = null;

	/**
	 * 密码区背景图
	 */
	private Drawable passwordBackground = null;

	/**
	 * 支付方式区背景
	 */
	private Drawable payTypeBackground = null;

	/**
	 * 对话框背景图
	 */
	private Drawable dialogBackground;

	/**
	 * 确认支付按钮
	 */
	private Button payButton;

	/**
	 * Normal background of the get-code button. loadImages loads it once, and enableGetCodeButton
	 * and the touch release restore it.
	 */
	private Drawable getCodeDrawable;

	/**
	 * Pressed background of the get-code button. It also serves as the disabled look while the
	 * countdown runs.
	 */
	private Drawable getCodePressedDrawable;

	/**
	 * 支付宝支付图标
	 */
	private Bitmap alipayIcon = null;

	/**
	 * 图形验证码输入框
	 */
	private EditText captchaInput;

	/**
	 * 支付密码输入框
	 */
	private EditText passwordInput;

	/**
	 * 手机验证码
	 */
	private EditText smsCodeInput;

	/**
	 * 获取验证码按钮
	 */
	private Button getCodeButton;

	/**
	 * Created in createSmsRow before the button can be clicked. startCountdown posts to it from a
	 * worker thread.
	 */
	private CountdownHandler countdown;

	/**
	 * Whichever captcha builder ran last owns this view. refreshRequest and the "看不清" link switch
	 * its visibility.
	 */
	private ImageView captchaView;

	/**
	 * Captcha bitmap from request.getIcon(). When it is null, the builders show a placeholder
	 * image from assets instead.
	 */
	private Bitmap captchaImage;

	/**
	 * Shows the stored phone number built by createPhoneNumberRow.
	 */
	private TextView phoneText;

	/**
	 * The "更改" link. Clicking it replaces this dialog with a new one through the navigator.
	 */
	private TextView changeLink;

	private TextView unclearLink;

	private ImageView iconView;

	/**
	 * Spinner shown while a new captcha is awaited. The portrait row starts with it visible; the
	 * landscape row starts with it hidden.
	 */
	private ProgressBar loadingBar;

	/**
	 * Red failure text that refreshRequest shows when the new request carries no image.
	 */
	private TextView refreshFailedText;

	/**
	 * 输入框焦点事件监听器
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Repaints all three fields whenever any of them gains or loses focus; the switch reads
		// only the view id and ignores hasFocus. Ids come from setId: 0 is the captcha answer, 1
		// the password, 2 the SMS code. For example, when focus reaches the password field, id 1
		// gives it editFocusBackground and gives editBackground to the other two. Null fields are
		// skipped because their rows may not have been built.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int viewId = v.getId();
			switch (viewId) {
			case 0:
				if (passwordInput != null) {
					passwordInput.setBackgroundDrawable(editBackground);
				}
				if(captchaInput != null) {
					captchaInput.setBackgroundDrawable(editFocusBackground);
				}
				
				if(smsCodeInput != null) {
					smsCodeInput.setBackgroundDrawable(editBackground);
				}
				break;
			case 1:
				if (passwordInput != null) {
					passwordInput.setBackgroundDrawable(editFocusBackground);
				}
				
				if(captchaInput != null) {
					captchaInput.setBackgroundDrawable(editBackground);
				}
				
				if(smsCodeInput != null) {
					smsCodeInput.setBackgroundDrawable(editBackground);
				}
				break;
			case 2:
				if(smsCodeInput != null) {
					smsCodeInput.setBackgroundDrawable(editFocusBackground);
				}
				
				if(captchaInput != null) {
					captchaInput.setBackgroundDrawable(editBackground);
				}
				
				if (passwordInput != null) {
					passwordInput.setBackgroundDrawable(editBackground);
				}
				break;
			}
		}
	};

	/**
	 * 输入框触摸事件监听器
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Acts only on ACTION_DOWN. It creates KeyboardHelper once, attaches it to contentLayout
		// (any exception from attach is printed and ignored) and hides the order details, then
		// moves focus to the touched field by id. For example, touching the SMS field (id 2)
		// requests focus for it and clears focus from the password and captcha fields. Returning
		// false lets the EditText still handle the touch.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (inputPanel == null) {
					inputPanel = new KeyboardHelper(mContext, detailView, true);
				}
				try {
					inputPanel.attach(contentLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				detailView.setVisibility(View.GONE);
				int viewId = v.getId();
				switch (viewId) {
				case 0:
					if (passwordInput != null) {
						passwordInput.clearFocus();
					}
					if(captchaInput != null) {
						captchaInput.requestFocus();
					}
					break;
				case 1:
					if (passwordInput != null) {
						passwordInput.requestFocus();
					}
					if(captchaInput != null) {
						captchaInput.clearFocus();
					}
					break;
				case 2:
					if (smsCodeInput != null) {
						smsCodeInput.requestFocus();
					}
					if (passwordInput != null) {
						passwordInput.clearFocus();
					}
					if (captchaInput != null) {
						captchaInput.clearFocus();
					}
					break;
				}
			}
			return false;
		}
	};

	/**
	 * 按键事件监听器（按下清除键后清空）
	 */
	public View.OnKeyListener clearListener = new View.OnKeyListener() {
		// Empties the field on KEYCODE_CLEAR and returns false, so the key still reaches the
		// view's own handling. It casts v to EditText, so it is attached only to input fields.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_CLEAR) {
				((EditText) v).setText("");
			}
			return false;
		}
	};

	/**
	 * Uses the translucent theme and takes both handlers from req. setOwnerActivity casts the
	 * context, so a context that is not an Activity fails here with ClassCastException.
	 * requestFeature(FEATURE_NO_TITLE) must run before any content is set, which is why it sits
	 * here and not in show(). payButton is created once and reused by whichever layout show()
	 * builds.
	 */
	public PurchaseDialog2(Context context, SessionState req,
			OrderParams inputParams, DialogManager navigator) {
		super(context, android.R.style.Theme_Translucent, inputParams);
		setOwnerActivity((Activity) context);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		order = Global.getCoreInstance();
		this.resultHandler = req.getRetryHandler();
		this.payHandler = req.getCallbackHandler();
		this.payInfo = inputParams;
		this.payNavigator = navigator;
		this.mContext = context;
		
		this.setRequest(req);
		this.payButton = new Button(mContext);

	}

    /**
     * Copies the row flags and the captcha image from request. The layouts read these copies only
     * when show() builds the content, so calling this after show() adds or removes no rows.
     */
    public void setRequest(SessionState request) {
        this.request = request;
        this.needPassword = request.isLoaded();
        this.captchaImage = request.getIcon();
        this.needInput = request.getVisible();
    }
    
	/*
	 * 加载所需的图片
	 */
	private void loadImages() {
		// Each nine-patch is loaded only while its field is still null, so a second show() reuses
		// the drawables. A failed load leaves the field null, and the views given that field then
		// have no background. The chunk read from the bitmap supplies the stretch areas, and the
		// empty Rect gives zero padding. dialogBackground is rebuilt on every call. The info,
		// phone, password, detail and pay-type areas load the same infobg.9.png asset, but each
		// gets its own drawable object.
		Bitmap bitmap = null;
		NinePatchDrawable drawable = null;

		/**
		 * 输入框获得焦点时背景图
		 */
		if (editFocusBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/editbg.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				editFocusBackground = drawable;
				drawable = null;
			}
		}

		/**
		 * 输入框的背景
		 */
		if (editBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/editbg_a.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				editBackground = drawable;
				drawable = null;
			}
		}

		/**
		 * 验证码区背景
		 */
		if (infoBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infobg.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				infoBackground = drawable;
				drawable = null;
			}
		}

		/**
		 * 手机号码区背景图
		 */
		if (phoneBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infobg.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				phoneBackground = drawable;
				drawable = null;
			}
		}

		/**
		 * 密码区背景图
		 */
		if (passwordBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infobg.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				passwordBackground = drawable;
				drawable = null;
			}
		}

		/**
		 * 商品/应用信息背景图
		 */
		if (detailBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infobg.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				detailBackground = drawable;
				drawable = null;
			}
		}

		/**
		 * 对话框背景图
		 */
		dialogBackground = createRoundedBackground(radius, radius, radius, radius,
				0xffd4d5d8);

		/**
		 * 选择支付方式区背景图
		 */
		if (payTypeBackground == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infobg.9.png");
			if (bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(),
						null);
				payTypeBackground = drawable;
				drawable = null;
			}
		}
		
		/**
		 * 获取验证码按钮
		 */
		if(getCodeDrawable == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/get_verificationcode.9.png");
			if(bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(), null);
				getCodeDrawable = drawable;
				drawable = null;
			}
		}
		
		if(getCodePressedDrawable == null) {
			bitmap = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/get_verificationcode_press.9.png");
			if(bitmap != null) {
				byte[] chunks = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunks);
				drawable = new NinePatchDrawable(bitmap, chunks, new Rect(), null);
				getCodePressedDrawable = drawable;
				drawable = null;
			}
		}
	}

	/**
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		// The order matters: the row builders read the drawables from loadImages while
		// createContentView runs, and the content must be set before super.show().
		// setCancelable(false) stops the back key from closing the dialog. The dialog is then
		// closed only by the close button, the change link or the payment paths.
		adjustWindowSize();
		loadImages();
		
		setContentView(createContentView());
		setCancelable(false);
		super.show();
	}

	/**
	 * 创建交易信息页
	 */
	private View createContentView() {
		
		// The layout choice follows ImageLoader.sLandscape. The same flag also selects the widths
		// of the get-code button in createSmsRow.
		landscape = ImageLoader.sLandscape;
		
		if (landscape)
			return buildLandscapeLayout();
		else
			return buildPortraitLayout();
	}
	
	/**
	 * Builds the portrait tree as a vertical LinearLayout of rows inside a ScrollView sized to
	 * ImageLoader's default screen size. Each builder called here stores its views in fields
	 * (detailView, captchaInput, getCodeButton and others), which the listeners later read.
	 */
	private View buildPortraitLayout() {
		contentLayout= new LinearLayout(this.mContext);
		LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                           LayoutParams.FILL_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(lp);

		// Pay type 1 gets a title bar only, while every other type, including -1, gets the logo
		// and header. Both variants wire closeClickListener, which cancels the purchase with
		// code 401.
		if (1 != getPayType()) {   // 不是支付宝
			contentLayout.addView(createLogoView(this.mContext));
			contentLayout.addView(createHeader(this.mContext, iconView, closeClickListener));
		} else { // 支付宝
			contentLayout.addView(createTitleBar(this.mContext, iconView, closeClickListener));
		}

		detailView = createInfoList();
		contentLayout.addView(detailView);

		// The phone-row and SMS-row conditions are linked. When billing is active and not ready,
		// the read-only number row appears, and the SMS row is added only if the order flag is
		// set. In every other case the row with the "更改" link appears, and the SMS row always
		// follows. For example, with billing inactive the dialog shows the change-link row and the
		// SMS row.
		if (Global.getBillingActive() && !Global.getReady()) {
			contentLayout.addView(createPhoneRow());
		} else {
			contentLayout.addView(createPhoneNumberRow());
		}

		// Password and captcha rows follow the flags copied in setRequest, not the live request.
		if (needPassword) {
			contentLayout.addView(createPasswordRow());
		}
		if (needInput) {
			contentLayout.addView(createCaptchaRow());
		}
		// Pay type 1 puts the Alipay row above the confirm button. Pay type 2 instead nests it in
		// the other-pay block below the button.
		if (1 == getPayType()) {
			contentLayout.addView(createAlipayRow());
		}
		if ((true == Global.getOrderFlag())
				|| !Global.getBillingActive() || Global.getReady()) {
			
			contentLayout.addView(createSmsRow());
			
		}
			
		/**
		 * 点击后执行支付的按钮
		 */
		contentLayout.addView(createConfirmButton(payButton, payClickListener, "确 认 支 付"));
		
		if (2 == getPayType()) {
			contentLayout.addView(createOtherPayView());
		}
		
		// The session key doubles as the hint text. It is stored with Global.setProductId before
		// createHintView, which reads it back with Global.getProductId, so these steps must stay
		// above the hint. A null or blank key is still stored, but no hint is shown.
		String hint = request.getSessionKey();
		
		Global.setProductId(hint);
		Global.setAppId(request.getAuthToken());
		
		if (hint != null && hint.trim().length() != 0) {
			contentLayout.addView(createHintView(request.getAuthToken()));
		}
		
		contentLayout.addView(createFooter(mContext));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ImageLoader.defaultScreenWidth,
                                               ImageLoader.defaultScreenHeight);
		params.gravity = Gravity.CENTER;

		scrollView = new ScrollView(this.mContext);
		scrollView.setLayoutParams(params);
		// fillViewport stretches contentLayout to at least the scroll view's height, so the dialog
		// background covers the whole area even when the rows are short.
		scrollView.setFillViewport(true);
		
		contentLayout.setBackgroundDrawable(dialogBackground);
		scrollView.addView(contentLayout);

		return scrollView;
	}
	
	/**
	 * Adds the same rows under the same conditions as buildPortraitLayout, with three differences.
	 * The detail list may put three items on a line. The captcha uses a single-line row. The
	 * scroll view fills its parent instead of taking ImageLoader's default size.
	 */
	public View buildLandscapeLayout() {

		contentLayout= new LinearLayout(this.mContext);
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		lp.setMargins(10, 10, 10, 10);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(lp);
       
		if (1 != getPayType()) { // 不是支付宝
			contentLayout.addView(createLogoView(this.mContext));
			contentLayout.addView(createHeader(this.mContext, iconView, closeClickListener));
		} else { // 支付宝
			contentLayout.addView(createTitleBar(this.mContext, iconView, closeClickListener));
		}
       
		detailView = createGroupedInfoList();
		contentLayout.addView(detailView);
       
		if (Global.getBillingActive() && !Global.getReady()) {
			contentLayout.addView(createPhoneRow());
		} else {
			contentLayout.addView(createPhoneNumberRow());
		}
       
		if (needPassword) {
			contentLayout.addView(createPasswordRow());
		}
		
		if (needInput) {
			contentLayout.addView(createCaptchaAnswerRow());
		}
       
		if (1 == getPayType()) {
			contentLayout.addView(createAlipayRow());
		}
       
		if ((true == Global.getOrderFlag())
				|| !Global.getBillingActive() || Global.getReady()) {
				contentLayout.addView(createSmsRow());
		}
       
		/**
		 * 点击后执行支付的按钮
		 */
		contentLayout.addView(createConfirmButton(payButton, payClickListener, "确 认 支 付"));
       
		if (2 == getPayType()) {
			contentLayout.addView(createOtherPayView());
		}
       
		String hint = request.getSessionKey();
       
		Global.setProductId(hint);
		Global.setAppId(request.getAuthToken());
       
		if (hint != null && hint.trim().length() != 0) {
			contentLayout.addView(createHintView(request.getAuthToken()));
		}
       
		contentLayout.addView(createFooter(mContext));
       
		scrollView = new ScrollView(this.mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
       
		scrollView.setLayoutParams(params);
		scrollView.setFillViewport(true);
       
		contentLayout.setBackgroundDrawable(dialogBackground);
		scrollView.addView(contentLayout);
      
		return scrollView;
	}

	/**
	 * 创建应用信息区
	 */
	private View createInfoList() {
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mainLp.topMargin = ImageLoader.topMarginDefault;
		mainLp.leftMargin = 5;
		mainLp.rightMargin = 5;
		mainLayout.setLayoutParams(mainLp);

		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(5, 0, 5, 0);

		mainLayout.setBackgroundDrawable(detailBackground);
		// 分隔线
		Bitmap lines = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infoline.png");

		HashMap<String, TextItem> details = request.getCallback().getViewMap();
		ArrayList<String> itemKeys = request.getCallback().getItems();

		// The loop walks details.size() positions of itemKeys, so itemKeys must hold at least that
		// many keys, each mapping to an item. Position 0 and positions reached at count-1 or
		// count-2 become single rows; any other position is paired with the next, and ++i skips
		// the partner. With 5 items: 0 alone, 1 with 2, 3 alone, 4 alone. With 6 items: 0 alone, 1
		// with 2, 3 with 4, 5 alone, because the pair starting at 3 steps over position 4. An
		// empty map adds no rows.
		int count = details.size();

		TextItem detailItem;
		for (int i = 0; i < count; i++) {
			View row = null;
			detailItem = details.get(itemKeys.get(i));

			// 第一项和最后两项单独占用一行
			if (i == 0) {
				row = createSingleInfoRow(detailItem);
			} else if (i == count - 1) {
				row = createSingleInfoRow(detailItem);
			} else if (i == count - 2) {
				row = createSingleInfoRow(detailItem);
			} else {
				// 其余的两个一行
				row = createInfoRow(detailItem, details.get(itemKeys.get(++i)));
			}

			mainLayout.addView(row);
			
			// 显示分隔线
			if (i != count - 1) {
				mainLayout.addView(createDivider(lines));
			}
		}
		return mainLayout;
	}

	/**
	 * 创建分隔线
	 */
	private ImageView createDivider(Bitmap dottedLine) {
		// The first bitmap passed in is wrapped once into dividerDrawable, and every divider built
		// afterwards shares that one drawable. A null bitmap leaves the line with no background.
		ImageView line = new ImageView(mContext);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		if (dottedLine != null) {
			if (dividerDrawable == null)
				dividerDrawable = new BitmapDrawable(dottedLine);
			line.setBackgroundDrawable(dividerDrawable);
		}
		return line;
	}

	private Drawable dividerDrawable;

	/**
	 * 创建包含两项信息的行
	 */
	private View createInfoRow(TextItem one, TextItem two) {
		// Two cells of width 0 and weight 1 split the row into halves, each holding a label and a
		// single-line value. Values scroll as a marquee with repeat limit -1, which repeats
		// without end. Both labels share the params lp1, and both items must be non-null.
		LinearLayout infoRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoRow.setPadding(10, 5, 10, 5);
		infoRow.setLayoutParams(lp);

		// 左边
		LinearLayout leftCell = new LinearLayout(mContext);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		leftCell.setOrientation(LinearLayout.HORIZONTAL);
		leftCell.setLayoutParams(llp);
		// 左列——标签
		TextView nameTV = new TextView(mContext);
		nameTV.setText(one.mLabel);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.rightMargin = 3;
		nameTV.setLayoutParams(lp1);
		nameTV.setTextColor(one.colorText);
		nameTV.setTextSize(ImageLoader.textSizeTitle);
		leftCell.addView(nameTV);
		// 左列——内容
		ProductItemView content = new ProductItemView(mContext);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.setTextSize(ImageLoader.textSizeTitle);
		content.setSingleLine();
		content.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		content.setMarqueeRepeatLimit(-1);
		content.setText(one.mValue);
		content.setTextColor(one.colorValue);
		leftCell.addView(content);
		infoRow.addView(leftCell);

		// 右边
		LinearLayout rightCell = new LinearLayout(mContext);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		rightCell.setOrientation(LinearLayout.HORIZONTAL);
		rightCell.setLayoutParams(rlp);
		// 右列——标签
		TextView nameTV2 = new TextView(mContext);
		nameTV2.setLayoutParams(lp1);
		nameTV2.setText(two.mLabel);
		nameTV2.setTextColor(two.colorText);
		nameTV2.setTextSize(ImageLoader.textSizeTitle);
		rightCell.addView(nameTV2);
		// 右列——内容
		ProductItemView content2 = new ProductItemView(mContext);
		content2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content2.setTextSize(ImageLoader.textSizeTitle);
		content2.setSingleLine(true);
		content2.setSingleLine();
		content2.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		content2.setMarqueeRepeatLimit(-1);
		content2.setText(two.mValue);
		content2.setTextColor(two.colorValue);
		rightCell.addView(content2);
		infoRow.addView(rightCell);
		return infoRow;
	}

	/**
	 * 创建单独一行的信息（左侧为标签，右侧为内容）
	 */
	private View createSingleInfoRow(TextItem item) {
		// A label with a 3-px right margin, followed by a single-line marquee value sized to its
		// text.
		LinearLayout infoRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		infoRow.setOrientation(LinearLayout.HORIZONTAL);
		infoRow.setPadding(10, 5, 10, 5);
		infoRow.setLayoutParams(lp);

		TextView nameTV = new TextView(mContext);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.rightMargin = 3;
		nameTV.setLayoutParams(lp1);
		nameTV.setText(item.mLabel);
		nameTV.setTextColor(item.colorText);
		nameTV.setTextSize(ImageLoader.textSizeTitle);
		infoRow.addView(nameTV);

		ProductItemView content = new ProductItemView(mContext);
		content.setTextSize(ImageLoader.textSizeTitle);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.setText(item.mValue);
		content.setSingleLine();
		content.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));

		content.setMarqueeRepeatLimit(-1);
		content.setTextColor(item.colorValue);
		infoRow.addView(content);
		return infoRow;
	}

	/**
	 * 创建手机号码行
	 */
	private View createPhoneRow() {
		// Read-only number taken from the request callback's getMobile(), with no change link. It
		// is used when billing is active and not ready.
		LinearLayout phoneRow = new LinearLayout(mContext);
		phoneRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		lp.topMargin = ImageLoader.topMarginDefault;
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		phoneRow.setLayoutParams(lp);
		phoneRow.setGravity(Gravity.CENTER_VERTICAL);
		phoneRow.setBackgroundDrawable(phoneBackground);

		TextView phoneTV = new TextView(mContext);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.rightMargin = 3;
		phoneTV.setPadding(10, 10, 10, 10);
		phoneTV.setLayoutParams(lp1);
		phoneTV.setText("手机号码:");
		phoneTV.setTextColor(0xff818181);
		phoneTV.setTextSize(ImageLoader.textSizeTitle);
		phoneRow.addView(phoneTV);

		TextView phoneID = new TextView(mContext);
		phoneID.setTextSize(ImageLoader.textSizeTitle);
		phoneID.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		phoneID.setText(request.getCallback().getMobile());
		phoneID.setTextColor(Color.BLACK);
		phoneRow.addView(phoneID);
		return phoneRow;
	}

	/**
	 * 返回输入的验证码
	 */
	public String getCaptchaInput() {
		// Returns an empty string when no captcha row was built, so the payment bundle always gets
		// a non-null value.
		if (captchaInput != null) {
			return captchaInput.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * 返回输入的密码
	 */
	public String getPassword() {
		// Same empty-string rule as getCaptchaInput. The text is returned as typed; unlike the
		// captcha answer, it is never trimmed by the click listeners.
		if (passwordInput != null) {
			return passwordInput.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * 为'看不清'响应点击事件
	 */
	private void bindUnclearLink() {
		// Must run after loadingBar, refreshFailedText and captchaView exist, because the click
		// touches all three; both captcha builders create them first. A click shows the spinner,
		// hides the image and the error, and posts what 4 with the order to payHandler. The row
		// stays in that state until refreshRequest runs.
		unclearLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingBar.setVisibility(View.VISIBLE);
				refreshFailedText.setVisibility(View.GONE);
				captchaView.setVisibility(View.GONE);
				Message msg = payHandler.obtainMessage();
				msg.what = 4;
				msg.obj = order;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * 开启计时器
	 */
	private void startCountdown(final View btnView) {
		// Points the handler at the button and resets the shared static CountdownHandler.remaining
		// to 60. A new thread then posts 30001 once a second while remaining is above zero, and
		// 30002 after. The loop never lowers remaining itself, so it ends only when the value
		// reaches zero elsewhere. Each call starts its own thread, and every such thread reads the
		// same static value.
		countdown.setButton((Button) btnView);
		CountdownHandler.remaining = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (0 < CountdownHandler.remaining) {
					Message msg = new Message();
					msg.what = 30001;
					countdown.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = countdown.obtainMessage();
				msg.what = 30002;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * 恢复点击获取验证码按钮
	 */
	public void enableGetCodeButton() {
		// Undoes disableGetCodeButton: the button becomes clickable again and gets its normal
		// background.
		getCodeButton.setClickable(true);
		getCodeButton.setBackgroundDrawable(getCodeDrawable);
	}
	
	/**
	 * 禁用获取验证码按钮
	 */
	public void disableGetCodeButton() {
		// While the button is not clickable, clicks no longer reach getCodeClickListener, and the
		// pressed background stays on as the disabled look.
		getCodeButton.setClickable(false);
		getCodeButton.setBackgroundDrawable(getCodePressedDrawable);
	}
	
	/**
	 * 更新验证码请求
	 */
	public void refreshRequest(SessionState req) {
		// 刷新对话框中的验证码
		this.request = req;
		// Replaces the stored request and captcha bitmap; the row flags copied in setRequest are
		// not recomputed. It changes captchaView, loadingBar and refreshFailedText, so a captcha
		// row must have been built first. With an image, it shows the image and hides the spinner
		// and the error. Without one, it hides the spinner and the image and shows the red failure
		// text.
		captchaImage = this.request.getIcon();
		if (this.request != null && this.request.getIcon() != null) {
			captchaView.setImageBitmap(captchaImage);
			loadingBar.setVisibility(View.GONE);
			refreshFailedText.setVisibility(View.GONE);
			captchaView.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
			refreshFailedText.setVisibility(View.VISIBLE);
			captchaView.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建支付密码行
	 */
	public View createPasswordRow() {
		// The field gets id 1, which the shared focus and touch listeners use to identify it. On
		// screens with density below 1 its height is fixed at 30 px; otherwise it wraps its
		// content. PasswordTransformationMethod masks the text, and InputType.TYPE_NULL keeps the
		// system soft keyboard from opening; touchListener attaches the KeyboardHelper panel
		// instead.
		LinearLayout passwordRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		lp.topMargin = ImageLoader.topMarginDefault;
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		passwordRow.setLayoutParams(lp);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		passwordRow.setBackgroundDrawable(passwordBackground);
		passwordRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView hintText = new TextView(mContext);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.rightMargin = 3;
		hintText.setPadding(10, 5, 10, 5);
		hintText.setLayoutParams(lp1);
		hintText.setText("支付密码:");
		hintText.setTextColor(0xff818181);
		hintText.setTextSize(ImageLoader.textSizeTitle);
		passwordRow.addView(hintText);

		passwordInput = new EditText(mContext);
		passwordInput.setId(1);
		LinearLayout.LayoutParams lp2;
		if (Global.density < 1) {
			lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 30);
		} else {
			lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp2.rightMargin = 4;
		passwordInput.setLayoutParams(lp2);
		passwordInput.setOnFocusChangeListener(focusListener);
		passwordInput.setOnKeyListener(clearListener);
		passwordInput.setOnTouchListener(touchListener);
		passwordInput.setCursorVisible(true);
		passwordInput.setSingleLine();
		passwordInput.setFocusableInTouchMode(true);
		passwordInput
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		passwordInput.setBackgroundDrawable(editBackground);
		passwordInput.setHint("请输入支付密码");
		passwordInput.setInputType(InputType.TYPE_NULL);
		passwordRow.addView(passwordInput);

		return passwordRow;
	}

	/**
	 * 创建图形验证码行
	 */
	public View createCaptchaRow() {
		// Portrait captcha block: two lines on one background. The first line holds the label, the
		// captcha image (or the yanzhengma_bg placeholder when there is no bitmap), a spinner
		// visible from the start, the hidden failure text and the "看不清" link. The second line
		// holds the answer label and field. The method reassigns captchaView, loadingBar,
		// refreshFailedText, unclearLink and captchaInput, so those fields always point at the
		// last row built.
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mainLp.topMargin = ImageLoader.topMarginDefault;
		mainLp.leftMargin = 5;
		mainLp.rightMargin = 5;
		mainLayout.setLayoutParams(mainLp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(10, 5, 10, 5);
		mainLayout.setBackgroundDrawable(infoBackground);

		LinearLayout captchaRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		captchaRow.setPadding(10, 5, 10, 5);
		captchaRow.setLayoutParams(lp);

		TextView hintText1 = new TextView(mContext);
		hintText1.setText("验证码:");
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.rightMargin = 6;
		lp1.gravity = Gravity.CENTER_VERTICAL;
		hintText1.setLayoutParams(lp1);
		hintText1.setTextColor(0xff818181);
		hintText1.setTextSize(ImageLoader.textSizeTitle);
		captchaRow.addView(hintText1);

		captchaView = new ImageView(mContext);
		captchaView.setLayoutParams(lp1);
		if (captchaImage != null)
			captchaView.setImageBitmap(captchaImage);
		else {
			Bitmap img = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/yanzhengma_bg.png");

			if (img != null) {
				captchaView.setImageBitmap(img);
			}
			img = null;
		}
		captchaRow.addView(captchaView);

		loadingBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar.setLayoutParams(lp0);
		loadingBar.setIndeterminate(true);
		loadingBar.setVisibility(View.VISIBLE);
		captchaRow.addView(loadingBar);

		refreshFailedText = new TextView(mContext);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshFailedText.setLayoutParams(lp2);
		refreshFailedText.setGravity(Gravity.CENTER);
		refreshFailedText.setVisibility(View.GONE);
		refreshFailedText.setText("刷新失败，请重试");
		refreshFailedText.setTextColor(Color.RED);
		captchaRow.addView(refreshFailedText);

		unclearLink = new TextView(mContext);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.CENTER_VERTICAL;
		unclearLink.setLayoutParams(lp3);
		unclearLink.setPadding(1, 1, 1, 1);
		// The underline comes from Html.fromHtml, so the link is a plain TextView with a click
		// listener that only looks like a hyperlink.
		unclearLink.setText(Html
				.fromHtml("<u>" + "看不清" + "</u>"));
		unclearLink.setTextSize(ImageLoader.textSizeTitle);
		unclearLink.setTextColor(Color.BLUE);
		bindUnclearLink();
		captchaRow.addView(unclearLink);
		mainLayout.addView(captchaRow);

		LinearLayout inputRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputRow.setPadding(10, 5, 10, 5);
		inputRow.setLayoutParams(lp4);

		TextView hintText2 = new TextView(mContext);
		hintText2.setText("请输入答案:");

		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f);
		lp5.rightMargin = 6;
		lp5.gravity = Gravity.CENTER_VERTICAL;
		hintText2.setLayoutParams(lp1);
		hintText2.setTextColor(0xff818181);
		hintText2.setTextSize(ImageLoader.textSizeTitle);
		inputRow.addView(hintText2);

		// The answer field and the empty shim after it both have weight 1, so the field takes half
		// the width left after the label. Id 0 links it to the shared listeners.
		captchaInput = new EditText(mContext);
		if (Global.density < 1) {
			captchaInput.setLayoutParams(new LinearLayout.LayoutParams(0, 30, 1.0f));
		} else {
			captchaInput.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1.0f));
		}
		captchaInput.setOnKeyListener(clearListener);
		captchaInput.setOnFocusChangeListener(focusListener);
		captchaInput.setOnTouchListener(touchListener);
		captchaInput.setCursorVisible(true);
		captchaInput.setFocusableInTouchMode(true);
		captchaInput.setBackgroundDrawable(editBackground);
		captchaInput.setId(0);
		captchaInput.setHint("验证码答案");
		captchaInput.setInputType(InputType.TYPE_NULL);
		inputRow.addView(captchaInput);

		TextView shim = new TextView(mContext);
		shim.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f));
		inputRow.addView(shim);
		mainLayout.addView(inputRow);

		return mainLayout;
	}

	/**
	 * 创建手机号码显示行（带更改链接）
	 */
	public View createPhoneNumberRow() {

		// Shows the number held by a new AccountStore, with a "更改" link on the same line. On
		// density below 1 the number gets a fixed 30-px height.
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mainLp.topMargin = ImageLoader.topMarginDefault;
		mainLp.leftMargin = 5;
		mainLp.rightMargin = 5;
		mainLayout.setLayoutParams(mainLp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(10, 5, 10, 5);
		mainLayout.setBackgroundDrawable(phoneBackground);

		LinearLayout inputRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputRow.setPadding(10, 5, 10, 5);
		inputRow.setLayoutParams(lp5);
		inputRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView hintText2 = new TextView(mContext);
		hintText2.setText("请输入手机号码:");

		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp6.rightMargin = 6;
		lp6.gravity = Gravity.CENTER_VERTICAL;
		hintText2.setLayoutParams(lp6);
		hintText2.setTextColor(0xff818181);
		hintText2.setTextSize(ImageLoader.textSizeTitle);
		inputRow.addView(hintText2);
		mainLayout.addView(inputRow);

		phoneText = new TextView(mContext);

		LinearLayout.LayoutParams lp4;
		if (Global.density < 1) {
			lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 30);
		} else {
			lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp4.gravity = Gravity.CENTER_VERTICAL;
		phoneText.setLayoutParams(lp4);
		phoneText.setCursorVisible(true);
		AccountStore as = new AccountStore(mContext);

		phoneText.setText(as.getPhoneNumber());
		phoneText.setTextColor(Color.BLACK);
		phoneText.setTextSize(ImageLoader.textSizeTitle);
		inputRow.addView(phoneText);

		changeLink = new TextView(mContext);

		LinearLayout.LayoutParams lp3New = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		changeLink.setLayoutParams(lp3New);
		changeLink.setPadding(15, 1, 1, 1);
		changeLink.setText(Html.fromHtml("<u>" + "更改" + "</u>"));
		changeLink.setTextSize(ImageLoader.textSizeTitle);
		changeLink.setTextColor(Color.BLUE);
		this.bindChangeLink();

		inputRow.addView(changeLink);

		return mainLayout;
	}

	/**
	 * 为更改跳转事件绑定监听器
	 */
	private void bindChangeLink() {

		// Opens a new purchase dialog through the navigator, passing 0 as its second argument
		// together with the same order, both handlers, payInfo and the current request, then
		// dismisses this dialog. This path posts nothing to resultHandler.
		changeLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payNavigator.showPurchaseDialog(mContext, 0,
						order, payHandler, resultHandler, payInfo, request);
				dismiss();
			}

		});
	}

	/**
	 * 为获取验证码按钮绑定点击事件监听器，60秒后恢复可用状态
	 */
	private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
		// Sends an SMS request built from the request's file name and payInfo only when
		// Global.getSubscribed() is false. In either case it clears the flag, disables the button
		// and starts the 60-second countdown, so the button is greyed out even when nothing was
		// sent.
		public void onClick(View v) {
			if (!Global.getSubscribed()) {
				SmsRequestFactory sms = new SmsRequestFactory(mContext,
						request.getFileName(), payInfo);
				sms.sendRequest(mContext, payInfo);
			}
			
			Global.setSubscribed(false);
			//button disable
			disableGetCodeButton();
			
			//start countdown
			startCountdown(v);
		}

	};

	/**
	 * 创建手机验证码输入行
	 */
	public View createSmsRow() {
		// SMS code block: a label, a field with id 2 and the get-code button. Up to density 1.5
		// the field is 30 % of Global.screenWidth wide, with a fixed 30-px height up to density 1;
		// above density 1.5 it wraps its content. For example, a 480-px screen at density 1 gives
		// a 144 × 30 px field.
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mainLp.topMargin = ImageLoader.topMarginDefault;
		mainLp.leftMargin = 5;
		mainLp.rightMargin = 5;
		mainLayout.setLayoutParams(mainLp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(10, 5, 10, 5);
		mainLayout.setBackgroundDrawable(infoBackground);

		LinearLayout inputRow1 = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputRow1.setPadding(10, 5, 10, 5);
		inputRow1.setLayoutParams(lp8);
		inputRow1.setGravity(Gravity.CENTER_VERTICAL);

		TextView hintText2 = new TextView(mContext);
		hintText2.setText("手机验证码:");

		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp6.rightMargin = 6;
		lp6.gravity = Gravity.CENTER_VERTICAL;
		hintText2.setLayoutParams(lp6);
		hintText2.setTextColor(0xff818181);
		hintText2.setTextSize(ImageLoader.textSizeTitle);
		inputRow1.addView(hintText2);

		smsCodeInput = new EditText(mContext);

		LinearLayout.LayoutParams lp5New;
		if (Global.density <= 1) {
			lp5New = new LinearLayout.LayoutParams(
					(int) (Global.screenWidth * 0.30), 30);

		} else if (Global.density <= 1.5) {
			lp5New = new LinearLayout.LayoutParams(
					(int) (Global.screenWidth * 0.30), LayoutParams.WRAP_CONTENT);
		} else {
			lp5New = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp5New.gravity = Gravity.CENTER_VERTICAL;
		smsCodeInput.setLayoutParams(lp5New);
		smsCodeInput.setOnKeyListener(clearListener);
		smsCodeInput.setOnFocusChangeListener(focusListener);
		smsCodeInput.setOnTouchListener(touchListener);
		smsCodeInput.setCursorVisible(true);
		smsCodeInput.setFocusableInTouchMode(true);
		smsCodeInput.setBackgroundDrawable(editBackground);
		smsCodeInput.setId(2);
		smsCodeInput.setHint("验证码答案");
		smsCodeInput.setTextSize(ImageLoader.textSizeTitle);
		smsCodeInput.setInputType(InputType.TYPE_NULL);
		inputRow1.addView(smsCodeInput);
		getCodeButton = new Button(mContext);
		LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getCodeButton.setGravity(Gravity.CENTER);
		// Shows the pressed background on ACTION_DOWN and the normal one on any other action,
		// including moves and the final up. Returning false keeps the click listener working.
		getCodeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getCodePressedDrawable);
				} else {
					v.setBackgroundDrawable(getCodeDrawable);
				}
				return false;
			}
		});
		LinearLayout.LayoutParams codeLpNew;
		// The width and height depend on density and on ImageLoader.sLandscape. At density 2 or
		// more both flag branches give the same 20 % width. For example, on a 720 px screen at
		// density 1.5 without the flag, the button is 180 × 30 px.
		if (Global.density >= 2) {
			if (ImageLoader.sLandscape) {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.20),
						LayoutParams.WRAP_CONTENT);
			} else {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.20),
						LayoutParams.WRAP_CONTENT);
			}
		} else if (Global.density >= 1.5) {
			if (ImageLoader.sLandscape) {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.30), 30);
			} else {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.25), 30);
			}

		} else if (Global.density >= 1) {
			if (ImageLoader.sLandscape) {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.30), 20);
			} else {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.20), 20);
			}
		} else {
			// Below density 1 the height is 10 px. For example, a 320-px screen without the flag
			// gives a 32 × 10 px button.
			if (ImageLoader.sLandscape) {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.20), 10);
			} else {
				codeLpNew = new LinearLayout.LayoutParams(
						(int) (Global.screenWidth * 0.10), 10);
			}
		}
		
		codeLpNew.gravity = Gravity.CENTER_VERTICAL;
		codeLpNew.setMargins(2, 0, 0, 0);
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setPadding(0, 8, 0, 12);
		getCodeButton.setText("获取验证码");
		// The size is given in dip, so spacingMedium is scaled by screen density.
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				ImageLoader.spacingMedium);
		getCodeButton.setTextColor(Color.WHITE);
		getCodeButton.setLayoutParams(codeLpNew);
		getCodeButton.setBackgroundDrawable(getCodeDrawable);
		getCodeButton.setOnClickListener(getCodeClickListener);

		// The handler must exist before the simulated click below, because startCountdown calls
		// countdown.setButton.
		countdown = new CountdownHandler(60, this);

		inputRow1.addView(getCodeButton);

		// If the subscribed flag is already set when the row is built, the click listener runs at
		// once. It sends no request, because the flag is true, but it disables the button and
		// starts the countdown. The flag is then cleared either way, so a later rebuild does not
		// repeat this.
		if (Global.getSubscribed()) {
			this.getCodeClickListener.onClick(getCodeButton);
		}
		Global.setSubscribed(false);
		mainLayout.addView(inputRow1);

		return mainLayout;
	}

	/**
	 * 返回输入的短信验证码
	 */
	public String getSmsCodeInput() {
		// Empty string when no SMS row was built. Both payment listeners send this value as
		// RandomPwd.
		if (smsCodeInput != null) {
			return smsCodeInput.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * 创建横屏模式的信息列表
	 */
	private View createGroupedInfoList() {
		// Landscape detail list. Item 0 is always paired with item 1, so at least two items are
		// needed. After that, positions reached at count-1 or count-2 are singles, a position with
		// exactly two items after it starts a pair (the switch's case 2), and earlier positions
		// take three items at once. With 8 items: (0,1), (2,3,4), (5,6), 7. With 7 items: (0,1),
		// (2,3,4), 5, 6. Dividers follow the same rule as in createInfoList.
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mainLp.topMargin = ImageLoader.topMarginDefault;
		mainLp.leftMargin = 5;
		mainLp.rightMargin = 5;
		mainLayout.setLayoutParams(mainLp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(5, 0, 5, 0);

		mainLayout.setBackgroundDrawable(detailBackground);

		//分隔线
		Bitmap lines = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infoline.png");
		HashMap<String, TextItem> details = request.getCallback().getViewMap();
		ArrayList<String> itemKeys = request.getCallback().getItems();

		int count = details.size();

		TextItem detailItem;
		TextItem detailItem2;
		TextItem detailItem3;
		for (int i = 0; i < count; i++) {
			View row = null;
			detailItem = details.get(itemKeys.get(i));
			if (i == 0) {
				detailItem2=details.get(itemKeys.get(++i));
				row=createInfoRow(detailItem, detailItem2);

			}else if(i == count-1){
				row=createSingleInfoRow(detailItem);
			}else if(i== count-2){
				row=createSingleInfoRow(detailItem);
			}else{
				//其余的两个一行或者三个一行
				switch(count-i-1){
				case 1:
					row = createSingleInfoRow(detailItem);
					break;
				case 2:
					row=createInfoRow(detailItem, details.get(itemKeys.get(++i)));
					break;
				default:
					detailItem2=details.get(itemKeys.get(++i));
					detailItem3=details.get(itemKeys.get(++i));
					row = createInfoRowOfThree(detailItem, detailItem2, detailItem3);
				}
			}
			
			mainLayout.addView(row);
			
 			if (i != count - 1) {
 				mainLayout.addView(createDivider(lines));
 			}
 		}
 		
 		return mainLayout;
 	}
 	
 	/**
 	 * Three cells of weight 1 split the row into thirds, and all three labels share cellLp.
 	 */
 	private View createInfoRowOfThree(TextItem one,TextItem two, TextItem three) {

 		LinearLayout infoRow = new LinearLayout(mContext);
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		infoRow.setPadding(10, 5, 10, 5);
 		infoRow.setLayoutParams(lp);

 		LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		// 第1个格子
 		infoRow.addView(createInfoCell(one,cellLp));
 		// 第2个格子
 		infoRow.addView(createInfoCell(two,cellLp));
 		// 第3个格子
 		infoRow.addView(createInfoCell(three,cellLp));
 		
 		return infoRow;
 	}
 	 
 	/**
 	 * One weighted cell: a label using the caller's params, then a single-line marquee value. The
 	 * cell's own weighted params are created fresh on each call.
 	 */
 	private LinearLayout createInfoCell(TextItem item,LinearLayout.LayoutParams cellLp) {

 		//返回标签和内容信息组合
 		LinearLayout infoCell = new LinearLayout(mContext);
 		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);

 		// 列——标签
 		infoCell.setOrientation(LinearLayout.HORIZONTAL);
 		infoCell.setLayoutParams(layout);
 		TextView nameTV = new TextView(mContext);
	
 		nameTV.setText(item.mLabel);
		nameTV.setLayoutParams(cellLp);
		nameTV.setTextColor(item.colorText);
		
		nameTV.setTextSize(ImageLoader.textSizeTitle);
		
		infoCell.addView(nameTV);

		//列——内容
		ProductItemView content = new ProductItemView(mContext);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		content.setTextSize(ImageLoader.textSizeTitle);
		
		content.setSingleLine(true);
		
		content.setText(item.mValue);
		content.setSingleLine();
		content.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		content.setMarqueeRepeatLimit(-1);
		content.setTextColor(item.colorValue);
		infoCell.addView(content);
		
 		return infoCell;
 	}
 	
 	public View createCaptchaAnswerRow() {
 		// Landscape captcha on one line: label, image or placeholder, spinner (hidden at start,
 		// unlike portrait), failure text, "看不清" link, a second answer label, the answer field and
 		// a shim. The field and the shim each have weight 1, so they split the width the fixed
 		// views leave. Like createCaptchaRow, it reassigns the captcha fields and gives the answer
 		// field id 0.
 		LinearLayout captchaRow = new LinearLayout(mContext);
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		
 		lp.topMargin = ImageLoader.topMarginDefault;
 		lp.leftMargin = 5;
 		lp.rightMargin = 5;
 		captchaRow.setLayoutParams(lp);
 		captchaRow.setOrientation(LinearLayout.HORIZONTAL);
 		captchaRow.setPadding(10, 5, 10, 5);
 		captchaRow.setBackgroundDrawable(infoBackground);
 		
 		TextView hintText1 = new TextView(mContext);
 		
 		hintText1.setText("请输入答案:");
 		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
 				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		
 		lp1.rightMargin = 10;
 		lp1.gravity = Gravity.CENTER_VERTICAL;
 		hintText1.setPadding(10, 5, 0, 5);
 		hintText1.setLayoutParams(lp1);
 		hintText1.setTextColor(0xff818181);
 		
 		hintText1.setTextSize(ImageLoader.textSizeTitle);
 		captchaRow.addView(hintText1);

 		captchaView = new ImageView(mContext);
 		captchaView.setLayoutParams(lp1);
 		if (captchaImage != null)
 			captchaView.setImageBitmap(captchaImage);
 		else {
 			Bitmap img=ImageLoader.loadBitmap(mContext,"mmiap/image/vertical/yanzhengma_bg.png");

 			if (img != null) {
 				captchaView.setImageBitmap(img);
 			}
 			img=null;
 		}
 		captchaRow.addView(captchaView);
 		
 		loadingBar = new ProgressBar(mContext);
 		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
 				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		
 		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
 		loadingBar.setLayoutParams(lp0);
 		loadingBar.setIndeterminate(true);
 		loadingBar.setVisibility(View.GONE);
 		captchaRow.addView(loadingBar);

 		refreshFailedText = new TextView(mContext);
 		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
 				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		
 		refreshFailedText.setLayoutParams(lp2);
 		refreshFailedText.setGravity(Gravity.CENTER);
 		refreshFailedText.setVisibility(View.GONE);
 		refreshFailedText.setText("刷新失败，请重试");
 		refreshFailedText.setTextColor(Color.RED);
 		captchaRow.addView(refreshFailedText);

 		unclearLink = new TextView(mContext);

 		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
 				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		
 		lp3.rightMargin = 10;
 		lp3.gravity = Gravity.CENTER_VERTICAL;
 		unclearLink.setLayoutParams(lp3);
 		unclearLink.setPadding(1, 1, 1, 1);
 		unclearLink.setText(Html
 				.fromHtml("<u>" + "看不清" + "</u>"));
 		
 		unclearLink.setTextSize(ImageLoader.textSizeTitle);
 		unclearLink.setTextColor(Color.BLUE);
 		bindUnclearLink();
 		captchaRow.addView(unclearLink);
 		
 		TextView hintText2 = new TextView(mContext);
 		hintText2.setText("请输入答案:");
 		
 		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
 				0, LayoutParams.WRAP_CONTENT, 1.0f);
 		lp5.leftMargin = 10;
 		lp5.rightMargin = 4;
 		lp5.gravity = Gravity.CENTER_VERTICAL;
 		hintText2.setLayoutParams(lp1);
 		hintText2.setTextColor(0xff818181);
 		
 		hintText2.setTextSize(ImageLoader.textSizeTitle);
 		captchaRow.addView(hintText2);
 		
 		captchaInput = new EditText(mContext);
 		captchaInput.setLayoutParams(new LinearLayout.LayoutParams(
 				0, LayoutParams.WRAP_CONTENT, 1.0f));
 		captchaInput.setOnKeyListener(clearListener);
 		captchaInput.setOnFocusChangeListener(focusListener);
 		captchaInput.setOnTouchListener(touchListener);
 		captchaInput.setFocusableInTouchMode(true);
 		captchaInput.setBackgroundDrawable(editBackground);
 		captchaInput.setId(0);
 		captchaInput.setHint("验证码答案");
 		captchaInput.setInputType(InputType.TYPE_NULL);
 		
 		captchaRow.addView(captchaInput);
 		
 		TextView shim = new TextView(mContext);
 		shim.setLayoutParams(new LinearLayout.LayoutParams(0,
 				LayoutParams.WRAP_CONTENT, 1.0f));
 		captchaRow.addView(shim);
 		
 		LinearLayout unusedRow = new LinearLayout(mContext);
 		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		unusedRow.setPadding(10, 5, 10, 5);
 		unusedRow.setLayoutParams(lp6);
 		
 		return captchaRow;
 	}
 	
 	private View createHintView(String appId) {

 		// White rounded box whose text is the value Global.setProductId stored just before this
 		// call. A blank appId shows it as plain text. Otherwise the text is wrapped in an anchor
 		// whose href is request.getAuthToken(), and LinkMovementMethod makes the link respond to
 		// taps. Both layouts pass getAuthToken() as appId, so the href and appId match.
 		LinearLayout hintView = new LinearLayout(mContext);
 		LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		hintView.setOrientation(LinearLayout.VERTICAL);

 		hintParams.leftMargin = 10;
 		hintParams.rightMargin = 10;
 		hintParams.topMargin = 10;
 		hintParams.bottomMargin = 10;

 		hintView.setLayoutParams(hintParams);
 		hintView.setBackgroundDrawable(ShapeFactory.createRoundRect(Color.WHITE, 10,10));
 		hintView.setPadding(6, 6, 6, 6);
 		
 		TextView hintGoods = new TextView(mContext);
 		
 		String goodsText = Global.getProductId();
 		
 		if (appId == null || appId.trim().length() == 0) {
 			hintGoods.setText(goodsText);
 		} else {
 			hintGoods.setText(Html.fromHtml("<a href=\"" + request.getAuthToken() + "\">" + goodsText
 					+ "</a> "));
 			hintGoods.setMovementMethod(LinkMovementMethod.getInstance());
 		}
 		
 		hintGoods.setLineSpacing(1, 1.3f);
 		
 		hintGoods.setTextSize(ImageLoader.textSizeTitle);
 		hintGoods.setTextColor(0xff818181);
 		hintView.addView(hintGoods);
 		
 		return hintView;
 	}
 	
 	/**
 	 * 按计费代码前缀确定支付方式：返回0为只短信，1为只支付宝，2为短信和支付宝都有，其余为-1
 	 */
 	private int getPayType() {
 		// For example, a token whose first three characters are "111" yields 2, which adds the
 		// other-pay block below the confirm button and makes the Alipay text clickable. The
 		// layouts treat -1 like 0 (logo and header, no Alipay rows), and payClickListener then
 		// leaves the pay version unchanged. The method is called several times per build and on
 		// each click, so a token change between calls changes the result.
 		String code = Global.getToken();
 		int value = -1;
 		if (code == null || code.trim().length() <= 0) {
 			return value;
 		}
 		// 取计费代码前缀
 		String prefix = code.substring(0, 3);
 		
 		if (prefix.equals("101")) {
 			value = 1;// 只支付宝
 		} else if (prefix.equals("110")) {
 			value = 0;// 只短信
 		} else if (prefix.equals("111")) {
 			value = 2;// 短信支付宝都有
 		}
 		return value;
 	}
 	
 	/**
 	 * 创建支付宝支付行
 	 */
 	private View createAlipayRow() {
 		// Margins and background are applied only for pay type 1, where the row stands alone. In
 		// pay type 2 the row sits inside createOtherPayView, whose block already carries the
 		// background. The icon is loaded once into alipayIcon; if loading fails, only the text
 		// column is shown. Click listeners are set only for pay type 2, so with type 1 the row
 		// just describes the method and payment goes through the confirm button.
 		LinearLayout alipayRow = new LinearLayout(mContext);
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		
 		if (1 == getPayType()) {
 			lp.topMargin = ImageLoader.topMarginDefault;
 			lp.leftMargin = 5;
 			lp.rightMargin = 5;
 			alipayRow.setPadding(10, 0, 10, 0);
 			alipayRow.setBackgroundDrawable(payTypeBackground);
 		}
 		
 		alipayRow.setLayoutParams(lp);
 		alipayRow.setOrientation(LinearLayout.HORIZONTAL);

 		if (alipayIcon == null) {
 			alipayIcon = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/icon_chifubao.png");
 		}
 		if (alipayIcon != null) {
 			ImageView alipayLogo = new ImageView(mContext);
 			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
 					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 			
 			lp1.leftMargin = 10;
 			lp1.topMargin = 10;
 			lp1.bottomMargin = 10;
 			
 			alipayLogo.setLayoutParams(lp1);
 			alipayLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
 			alipayLogo.setImageBitmap(alipayIcon);
 			if(2 == getPayType()) {
 				alipayLogo.setOnClickListener(alipayClickListener);
 			}
 			alipayRow.addView(alipayLogo);
 		}
 			
 		// 其余文字说明
 		alipayRow.addView(this.createAlipayLinkRow());

 		return alipayRow;
 	}
 	/**
 	 * 其它支付说明页面
 	 */
 	private View createOtherPayView() {
 		// Used only for pay type 2: a "您还可以选择" label, a divider and the Alipay row, all in one
 		// block with the pay-type background.
 		LinearLayout mainLayout = new LinearLayout(mContext);
 		LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		
 		mainLp.topMargin = ImageLoader.topMarginDefault;
 		mainLp.leftMargin = 5;
 		mainLp.rightMargin = 5;
 		mainLayout.setLayoutParams(mainLp);
 		mainLayout.setOrientation(LinearLayout.VERTICAL);

 		mainLayout.setPadding(10, 0, 10, 0);

 		mainLayout.setBackgroundDrawable(payTypeBackground);
 		
 		// 文字提示层
 		TextView otherPayHint = new TextView(mContext);
 		LinearLayout.LayoutParams payHintLp = new LinearLayout.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		payHintLp.leftMargin = 10;
 		payHintLp.topMargin = 5;
 		payHintLp.bottomMargin = 5;
 		otherPayHint.setLayoutParams(payHintLp);
 		otherPayHint.setText("您还可以选择：");
 		otherPayHint.setTextColor(0xff6c6c6c);
 		
 		otherPayHint.setTextSize(ImageLoader.textSizeTitle);
 		mainLayout.addView(otherPayHint);

 		// 分隔线
 		Bitmap lines = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infoline.png");
 		mainLayout.addView(this.createDivider(lines));

 		// 支付方式
 		mainLayout.addView(this.createAlipayRow());
 		return mainLayout;
 	}
 	
 	/**
 	 * 构造 支付宝 链接 文字行
 	 */
 	private View createAlipayLinkRow() {
 		// Two text lines. The blue first line is clickable only for pay type 2; the grey second
 		// line never is.
 		LinearLayout infoRowLayout = new LinearLayout(mContext);
 		LinearLayout.LayoutParams lp;
 		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.gravity = Gravity.CENTER_VERTICAL;
 		lp.leftMargin = 5;
 		infoRowLayout.setLayoutParams(lp);
 		infoRowLayout.setOrientation(LinearLayout.VERTICAL);

 		infoRowLayout.setPadding(5, 0, 5, 0);
 		
 		TextView alipayInfoPay = new TextView(mContext);
 		
 		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.leftMargin = 3;
 		lp.topMargin = 5;
 		alipayInfoPay.setLayoutParams(lp);
 		alipayInfoPay.setText("支付宝页面支付");
 		alipayInfoPay.setTextColor(0xff005bab);
 		
 		alipayInfoPay.setTextSize(ImageLoader.textSizeSubtitle);
 		
 		if(2 == getPayType()) {
 			alipayInfoPay.setOnClickListener(alipayClickListener);
 		}
 		
 		infoRowLayout.addView(alipayInfoPay);

 		TextView alipayInfoGo = new TextView(mContext);
 		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.leftMargin = 3;
 		alipayInfoGo.setLayoutParams(lp);
 		alipayInfoGo.setText("支持银行卡支付，无需登录");
 		
 		alipayInfoGo.setTextColor(0xff6c6c6c);
 				
 		alipayInfoGo.setTextSize(ImageLoader.textSizeTitle);

 		infoRowLayout.addView(alipayInfoGo);
 		return infoRowLayout;
 	}
 	
 	/**
 	 * Attached only when the pay type is 2. It repeats the confirm-button checks and sends the
 	 * same message and bundle, but always sets pay version "3", whereas the confirm button sets
 	 * "1" for type 2. Checks run in order: the captcha answer when request.getVisible(), the
 	 * password when request.isLoaded() and the field is on screen, then the fingerprint, then the
 	 * activity state. Any failed check returns before the progress view appears.
 	 */
 	private View.OnClickListener alipayClickListener = new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
 			//检查短代验证码
 			if (request.getVisible()) {
 				//对获取的值去掉前后空格
 				// The trimmed text is written back, so an answer of only spaces counts as empty.
 				captchaInput.setText(captchaInput.getText().toString().trim());
 				//输入框必须不为空才可以提交
 				if (null != captchaInput
 						&& captchaInput.getText().toString().length() == 0) {

 					Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
 					return;
 				}
 			}
 			
	        //检查短代支付密码
            if (request.isLoaded()) {
                if (null != passwordInput && passwordInput.isShown()) {
                    if (passwordInput.getText().toString().length() == 0) {
                        Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
 			String fingerPrint = "";
 			
 			//生成应用指纹
 			if(FingerprintManager.enabled) {
 				fingerPrint = FingerprintManager.getAppSignature();
 				int err = FingerprintManager.getStatus();
 				
 				if(err == -6) {
 					Toast.makeText(mContext, "指纹正在获取中,请稍后再试", Toast.LENGTH_SHORT).show();
 					return;
 				}
 				
 				if(err != 0) {
 					dismiss();
 					PurchaseListenerProxy.logError("PurchaseDialog", "failed to create fingerprint,error code=" + err);
 					order.showDialog(400, null, payInfo, mContext, payNavigator);
 					return;
 				}
 			}
 			if (((Activity) mContext).isFinishing()) {
 				PurchaseListenerProxy.logError("PurchaseDialog", "Activity is finished!");
                return;
            }
 			Global.setPayVersion("3");
 			
 			payNavigator.showProgress(mContext);
 			
 			// The keys must match what the pay handler reads. RandomPwd goes too, as in the
 			// confirm-payment bundle: the billing request cannot be built without it.
 			Bundle bundleAlipay = new Bundle();
 			bundleAlipay.putString("dyMark", fingerPrint);
 			bundleAlipay.putString("CheckAnswer", getCaptchaInput());
            bundleAlipay.putString("CheckId", request.getServerUrl());
 			bundleAlipay.putString("Password", getPassword());
 			bundleAlipay.putString("SessionId", request.getFileName());
 			bundleAlipay.putInt("OrderCount", request.getPageSize());
 			bundleAlipay.putBoolean("multiSubs", request.isDirty());
 			bundleAlipay.putBoolean("NeedPasswd", request.isLoaded());
 			bundleAlipay.putBoolean("NeedInput", request.getVisible());
 			bundleAlipay.putString("RandomPwd", getSmsCodeInput());
 			
 			// Same shape as the confirm button's message: what 2, arg1 1, the order as obj and the
 			// bundle as data.
 			Message msg = payHandler.obtainMessage();
 			msg.what = 2;
 			msg.obj = order;
 			msg.arg1 = 1;
 			msg.setData(bundleAlipay);
 			msg.sendToTarget();
 		}
 	};
 	
 	/**
 	 * Does nothing while the owner activity is finishing. Otherwise it dismisses first, then marks
 	 * the order with 401, clears its extras and the payInfo message, and posts what 5 with arg1
 	 * 401 and the order to resultHandler.
 	 */
 	private View.OnClickListener closeClickListener = new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			if (((Activity) mContext).isFinishing()) {
 				PurchaseListenerProxy.logError("PurchaseDialog", "Activity is finished!");
 				return;
 			}
 			
 			dismiss();
 			order.setResultCode(401);
 			order.setExtras(null);
 			payInfo.setMessage(null);
 			
 			Message msg = resultHandler.obtainMessage();
 			msg.what = 5;
 			msg.arg1 = 401;
 			msg.obj = order;
 			msg.arg1 = 401;
 			msg.sendToTarget();
 		}
 	};
 	
 	/**
 	 * 确认支付按钮的点击监听器
 	 */
 	private View.OnClickListener payClickListener = new View.OnClickListener() {
 		
 		// Starts the stats timer and sets stage 3 before any check, so a click that fails
 		// validation still sets them. The captcha text is trimmed and written back before it is
 		// checked, so an answer of only spaces is rejected.
 		@Override
 		public void onClick(View v) {

 			StatsReporter.markStart();
 			StatsReporter.stage = 3;
 			
 			if (request.getVisible()) {// 检查短代验证码
 				//对获取的值去掉前后空格
 				captchaInput.setText(captchaInput.getText().toString().trim());
 				//输入框必须不为空才可以提交
 				if (null != captchaInput
 						&& captchaInput.getText().toString().length() == 0) {
 					Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
 					return;
 				}
 			}
 			
 			if (request.isLoaded()) {//check the password
 				if (null != passwordInput && passwordInput.isShown()) {
 					// 检查短代支付密码
 					if (passwordInput.getText().toString().length() == 0) {
 						Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
 						return;
 					}
 				}
            }
 			
 			//生成应用指纹
 			String fingerPrint = "";
 			
 			// When fingerprinting is enabled, status -6 shows a retry toast and keeps the dialog
 			// open. Any other non-zero status dismisses the dialog, logs the code and hands off to
 			// order.showDialog with 400. When fingerprinting is disabled, dyMark stays as
 			// initialised above.
 			if(FingerprintManager.enabled) {
 				fingerPrint = FingerprintManager.getAppSignature();
 				
 				int err = FingerprintManager.getStatus();
 				
 				if(err == -6) {
 					Toast.makeText(mContext, "指纹正在获取中,请稍后再试", Toast.LENGTH_SHORT).show();
 					return;
 				}
 				
 				if(err != 0) {
 					dismiss();
 					PurchaseListenerProxy.logError("PurchaseDialog", "failed to create fingerprint,error code=" + err);
 					order.showDialog(400, null, payInfo, mContext, payNavigator);
 					return;
 				}
 			}
 			if (((Activity) mContext).isFinishing()) {
 				PurchaseListenerProxy.logError("PurchaseDialog", "Activity is finished!");
                return;
            }
 			// The pay version follows the pay type: 0 and 2 give "1", and 1 gives "3". For -1
 			// nothing is set, so whatever value Global held before is kept.
 			int payType = getPayType();
 			
 			if (0 == payType) {
 				PurchaseListenerProxy.logError("PurchaseDialog", "getPayType = 0");
 				Global.setPayVersion("1");
 			} else if (1 == payType) {
 				PurchaseListenerProxy.logError("PurchaseDialog", "getPayType = 1");
 				Global.setPayVersion("3");
 			} else if (2 == payType) {
 				PurchaseListenerProxy.logError("PurchaseDialog", "getPayType = 2");
 				Global.setPayVersion("1");
 			}
 			
 			payNavigator.showProgress(mContext);
 			
 			// This bundle matches bundleAlipay key for key; only the pay version set above differs
 			// between the two paths.
 			Bundle bundle = new Bundle();
 			bundle.putString("dyMark", fingerPrint);
 			bundle.putString("CheckAnswer", getCaptchaInput());
            bundle.putString("CheckId", request.getServerUrl());
             
 			bundle.putString("Password", getPassword());
 			bundle.putString("SessionId", request.getFileName());
 			bundle.putInt("OrderCount", request.getPageSize());
 			bundle.putBoolean("multiSubs", request.isDirty());
 			bundle.putBoolean("NeedPasswd", request.isLoaded());
 			bundle.putBoolean("NeedInput", request.getVisible());
 			bundle.putString("RandomPwd", getSmsCodeInput());
 			
 			Message msg = payHandler.obtainMessage();
 			msg.what = 2;
 			msg.obj = order;
 			msg.arg1 = 1;
 			msg.setData(bundle);
 			msg.sendToTarget();
 		}
 	};
 	
 	/**
 	 * @see android.app.Dialog#dismiss()
 	 */
 	@Override
 	public void dismiss() {
 		// Reached from the close button, the change link and the fingerprint-failure paths; it
 		// only delegates to the dialog's own dismiss.
 		super.dismiss();
 	}

 	@Override
 	protected void onStop() {
 		super.onStop();
 	}
 }
