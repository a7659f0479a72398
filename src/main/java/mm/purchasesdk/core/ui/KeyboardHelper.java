package mm.purchasesdk.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * On-screen number keypad in a PopupWindow at the bottom of a dialog. The dialogs' input fields
 * use InputType.TYPE_NULL, so the system keyboard never opens and this keypad is the only way to
 * type: each key goes as a key event to the view that has focus in the dialog. The "完成" key hides
 * the keypad, and then the restore view, which the dialog hid to make room, is shown again.
 */
public class KeyboardHelper {

	/**
	 * Labels pair with KEY_CODES by index; both need 12 entries to fill four rows of three.
	 */
	private static final String[] KEY_LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"清空", "0", "删除" };

	// KEYCODE_CLEAR reaches the fields' clear listeners, which empty the whole field.
	private static final int[] KEY_CODES = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
			KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
			KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_CLEAR,
			KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DEL };

	private Context mContext;

	private View restoreView;

	private boolean restoreOnHide;

	private View anchorView;

	private PopupWindow popup;

	public KeyboardHelper(Context context, View restoreView, boolean restoreOnHide) {
		this.mContext = context;
		this.restoreView = restoreView;
		this.restoreOnHide = restoreOnHide;
	}

	/**
	 * Shows the keypad over the bottom of the anchor's window. While it is showing, further calls
	 * do nothing. The keypad goes away with the anchor when the dialog closes.
	 */
	public void attach(View anchor) {
		if (popup != null && popup.isShowing()) {
			return;
		}
		// The popup and its keypad views are built once and reused for every later show.
		if (popup == null) {
			popup = new PopupWindow(createKeypad(), LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// A detach listener is added once per new anchor; when the dialog's window goes, the
		// keypad hides with it.
		if (anchorView != anchor) {
			anchorView = anchor;
			anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					hide();
				}
			});
		}
		// Offsets 0,0 put the keypad flush with the bottom edge, centred.
		popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void hide() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		// The restore view comes back on every hide, by the done key or by detach, when
		// restoreOnHide is set.
		if (restoreOnHide && restoreView != null) {
			restoreView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Four rows of three keys (digits, clear, delete) and a last row with the done key.
	 */
	private View createKeypad() {
		LinearLayout keypad = new LinearLayout(mContext);
		keypad.setOrientation(LinearLayout.VERTICAL);
		keypad.setBackgroundColor(0xffd4d5d8);
		keypad.setPadding(5, 5, 5, 5);

		LinearLayout row = null;
		for (int i = 0; i < KEY_LABELS.length; i++) {
			// Every third key starts a new row: keys 0-2, 3-5, 6-8 and 9-11.
			if (i % 3 == 0) {
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				keypad.addView(row, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			final int keyCode = KEY_CODES[i];
			Button key = createKey(KEY_LABELS[i]);
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendKey(keyCode);
				}
			});
			// Width 0 with weight 1 gives the three keys of a row equal shares.
			row.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		Button done = createKey("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		keypad.addView(done, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		return keypad;
	}

	private Button createKey(String label) {
		Button key = new Button(mContext);
		key.setText(label);
		key.setTextSize(ImageLoader.textSizeSubtitle);
		key.setTextColor(Color.BLACK);
		// The keys never take focus, so the field being typed into keeps it.
		key.setFocusable(false);
		return key;
	}

	/**
	 * Sends a key press (down and up) to the focused view of the anchor's window. With no focused
	 * view the key is dropped.
	 */
	private void sendKey(int keyCode) {
		if (anchorView == null) {
			return;
		}
		// Focus is looked up at press time from the root, so the key reaches whichever field is
		// focused now.
		View target = anchorView.getRootView().findFocus();
		if (target == null) {
			return;
		}
		// Down then up, as a real key press, so listeners acting on either event see it.
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
