/*
 * Carries three strings for device authentication: the CA certificate service address, the device
 * authentication address and the client's external name. Each has a getter and a setter, and unset
 * fields stay null.
 */
package com.renlelio.mmwlan.vo;

public class IPDress_ForPad {
	/**
	 * CA 服务认证地址
	 */
	private String strApplySecCertIP;
	
	/**
	 * 设备认证地址
	 */
	private String strDeviceOuthIp;
	
	/**
	 * 设备认证客户端外部名称
	 */
	private String strGetDeviceName;

	public String getStrApplySecCertIP() {
		return strApplySecCertIP;
	}

	public void setStrApplySecCertIP(String strApplySecCertIP) {
		this.strApplySecCertIP = strApplySecCertIP;
	}

	public String getStrDeviceOuthIp() {
		return strDeviceOuthIp;
	}

	public void setStrDeviceOuthIp(String strDeviceOuthIp) {
		this.strDeviceOuthIp = strDeviceOuthIp;
	}

	public String getStrGetDeviceName() {
		return strGetDeviceName;
	}

	public void setStrGetDeviceName(String strGetDeviceName) {
		this.strGetDeviceName = strGetDeviceName;
	}
	
}
