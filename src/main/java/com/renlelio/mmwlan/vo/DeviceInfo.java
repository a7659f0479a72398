/*
 * Holds a device's IMEI, IMSI and MAC identifiers and a file storage path as plain strings. Each
 * field starts as the empty string rather than null until it is set.
 */
package com.renlelio.mmwlan.vo;

public class DeviceInfo {

	/**
	 * 设备的imei号
	 */
	private String strImei = "";
	
	/**
	 * 设备的imsi号
	 */
	private String strImsi = "";
	
	/**
	 * 设备的mac号
	 */
	private String strMac = "";
	
	/**
	 * 文件存储地址，没有的话是默认的空字符串
	 */
	private String filePath = "";
	
	public String getStrImei() {
		return strImei;
	}

	public void setStrImei(String strImei) {
		this.strImei = strImei;
	}

	public String getStrImsi() {
		return strImsi;
	}

	public void setStrImsi(String strImsi) {
		this.strImsi = strImsi;
	}

	public String getStrMac() {
		return strMac;
	}

	public void setStrMac(String strMac) {
		this.strMac = strMac;
	}

	
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Starts with Object's default class-name and hash-code string, so two instances with equal
	 * fields still print differently.
	 */
	@Override
    public String toString() {
        return "DeviceInfo ( "
            + super.toString() + "    "
            + "strImei = " + strImei + "    "
            + "strImsi = " + strImsi + "    "
            + "strMac = " + strMac + "    "
            + "filePath = " + filePath + "    "
            + " )";
    }
}
