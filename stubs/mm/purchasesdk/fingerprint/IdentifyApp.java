package mm.purchasesdk.fingerprint;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's native identification library (loaded per ABI from the APK), which cannot
 * be had: a plain Java replacement with only the static members the SDK calls. Each rule below is
 * defined once; the billing stand-in server uses the same methods to build its replies.
 * <ul>
 * <li>digest: MD5 of the UTF-8 text.</li>
 * <li>RespMd5 ({@link #respMd5}): upper-case hex MD5 of the signed reply bytes followed by the app
 * key bytes; {@link #checkResponse} compares with it.</li>
 * <li>cipher ({@link #encrypt}/{@link #decrypt}): AES/CBC/PKCS5Padding; the SHA-256 of the UTF-8
 * key gives the AES-128 key (first 16 bytes) and the IV (last 16 bytes).</li>
 * <li>{@link #encryptPassword}: base64 of the password's UTF-8 bytes encrypted with the session id.</li>
 * <li>fingerprint ({@link #getAppSignature}): base64 of the MD5 of the hex MD5 of the app's signing
 * certificate, joined by "&amp;" with the question, app id and session id when a question was
 * gathered.</li>
 * </ul>
 * Errors are reported by {@link #getLastError}: 0 ok, -1 not initialised, -2 bad parameter,
 * -3 no signing certificate, -6 gathering still running.
 */
public class IdentifyApp {

	private static final int OK = 0;
	private static final int ERR_NOT_INITIALIZED = -1;
	private static final int ERR_PARAMETER = -2;
	private static final int ERR_NO_SIGNATURE = -3;
	private static final int ERR_GATHERING = -6;

	private static Context context;
	private static volatile int lastError = OK;

	/** Set while a gathering thread runs; the result and its status once it is done. */
	private static volatile boolean gathering = false;
	private static volatile boolean gathered = false;
	private static volatile String gatheredSignature = null;
	private static volatile int gatherStatus = OK;

	private static int sequence = 0;

	/**
	 * Keeps the context for the fingerprint. The ABI picks the native library in the original;
	 * this Java replacement loads none.
	 */
	public static synchronized void init(Context ctx, String abi, int logLevel) {
		if (ctx == null) {
			lastError = ERR_NOT_INITIALIZED;
			return;
		}
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
		gathering = false;
		gathered = false;
		gatheredSignature = null;
		lastError = OK;
	}

	public static int getLastError() {
		return lastError;
	}

	/**
	 * The app's trust information for the server: appId, the hex MD5 of the signing certificate and
	 * the extra value joined by "&amp;", encrypted with the key and base64 encoded. Empty on failure,
	 * with the reason in getLastError.
	 */
	public static byte[] getAppTrustInfo(String appId, String abi, String key, String extra) {
		if (context == null) {
			lastError = ERR_NOT_INITIALIZED;
			return new byte[0];
		}
		String cert = certificateMd5(context);
		if (cert == null) {
			lastError = ERR_NO_SIGNATURE;
			return new byte[0];
		}
		byte[] encrypted = encrypt((appId + "&" + cert + "&" + extra).getBytes(StandardCharsets.UTF_8), key);
		if (encrypted == null) {
			lastError = ERR_PARAMETER;
			return new byte[0];
		}
		lastError = OK;
		return base64encode(encrypted).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Starts computing the answer to the server's dynamic question on a thread of its own; until it
	 * is done, getAppSignature returns null with status -6.
	 */
	public static synchronized void gatherAppSignature(final String question, final String appId, final String sessionId) {
		if (context == null) {
			lastError = ERR_NOT_INITIALIZED;
			return;
		}
		final Context ctx = context;
		gathering = true;
		gathered = false;
		gatheredSignature = null;
		lastError = ERR_GATHERING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cert = certificateMd5(ctx);
				synchronized (IdentifyApp.class) {
					if (cert == null) {
						gatherStatus = ERR_NO_SIGNATURE;
					} else {
						gatheredSignature = fingerprint(cert + "&" + question + "&" + appId + "&" + sessionId);
						gatherStatus = OK;
					}
					gathered = true;
					gathering = false;
				}
			}
		}, "IdentifyApp-gather").start();
	}

	/**
	 * The app fingerprint: the gathered answer when a question was gathered, else the fingerprint of
	 * the signing certificate alone. Null while gathering (-6) or on failure.
	 */
	public static synchronized String getAppSignature() {
		if (context == null) {
			lastError = ERR_NOT_INITIALIZED;
			return null;
		}
		if (gathering) {
			lastError = ERR_GATHERING;
			return null;
		}
		if (gathered) {
			lastError = gatherStatus;
			return gatheredSignature;
		}
		String cert = certificateMd5(context);
		if (cert == null) {
			lastError = ERR_NO_SIGNATURE;
			return null;
		}
		lastError = OK;
		return fingerprint(cert);
	}

	public static String base64encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Null when the text is not base64.
	 */
	public static byte[] base64decode(String data) {
		if (data == null) {
			return null;
		}
		try {
			return Base64.getDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * MD5 of the UTF-8 text; null for null text.
	 */
	public static byte[] digest(String data) {
		if (data == null) {
			return null;
		}
		return md5(data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The RespMd5 rule: upper-case hex MD5 of the data bytes followed by the app key bytes.
	 */
	public static String respMd5(byte[] data, byte[] appKey) {
		byte[] all = Arrays.copyOf(data, data.length + appKey.length);
		System.arraycopy(appKey, 0, all, data.length, appKey.length);
		return hex(md5(all));
	}

	/**
	 * 0 when respMd5 is the RespMd5 of the data with the app key, 1 otherwise.
	 */
	public static int checkResponse(byte[] data, byte[] respMd5, byte[] appKey) {
		if (data == null || respMd5 == null || appKey == null) {
			return 1;
		}
		String expected = respMd5(data, appKey);
		return expected.equalsIgnoreCase(new String(respMd5, StandardCharsets.UTF_8)) ? 0 : 1;
	}

	/**
	 * A new transaction id on every call: the time (yyyyMMddHHmmss) followed by the first 18 hex
	 * digits of the MD5 of the ids, the time in nanoseconds and a sequence number.
	 */
	public static String generateTransactionID(String appId, String payCode, String imei, String imsi) {
		int seq;
		synchronized (IdentifyApp.class) {
			seq = ++sequence;
		}
		long now = System.currentTimeMillis();
		String source = appId + "&" + payCode + "&" + imei + "&" + imsi + "&" + System.nanoTime() + "&" + seq;
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + hex(digest(source)).substring(0, 18);
	}

	/**
	 * The cipher, encrypting: null when data or key is null.
	 */
	public static byte[] encrypt(byte[] data, String key) {
		return cipher(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * The cipher, decrypting: null when data or key is null or the data was not encrypted with the key.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		return cipher(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * Base64 of the password encrypted with the session id; null when either is null.
	 */
	public static String encryptPassword(String pwd, String sessionId) {
		if (pwd == null) {
			return null;
		}
		return base64encode(encrypt(pwd.getBytes(StandardCharsets.UTF_8), sessionId));
	}

	private static byte[] cipher(int mode, byte[] data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] material = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(material, 0, 16, "AES"), new IvParameterSpec(material, 16, 16));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	private static String fingerprint(String source) {
		return base64encode(digest(source));
	}

	/**
	 * Hex MD5 of the app's first signing certificate; null when it has none.
	 */
	private static String certificateMd5(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			return hex(md5(signatures[0].toByteArray()));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
