/*
 * Builds a full-screen, non-cancelable dialog that lists an order's items, shows or asks for the
 * user's phone number, and offers either a verification-code row or an already-purchased notice
 * above a confirm button and a message box. show() sizes the window, loads the nine-patch
 * backgrounds into fields once, and then builds a portrait or landscape view tree; both trees
 * stack the same sections in the same order. The "更改" and "获取" click listeners rebuild the lower
 * sections in place. They depend on fields such as phoneRow, phoneText, purchasedRow, codeRow,
 * buttonRow and tipLayout, which the builders fill, so a section must be built before its listener
 * can fire. Results leave through messages or the callback: what=2 to resultHandler when a code is
 * requested, what=5 with arg1=710 to cancelHandler on close, and callback.finishBilling when the
 * pay listener runs.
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
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.SessionState;

/**
 * Dialog in which the user confirms a phone-bill purchase, entering the
 * phone number and requesting a verification code.
 */
public class PurchaseDialog extends BaseDialog {

    /**
     * Used as the log tag when the close listener finds the owning activity already finishing.
     */
    private final String TAG = "PurchaseDialog";

    /**
     * Read from AccountStore in the constructor. A non-empty value makes buildPhoneRow show the
     * number with a "更改" link; an empty one shows phoneInput instead. The change and restore
     * listeners reset it to "".
     */
    private String phoneNumber = "";

    /**
     * Built in every buildPhoneRow call but added to the row only when phoneNumber is empty, or
     * later by the change listener. When its text is non-empty, the get-code listener prefers it
     * to phoneNumber.
     */
    private EditText phoneInput;// 手机号码输入框

    /**
     * Replaced on every buildVerifyRow call, so it always refers to the code field in the most
     * recent verify row.
     */
    private EditText codeInput;// 验证码输入框

    private TextView changeView;// 更改号码

    private TextView getCodeView;// 点击获取

    /**
     * Passed through unchanged to createHeader and createTitleBar.
     */
    private ImageView iconView;

    /**
     * Holds the button placed in the current buttonRow; every rebuild of the confirm section
     * assigns a new Button here before calling createConfirmButton.
     */
    private Button payButton;

    private Boolean enabled = true;

    private boolean pendingFlag = true;

    /**
     * Set from outside before show(). It picks the purchased row or the verify row, and in
     * createConfirmButton the label, background and listeners. The change listener clears it and
     * the get-code restore path sets it again.
     */
    public boolean alreadyPurchased = false;

    /**
     * Copy of alreadyPurchased saved when the user taps "更改". The get-code listener checks it to
     * decide whether re-entering the stored number should restore the purchased layout.
     */
    public boolean previousPurchased = false;
    
    /**
     * Supplies the item map and its key order through getCallback(), and the auth token used as
     * the message link target and as Global's app id.
     */
    private SessionState order;

    private Context mContext;

    private PaymentCallback callback;

    private Handler cancelHandler;

    private Handler resultHandler;

    private Boolean landscape = false;

    private ScrollView scrollView;

    /**
     * The listeners append rebuilt sections to the end of this layout, after the phone row, so the
     * order header, list, phone, lower rows and message stays the same across rebuilds.
     */
    private LinearLayout contentLayout;// 包含所有元素的容器

    private LinearLayout phoneRow;// 显示手机号码的容器

    /**
     * Kept after the change listener removes it from contentLayout, so the get-code restore path
     * can add the same view back.
     */
    private LinearLayout purchasedRow;

    /**
     * Points at the wrapper last returned by createConfirmButton; the listeners remove this view
     * before they add a new button row.
     */
    private LinearLayout buttonRow;

    /**
     * Points at the message box last built by createMessageView, so a rebuild can remove the old
     * box before it appends a new one.
     */
    private LinearLayout tipLayout;

    /**
     * Points at the verify section last built by buildVerifyRow; both listeners remove it by this
     * reference.
     */
    private LinearLayout codeRow;

    /**
     * The number text added by buildPhoneRow. The change listener detaches it and the restore path
     * re-attaches it; its text stays whatever number was shown at build time.
     */
    private TextView phoneText;// 显示手机号码的文字

    /**
     * Hidden on the first touch down in an input field, and used as the view from which the
     * KeyboardHelper is created.
     */
    private View productList;

    private DialogManager dialogManager;

    /**
     * Created lazily on the first touch down in an input and then reused for later touches.
     */
    private KeyboardHelper popupHelper = null;

    private Drawable editBgActive = null;// 输入框的被激活状态图片

    private Drawable editBgIdle = null;// 输入框的非激活状态图片

    private Drawable infoBg = null;// 验证码区域的背景图片

    private Drawable infoListBg = null;// 商品信息的背景图片

    private Drawable phoneRowBg = null;// 预览手机号的背景图片

    /**
     * Loaded from the same infobg image as infoBg but kept as a separate drawable instance.
     */
    private Drawable purchasedBg = null;

    /**
     * Another separate instance of the infobg nine-patch, loaded alongside the other row
     * backgrounds.
     */
    private Drawable verifyRowBg = null;

    private Drawable confirmButtonBg = null;// 确定按钮的背景图片

    private Drawable lineDrawable;

    private Drawable scrollBg;// 本dialog的背景图片

    private Bitmap cachedBitmap = null;


