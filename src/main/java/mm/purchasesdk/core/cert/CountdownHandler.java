/*
 * Runs a per-second countdown on a button from handler messages: 30001 shows the remaining seconds
 * and then decrements. 30002 or a negative count restores the label and, for a PurchaseDialog2
 * target, calls enableGetCodeButton.
 */
package mm.purchasesdk.core.cert;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import mm.purchasesdk.core.ui.PurchaseDialog2;

public class CountdownHandler extends Handler {
	/**
	 * Static, so all instances share one count and each new handler overwrites it.
	 */
	public static int remaining = 0;
	private Object target;
	private final String authCodeLabel = "获取授权码";
	private Button button;
	
	public CountdownHandler(int remaining, Object target) {
		CountdownHandler.remaining = remaining;
		this.target = target;
	}
	
	/**
	 * Must be called before the first message, since both display paths write to this button.
	 */
	public void setButton(Button button) {
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 获取消息
		int flag = msg.what;
		// Checked before the message type, so once the count drops below zero any message ends the
		// countdown; starting from 2, three 30001 messages show 2s, 1s and 0s, and the fourth ends
		// it.
		if (remaining < 0) {
			onCountdownEnd(button);
			return;
		}
			// 通过消息类型选择进行不同的操作
			switch (flag) {
			case 30001:
				showCountdown(remaining, button);
				remaining--;
				break;
			case 30002:
				onCountdownEnd(button);
				break;
			default:
				break;
			}
	}
	
	protected void showCountdown(int remaining, Button button) {
		button.setText(remaining + "s");
	}
	
	protected void onCountdownEnd(Button button) {
		if (target instanceof PurchaseDialog2) {
			PurchaseDialog2 dialog = (PurchaseDialog2) target;
			dialog.enableGetCodeButton();
		}
		button.setText(authCodeLabel);
	}

}
