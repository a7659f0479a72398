package com.renlelio.mmwlan.vo;

/**
 * Result of a SID signing: the status (0 when signed) and the user signature.
 */
public class SignView {

	private int result;

	/**
	 * Sent by AuthRequest as sidSignature when billing is active and not ready.
	 */
	private String userSignature;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}
}
