package mm.purchasesdk.core.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.auth.AuthVerifier;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.RequestBuilder;
import mm.purchasesdk.core.protocol.ResponseParser;

/**
 * The SDK's local store (SQLite): licences and copyright declarations kept per app id and IMSI,
 * and the user's phone number. As a source it answers from what is stored; a stored licence counts
 * only after AuthVerifier has checked it again.
 */
public class AccountStore extends SQLiteOpenHelper implements CopyrightSource {

	private static final String TAG = AccountStore.class.getSimpleName();

	private static final String DB_NAME = "mmiap_account.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_AUTH = "auth";
	private static final String TABLE_COPYRIGHT = "copyright";
	private static final String TABLE_ACCOUNT = "account";

	private Context mContext;

	/**
	 * The tables are made by onCreate on the first open; the context is kept because AuthVerifier
	 * needs it.
	 */
	public AccountStore(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keyed on app id, pay code and IMSI, so each triple holds at most one licence; saveAuth
		// relies on this key to overwrite.
		db.execSQL("CREATE TABLE " + TABLE_AUTH + " (appid TEXT, paycode TEXT, imsi TEXT, license TEXT,"
				+ " auth TEXT, signature TEXT, orderid TEXT, PRIMARY KEY (appid, paycode, imsi))");
		db.execSQL("CREATE TABLE " + TABLE_COPYRIGHT + " (appid TEXT, imsi TEXT, content TEXT,"
				+ " PRIMARY KEY (appid, imsi))");
		// Only one row is ever used, the one with id 1.
		db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " (id INTEGER PRIMARY KEY, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveAuth(String appId, String payCode, String encodedLicense, String encodedAuth,
			String signature, String orderId, String imsi) {
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		values.put("paycode", payCode);
		values.put("imsi", imsi);
		values.put("license", encodedLicense);
		values.put("auth", encodedAuth);
		values.put("signature", signature);
		values.put("orderid", orderId);
		// Saving again for the same triple replaces the earlier licence, signature and order id.
		getWritableDatabase().insertWithOnConflict(TABLE_AUTH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The helper reopens the database on the next getWritableDatabase call.
		close();
	}

	public void clearAuth(String appId, String payCode, String imsi) {
		// Removes only the row with this exact triple; nothing happens when there is none.
		getWritableDatabase().delete(TABLE_AUTH, "appid=? AND paycode=? AND imsi=?",
				new String[] { appId, payCode, imsi });
		close();
	}

	public void saveCopyright(String appId, String content, String imsi) {
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		values.put("imsi", imsi);
		values.put("content", content);
		// One declaration per app id and IMSI; a newer one replaces the older.
		getWritableDatabase().insertWithOnConflict(TABLE_COPYRIGHT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	/**
	 * The stored phone number, "" when none is stored.
	 */
	public String getPhoneNumber() {
		String phone = null;
		Cursor cursor = getReadableDatabase().query(TABLE_ACCOUNT, new String[] { "phone" }, "id=1",
				null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				phone = cursor.getString(0);
			}
		} finally {
			cursor.close();
			close();
		}
		// Both an empty table and a stored null phone come out as "".
		return phone == null ? "" : phone;
	}

	public void setPhoneNumber(String phone) {
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("phone", phone);
		// The fixed id 1 makes every save replace the single row.
		getWritableDatabase().insertWithOnConflict(TABLE_ACCOUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	/**
	 * Drops everything stored: licences, copyrights and the phone number.
	 */
	public void reset() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_AUTH, null, null);
		db.delete(TABLE_COPYRIGHT, null, null);
		db.delete(TABLE_ACCOUNT, null, null);
		close();
	}

	public String getCopyright(Context context, OrderParams orderInfo) {
		String content = null;
		// The IMSI comes from Global.getSubscriberId(), so content saved under another IMSI is not
		// found and null is returned.
		Cursor cursor = getReadableDatabase().query(TABLE_COPYRIGHT, new String[] { "content" },
				"appid=? AND imsi=?", new String[] { orderInfo.getAppId(), Global.getSubscriberId() },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				content = cursor.getString(0);
			}
		} finally {
			cursor.close();
			close();
		}
		return content;
	}

	/**
	 * The stored licence's order id, with status 101, when the licence still passes AuthVerifier;
	 * null when none is stored or it fails (status set by AuthVerifier).
	 */
	public String queryOrderId(ResponseParser queryResponse, OrderParams orderInfo) {
		if (!checkStoredAuth(orderInfo)) {
			return null;
		}
		// Replaces the 104 that checkStoredAuth has just set.
		ErrorCodes.setStatusCode(101);
		// This is the stored order id when the row had one; otherwise whatever orderInfo already
		// held.
		return orderInfo.getOrderId();
	}

	public String requestOrderInfo(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return null;
	}

	public String requestAuthResponse(RequestBuilder orderIdRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return null;
	}

	/**
	 * True, with status 104, when a stored licence for this app, pay code and IMSI still passes
	 * AuthVerifier.
	 */
	public boolean checkAuth(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return checkStoredAuth(orderInfo);
	}

	public int resolveAuthResult(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
		return -1;
	}

	// Checks the stored licence again; on success its order id goes into orderInfo
	private boolean checkStoredAuth(OrderParams orderInfo) {
		String license = null;
		String orderId = null;
		// The primary key means this matches at most one row.
		Cursor cursor = getReadableDatabase().query(TABLE_AUTH, new String[] { "license", "orderid" },
				"appid=? AND paycode=? AND imsi=?",
				new String[] { orderInfo.getAppId(), orderInfo.getPayCode(), Global.getSubscriberId() },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				license = cursor.getString(0);
				orderId = cursor.getString(1);
			}
		} finally {
			cursor.close();
			close();
		}
		// No row, or a row without a licence, returns false and leaves the status code as it was.
		if (license == null) {
			return false;
		}
		// 104 means accepted; any other code, for example one for an expired licence, stays as the
		// status.
		int code = AuthVerifier.checkAuth(mContext, license, orderInfo.getCopyrightCert(), orderId, orderInfo);
		ErrorCodes.setStatusCode(code);
		if (code != 104) {
			PurchaseListenerProxy.logDebug(TAG, "stored licence refused, code=" + code);
			return false;
		}
		// A null stored order id leaves the id already in orderInfo.
		if (orderId != null) {
			orderInfo.setOrderId(orderId);
		}
		return true;
	}
}
