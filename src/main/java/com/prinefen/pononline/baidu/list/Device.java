/*
 * Holds one tracked terminal's state as the list screen receives it: identity (terId, imeiNo,
 * terName), type, position (lon, lat, address, locateType), battery, alarm and time values. It is
 * a plain mutable bean with no validation, so every field keeps Java's default (0 or null) until
 * its setter runs. ItemAdapter reads follow as 0 or 1 to pick the favourite button and rewrites it
 * after a successful follow request. It reads terUseStatuse as 0 to 4 to pick a status icon, and
 * formats LastCmdDt as the row's time.
 */
package com.prinefen.pononline.baidu.list;

public class Device {

	private int terTypeID;
	private String imeiNo;
	private String locateType;
	private String address;
	private double lon;
	private double lat;
	private String terTypeName;
	/**
	 * stopDt is kept as text, while the other time values are longs.
	 */
	private String stopDt;
	private int terId;
	private String terName;
	/**
	 * ItemAdapter treats 0 as not followed and 1 as followed; any other value leaves the row's
	 * favourite button as it was.
	 */
	private int follow;
	private float rate;
	private int powerRate;
	private int terUseStatuse;
	private String alarmContent;
	private long alarmDt;
	private long createDt;
	private long expirationDT;
	/**
	 * Capitalised field; the setter assigns it without this because its parameter name differs in
	 * case, and ItemAdapter passes it to TimeUtil.getStringFromLong for the row's time.
	 */
	private long LastCmdDt;
	public int getTerTypeID() {
		return terTypeID;
	}
	public void setTerTypeID(int terTypeID) {
		this.terTypeID = terTypeID;
	}
	public String getImeiNo() {
		return imeiNo;
	}
	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}
	public String getLocateType() {
		return locateType;
	}
	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public String getTerTypeName() {
		return terTypeName;
	}
	public void setTerTypeName(String terTypeName) {
		this.terTypeName = terTypeName;
	}
	public String getStopDt() {
		return stopDt;
	}
	public void setStopDt(String stopDt) {
		this.stopDt = stopDt;
	}
	public int getTerId() {
		return terId;
	}
	public void setTerId(int terId) {
		this.terId = terId;
	}
	public String getTerName() {
		return terName;
	}
	public void setTerName(String terName) {
		this.terName = terName;
	}
	public int getFollow() {
		return follow;
	}
	public void setFollow(int follow) {
		this.follow = follow;
	}
	public float getRate() {
		return rate;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public int getPowerRate() {
		return powerRate;
	}
	public void setPowerRate(int powerRate) {
		this.powerRate = powerRate;
	}
	public int getTerUseStatuse() {
		return terUseStatuse;
	}
	public void setTerUseStatuse(int terUseStatuse) {
		this.terUseStatuse = terUseStatuse;
	}
	public String getAlarmContent() {
		return alarmContent;
	}
	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}
	public long getAlarmDt() {
		return alarmDt;
	}
	public void setAlarmDt(long alarmDt) {
		this.alarmDt = alarmDt;
	}
	public long getCreateDt() {
		return createDt;
	}
	public void setCreateDt(long createDt) {
		this.createDt = createDt;
	}
	public long getExpirationDT() {
		return expirationDT;
	}
	public void setExpirationDT(long expirationDT) {
		this.expirationDT = expirationDT;
	}
	
	public long getLastCmdDt() {
		return LastCmdDt;
	}
	public void setLastCmdDt(long lastCmdDt) {
		LastCmdDt = lastCmdDt;
	}
	@Override
	public String toString() {
		// Builds a debug string of every field except LastCmdDt, in declaration order.
		return "Device [terTypeID=" + terTypeID + ", imeiNo=" + imeiNo
				+ ", locateType=" + locateType + ", address=" + address
				+ ", lon=" + lon + ", lat=" + lat + ", terTypeName="
				+ terTypeName + ", stopDt=" + stopDt + ", terId=" + terId
				+ ", terName=" + terName + ", follow=" + follow + ", rate="
				+ rate + ", powerRate=" + powerRate + ", terUseStatuse="
				+ terUseStatuse + ", alarmContent=" + alarmContent
				+ ", alarmDt=" + alarmDt + ", createDt=" + createDt
				+ ", ExpirationDT=" + expirationDT +"]";
	}

	
}
