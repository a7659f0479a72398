package mm.purchasesdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;

public class BaseDialog extends Dialog {

    /**
     * Context given to the constructor. The logo builders load images through it even when a
     * different context is passed in to create the views.
     */
    private Context mContext;

    /**
     * Rectangle with rounded top corners only, built once in loadImages from radius. It is used
     * behind the logo views and the WebViewDialog button bar.
     */
    protected Drawable buttonBackground;
    /**
     * Normal and pressed nine-patch backgrounds for the confirm button. Each stays null if its
     * asset fails to load, and then setting it leaves the button with no background.
     */
    protected Drawable confirmButtonDrawable;
    protected Drawable confirmPressedDrawable;
    /**
     * Header background that createHeader applies. It stays null if title2_bg.png fails to load.
     */
    private Drawable titleBackground;
    protected Bitmap finishIcon;
    protected Bitmap topBackIcon;
    private Bitmap backPressedIcon;

    /**
     * Icon drawn beside the title text. When it is null, createTitleLayout shows only the text.
     */
    private Bitmap logoBitmap;
    private Bitmap topBackIconSecondary;

    /**
     * Corner radius in pixels for buttonBackground. The initializer runs before the constructor
     * body, so the one-argument constructor keeps 20, while the three-argument one picks 20 or 10
     * before loadImages reads it.
     */
    protected int radius = 20;

