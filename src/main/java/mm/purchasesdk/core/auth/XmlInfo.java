package mm.purchasesdk.core.auth;

/**
 * The fields of a parsed licence (MM_User_Authorization): who it is for, when it is valid (ms
 * since the epoch), the licence text itself (base64) and its signature value.
 */
public class XmlInfo {

	/**
	 * Filled by AuthManager.parseAuthXml; a tag missing from the licence leaves its field null.
	 */
	public String payCode;
	public String appId;
	public String imsi;
	/**
	 * From notBeforetime; 0 until parsed.
	 */
	public long issueTime;
	public long expireTime;

	private String encodedAuth;
	private String signature;

	public String getEncodedAuth() {
		return encodedAuth;
	}

	public void setEncodedAuth(String encodedAuth) {
		this.encodedAuth = encodedAuth;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
