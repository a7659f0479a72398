/*
 * Builds an update prompt in code as a white RelativeLayout made of three stacked sections: a blue
 * title bar, a grey message area, and a bottom bar with two equal buttons. The message area holds
 * a vertical column of texts and a check box. Every configurable size and padding comes from the
 * int array passed in, and each value goes through SafRes.getDimention with the stored
 * WindowManager. Callers use the getters to change texts or visibility, register listeners for the
 * two buttons, and read the check box through isCheckValue.
 */
package valledor.framework.ui.res;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutDialogStyleA extends RelativeLayout {
	private WindowManager mWinManager = null;

	private RelativeLayout mLayoutTitleBar = null;
	private RelativeLayout mLayoutMessage = null;
	private RelativeLayout mLayoutBottom = null;
	private LinearLayout mLayoutContent = null;
	private LinearLayout mLayoutButton = null;
	private TextView mTextViewUiTitle = null;
	private TextView mTextViewUiMessage = null;
	private TextView mTextViewUiNote = null;
	private TextView mTextViewMandatoryUpdateNote = null;
	private TextView mConfirmBtn = null;
	private TextView mCancelBtn = null;
	private CheckBox mCheckBox = null;
	/**
	 * Only the check box's change listener writes this field, so it stays false until the box's
	 * checked state changes after construction.
	 */
	private boolean mCheckValue = false;

	/**
	 * Ids for the title bar and the message area, so the next section down can anchor to them with
	 * RelativeLayout.BELOW: title bar, then message area, then bottom bar.
	 */
	private static final int ID_TITLE_BAR = 0x01;
	private static final int ID_UI_MESSAGE = 0x02;

	private final String TAG = "LayoutDialogStyleA";

	/**
	 * Twelve layout values: 0–2 outer padding left/top/right, 3 title bar height, 4 message area
	 * height, 5–7 message padding left/top/right, 8 top padding of both notes, 9 check box left
	 * margin, 10 check box left padding, 11 bottom bar height; each passes through
	 * SafRes.getDimention before use.
	 */
	private int[] configs = new int[12];

	public LayoutDialogStyleA(WindowManager winManager, Context context,
			int[] cfgs) {
		super(context);
		Log.e(TAG, "LayoutUpdateDialog() is called...");
		// Must be stored before resetParameters, because every SafRes.getDimention call in the
		// section builders reads mWinManager; the other order would hand them null.
		this.mWinManager = winManager;
		resetParameters(cfgs);
	}

	/**
	 * Copies cfgs into configs by position, then sets this view's size, background and padding and
	 * creates the sections top to bottom. An array longer than 12 throws
	 * ArrayIndexOutOfBoundsException at index 12. A shorter one leaves later entries with their
	 * earlier values, which are 0 on the first call.
	 */
	public void resetParameters(int[] cfgs) {
		for (int i = 0; i < cfgs.length; i++) {
			configs[i] = cfgs[i];
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setLayoutParams(lp);
		this.setBackgroundColor(0xffffffff);
		this.setPadding(SafRes.getDimention(mWinManager, configs[0]), SafRes
				.getDimention(mWinManager, configs[1]), SafRes.getDimention(
				mWinManager, configs[2]), 0);

		setTitleBar();
		setMessage();
		setBottom();
	}

	/**
	 * The bar is pinned to the parent's top with height configs[3] and gets ID_TITLE_BAR so the
	 * message area can sit below it. The title's margins use the literal values 22 and 10 passed
	 * through SafRes.getDimention, not configs entries.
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
		lpTitle.setMargins(SafRes.getDimention(mWinManager, 22), SafRes
				.getDimention(mWinManager, 10), 0, 0);
		lpTitle.addRule(RelativeLayout.ALIGN_RIGHT,
				RelativeLayout.TRUE);
		mTextViewUiTitle.setText("下载出错");
		mTextViewUiTitle.setTextSize(24);
		mTextViewUiTitle.setTextColor(0xffffffff);

		this.addView(mLayoutTitleBar, lpTitleBar);
		mLayoutTitleBar.addView(mTextViewUiTitle, lpTitle);
	}

	/**
	 * The message area sits below the title bar with height configs[4] and is filled by a vertical
	 * LinearLayout. Its four children have height 0 and a weight, so they split the area's height
	 * by weight rather than by their content.
	 */
	private void setMessage() {
		Log.e(TAG, "setMessage()...start");
		// Message
		mLayoutMessage = new RelativeLayout(getContext());
		mLayoutMessage.setId(ID_UI_MESSAGE);
		mLayoutMessage.setBackgroundColor(0xffdbdbdb);
		// layout param of message bar
		LayoutParams lpMessage = new LayoutParams(0, 0);
		lpMessage.height = SafRes.getDimention(mWinManager, configs[4]);
		lpMessage.width = LayoutParams.MATCH_PARENT;
		lpMessage.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
		
		mLayoutContent = new LinearLayout(getContext());
		mLayoutContent.setBackgroundColor(0xffdbdbdb);
		mLayoutContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(0, 0);
		lpContent.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lpContent.width = LinearLayout.LayoutParams.MATCH_PARENT;
		mLayoutMessage.addView(mLayoutContent, lpContent);

		mTextViewUiMessage = new TextView(getContext());
		LinearLayout.LayoutParams lpUiMessage = new LinearLayout.LayoutParams(0, 0);
		lpUiMessage.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lpUiMessage.height = 0;
		// LinearLayout skips GONE children, so with the mandatory note hidden the weights are 25,
		// 25 and 22 (total 72). In a 360 px column that gives 125 px to the message, 125 px to the
		// note and 110 px to the check box; showing the mandatory note raises the total to 94.
		lpUiMessage.weight = 25.0f;
		mTextViewUiMessage
				.setText("您手机上的中国移动支付服务有新版本（大小：100KB）可供升级。");
		mTextViewUiMessage.setTextSize(16);
		mTextViewUiMessage.setTextColor(0xff323232);
		mTextViewUiMessage.setPadding(SafRes.getDimention(mWinManager, configs[5]), SafRes
				.getDimention(mWinManager, configs[6]), SafRes.getDimention(
				mWinManager, configs[7]), SafRes.getDimention(mWinManager, 0));
		
		mLayoutContent.addView(mTextViewUiMessage, lpUiMessage);
		
		mTextViewUiNote = new TextView(getContext());
		LinearLayout.LayoutParams lpUiNote = new LinearLayout.LayoutParams(0, 0);
		lpUiNote.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lpUiNote.height = 0;
		lpUiNote.weight = 25.0f;
		mTextViewUiNote
				.setText("升级新版本，更便捷，更安全地使用话费进行快捷支付，是否下载？");
		mTextViewUiNote.setTextSize(16);
		mTextViewUiNote.setTextColor(0xff323232);
		// Left and right padding use the literal 18 instead of configs; the top comes from
		// configs[8], the same value as the mandatory note.
		mTextViewUiNote.setPadding(SafRes.getDimention(mWinManager, 18), 
				SafRes.getDimention(mWinManager, configs[8]), SafRes.getDimention(mWinManager, 18),
				SafRes.getDimention(mWinManager, 0));
		mLayoutContent.addView(mTextViewUiNote, lpUiNote);
		
		mCheckBox = new CheckBox(getContext());
		LinearLayout.LayoutParams lpCheckBox = new LinearLayout.LayoutParams(0, 0);
		lpCheckBox.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lpCheckBox.leftMargin = SafRes.getDimention(mWinManager, configs[9]);
		lpCheckBox.height = 0;
		lpCheckBox.weight = 22.0f;
	
		mCheckBox.setTextSize(16);
		mCheckBox.setTextColor(0xff015cad);
		mCheckBox.setText("不再提醒");
		// Set before the listener is attached, so no callback fires here and mCheckValue keeps its
		// initial false.
		mCheckBox.setChecked(false);
		mCheckBox.setPadding(SafRes.getDimention(mWinManager, configs[10]), 0, 0, 0);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Tracks every change, whether by the user or by code, so isCheckValue reports the
				// current state without querying the view.
				mCheckValue = isChecked;
				Log.e(TAG, "sCheckValue:" + mCheckValue);
			}
		});
		mLayoutContent.addView(mCheckBox, lpCheckBox);
		
		mTextViewMandatoryUpdateNote = new TextView(getContext());
		LinearLayout.LayoutParams lpMU = new LinearLayout.LayoutParams(0, 0);
		lpMU.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lpMU.height = 0;
		lpMU.weight = 22.0f;
		mTextViewMandatoryUpdateNote
				.setText("您需要升级此版本才能使用支付服务");
		mTextViewMandatoryUpdateNote.setTextSize(16);
		mTextViewMandatoryUpdateNote.setTextColor(0xff015cad);
		mTextViewMandatoryUpdateNote.setPadding(SafRes.getDimention(mWinManager, 18), 
				SafRes.getDimention(mWinManager, configs[8]), SafRes.getDimention(mWinManager, 18),
				SafRes.getDimention(mWinManager, 0));
		// Starts GONE so it takes no share of the column; making it visible through
		// getmTextViewMandatoryUpdateNote gives it 22 of the total weight.
		mTextViewMandatoryUpdateNote.setVisibility(View.GONE);
		mLayoutContent.addView(mTextViewMandatoryUpdateNote, lpMU);
		// Added after its contents are built; it carries ID_UI_MESSAGE, which setBottom anchors
		// to.
		this.addView(mLayoutMessage, lpMessage);
	}

	/**
	 * The bottom bar sits below the message area with height configs[11] and holds a horizontal
	 * row: confirm button, 1 px separator, cancel button.
	 */
	private void setBottom() {
		Log.e(TAG, "setBottom()...start");
		// Bottom
		mLayoutBottom = new RelativeLayout(getContext());
		mLayoutBottom.setBackgroundColor(0xffffffff);
		// Layout param of UI
		LayoutParams lpBottom = new LayoutParams(0, 0);
		lpBottom.height = SafRes.getDimention(mWinManager, configs[11]);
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
		// The pressed state set is listed before the enabled one and each is paired by position
		// with a color. StateListDrawable shows the first set that matches, so pressed wins while
		// held as long as this order is kept.
		StateListDrawable drawableConfirmBtn = SafRes
				.getStateListColorDrawable(
						new int[][] { { android.R.attr.state_pressed },
								{ android.R.attr.state_enabled } },
						new int[] { 0xff8a8888, 0xff6e6c6d });
		mConfirmBtn.setBackgroundDrawable(drawableConfirmBtn);
		mConfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener field is read at click time, so it may be registered any time after
				// construction; with none registered the click does nothing.
				if (mOnDialogStyleAConfirmListener != null) {
					mOnDialogStyleAConfirmListener.onClicked();
				}
			}
		});
		LinearLayout.LayoutParams lpConfirmBtn = new LinearLayout.LayoutParams(
				0, 0);
		lpConfirmBtn.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// Width 0 and weight 1 on both buttons split the row's leftover width equally: a 481 px
		// row minus the 1 px separator leaves 240 px per button.
		lpConfirmBtn.width = 0;
		lpConfirmBtn.weight = 1;
		mConfirmBtn.setText("立即升级");
		mConfirmBtn.setTextSize(20);
		mConfirmBtn.setTextColor(0xffffffff);
		mLayoutButton.addView(mConfirmBtn, lpConfirmBtn);

		// A transparent 1 px gap, through which the grey row background shows as a dividing line
		// between the buttons.
		View separator = new View(getContext());
		separator.setBackgroundColor(0x00000000);
		LinearLayout.LayoutParams lpSeparator = new LinearLayout.LayoutParams(
				0, 0);
		lpSeparator.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lpSeparator.width = 1;
		mLayoutButton.addView(separator, lpSeparator);

		mCancelBtn = new TextView(getContext());
		mCancelBtn.setGravity(Gravity.CENTER);
		mCancelBtn.setClickable(true);
		StateListDrawable drawableCancelBtn = SafRes.getStateListColorDrawable(
				new int[][] { { android.R.attr.state_pressed },
						{ android.R.attr.state_enabled } }, new int[] {
						0xff8a8888, 0xff6e6c6d });
		mCancelBtn.setBackgroundDrawable(drawableCancelBtn);
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnDialogStyleACancelListener != null) {
					mOnDialogStyleACancelListener.onClicked();
				}
			}
		});
		LinearLayout.LayoutParams lpCancelBtn = new LinearLayout.LayoutParams(
				0, 0);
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
	 * Each field holds one listener, so a second call to a setter replaces the first.
	 */
	private OnDialogStyleAButtonListener mOnDialogStyleAConfirmListener = null;
	private OnDialogStyleAButtonListener mOnDialogStyleACancelListener = null;

	public interface OnDialogStyleAButtonListener {
		public void onClicked();
	}
	
	public void setOnDialogStyleAConfirmListener(
			OnDialogStyleAButtonListener listener) {
		mOnDialogStyleAConfirmListener = listener;
	}
	
	public void setOnDialogStyleACancelListener(
			OnDialogStyleAButtonListener listener) {
		mOnDialogStyleACancelListener = listener;
	}

	/**
	 * The getters return the live views held by this layout, so text or visibility changes made
	 * through them appear in the dialog.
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
	
	public CheckBox getmCheckBox() {
		return mCheckBox;
	}
	
	public TextView getmTextViewMandatoryUpdateNote() {
		return mTextViewMandatoryUpdateNote;
	}
	
	/**
	 * Returns the state last reported by the check box listener, or false if the state never
	 * changed.
	 */
	public boolean isCheckValue() {
		return mCheckValue;
	}
}