    /**
     * Order details. createTitleLayout reads the program id, and within this class only the
     * three-argument constructor assigns this field.
     */
    public OrderParams payInfo;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        loadImages();
    }

    public BaseDialog(Context context, int theme, OrderParams info) {
        super(context, theme);
        mContext = context;
        // 高密度屏幕使用更大的圆角
        if (Global.density > 1.5f) {
            radius = 20;
        } else {
            radius = 10;
        }
        // Must follow the radius choice, because buttonBackground is built from radius once here
        // and is not rebuilt if radius changes later.
        loadImages();

        payInfo = info;
    }

    /**
     * 创建logo
     *
     * @param context
     * @return
     */
    public View createLogoView(Context context) {
        ImageView logoView = new ImageView(context);
        logoView.setScaleType(ScaleType.CENTER_INSIDE);
        // Below density 1.0 the logo gets a fixed height of 50 pixels. Otherwise it wraps the
        // bitmap's own height.
        if (Global.density < 1.0f) {
            logoView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 50));
        } else {
            logoView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The bitmap is decoded through mContext rather than the context argument, which is only
        // used to create the view.
        logoView.setImageBitmap(ImageLoader.decodeBitmap(mContext,
                "mmiap/image/vertical/logo1.png"));
        logoView.setBackgroundDrawable(buttonBackground);
        return logoView;
    }

    /**
     * 创建标题栏
     *
     * @param context
     * @param finishButton  关闭按钮
     * @param clickListener 按钮点击回调函数
     * @return
     */
    public View createTitleBar(Context context, ImageView finishButton,
                               View.OnClickListener clickListener) {
        // The logo fills the header. The close button is added afterwards and has no horizontal
        // rule, so RelativeLayout puts it at the left edge, centered vertically over the logo.
        RelativeLayout header = new RelativeLayout(context);

        ImageView logoView = new ImageView(context);
        logoView.setScaleType(ScaleType.CENTER_INSIDE);
        logoView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        logoView.setImageBitmap(ImageLoader.decodeBitmap(mContext,
                "mmiap/image/vertical/logo1.png"));
        logoView.setBackgroundDrawable(buttonBackground);
        header.addView(logoView);

        // The parameter is reassigned to a new view, so the caller's own variable is not changed.
        // The button can only be reached through the returned header.
        finishButton = new ImageView(context);
        RelativeLayout.LayoutParams finishLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        finishLP.addRule(RelativeLayout.CENTER_VERTICAL);
        finishButton.setScaleType(ScaleType.CENTER_INSIDE);
        finishButton.setBackgroundColor(Color.TRANSPARENT);
        finishButton.setImageBitmap(topBackIconSecondary);
        finishButton.setPadding(5, 0, 0, 0);
        finishButton.setOnClickListener(clickListener);
        header.addView(finishButton, finishLP);

        return header;
    }

    public View createFooter(Context context) {
        // The row below is pinned to the bottom of this full-size layout by ALIGN_PARENT_BOTTOM,
        // with 10 pixels of bottom padding under it.
        RelativeLayout footer = new RelativeLayout(context);
        footer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        footer.setPadding(0, 0, 0, 10);

        LinearLayout footerRow = new LinearLayout(context);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = 5;

        footerRow.setOrientation(LinearLayout.HORIZONTAL);
        footerRow.setLayoutParams(rowParams);
        footerRow.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView logoView = new ImageView(context);
        Bitmap logo3Bitmap = ImageLoader.loadBitmap(context,
                "mmiap/image/vertical/logo3.png");
        // If logo3.png fails to load, the ImageView is still added with no image, and with
        // wrap-content sizing it takes no width.
        if( logo3Bitmap != null )
        {
            logoView.setImageBitmap(logo3Bitmap);
        }
        // This only drops the local reference. The ImageView keeps the bitmap it was given.
        logo3Bitmap = null;
        footerRow.addView(logoView);

        TextView footerText = new TextView(context);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        textParams.leftMargin = 5;
        textParams.gravity = Gravity.CENTER;
        footerText.setGravity(Gravity.CENTER);

        footerText.setTextColor(Color.BLACK);
        footerText.setLayoutParams(textParams);
        footerText.setTextSize(ImageLoader.textSizeMedium);
        footerText.setText("版权所有 示例通信");
        footerRow.addView(footerText);

        // Both text views share the same textParams object, so changing it affects both.
        footerText = new TextView(context);

        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(0xff818181);
        textParams.leftMargin = 5;
        textParams.gravity = Gravity.CENTER;
        footerText.setLayoutParams(textParams);
        footerText.setTextSize(ImageLoader.textSizeMedium);
        footerText.setText(" MM-IAP v2.3");
        footerRow.addView(footerText);

        // The row is as wide as the footer and its gravity is CENTER_HORIZONTAL, so the logo and
        // both texts are centered as one group.
        RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        laParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.addView(footerRow, laParams);

        return footer;
    }

    /**
     * 创建确认按钮
     *
     * @param button
     * @param listener
     * @param btName   按钮名称
     * @return
     */
    public View createConfirmButton(final Button button, View.OnClickListener listener,
                                    String btName) {
        // This wrapper adds 10 pixel side margins and a top margin of ImageLoader.paddingN. The
        // method returns the wrapper, not the button, so callers add the wrapper to their layout.
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mParams.leftMargin = 10;
        mParams.rightMargin = 10;
        mParams.topMargin = ImageLoader.paddingN;
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mParams.gravity = Gravity.CENTER_HORIZONTAL;
        mLinearLayout.setLayoutParams(mParams);

        button.setGravity(Gravity.CENTER);

        /**
         * 按钮按下/抬起时切换背景图片
         */
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN shows the pressed image. Every other action, including move, up
                // and cancel, restores the normal image, so sliding a held finger already brings
                // back the normal look. Returning false lets the button handle the touch itself,
                // so the click listener set below still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
                    view.setBackgroundDrawable(confirmPressedDrawable);
                } else {// 抬起
                    view.setBackgroundDrawable(confirmButtonDrawable);
                }
                return false;
            }
        };
        button.setOnTouchListener(onTouchListener);

        LinearLayout.LayoutParams buttonP = null;
        // Height depends on density: below 1.0 it is 40 px, exactly 1.0 it wraps content, between
        // 1.0 and 2.0 it is 80, and 2.0 or more it is 130. With sLandscape the width is 60% of
        // screenWidth, e.g. 720 gives 432.
        if (Global.density < 1.0f) {
            if (ImageLoader.sLandscape) {
                buttonP = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6), 40);
            } else {
                buttonP = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, 40);
            }
        } else if (Global.density == 1.0f) {
            if (ImageLoader.sLandscape) {
                buttonP = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6),
                        LayoutParams.WRAP_CONTENT);
            } else {
                buttonP = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            }
        } else if (Global.density > 1.0f && Global.density < 2.0f) {
            if (ImageLoader.sLandscape) {
                buttonP = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6), 80);
            } else {
                buttonP = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, 80);
            }
        } else {
            if (ImageLoader.sLandscape) {
                buttonP = new LinearLayout.LayoutParams(
                        (int) (Global.screenWidth * 0.6), 130);
            } else {
                buttonP = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, 130);
            }
        }

        buttonP.gravity = Gravity.CENTER_HORIZONTAL;
        button.setGravity(Gravity.CENTER);
        // Unequal padding, 8 pixels on top and 12 on the bottom, moves the centered label slightly
        // above the middle of the background.
        button.setPadding(0, 8, 0, 12);
        button.setText(btName);
        // The text size comes from ImageLoader.marginMedium and is read in dp, so it scales with
        // density like the other dp values.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                ImageLoader.marginMedium);
        button.setTextColor(Color.WHITE);
        button.setLayoutParams(buttonP);
        button.setBackgroundDrawable(confirmButtonDrawable);
        button.setOnClickListener(listener);
        mLinearLayout.addView(button);

        return mLinearLayout;
    }

    /**
     * 适配窗口大小，让窗口自己足够大，且居中显示
     */
    protected void adjustWindowSize() {
        // Display width and height are in pixels. For a 720 by 1280 display, height becomes 1190
        // (1190.4 truncated), width 684, and y 25 (25.6 truncated).
        Display display = getWindow().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = (int) (display.getHeight() * 0.93);
        params.width = (int) (display.getWidth() * 0.95);
        params.y = (int) (display.getHeight() * 0.02);

        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 产生任意的拐角圆形背景
     * @param topLeft
     * @param topRight
     * @param bottomRight
     * @param bottomLeft
     * @param color
     * @return
     */
    protected Drawable createRoundedBackground(float topLeft, float topRight,
                                               float bottomRight, float bottomLeft, int color) {

        // RoundRectShape takes eight radii, an x and y pair for each corner in the order top-left,
        // top-right, bottom-right, bottom-left. Repeating each value makes the corners circular,
        // so (20, 20, 0, 0) rounds only the top. A null inner rectangle gives a filled shape.
        float[] outerR = new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable bg = new ShapeDrawable(rr);
        // The color is a full ARGB int, so callers set alpha and RGB in one value.
        bg.getPaint().setColor(color);

        return bg;
    }

    private void loadImages() {
        // With density 1.5 or less, radius is 10, so only the top two corners get a 10 pixel arc.
        buttonBackground = createRoundedBackground(radius, radius, 0, 0,
                0xff005cac);
        // Each null guard keeps a value that is already set, so a repeated call would load only
        // the missing images. Because this runs from each constructor, every dialog instance
        // decodes its own copies.
        if (confirmButtonDrawable == null) {
            Bitmap confirmButtonBitmap = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/button1_Confirm.9.png");
            if (confirmButtonBitmap != null) {
                // The nine-patch chunk is read from the loaded bitmap and passed to
                // NinePatchDrawable with an empty Rect, which means zero padding.
                byte[] chunk = confirmButtonBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                confirmButtonDrawable = new NinePatchDrawable(confirmButtonBitmap,
                        chunk, new Rect(), null);
            }
            confirmButtonBitmap = null;
        }

        if (confirmPressedDrawable == null) {
            Bitmap confirmButtonPressedBitmap = ImageLoader.loadBitmap(
                    mContext, "mmiap/image/vertical/button1_Confirm_Press.9.png");
            if (confirmButtonPressedBitmap != null) {
                byte[] chunk = confirmButtonPressedBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                confirmPressedDrawable = new NinePatchDrawable(
                        confirmButtonPressedBitmap, chunk, new Rect(), null);
            }
            confirmButtonPressedBitmap = null;
        }


        // 标题栏背景
        if (titleBackground == null) {
            Bitmap cashierTitleBackground = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/title2_bg.png");
            if (cashierTitleBackground != null) {
                titleBackground = new BitmapDrawable(cashierTitleBackground);
            }
            cashierTitleBackground = null;
        }

        // 按钮和图标图片
        if (topBackIcon == null) {
            // topBackIcon and topBackIconSecondary load the same asset into separate fields.
            // WebViewDialog's back button uses the first, and createTitleBar uses the second.
            topBackIcon = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/top_button_back.png");
        }
        if (backPressedIcon == null) {
            // createHeader uses this pressed-state asset as the only image for its back button.
            backPressedIcon = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/button_back_Press.png");
        }
        if (finishIcon == null) {
            finishIcon = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/button_finishbilling.png");
        }
        if (logoBitmap == null) {
            // Unlike the other images, this one comes from loadCachedBitmap, which takes no
            // context.
            logoBitmap = ImageLoader.loadCachedBitmap("mmiap/image/vertical/logo2.png");
        }
        if (topBackIconSecondary == null) {
            topBackIconSecondary = ImageLoader.loadBitmap(mContext,
                    "mmiap/image/vertical/top_button_back.png");
        }
    }

    /**
     * 创建标题栏，中间是logo和标题，左边是返回按钮
     *
     * @param context
     * @param backButton
     * @param backClickListener
     * @return
     */
    public View createHeader(Context context, ImageView backButton,
                             View.OnClickListener backClickListener) {
        RelativeLayout cashierHeader = new RelativeLayout(context);
        RelativeLayout.LayoutParams headerlayout = null;
        // Below density 1.0 the header is fixed at 30 pixels tall. Otherwise it wraps its content.
        if (Global.density < 1.0f) {
            headerlayout = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 30);
        } else {
            headerlayout = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        cashierHeader.setPadding(0, ImageLoader.paddingO, 0, ImageLoader.paddingP);
        cashierHeader.setLayoutParams(headerlayout);
        Bitmap cashierTitleBackground = ImageLoader.loadBitmap(context,
                "mmiap/image/vertical/title2_bg.png");
        // Uses the titleBackground that loadImages already loaded, not the bitmap decoded just
        // above. A null value leaves the header without a background.
        cashierHeader.setBackgroundDrawable(titleBackground);

        // 创建左侧的返回按钮
        ImageView titleBackButton;
        // A new view is built here, so the backButton argument is not used and the caller's
        // variable stays unchanged.
        titleBackButton = new ImageView(context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);

        titleBackButton.setScaleType(ScaleType.CENTER_INSIDE);
        titleBackButton.setBackgroundColor(Color.TRANSPARENT);
        titleBackButton.setImageBitmap(backPressedIcon);

        titleBackButton.setPadding(5, 0, 0, 0);
        titleBackButton.setOnClickListener(backClickListener);
        cashierHeader.addView(titleBackButton, backParams);

        // 创建logo和文字
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT keeps the logo and title in the middle of the header no matter how wide
        // the back button is.
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        View titleLayout = createTitleLayout();

        cashierHeader.addView(titleLayout, titleLp);

        // 占位，微调
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
        textView.setBackgroundColor(Color.TRANSPARENT);
        cashierHeader.addView(textView);
        return cashierHeader;
    }

    private View createTitleLayout() {
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The icon is optional. When logoBitmap is null, the title layout holds only the text.
        if (logoBitmap != null) {
            // 图标
            ImageView topIcon = new ImageView(mContext);

            topIcon.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
            topIcon.setScaleType(ScaleType.CENTER_INSIDE);
            topIcon.setBackgroundColor(Color.TRANSPARENT);
            topIcon.setImageBitmap(logoBitmap);

            titleLayout.addView(topIcon);
        }
        // 文字
        TextView titleTextView = new TextView(mContext);

        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        titleTextView.setGravity(Gravity.CENTER);
        String title = "手机话费支付";
        // Requires payInfo and its program id to be non-null, because equals is called on the
        // returned id. Only an exact match with this literal adds the self-test suffix.
        if( payInfo.getProgramId().equals("100000000000") )
        {
            title = "手机话费支付(自测试)";
        }
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.BLACK);
        // Single-line mode keeps a long title from wrapping and changing the header height.
        titleTextView.setSingleLine(true);
        titleTextView.setTextSize(ImageLoader.textSizeSubtitle);
        titleLayout.addView(titleTextView);
        return titleLayout;
    }

    /**
     * Only delegates. WebViewDialog overrides dismiss to run its own step first.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
