package mm.purchasesdk.core.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.RequestBuilder;
import mm.purchasesdk.core.protocol.ResponseParser;

/**
 * Files shipped with the app on its class path: VERSION (the SDK version), mmiap.xml (the channel)
 * and, when the app carries one, its signed CopyrightDeclaration.xml.
 */
public class AppInfoUtil implements CopyrightSource {

	private static final String TAG = AppInfoUtil.class.getSimpleName();

	public AppInfoUtil() {
	}

	/**
	 * The context is not used; the file is found through this class's loader.
	 */
	public static String getVersion(Context context) {
		return readResource("VERSION");
	}

	public static String readMmiapXml(Context context) {
		return readResource("mmiap.xml");
	}

	public String getCopyright(Context context, OrderParams orderInfo) {
		return readResource("CopyrightDeclaration.xml");
	}

	/**
	 * Orders and licences are never answered from bundled files.
	 */
	public String queryOrderId(ResponseParser queryResponse, OrderParams orderInfo) {
		return null;
	}

	public String requestOrderInfo(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return null;
	}

	public String requestAuthResponse(RequestBuilder orderIdRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return null;
	}

	public boolean checkAuth(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return false;
	}

	public int resolveAuthResult(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return -1;
	}

	// The resource's text as UTF-8, or null when it is missing or cannot be read
	private static String readResource(String name) {
		// The leading slash looks the name up from the class-path root, not relative to this
		// package.
		InputStream in = AppInfoUtil.class.getResourceAsStream("/" + name);
		if (in == null) {
			PurchaseListenerProxy.logDebug(TAG, name + " not found");
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 1024-byte chunks until read returns -1, so the whole file ends up buffered.
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("utf-8");
		} catch (IOException e) {
			PurchaseListenerProxy.logException(TAG, "failed to read " + name, e);
			return null;
		} finally {
			try {
				// A failed close is only printed; the text already read is still returned.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
