/*
 * Plain holder for one device's details as parsed from the GetTerDetails reply and stored in
 * detail_table; it has no logic.
 */
package com.prinefen.pononline.baidu.device;

/**
 * 设备资料（GetTerDetails 返回的字段），开通和到期时间为毫秒
 */
public class DeviceDetails {

	/**
	 * Set from local settings rather than from the reply, and used as the primary key of
	 * detail_table.
	 */
	private String imeiNo;
	private String terTypeID;
	private String terName;
	private String terType;
	/**
	 * Registration time in epoch milliseconds, converted from the reply string by TimeUtil and
	 * stored as INTEGER.
	 */
	private long regDt;
	/**
	 * Expiration time, in the same millisecond form as regDt.
	 */
	private long expirationDt;
	private String guardianNo;
	private String simNo;
	private String contactTel;

	public String getImeiNo() {
		return imeiNo;
	}
	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}
	public String getTerTypeID() {
		return terTypeID;
	}
	public void setTerTypeID(String terTypeID) {
		this.terTypeID = terTypeID;
	}
	public String getTerName() {
		return terName;
	}
	public void setTerName(String terName) {
		this.terName = terName;
	}
	public String getTerType() {
		return terType;
	}
	public void setTerType(String terType) {
		this.terType = terType;
	}
	public long getRegDt() {
		return regDt;
	}
	public void setRegDt(long regDt) {
		this.regDt = regDt;
	}
	public long getExpirationDt() {
		return expirationDt;
	}
	public void setExpirationDt(long expirationDt) {
		this.expirationDt = expirationDt;
	}
	public String getGuardianNo() {
		return guardianNo;
	}
	public void setGuardianNo(String guardianNo) {
		this.guardianNo = guardianNo;
	}
	public String getSimNo() {
		return simNo;
	}
	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}
	public String getContactTel() {
		return contactTel;
	}
	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
}
