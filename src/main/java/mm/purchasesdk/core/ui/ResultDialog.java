/*
 * Shows the outcome of a purchase in a non-cancelable translucent dialog and forwards the user's
 * choice to two handlers. The constructor picks the title, icon, colour, message and button text
 * from the result code and loads the images. show then builds a scroll view that holds the logo,
 * the header, the info panel, the action button, an optional tip and the footer. The action button
 * posts a retry message (what 0) to the retry handler when it carries the rebuy label. Otherwise,
 * like the listener given to createHeader, it fills the PaymentCallback with the code and extras
 * and posts what 5 to the result handler, and every dismiss tells the DialogManager first.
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
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;

public class ResultDialog extends BaseDialog {
    private final String TAG = "ResultDialog";

    private Drawable mBackground;
    private Drawable mInfoBackground;

    private Context mContext;
    private ImageView mIconView;
    private TextView mMessageView;
    private ScrollView mScrollView;
    private Button mActionButton;
    private String mTitle = "";
    private String mMessage = "";
    private String mButtonText = "";
    private int mTitleColor;
    /**
     * Receives onDialogDismissed on every dismiss and, from the header listener, onCloseClicked
     * after that.
     */
    private DialogManager mController;

    private Handler mRetryHandler;
    /**
     * Receives the final result as what 5, with arg1 holding the result code and obj holding
     * mPayResult; mRetryHandler instead receives what 0 for a new attempt.
     */
    private Handler mResultHandler;

    private PaymentCallback mPayResult;
    private int mResultCode;
    /**
     * True only for codes 102 and 104; it decides whether the tip panel is added below the button.
     */
    private Boolean mIsSuccess = true;

    /**
     * May be null; its nullness picks the failure icon, and it is passed on unchanged as the
     * callback's extras.
     */
    private HashMap mReturnObject;
    private Bitmap mIcon;

    public ResultDialog(
        Context context, 
        PaymentCallback payResult, 
        Handler retryHandler,
        Handler resultHandler, 
        int resultCode, 
        HashMap returnInfo, 
        OrderParams params, 
        DialogManager controller) 
    {
        super(context, android.R.style.Theme_Translucent, params);
        
        // The cast means context must be an Activity, or construction throws ClassCastException;
        // both click listeners repeat the cast to check isFinishing.
        setOwnerActivity((Activity)context);
        // requestFeature must run before any content is set, so this stays ahead of init and show.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        mContext = context;
        mResultCode = resultCode;

        mRetryHandler = retryHandler;
        mResultHandler = resultHandler;
        
        mPayResult = payResult;
        mReturnObject = returnInfo;
        
        mController = controller;

        // Created before show because mPrimaryClickListener compares this button's text, not
        // mButtonText, with the rebuy label to choose between retry and result.
        mActionButton = new Button(mContext);

        // init runs in the constructor, so the icon and panel assets are loaded when the dialog is
        // built, before show.
        init(resultCode);
        loadImages();
    }

    private void loadImages() {
        // A single inherited radius gives all four corners the same rounding, filled with opaque
        // light grey 0xffd4d5d8.
        mBackground = createRoundedBackground(radius, radius, radius, radius, 0xffd4d5d8);
    }

    private void init(int resultCode) {
        // Codes 102 and 104 are the success cases; for example, 104 gets its own title with the
        // success icon and green 0xff57964a. Every other code, including 0 or a negative value,
        // takes the failure branch in red 0xffb83b3b.
        if (resultCode == 102 || resultCode == 104) {
            if (resultCode == 104) {
                mTitle = "你已经购买了此商品，请继续使用";
            } else {
                mTitle = "支 付 成 功";
            }
            mButtonText = "确 定";
            mIcon = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/icon_success.png");
            mTitleColor = 0xff57964a;
            mMessage = ErrorCodes.getReason(resultCode);
            mIsSuccess = true;
        } else {
            mTitle = "支 付 失 败";
            mIsSuccess = false;
            mTitleColor = 0xffb83b3b;

            // A null return map gets the info icon and a non-null one the failure icon; both cases
            // log the code.
            if (mReturnObject == null) {
                PurchaseListenerProxy.logError("ResultDialog",
                        "mReturnObject null order fail ="+resultCode);
                mIcon = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/icon_info.png");
            } else {
                PurchaseListenerProxy.logError("ResultDialog",
                        "mReturnObject order fail ="+resultCode);
                mIcon = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/icon_false.png");
            }

            mMessage = ErrorCodes.getReason(resultCode);
            // Only 403, 404 and 115 show 重 新 购 买, which turns the action button into a retry; for
            // example, 404 posts what 0 to mRetryHandler instead of a result.
            if ((resultCode == 403) || (resultCode == 404) || (resultCode == 115)){
                mButtonText = "重 新 购 买";
            } else {
                mButtonText = "确 定";
            }
        }
        
        // Load the nine-patch background of the info panel.
        if (mInfoBackground == null) {
            // This asset is not in ImageLoader's preload list, so it is cached and used unscaled;
            // it is loaded only while mInfoBackground is still null.
            Bitmap ninePatch = ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/infobg.9.png");

            // If the asset fails to load, mInfoBackground stays null and the info panel is drawn
            // without a background.
            if (ninePatch != null) {
                byte[] chunk = ninePatch.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                // The chunk carries the stretch areas kept in the decoded .9.png, and the empty
                // Rect gives the drawable zero padding.
                mInfoBackground = new NinePatchDrawable(ninePatch, chunk, new Rect(), null); 
                ninePatch = null;
            }
        }
        
    }

    @Override
    public void show() {
        // The content is rebuilt on every show, so fields changed after construction take effect
        // the next time it is shown.
        adjustWindowSize();

        View view = createContentView();

        setContentView(view);
        // Back cannot close it, so the dialog leaves only through the two listeners; each of them
        // returns early without dismissing while the Activity is finishing.
        setCancelable(false);
        super.show();
    }

    public View createContentView() {
        LinearLayout wrapper = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(params);

        View logo = createLogoView(mContext);
        wrapper.addView(logo);

        View header = createHeader(mContext, mIconView, mSecondaryClickListener);
        wrapper.addView(header);
        View messageLayout = createMessageLayout();
        wrapper.addView(messageLayout);

        // 确定 / 重新购买 按钮
        View confirmButton = createConfirmButton(mActionButton, mPrimaryClickListener, mButtonText);
        wrapper.addView(confirmButton);
        // The tip panel appears only for the success codes 102 and 104.
        if (mIsSuccess) {
            View tipView = createTipView();
            wrapper.addView(tipView);
        }
        View footer = createFooter(mContext);
        wrapper.addView(footer);
        mScrollView = new ScrollView(mContext);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mScrollView = new ScrollView(mContext);
        mScrollView.setLayoutParams(mainParams);
        // Fill-viewport stretches the content to the scroll view's height when it is shorter, so
        // the rounded background on the scroll view covers the whole window.
        mScrollView.setFillViewport(true);
        mScrollView.setBackgroundDrawable(mBackground);
        mScrollView.addView(wrapper);
        return mScrollView;
    }

    private View createMessageLayout() {
        LinearLayout wrapper = new LinearLayout(mContext);
        
        // The fixed panel height is shared by the top row, a 2-pixel divider and the message, and
        // the message height is derived from what remains.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ImageLoader.contentHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ImageLoader.topMarginDefault;
        params.leftMargin = 5;
        params.rightMargin = 5;
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(params);
        
        wrapper.setBackgroundDrawable(mInfoBackground);
        int topHeight = 0;
        
        // With contentHeight 280, density below 1 gives a top row of 182 and a message of
        // 280-182-2 = 96. Any other density gives 210 and 68.
        if (Global.density < 1.0F) {
            topHeight = (int)(0.65D * ImageLoader.contentHeight);
        } else {
            topHeight = (int)(0.75D * ImageLoader.contentHeight);
        }
        
        //顶部，图标加文字
        LinearLayout layoutTop = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutTopParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, topHeight);
        layoutTop.setOrientation(LinearLayout.HORIZONTAL);
        
        layoutTop.setLayoutParams(layoutTopParam);
        layoutTop.setGravity(Gravity.CENTER);
        
        ImageView icon = new ImageView(mContext);
        icon.setImageBitmap(mIcon);
        layoutTop.addView(icon);
        
        TextView title = new TextView(mContext);
        title.setTextSize(25.0F);
        title.setTextColor(mTitleColor);
        title.setGravity(Gravity.CENTER);
        title.setText(mTitle);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.leftMargin = 10;
        titleParam.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleParam);
        layoutTop.addView(title);
        wrapper.addView(layoutTop);
        
        //分隔线
        TextView divider = new TextView(mContext);
        // These 2 pixels are the 2 subtracted when messageHeight is computed, keeping the three
        // parts equal to contentHeight.
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
        divider.setLayoutParams(dividerParam);
        divider.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(mContext, "mmiap/image/vertical/line.png")));
        wrapper.addView(divider);
        
        //显示信息
        mMessageView = new TextView(mContext);
        int messageHeight = ImageLoader.contentHeight - topHeight - 2;
        
        LinearLayout.LayoutParams msgParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, messageHeight);
        msgParam.gravity = Gravity.CENTER;
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setLayoutParams(msgParam);
        mMessageView.setTextColor(0xff818181);
        mMessageView.setText(mMessage);
        
        // A reason shorter than 25 characters uses 15 sp and a longer one 12 sp, so a 30-character
        // reason fits the fixed message height in smaller text.
        if (mMessage.length() < 25) {
            mMessageView.setTextSize(15.0F);
        } else {
            mMessageView.setTextSize(12.0F);
        }
        wrapper.addView(mMessageView);
        return wrapper;
    }

    private View createTipView(){
        LinearLayout wrapper = new LinearLayout(mContext);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.leftMargin = 10;
        scrollParams.rightMargin = 10;
        scrollParams.topMargin = 10;
        scrollParams.bottomMargin = 10;
        wrapper.setLayoutParams(scrollParams);
        wrapper.setBackgroundDrawable(ShapeFactory.createRoundRect(Color.WHITE, 10, 10));
        wrapper.setPadding(6, 6, 6, 6);
        
        TextView message = new TextView(mContext);
        message.setTextColor(0xff818181);
        
        // Whatever Global.getProductId returns becomes the tip text; only null falls back to the
        // fixed notice.
        String content = Global.getProductId();
        if (content == null) {
            content = "欢迎您使用中国移动手机话费支付功能，您可登陆a.10086.cn或拨打10086查询购买记录.";
        }
        
        message.setText(content);
        message.setTextSize(ImageLoader.textSizeTitle);
        message.setLineSpacing(1.0F, 1.3F);
        wrapper.addView(message);
        return wrapper;
    }

    /**
     * Dismiss runs first and calls onDialogDismissed, so the controller sees the dismissal before
     * onCloseClicked. The callback then gets the code and extras before the result message is
     * posted.
     */
    private View.OnClickListener mSecondaryClickListener = 
        new View.OnClickListener() {
            public void onClick(View view) {
                
                if (((Activity)mContext).isFinishing()) {
                    PurchaseListenerProxy.logError("ResultDialog", "Activity is finished!");
                    return;
                }
                
                dismiss();
                mController.onCloseClicked();
                mPayResult.setResultCode(mResultCode);
                mPayResult.setExtras(mReturnObject);

                Message resultMessage = mResultHandler.obtainMessage();
                resultMessage.what = 5;
                resultMessage.arg1 = mResultCode;
                resultMessage.obj = mPayResult;
                resultMessage.arg1 = mResultCode;
                resultMessage.sendToTarget();
            }
        };

    private View.OnClickListener mPrimaryClickListener = 
        new View.OnClickListener() {

            public void onClick(View view) {
                // CharSequence.equals against a String matches only if the button holds an equal
                // String, as text set from mButtonText would be.
                if (mActionButton.getText().equals("重 新 购 买")) {
                    if (((Activity)mContext).isFinishing()) {
                        PurchaseListenerProxy.logError("ResultDialog", "Activity is finished!");
                        return;
                    }
                    dismiss();
                    
                    // The retry path leaves the callback's result code and extras untouched and
                    // sends arg1 as 0.
                    Message retryMessage = mRetryHandler.obtainMessage();
                    retryMessage.what = 0;
                    retryMessage.obj = mPayResult;
                    retryMessage.arg1 = 0;
                    retryMessage.sendToTarget();
                } else {
                    if (((Activity)mContext).isFinishing()) {
                        PurchaseListenerProxy.logError("ResultDialog", "Activity is finished!");
                        return;
                    }
                    dismiss();
                    mPayResult.setResultCode(mResultCode);
                    mPayResult.setExtras(mReturnObject);

                    Message resultHandlerMessage = mResultHandler.obtainMessage();
                    resultHandlerMessage.what = 5;
                    resultHandlerMessage.obj = mPayResult;
                    resultHandlerMessage.arg1 = mResultCode;
                    resultHandlerMessage.sendToTarget();
                }
            }
        };

    @Override
    public void dismiss() {
        // The controller is notified before the window closes, and every dismiss, including those
        // from both listeners, goes through here.
        mController.onDialogDismissed();
        super.dismiss();
    }
}
