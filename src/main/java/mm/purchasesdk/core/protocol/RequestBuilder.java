package mm.purchasesdk.core.protocol;

import android.content.Context;

import com.renlelio.mmwlan.vo.SignView;

/**
 * Base request builder: subclasses override buildRequest, and the default returns null. It also
 * holds an optional SignView, null until set.
 */
public class RequestBuilder {

	private SignView signView = null;

	public SignView getSignView() {
		return signView;
	}

	public void setSignView(SignView signView) {
		this.signView = signView;
	}

	public String buildRequest(Context context, OrderParams orderParams) {
		return null;
	}

}