    /**
     * The context must be an Activity, because it is cast to one here and again in the close
     * listener; any other Context fails with a ClassCastException. The stored phone number is read
     * once, when the dialog is constructed.
     */
    public PurchaseDialog(Context context, Handler resultHandler,
                          Handler cancelHandler, PaymentCallback callback,
                          SessionState order, OrderParams payInfo,
                          DialogManager dialogManager) {
        super(context, android.R.style.Theme_Translucent,
                payInfo);
        this.setOwnerActivity((Activity) context);
        // Window features must be requested before any content is set; setContentView runs later,
        // in show(), so this order holds.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);

        this.callback = callback;
        this.cancelHandler = cancelHandler;
        this.resultHandler = resultHandler;

        // AccountStore gives the last saved number; with nothing saved, phoneNumber decides
        // whether the phone row shows an input field.
        AccountStore store=new AccountStore(context);
        phoneNumber = store.getPhoneNumber();
        mContext = context;
        this.payInfo = payInfo;
        setOrder(order);
        // The button is created up front; buildView makes a new one for each build, because the
        // one from an earlier show() still sits in the old button row.
        payButton = new Button(context);
        this.dialogManager = dialogManager;
    }


    public void setOrder(SessionState order) {
        this.order = order;
    }


    /**
     * Fills each background field only while it is still null, so repeated show() calls reuse the
     * drawables already decoded. For each one the bitmap's nine-patch chunk is read and wrapped in
     * a NinePatchDrawable with an empty padding Rect. If loadBitmap returns null, the field stays
     * null, the views get no background, and the load is tried again on the next show(). scrollBg
     * is the only drawable rebuilt on every call.
     */
    private void loadImages() {

        if (editBgActive == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/editbg.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                editBgActive = new NinePatchDrawable(bmp, chunk, new Rect(),
                        null);
                chunk = null;
                bmp = null;
            }
        }

