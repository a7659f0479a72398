package mm.purchasesdk.core.copyright;

import android.content.Context;

import java.util.ArrayList;

import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.http.AppInfoUtil;
import mm.purchasesdk.core.http.CopyrightSource;
import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;

public class CopyrightLoader {

	private final static String TAG = CopyrightLoader.class.getSimpleName();	
	private static Copyright copyright = null;			
	static OrderParams payInfo;
	
	
	public static int load(Context context, OrderParams payInfo) {
		
		if (copyright != null) {
			return 0;
		}

		// 231 (no copyright) stays when no source gives one
		int result = 231;
		
		// Stored before the loop, because validate reads the app id from this static field and not
		// from a parameter.
		CopyrightLoader.payInfo = payInfo;
		ArrayList<CopyrightSource> sources = new ArrayList<CopyrightSource>();
		sources.add(new AccountStore(context));
		sources.add(new AppInfoUtil());
		sources.add(new PurchaseHttpClient(context));
		
		for (CopyrightSource source : sources) {
			try {
				String fingerprint = source.getCopyright(context, payInfo);
				if (null == fingerprint) {
					continue;
				}

				// validate immediately
				result = validate(context, fingerprint, source);
				if (0 == result) {
					// success
					break;
				}	
			} catch (PurchaseException e) {
				PurchaseListenerProxy.logError(TAG, "load copyright failure: " + e.code);
				result = e.code;
			}
		}
		
		return result;
	}
	
	public static Copyright getCopyright() {
		return copyright;
	}

	private static int validate(Context context, String fingerprint, CopyrightSource source) {		
		Copyright tmpCopyright = null;
		
		// step 1: parse copyright
		try {
			tmpCopyright = Copyright.parse(fingerprint);
			if (null == tmpCopyright) {
				return 230;
			}
		} catch (Exception e) {
			PurchaseListenerProxy.logException(TAG, "copyright parse failed." ,e);
			return 230;
		}

		// step 2: verify copyright
		if (! Copyright.verify(fingerprint, tmpCopyright)) {
			PurchaseListenerProxy.logError(TAG, "copyright verify failed, code=" + 233);
			return 233;
		}
		
		PurchaseListenerProxy.logDebug(TAG, "Copyright validate success");
		// step 3: match appId
		if (!tmpCopyright.appId.equals(payInfo.getAppId()) && !tmpCopyright.appId.equals("100000000000")) {
			PurchaseListenerProxy.logError(TAG, "appid not same: " + payInfo.getAppId() + " - " + tmpCopyright.appId);
			return 233;
		}
		
		// keep a local copy when the copyright came from another source
		if (!(source instanceof AccountStore) && Global.isCacheEnabled()) {
			AccountStore accountStore = new AccountStore(context);
			accountStore.saveCopyright(payInfo.getAppId(), fingerprint, Global.getSubscriberId());
		}

		CopyrightLoader.copyright = tmpCopyright;
		return 0;
	}	
}
