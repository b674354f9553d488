/*
 * Plain holder for one device tag as parsed from GetTerTags and stored in tag_table. The value is
 * a string, and SwitchAdapter reads "1" as on.
 */
package com.prinefen.pononline.baidu.device;

/**
 * 设备标签：指令、开关和设置项（GetTerTags 返回的一项）
 */
public class Tag {

	/**
	 * Set from local settings, not from the reply, and used with TagCode to pick rows in
	 * updateTagTable.
	 */
	private String imeiNo;
	private String tagCode;
	private String tagName;
	private String tagValue;
	private String terTagId;

	public String getImeiNo() {
		return imeiNo;
	}
	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}
	public String getTagCode() {
		return tagCode;
	}
	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getTagValue() {
		return tagValue;
	}
	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}
	public String getTerTagId() {
		return terTagId;
	}
	public void setTerTagId(String terTagId) {
		this.terTagId = terTagId;
	}
}
