/*
 * Builds a two-button dialog body in code as a white RelativeLayout with a blue title bar, a grey
 * message area holding a single text view, and a bottom bar with two equal buttons. The
 * constructor copies the int array, stores the WindowManager and sets padding, then creates the
 * sections top to bottom; each size passes through SafRes.getDimention. Callers change texts
 * through the getters and get button clicks through two registered listeners.
 */
package valledor.framework.ui.res;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutDialogStyleB extends RelativeLayout {
	private WindowManager mWinManager = null;

	private RelativeLayout mLayoutTitleBar = null;
	private RelativeLayout mLayoutMessage = null;
	private RelativeLayout mLayoutBottom = null;
	private LinearLayout mLayoutButton = null;
	private TextView mTextViewUiTitle = null;
	private TextView mTextViewUiMessage = null;
	private TextView mConfirmBtn = null;
	private TextView mCancelBtn = null;

	/**
	 * The title bar and message area carry these ids so the section below each can anchor to it
	 * with RelativeLayout.BELOW.
	 */
	private static final int ID_TITLE_BAR = 0x01;
	private static final int ID_UI_MESSAGE = 0x02;

	private final String TAG = "LayoutDialogStyleB";
	
	/**
	 * Eleven layout values: 0–2 outer padding left/top/right, 3 title bar height, 4 title left
	 * margin, 5 message area height, 6–9 message margins left/top/right/bottom, 10 bottom bar
	 * height.
	 */
	private int[] configs = new int[11];

	/**
	 * Copies cfg by position: more than 11 entries throws ArrayIndexOutOfBoundsException, and
	 * fewer leaves the remaining entries 0. Both the copy and the WindowManager assignment must
	 * run before the three builders, which read configs and mWinManager.
	 */
	public LayoutDialogStyleB(WindowManager winManager, Context context, int[] cfg) {
		super(context);
		Log.e(TAG, "LayoutDownloadErrorDialog() is called...");
		for(int i = 0; i < cfg.length; i++){
			configs[i] = cfg[i];
		}
		this.mWinManager = winManager;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setLayoutParams(lp);
		this.setBackgroundColor(0xffffffff);
		this.setPadding(SafRes.getDimention(mWinManager, configs[0]), SafRes.getDimention(mWinManager, configs[1]), 
				SafRes.getDimention(mWinManager, configs[2]), 0);
		setTitleBar();
		setMessage();
		setBottom();
	}

	/**
	 * The bar is pinned to the top with height configs[3] and carries ID_TITLE_BAR for the message
	 * area. The title's left margin comes from configs[4] and its top margin from the literal 10.
	 */
	private void setTitleBar() {
		Log.e(TAG, "setTitleBar()...start");
		// Title bar layout
		mLayoutTitleBar = new RelativeLayout(getContext());
		mLayoutTitleBar.setId(ID_TITLE_BAR);
		mLayoutTitleBar.setBackgroundColor(0xff015cab);
		// layout param of UI
		LayoutParams lpTitleBar = new LayoutParams(0, 0);
		lpTitleBar.height = SafRes.getDimention(mWinManager, configs[3]);
		lpTitleBar.width = LayoutParams.MATCH_PARENT;
		lpTitleBar.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);

		// Title
		mTextViewUiTitle = new TextView(getContext());
		// layout param of title
		LayoutParams lpTitle = new LayoutParams(0, 0);
		lpTitle.height = LayoutParams.WRAP_CONTENT;
		lpTitle.width = LayoutParams.WRAP_CONTENT;
		lpTitle.setMargins(SafRes.getDimention(mWinManager, configs[4]), SafRes.getDimention(mWinManager, 10), 0, 0);
		lpTitle.addRule(RelativeLayout.ALIGN_RIGHT,
				RelativeLayout.TRUE);
		mTextViewUiTitle.setText("下载出错");
		mTextViewUiTitle.setTextSize(24);
		mTextViewUiTitle.setTextColor(0xffffffff);

		this.addView(mLayoutTitleBar, lpTitleBar);
		mLayoutTitleBar.addView(mTextViewUiTitle, lpTitle);
	}

	/**
	 * The message area sits below the title bar with height configs[5]. It holds one wrap-content
	 * text whose four margins come from configs[6] to configs[9], with no weighted column.
	 */
	private void setMessage() {
		// Message
		mLayoutMessage = new RelativeLayout(getContext());
		mLayoutMessage.setId(ID_UI_MESSAGE);
		mLayoutMessage.setBackgroundColor(0xffdbdbdb);
		// layout param of message bar
		LayoutParams lpMessage = new LayoutParams(0, 0);
		lpMessage.height = SafRes.getDimention(mWinManager, configs[5]);
		lpMessage.width = LayoutParams.MATCH_PARENT;
		lpMessage.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);

		mTextViewUiMessage = new TextView(getContext());
		// layout param of message
		LayoutParams lpUiMessage = new LayoutParams(0, 0);
		lpUiMessage.height =  LayoutParams.WRAP_CONTENT;
		lpUiMessage.width = LayoutParams.WRAP_CONTENT;
		lpUiMessage.setMargins(SafRes.getDimention(mWinManager, configs[6]), SafRes.getDimention(mWinManager, configs[7]), 
				SafRes.getDimention(mWinManager, configs[8]), SafRes.getDimention(mWinManager, configs[9]));
		
		lpUiMessage.addRule(RelativeLayout.ALIGN_RIGHT,
				RelativeLayout.TRUE);
		mTextViewUiMessage.setText("中国移动话费支付服务下载出错，请检查网络后重试。");
		mTextViewUiMessage.setTextSize(16);
		mTextViewUiMessage.setTextColor(0xff323232);

		this.addView(mLayoutMessage, lpMessage);
		mLayoutMessage.addView(mTextViewUiMessage, lpUiMessage);
	}

	/**
	 * The bottom bar sits below ID_UI_MESSAGE with height configs[10]; a horizontal row inside
	 * splits it between the confirm button, a 1 px separator and the cancel button.
	 */
	private void setBottom() {
		Log.e(TAG, "setBottom()...start");
		// Bottom
		mLayoutBottom = new RelativeLayout(getContext());
		mLayoutBottom.setBackgroundColor(0xffffffff);
		// Layout param of UI
		LayoutParams lpBottom = new LayoutParams(0, 0);
		lpBottom.height = SafRes.getDimention(mWinManager, configs[10]);
		lpBottom.width = LayoutParams.MATCH_PARENT;
		lpBottom.addRule(RelativeLayout.BELOW, ID_UI_MESSAGE);

		// Bottom
		mLayoutButton = new LinearLayout(getContext());
		mLayoutButton.setBackgroundColor(0xffc3c3c3);
		mLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(0, 0);
		lpButton.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lpButton.width = LinearLayout.LayoutParams.MATCH_PARENT;
		mLayoutBottom.addView(mLayoutButton, lpButton);
		
		mConfirmBtn = new TextView(getContext());
		mConfirmBtn.setGravity(Gravity.CENTER);
		mConfirmBtn.setClickable(true);
		// The pressed set comes before the enabled set and each pairs with the color at the same
		// position. StateListDrawable uses the first matching set, so the pressed color shows
		// while held.
		StateListDrawable drawableConfirmBtn = SafRes.getStateListColorDrawable(new int[][]{
				{android.R.attr.state_pressed},
				{android.R.attr.state_enabled}}, new int[]{0xff8a8888, 0xff6e6c6d});
		mConfirmBtn.setBackgroundDrawable(drawableConfirmBtn);
		mConfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read at click time, so a listener set after construction still takes effect;
				// with none set the click is ignored.
				if (mOnDialogStyleBConfirmListener != null) {
					mOnDialogStyleBConfirmListener.onClicked();
				}
			}
		});
		LinearLayout.LayoutParams lpConfirmBtn = new LinearLayout.LayoutParams(0, 0);
		lpConfirmBtn.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// Both buttons have width 0 and weight 1, so they split the remaining width evenly: a 361
		// px row minus the 1 px separator gives 180 px each.
		lpConfirmBtn.width = 0;
		lpConfirmBtn.weight = 1;
		mConfirmBtn.setText("立即升级");
		mConfirmBtn.setTextSize(20);
		mConfirmBtn.setTextColor(0xffffffff);
		mLayoutButton.addView(mConfirmBtn, lpConfirmBtn);
		
		// A transparent 1 px view that lets the grey row background show between the buttons.
		View separator = new View(getContext());
		separator.setBackgroundColor(0x00000000);
		LinearLayout.LayoutParams lpSeparator = new LinearLayout.LayoutParams(0, 0);
		lpSeparator.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lpSeparator.width = 1;
		mLayoutButton.addView(separator, lpSeparator);
		
		mCancelBtn = new TextView(getContext());
		mCancelBtn.setGravity(Gravity.CENTER);
		mCancelBtn.setClickable(true);
		StateListDrawable drawableCancelBtn = SafRes.getStateListColorDrawable(new int[][]{
				{android.R.attr.state_pressed},
				{android.R.attr.state_enabled}}, new int[]{0xff8a8888, 0xff6e6c6d});
		mCancelBtn.setBackgroundDrawable(drawableCancelBtn);
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnDialogStyleBCancelListener != null) {
					mOnDialogStyleBCancelListener.onClicked();
				}
			}
		});
		LinearLayout.LayoutParams lpCancelBtn = new LinearLayout.LayoutParams(0, 0);
		lpCancelBtn.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lpCancelBtn.width = 0;
		lpCancelBtn.weight = 1;
		mCancelBtn.setText("取消");
		mCancelBtn.setTextSize(20);
		mCancelBtn.setTextColor(0xffffffff);
		mLayoutButton.addView(mCancelBtn, lpCancelBtn);

		this.addView(mLayoutBottom, lpBottom);
	}

	/**
	 * Each field holds a single listener, so calling a setter again replaces the previous one.
	 */
	private OnDialogStyleBButtonListener mOnDialogStyleBConfirmListener = null;
	private OnDialogStyleBButtonListener mOnDialogStyleBCancelListener = null;
	
	public interface OnDialogStyleBButtonListener {
		public void onClicked();
	}
	
	public void setOnDialogStyleBConfirmListener(
			OnDialogStyleBButtonListener listener) {
		mOnDialogStyleBConfirmListener = listener;
	}
	
	public void setOnDialogStyleBCancelListener(
			OnDialogStyleBButtonListener listener) {
		mOnDialogStyleBCancelListener = listener;
	}
	
	/**
	 * These return the live views held by this layout, so changes made through them show directly
	 * in the dialog.
	 */
	public TextView getmTextViewUiTitle(){
		return mTextViewUiTitle;
	}
	
	public TextView getmTextViewUiMessage(){
		return mTextViewUiMessage;
	}
	
	public TextView getmConfirmBtn(){
		return mConfirmBtn;
	}
	
	public TextView getmCancleBtn(){
		return mCancelBtn;
	}
}
