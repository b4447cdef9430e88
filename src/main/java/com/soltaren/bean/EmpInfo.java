/*
 * Holds an employee's profile, account and status details as plain Strings, each with a getter and
 * setter that store and return the value unchanged. Numeric-looking values such as balance,
 * freeze_balance and washPrice stay text, so callers parse them and must handle null or malformed
 * input. Flags such as is_online and is_captain are also Strings, so tests against them need
 * String equality rather than boolean logic.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class EmpInfo extends DataPacket {

	private String groupId;
	private String areaNo;
	private String empName;
	/**
	 * The balance is kept as text exactly as received; nothing here parses or checks it, so a
	 * value like "12.50" must be converted by the caller.
	 */
	private String balance;
	private String empEmail;
	private String empId;
	private String empFavicon;
	private String belong;
	private String entryDate;
	private String failCauses;
	/**
	 * The frozen balance is also plain text; this class does not relate it to balance in any way.
	 */
	private String freeze_balance;
	/**
	 * The captain flag is stored as a String, so compare it with String equality rather than
	 * reading it as a boolean.
	 */
	private String is_captain;
	private String idCardFavicon;
	private String idCard;
	private String empPhone;
	private String empSex;

	/**
	 * Returns the online flag as stored, null until setIs_online is called; compare it as a
	 * String, for example "1".equals(getIs_online()).
	 */
	public String getIs_online() {
		return is_online;
	}

	public void setIs_online(String is_online) {
		this.is_online = is_online;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getEmpLevel() {
		return empLevel;
	}

	public void setEmpLevel(String empLevel) {
		this.empLevel = empLevel;
	}

	/**
	 * 洗车价格
	 */
	private String washPrice;

	private String empLevel;

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public String getFailCauses() {
		return failCauses;
	}

	public void setFailCauses(String failCauses) {
		this.failCauses = failCauses;
	}

	public String getFreeze_balance() {
		return freeze_balance;
	}

	public void setFreeze_balance(String freeze_balance) {
		this.freeze_balance = freeze_balance;
	}

	public String getIdCardFavicon() {
		return idCardFavicon;
	}

	public void setIdCardFavicon(String idCardFavicon) {
		this.idCardFavicon = idCardFavicon;
	}

	public String getEmpEmail() {
		return empEmail;
	}

	public void setEmpEmail(String empEmail) {
		this.empEmail = empEmail;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * 是否在线 1在线，0不在线
	 */
	private String is_online;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	/**
	 * The token value is set and returned as-is, with no format or presence check.
	 */
	private String tokenId;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getIs_captain() {
		return is_captain;
	}

	public void setIs_captain(String is_captain) {
		this.is_captain = is_captain;
	}

	public String getEmpState() {
		return empState;
	}

	public void setEmpState(String empState) {
		this.empState = empState;
	}

	public String getEmpFavicon() {
		return empFavicon;
	}

	public void setEmpFavicon(String empFavicon) {
		this.empFavicon = empFavicon;
	}

	private String empState;

	public String getWashPrice() {
		return washPrice;
	}

	public void setWashPrice(String washPrice) {
		this.washPrice = washPrice;
	}

	public String getEmpPhone() {
		return empPhone;
	}

	public void setEmpPhone(String empPhone) {
		this.empPhone = empPhone;
	}

	public String getEmpSex() {
		return empSex;
	}

	public void setEmpSex(String empSex) {
		this.empSex = empSex;
	}

}