        // This idle-state image is what each input field starts with; focusListener switches
        // between it and editBgActive.
        if (editBgIdle == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/editbg_a.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                editBgIdle = new NinePatchDrawable(bmp, chunk, new Rect(), null);
                chunk = null;
                bmp = null;
            }
        }

        if (infoBg == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/infobg.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                infoBg = new NinePatchDrawable(bmp, chunk, new Rect(), null);
                chunk = null;
                bmp = null;
            }

        }

        // Each row background is a separate NinePatchDrawable even though they use one image file.
        // A Drawable keeps one set of bounds, so one instance set on several views would share
        // those bounds.
        if (phoneRowBg == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/infobg.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                phoneRowBg = new NinePatchDrawable(bmp, chunk, new Rect(), null);
                chunk = null;
                bmp = null;
            }
        }

        if (purchasedBg == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/infobg.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                purchasedBg = new NinePatchDrawable(bmp, chunk, new Rect(), null);
                chunk = null;
                bmp = null;
            }
        }

        if (infoListBg == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/infobg.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                infoListBg = new NinePatchDrawable(bmp, chunk, new Rect(),
                        null);
                chunk = null;
                bmp = null;
            }
        }

        // Rounded corners come from the inherited radius, and 0xFFD4D5D8 is an opaque light grey;
        // this becomes the ScrollView's background.
        scrollBg = this.createRoundedBackground(radius, radius, radius,
                radius, 0xFFD4D5D8);

        if (verifyRowBg == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/infobg.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                verifyRowBg = new NinePatchDrawable(bmp, chunk, new Rect(),
                        null);
                bmp = null;
                chunk = null;
            }
        }

        // The get-verificationcode press image serves as the normal background of the button shown
        // while the order is not yet purchased.
        if (confirmButtonBg == null) {
            Bitmap bmp = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/get_verificationcode_press.9.png");
            if (bmp != null) {
                byte[] chunk = null;
                chunk = bmp.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                confirmButtonBg = new NinePatchDrawable(bmp, chunk, new Rect(),
                        null);
                bmp = null;
                chunk = null;
            }
        }


    }

    /**
     * Runs in this order: window size, backgrounds, then a new view tree. The views therefore pick
     * up the drawables and the current alreadyPurchased value. setCancelable(false) means the back
     * key does not dismiss the dialog, so it closes only through the close, pay or get-code paths.
     */
    @Override
    public void show() {
        adjustWindowSize();
        loadImages();
        this.setContentView(buildView());
        this.setCancelable(false);
        super.show();
    }


    /**
     * 不同视图(是横屏还是竖屏)的进入点
     */
    private View buildView() {
        // Orientation comes from ImageLoader.sLandscape; the same flag also chooses the
        // 60%-of-screen button width in createConfirmButton.
        landscape = ImageLoader.sLandscape;
        // A fresh Button for this build, before either builder passes payButton to
        // createConfirmButton.
        payButton = new Button(mContext);
        if (this.landscape) {
            return buildLandscapeView();
        } else {
            return buildPortraitView();
        }
    }

    /**
     * Portrait layout: logo, header, a one- or two-column item list, the phone row, the purchased
     * or verify row, the confirm button and the message box, wrapped in a ScrollView.
     */
    private View buildPortraitView() {
        contentLayout = new LinearLayout(mContext);
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);
        contentLayout.addView(createLogoView(mContext));
        contentLayout.addView(createHeader(mContext, iconView, closeClickListener));

        // Stored in productList so touchListener can hide it and hand it to the KeyboardHelper.
        productList = buildInfoList();
        contentLayout.addView(productList);
        contentLayout.addView(buildPhoneRow());
        if (alreadyPurchased) {
            contentLayout.addView(buildPurchasedRow());
        } else {
            contentLayout.addView(buildVerifyRow());
        }
        // The label means "confirm payment"; createConfirmButton replaces it with "继续使用" when
        // alreadyPurchased is true.
        contentLayout.addView(createConfirmButton(payButton, payClickListener, "确 认 支 付"));

        // The text is stored through Global.setProductId and read back by createMessageView
        // through Global.getProductId, so this call must come before createMessageView. Because
        // the text is a non-empty literal, the length check always passes.
        String messageText = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
        Global.setProductId(messageText);
        if (messageText.trim().length() != 0) {
            // The auth token is passed as appId; when it is blank, createMessageView shows plain
            // text instead of a link.
            contentLayout.addView(createMessageView(order.getAuthToken()));
        }

        LinearLayout.LayoutParams scrollParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        scrollView = new ScrollView(mContext);
        scrollView.setLayoutParams(scrollParam);
        // fillViewport stretches the content to at least the ScrollView's height, so short content
        // still fills the rounded background.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundDrawable(scrollBg);
        scrollView.addView(contentLayout);

        return scrollView;
    }

    /**
     * Same section order as the portrait view, but the header is chosen by getPayType and the item
     * list can use three columns. This is the only builder that also stores the auth token through
     * Global.setAppId.
     */
    public View buildLandscapeView() {

        contentLayout = new LinearLayout(mContext);
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);
        // Example: a Global token beginning "101" gives type 1 and so a title bar; "110", "111" or
        // no token give 0, 2 or -1, which all take the logo-and-header branch.
        int type = this.getPayType();
        // Pay type 1 (pay-way prefix "101") gets a title bar. Every other type, including -1
        // for an unknown or empty pay way, gets the logo and the header.
        if (1 != type) {
            contentLayout.addView(createLogoView(mContext));
            contentLayout.addView(createHeader(mContext, iconView, closeClickListener));
        } else {
            contentLayout.addView(createTitleBar(mContext, iconView,
                    closeClickListener));
        }

        // buildInfoListMulti packs the items into rows of up to three columns, because landscape
        // is wider.
        productList = buildInfoListMulti();
        contentLayout.addView(productList);
        contentLayout.addView(buildPhoneRow());
        if (alreadyPurchased) {

            contentLayout.addView(buildPurchasedRow());

        } else {
            contentLayout.addView(buildVerifyRow());
        }

        contentLayout.addView(this.createConfirmButton(payButton, payClickListener, "确 认 支 付"));

        String messageText = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
        Global.setProductId(messageText);

        // Set before the message box is built, as the change and restore listeners also do.
        Global.setAppId(order.getAuthToken());
        if (messageText != null && messageText.trim().length() != 0) {
            contentLayout.addView(createMessageView(order.getAuthToken()));
        }

        scrollView = new ScrollView(mContext);
        LayoutParams scrollParam = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        scrollView.setLayoutParams(scrollParam);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundDrawable(scrollBg);
        scrollView.addView(contentLayout);
        return scrollView;
    }


    /**
     * 确定按钮
     */
    @Override
    public View createConfirmButton(Button confirmButton, View.OnClickListener clickListener, String buttonLabel) {
        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonRow = buttonLayout;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Margins here are raw pixels; the top margin comes from ImageLoader.paddingN.
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layoutParams.topMargin = ImageLoader.paddingN;
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.setLayoutParams(layoutParams);

        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setPadding(0, 8, 0, 12);
        confirmButton.setText(buttonLabel);
        // ImageLoader.marginMedium is used as the text size, in dip.
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ImageLoader.marginMedium);
        confirmButton.setTextColor(Color.WHITE);
        // Only the already-purchased button gets the click listener, the "继续使用" label and the
        // press-state touch listener, using the inherited confirmButtonDrawable and
        // confirmPressedDrawable. Otherwise the button only gets confirmButtonBg.
        if (alreadyPurchased) {
            confirmButton.setBackgroundDrawable(confirmButtonDrawable);
            confirmButton.setOnClickListener(clickListener);
            confirmButton.setText("继续使用");
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ImageLoader.marginMedium);
        } else {
            confirmButton.setBackgroundDrawable(confirmButtonBg);
        }
        if (alreadyPurchased) {
            // ACTION_DOWN shows the pressed image and any other action, including MOVE and UP,
            // restores the normal one. Returning false lets the button still handle the event, so
            // the click listener fires.
            confirmButton.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(confirmPressedDrawable);
                    } else {
                        v.setBackgroundDrawable(confirmButtonDrawable);
                    }
                    return false;
                }

            });
        }

        // Height by density: below 1 gives 40px, exactly 1 gives wrap_content, above 1 and below 2
        // gives 80px, and 2 or more gives 130px. In landscape the width is 60% of
        // Global.screenWidth; with screenWidth 800 that is 480px. In portrait the button fills the
        // row width.
        LinearLayout.LayoutParams buttonParams = null;
        if (Global.density < 1) {
            if (ImageLoader.sLandscape) {
                buttonParams = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6), 40);
            } else {
                buttonParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, 40);
            }
        } else if (Global.density == 1) {
            if (ImageLoader.sLandscape) {
                buttonParams = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6),
                        LayoutParams.WRAP_CONTENT);
            } else {
                buttonParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
        } else if (Global.density > 1 && Global.density < 2) {
            if (ImageLoader.sLandscape) {
                buttonParams = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6), 80);
            } else {
                buttonParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, 80);
            }
        } else {
            if (ImageLoader.sLandscape) {
                buttonParams = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6), 130);
            } else {
                buttonParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, 130);
            }
        }
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        confirmButton.setLayoutParams(buttonParams);

        buttonLayout.addView(confirmButton);
        return buttonLayout;
    }

    /**
     * Lays out the items in the order of keyList, looking each key up in the HashMap. The first,
     * second-to-last and last items get a row of their own, and the items in between are paired
     * into two-column rows. Example with 5 items: rows [0], [1,2], [3], [4]; with 4 items: [0],
     * [1,2], [3]. keyList must hold at least as many keys as the map has entries, because the loop
     * runs to itemMap.size().
     */
    private View buildInfoList() {
        LinearLayout layout = new LinearLayout(mContext);

        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        params.topMargin = ImageLoader.topMarginDefault;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 0, 5, 0);
        layout.setBackgroundDrawable(infoListBg);
        // Loaded on every call; createLineView wraps only the first non-null bitmap and reuses
        // that drawable for every separator after it.
        Bitmap line = ImageLoader.loadBitmap(mContext,
                "mmiap/image/vertical/infoline.png");
        HashMap<String, TextItem> itemMap = order.getCallback().getViewMap();
        ArrayList<String> keyList = order.getCallback().getItems();
        int count = itemMap.size();
        for (int i = 0; i < count; i++) {
            TextItem item = itemMap.get(keyList.get(i));
            TextItem item2 = null;
            View row = null;
            if (i == 0) {
                row = createSingleRow(item);
            } else if (i == count - 1) {
                row = createSingleRow(item);
            } else if (i == count - 2) {
                row = createSingleRow(item);
            } else {
                // The index is advanced here, so the separator check below compares against the
                // second item of the pair. In this branch i is at most count-3, so ++i stays in
                // range.
                item2 = itemMap.get(keyList.get(++i));
                row = createTwoColumnRow(item, item2);

            }
            layout.addView(row);
            // A separator goes after every row except the one ending with the last item, so there
            // is never a trailing line.
            if (i != count - 1) {
                layout.addView(createLineView(line));
            }
        }
        return layout;
    }

    /**
     * When the bitmap failed to load, the ImageView is added with no background. Otherwise every
     * separator shares the one lineDrawable created on first use.
     */
    private ImageView createLineView(Bitmap line) {
        ImageView lineView = new ImageView(mContext);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lineView.setLayoutParams(lineParams);
        if (line != null) {
            if (lineDrawable == null) {
                lineDrawable = new BitmapDrawable(line);
            }
            lineView.setBackgroundDrawable(lineDrawable);
        }
        return lineView;
    }

    /**
     * Each cell has width 0 and weight 1, so the two items split the row width equally whatever
     * their text lengths. Each value view is single-line with an endless marquee, so long values
     * do not wrap.
     */
    private View createTwoColumnRow(TextItem item1, TextItem item2) {
        LinearLayout rowLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowLayout.setPadding(10, 5, 10, 5);
        rowLayout.setLayoutParams(rowParams);

        LinearLayout cellLayout1 = new LinearLayout(mContext);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        cellLayout1.setOrientation(LinearLayout.HORIZONTAL);
        cellLayout1.setLayoutParams(cellParams);
        TextView labelView = new TextView(mContext);
        labelView.setText(item1.mLabel);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = 3;
        labelView.setLayoutParams(labelParams);
        labelView.setTextColor(item1.colorText);
        labelView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        cellLayout1.addView(labelView);
        ProductItemView valueView = new ProductItemView(mContext);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ImageLoader.textSizeTitle);

        valueView.setSingleLine();
        valueView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        valueView.setMarqueeRepeatLimit(-1);// 设置为-1即为无限次
        valueView.setText(item1.mValue);
        valueView.setTextColor(item1.colorValue);
        cellLayout1.addView(valueView);

        rowLayout.addView(cellLayout1);

        LinearLayout cellLayout2 = new LinearLayout(mContext);
        LinearLayout.LayoutParams cellParams2 = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        cellLayout2.setOrientation(LinearLayout.HORIZONTAL);
        cellLayout2.setLayoutParams(cellParams2);
        TextView labelView2 = new TextView(mContext);
        // labelParams from the first cell is reused, so both labels get the same 3px right margin.
        labelView2.setLayoutParams(labelParams);
        labelView2.setText(item2.mLabel);
        labelView2.setTextColor(item2.colorText);
        labelView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        cellLayout2.addView(labelView2);
        ProductItemView valueView2 = new ProductItemView(mContext);
        valueView2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        valueView2.setSingleLine(true);
        valueView2.setSingleLine();
        valueView2.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        valueView2.setMarqueeRepeatLimit(-1);// 设置为-1即为无限次
        valueView2.setText(item2.mValue);
        valueView2.setTextColor(item2.colorValue);
        cellLayout2.addView(valueView2);

        rowLayout.addView(cellLayout2);

        return rowLayout;
    }

    /**
     * A single horizontal row: grey label, then the value as a one-line marquee text in the item's
     * value colour.
     */
    private View createSingleRow(TextItem item) {
        LinearLayout rowLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(10, 5, 10, 5);
        rowLayout.setLayoutParams(rowParams);

        TextView labelView = new TextView(mContext);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = 3;
        labelView.setLayoutParams(labelParams);
        labelView.setText(item.mLabel);
        labelView.setTextColor(item.colorText);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        rowLayout.addView(labelView);

        ProductItemView textView = new ProductItemView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(tvParams);
        textView.setText(item.mValue);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        textView.setMarqueeRepeatLimit(-1);// 设置为-1即为无限次
        textView.setTextColor(item.colorValue);
        rowLayout.addView(textView);
        return rowLayout;
    }


    /**
     * Creates all four phone widgets and stores them in phoneRow, phoneText, changeView and
     * phoneInput, even though only one of changeView and phoneInput is attached. The change and
     * restore listeners then swap them without rebuilding.
     */
    private View buildPhoneRow() {
        LinearLayout phoneLayout = new LinearLayout(mContext);
        phoneRow = phoneLayout;
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        phoneParams.topMargin = ImageLoader.topMarginDefault;
        phoneParams.leftMargin = 5;
        phoneParams.rightMargin = 5;
        phoneLayout.setLayoutParams(phoneParams);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setBackgroundDrawable(phoneRowBg);

        TextView labelView = new TextView(mContext);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = 3;
        labelView.setPadding(10, 10, 10, 10);
        labelView.setLayoutParams(labelParams);
        labelView.setText("手机号码:");
        labelView.setTextColor(0xFF818181);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        phoneLayout.addView(labelView);

        TextView valueView = new TextView(mContext);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows the number read at construction; with an empty phoneNumber this view is empty and
        // the input field follows it.
        valueView.setText(phoneNumber);
        valueView.setTextColor(Color.BLACK);
        phoneLayout.addView(valueView);
        phoneText = valueView;
        phoneLayout.setWeightSum(1.0f);
        changeView = new TextView(mContext);
        LinearLayout.LayoutParams changeParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        changeView.setLayoutParams(changeParams);
        changeView.setPadding(15, 1, 1, 1);
        changeView.setText(Html.fromHtml("<u>更改</u>"));
        changeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        changeView.setTextColor(Color.BLUE);
        // Must run after changeView is created, because it sets the listener on that field.
        setChangeClickListener();

        phoneInput = new EditText(mContext);
        LayoutParams params = null;
        // Input size by density: 1 or below gives 30% of screen width and 30px height, e.g.
        // screenWidth 480 gives 144px. Up to 1.5 gives 30% width with wrap height, and above that
        // both sizes wrap.
        if (Global.density <= 1) {

            params = new LayoutParams((int) (Global.screenWidth * 0.3), 30);
        } else if (Global.density <= 1.5) {
            params = new LayoutParams((int) (Global.screenWidth * 0.3), LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        phoneInput.setLayoutParams(params);
        phoneInput.setOnKeyListener(keyListener);
        phoneInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnTouchListener(touchListener);
        phoneInput.setCursorVisible(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.setBackgroundDrawable(editBgIdle);
        // Id 2 is the value touchListener and focusListener switch on: a touch requests focus for
        // phoneInput, and focus gives it the active background.
        phoneInput.setId(2);

        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        phoneInput.setHint("请输入手机号码");
        // With TYPE_NULL the system soft keyboard does not open for this field; on touch down,
        // touchListener attaches a KeyboardHelper instead.
        phoneInput.setInputType(InputType.TYPE_NULL);
        // Exactly one of the two is attached: the change link when a number is known, the input
        // when it is not.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            phoneLayout.addView(changeView);
        } else {
            phoneLayout.addView(phoneInput);
        }
        return phoneLayout;
    }

    /**
     * Uses the same frame as the phone row, with a notice that this number already bought the
     * product and that the user can change it if it is not theirs. The row is kept in purchasedRow
     * so the restore path can add it back after a change.
     */
    private View buildPurchasedRow() {
        LinearLayout phoneLayout = new LinearLayout(mContext);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        phoneParams.topMargin = ImageLoader.topMarginDefault;
        phoneParams.leftMargin = 5;
        phoneParams.rightMargin = 5;
        phoneLayout.setLayoutParams(phoneParams);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setBackgroundDrawable(phoneRowBg);

        TextView labelView = new TextView(mContext);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = 3;
        labelView.setPadding(10, 10, 10, 10);
        labelView.setLayoutParams(labelParams);
        labelView.setText("该手机号已购买过此商品,可以继续使用,如果这不是你的手机号,请更改.");
        labelView.setTextColor(0xFF818181);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        phoneLayout.addView(labelView);
        purchasedRow = phoneLayout;
        return phoneLayout;
    }

    /**
     * On tap: clears the number, swaps the text and link for phoneInput, saves and clears the
     * purchased state, and rebuilds the verify, button and message sections at the end of
     * contentLayout. Removing a view that is not a child does nothing, so the four removeView
     * calls hold whichever sections exist at that moment.
     */
    private void setChangeClickListener() {
        changeView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                phoneNumber = "";
                phoneRow.removeView(phoneText);
                phoneRow.removeView(changeView);
                previousPurchased = alreadyPurchased;
                // Cleared before createConfirmButton runs below, so the new button gets the
                // not-yet-purchased background and no click listener.
                alreadyPurchased = false;
                phoneRow.addView(phoneInput);
                contentLayout.removeView(purchasedRow);
                contentLayout.removeView(buttonRow);
                contentLayout.removeView(codeRow);
                contentLayout.removeView(tipLayout);
                contentLayout.addView(buildVerifyRow());

                // A new Button is needed because addView throws when a view still has a parent,
                // and the old one remains in the removed buttonRow.
                payButton = new Button(mContext);
                contentLayout.addView(createConfirmButton(payButton, payClickListener, "确 认 支 付"));
                String messageText = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
                Global.setProductId(messageText);

                Global.setAppId(order.getAuthToken());

                if (messageText != null && messageText.trim().length() != 0) {
                    contentLayout.addView(createMessageView(order.getAuthToken()));
                }
            }

        });
    }

    /**
     * Has two paths. If the purchased state was saved by "更改" and the input equals the number in
     * AccountStore, the purchased layout comes back and the method returns. Otherwise a number
     * from the input, or else from phoneNumber, is saved and a request message goes to
     * resultHandler.
     */
    private void setGetCodeClickListener() {
        getCodeView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 重新输入原号码时恢复"已购买"状态
                if (previousPurchased) {
                    String number = new AccountStore(
                            mContext).getPhoneNumber();
                    // String.compareTo returns 0 only for equal strings, so this path runs only
                    // when the typed number matches the stored one exactly.
                    if ((phoneInput != null)
                            && (phoneInput.getText().toString().length() > 0)
                            && (phoneInput.getText().toString()
                            .compareTo(number) == 0)) {
                        phoneNumber = "";
                        phoneRow.addView(phoneText);
                        phoneRow.addView(changeView);
                        // Restored before createConfirmButton below, so the new button again reads
                        // "继续使用" and gets payClickListener.
                        alreadyPurchased = previousPurchased;
                        phoneRow.removeView(phoneInput);
                        // purchasedRow is appended at the end, after phoneRow, because the verify
                        // and button rows are still present and are removed on the following
                        // lines.
                        contentLayout.addView(purchasedRow);
                        contentLayout.removeView(buttonRow);
                        contentLayout.removeView(tipLayout);
                        contentLayout.removeView(codeRow);

                        payButton = new Button(mContext);
                        contentLayout.addView(createConfirmButton(payButton, payClickListener, "确 认 支 付"));
                        String messageText = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
                        Global.setProductId(messageText);

                        Global.setAppId(order.getAuthToken());

                        if (messageText != null
                                && messageText.trim().length() != 0) {
                            contentLayout.addView(createMessageView(order.getAuthToken()));
                        }
                        // Returns so the restored layout is kept and no request message is sent
                        // for the known number.
                        return;
                    }
                }
                // Proceeds when either source holds a number; with both empty only the toast,
                // which asks for a phone number, is shown.
                if (((phoneNumber != null) && phoneNumber.length() > 0)
                        || ((phoneInput != null) && phoneInput.getText()
                        .toString().length() > 0)) {
                    AccountStore accountStore = new AccountStore(mContext);

                    // Clears the saved account data before the new number is written, so only the
                    // chosen number is stored.
                    accountStore.reset();

                    // The typed number wins over phoneNumber. Example: stored "" and typed text
                    // present saves the typed text; stored number present and input empty saves
                    // the stored number.
                    if ((phoneInput != null)
                            && phoneInput.getText().toString().length() > 0) {
                        accountStore.setPhoneNumber(phoneInput.getText()
                                .toString());
                        Global.setPhoneNumber(phoneInput.getText()
                                .toString());
                    } else if ((phoneNumber != null)
                            && phoneNumber.length() > 0) {
                        accountStore.setPhoneNumber(phoneNumber);
                        Global.setPhoneNumber(phoneNumber);
                    } else {
                        Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // what=2 with arg1=0 is sent to resultHandler, carrying the callback. After
                    // that the dialog is dismissed and the loading dialog is shown.
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = 0;

                    msg.obj = callback;
                    msg.sendToTarget();

                    // Sets the subscribed flag in Global before the dialog closes and the progress
                    // dialog from dialogManager appears.
                    Global.setSubscribed(true);
                    dismiss();
                    dialogManager.showProgress(mContext);
                } else {

                    Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


    /**
     * Builds the framed code section and stores it in codeRow: one horizontal row with a title,
     * the code input and the underlined "获取" link. The input and link are new on every call and
     * replace codeInput and getCodeView.
     */
    public View buildVerifyRow() {
        LinearLayout verifyLayout = new LinearLayout(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.codeRow = verifyLayout;
        params.topMargin = ImageLoader.topMarginDefault;
        params.leftMargin = 5;
        params.rightMargin = 5;
        verifyLayout.setLayoutParams(params);
        verifyLayout.setOrientation(LinearLayout.VERTICAL);
        verifyLayout.setPadding(10, 5, 10, 5);
        verifyLayout.setBackgroundDrawable(infoBg);

        LinearLayout rowLayout = new LinearLayout(mContext);
        LayoutParams verifyParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowLayout.setPadding(10, 5, 10, 5);
        rowLayout.setLayoutParams(verifyParams);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView codeTitleView = new TextView(mContext);

        codeTitleView.setText("请输入验证码:");
        LinearLayout.LayoutParams codeTitleParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeTitleParams.rightMargin = 6;
        codeTitleParams.gravity = Gravity.CENTER_VERTICAL;
        codeTitleView.setLayoutParams(codeTitleParams);
        codeTitleView.setTextColor(0xFF818181);
        codeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        rowLayout.addView(codeTitleView);
        verifyLayout.addView(rowLayout);

        getCodeView = new TextView(mContext);
        LinearLayout.LayoutParams getCodeParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Sized by the same density rules as phoneInput, so the two fields line up on a given
        // screen.
        codeInput = new EditText(mContext);
        LayoutParams codeInputParams = null;
        if (Global.density <= 1.0) {

            codeInputParams = new LayoutParams((int) (Global.screenWidth * 0.3), 30);
        } else if (Global.density <= 1.5) {
            codeInputParams = new LayoutParams((int) (Global.screenWidth * 0.3), LayoutParams.WRAP_CONTENT);
        } else {
            codeInputParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        codeInputParams.gravity = Gravity.CENTER_VERTICAL;
        codeInput.setLayoutParams(codeInputParams);
        codeInput.setOnKeyListener(keyListener);
        codeInput.setOnFocusChangeListener(focusListener);
        codeInput.setOnTouchListener(touchListener);
        codeInput.setCursorVisible(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.setBackgroundDrawable(editBgIdle);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        codeInput.setId(2);

        codeInput.setHint("请输入验证码");
        // TYPE_NULL keeps the system soft keyboard closed, and the field is additionally marked
        // not focusable.
        codeInput.setInputType(InputType.TYPE_NULL);
        codeInput.setFocusable(false);
        rowLayout.addView(codeInput);

        getCodeParams.gravity = Gravity.CENTER_VERTICAL;
        getCodeView.setLayoutParams(getCodeParams);
        getCodeView.setPadding(15, 1, 1, 1);
        getCodeView.setText(Html.fromHtml("<u>获取</u>"));
        getCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        getCodeView.setTextColor(Color.BLUE);
        // Must follow the assignment of getCodeView, because it sets the listener on that field.
        setGetCodeClickListener();
        rowLayout.addView(getCodeView);

        return verifyLayout;
    }


    /**
     * Landscape packing: the first two items always share a row when there are at least two. After
     * that, the number of items left after the current one decides the layout: 2 gives a pair, 1 a
     * single row, 3 or more a triple, and the last item always stands alone. Example with 6 items:
     * [0,1], [2,3,4], [5]; with 7: [0,1], [2,3,4], [5], [6]; with 1: [0].
     */
    private View buildInfoListMulti() {

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ImageLoader.topMarginDefault;
        params.leftMargin = 5;
        params.rightMargin = 5;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 0, 5, 0);
        layout.setBackgroundDrawable(infoListBg);
        Bitmap line = ImageLoader.loadBitmap(mContext,
                "mmiap/image/vertical/infoline.png");
        HashMap<String, TextItem> itemMap = order.getCallback()
                .getViewMap();
        ArrayList<String> keyList = order.getCallback()
                .getItems();
        int count = itemMap.size();
        for (int i = 0; i < count; i++) {
            TextItem item1 = itemMap.get(keyList.get(i));

            View view = null;
            // The count > 1 guard keeps a single item from reading a second key that does not
            // exist.
            if (i == 0 && count > 1) {
                TextItem item2 = itemMap.get(keyList.get(++i));
                view = createTwoColumnRow(item1, item2);
            } else if (i == count - 1) {
                view = createSingleRow(item1);
            } else {
                // 剩余条目数决定本行显示一列、两列还是三列
                switch (count - i - 1) {
                    case 2:
                        TextItem item2 = itemMap.get(keyList.get(++i));
                        view = createTwoColumnRow(item1, item2);
                        break;

                    case 1:
                        view = createSingleRow(item1);

                        break;
                    // Reached only when at least three items follow i, so both increments stay
                    // within keyList.
                    default:
                        TextItem item2_1 = itemMap.get(keyList.get(++i));
                        TextItem item2_2 = itemMap.get(keyList.get(++i));
                        view = createThreeColumnRow(item1, item2_1, item2_2);
                        break;
                }
            }
            layout.addView(view);
            if (i != count - 1) {
                layout.addView(createLineView(line));
            }

        }
        return layout;
    }

    /**
     * Three cells of weight 1 each take a third of the row. The three labels share one
     * LayoutParams object, so they get the same wrap-content size.
     */
    private View createThreeColumnRow(TextItem item1, TextItem item2,
                                      TextItem item3) {
        LinearLayout rowLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowLayout.setPadding(10, 5, 10, 5);
        rowLayout.setLayoutParams(rowParams);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowLayout.addView(createCell(item1, labelParams));

        rowLayout.addView(createCell(item2, labelParams));

        rowLayout.addView(createCell(item3, labelParams));

        return rowLayout;
    }

    /**
     * One equal-weight cell: the label uses the caller's params, and the value is a one-line,
     * endlessly scrolling marquee in the item's value colour.
     */
    private LinearLayout createCell(TextItem item,
                                    LinearLayout.LayoutParams labelParams) {
        LinearLayout cellLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        cellLayout.setLayoutParams(cellParams);

        TextView labelView = new TextView(mContext);
        labelView.setText(item.mLabel);
        labelView.setLayoutParams(labelParams);
        labelView.setTextColor(item.colorText);
        labelView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageLoader.textSizeTitle);
        cellLayout.addView(labelView);
        ProductItemView valueView = new ProductItemView(mContext);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ImageLoader.textSizeTitle);
        valueView.setSingleLine(true);
        valueView.setText(item.mValue);
        valueView.setSingleLine();
        valueView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        valueView.setMarqueeRepeatLimit(-1);// 设置为-1即为无限次
        valueView.setTextColor(item.colorValue);
        cellLayout.addView(valueView);
        return cellLayout;
    }


    /**
     * Builds the white rounded message box and records it in tipLayout. The text comes from
     * Global.getProductId, so a setProductId call must come first.
     */
    private View createMessageView(String appId) {
        LinearLayout messageLayout = new LinearLayout(mContext);
        tipLayout = messageLayout;
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageParams.leftMargin = 10;
        messageParams.rightMargin = 10;
        messageParams.topMargin = 10;
        messageParams.bottomMargin = 10;
        messageLayout.setLayoutParams(messageParams);
        messageLayout.setBackgroundDrawable(ShapeFactory.createRoundRect(Color.WHITE, 10, 10));
        messageLayout.setPadding(6, 6, 6, 6);
        TextView messageView = new TextView(mContext);
        String messageText = Global.getProductId();
        // appId only decides between link and plain text. The link's href is always
        // order.getAuthToken(), which is the same value every caller passes as appId.
        if (appId != null && appId.trim().length() != 0) {
            messageView.setText(Html.fromHtml("<a href=\"" + order.getAuthToken() + "\">" + messageText + "</a> "));
            // LinkMovementMethod makes the anchor respond to taps; without it the link would only
            // be styled text.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageView.setText(messageText);
        }

        // Adds no extra spacing and multiplies the line height by 1.3.
        messageView.setLineSpacing(1.0f, 1.3f);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ImageLoader.textSizeTitle);
        messageView.setTextColor(0xFF818181);
        messageLayout.addView(messageView);
        return messageLayout;

    }

    /**
     * The pay-way code's (Global.getToken) first three characters are mapped: "101" gives 1, "110"
     * gives 0, "111" gives 2. A null, blank or unmatched code gives -1.
     */
    private int getPayType() {
        String payWay = Global.getToken();
        if (payWay != null) {
            if (payWay.trim().length() > 0) {
                // Math.min keeps short codes from throwing: "10" stays "10" and matches nothing,
                // giving -1. The blank check uses trim, but the cut is taken from the untrimmed
                // code, so " 101" becomes " 10" and also gives -1.
                payWay = payWay.substring(0, Math.min(3, payWay.length()));
                if (payWay.equals("101")) {
                    return 1;
                }
                if (payWay.equals("110")) {
                    return 0;
                }
                if (payWay.equals("111")) {
                    return 2;
                }
            }
        }
        return -1;
    }

    // 点击电话输入框,屏幕上的商品列表消失
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // On the first touch down, the product list is hidden to make room, and the helper is
        // created lazily from that list. Failures in attach are only printed, so the touch still
        // goes on.
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (popupHelper == null) {
                    popupHelper = new KeyboardHelper(mContext,
                            productList, true);
                }

                try {
                    popupHelper.attach(contentLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is hidden on every touch down in an input, not only the first, and is
                // not made visible again in this class.
                productList.setVisibility(View.GONE);
                // Only id 2 requests focus explicitly; any other id falls through with no action.
                switch (id) {
                    case 2:
                        if (phoneInput != null)
                            phoneInput.requestFocus();
                        break;
                    default:
                        break;
                }

            }
            // Returning false lets the EditText process the same touch, so the cursor is still
            // placed normally.
            return false;
        }

    };

    // 焦点变化时切换输入框的背景
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        // Picks backgrounds from the view id alone: 2 makes phoneInput active, 3 makes codeInput
        // active, and 0 or 1 set both idle. Other ids change nothing. hasFocus is not consulted,
        // so gaining and losing focus apply the same backgrounds.
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            switch (id) {
                case 0:
                case 1:
                    if (phoneInput != null)
                        phoneInput.setBackgroundDrawable(editBgIdle);
                    if (codeInput != null)
                        codeInput.setBackgroundDrawable(editBgIdle);
                    break;
                case 2:
                    if (phoneInput != null)
                        phoneInput.setBackgroundDrawable(editBgActive);
                    if (codeInput != null)
                        codeInput.setBackgroundDrawable(editBgIdle);
                    break;
                case 3:
                    if (phoneInput != null)
                        phoneInput.setBackgroundDrawable(editBgIdle);
                    if (codeInput != null)
                        codeInput.setBackgroundDrawable(editBgActive);
                    break;

            }
        }
    };

    // 按下清除键时清空输入框
    public View.OnKeyListener keyListener = new View.OnKeyListener() {

        // Only KEYCODE_CLEAR is handled, by emptying the field it was pressed in. Returning false
        // leaves the key for the view's normal handling too.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CLEAR:
                    ((EditText) v).setText("");

                    break;

            }
            return false;
        }

    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // When the owning activity is already finishing, only an error is logged; the dialog
            // is not dismissed and no cancel message is sent.
            if (((Activity) mContext).isFinishing()) {

                PurchaseListenerProxy.logError(TAG, "Activity is finished!");
                return;
            }

            // Dismisses first, then sends what=5 with arg1=710 and the callback to cancelHandler.
            dismiss();
            Message msg = cancelHandler.obtainMessage();
            msg.what = 5;
            msg.arg1 = 710;
            msg.obj = callback;
            msg.sendToTarget();

        }
    };

    private View.OnClickListener payClickListener = new View.OnClickListener() {

        // Closes the dialog, then hands payInfo, the context and dialogManager to
        // callback.finishBilling, which carries the flow on from here.
        public void onClick(View v) {
            dismiss();
            callback.finishBilling(payInfo, mContext, dialogManager);
        }

    };


    /**
     * Called by the close, pay and get-code paths before control moves to a handler or the
     * callback.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
