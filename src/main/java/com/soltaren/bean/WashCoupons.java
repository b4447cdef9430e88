/*
 * Describes one coupon granted to a user at a wash site, with its issuer, reason, dates, amount
 * and state; every field is a String that is stored and returned unchanged.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class WashCoupons extends DataPacket {
	private static final long serialVersionUID = 2535550483099941663L;
	
	private String operationAcc;//操作人
	private String rollName;//名称
	private String sendCause;//赠送原因
	private String sendDate;//赠送时间
	private String washId;//洗车点编号
	private String phone;//用户手机
	private String rollId;//当前用户优惠券编号
	/**
	 * validDate is text and nothing here checks expiry, so callers must parse it and compare it
	 * against the current date themselves.
	 */
	private String validDate;//有效日期
	/**
	 * money is text, so using it in a price calculation needs parsing first, and the caller must
	 * handle null or malformed values.
	 */
	private String money;//金额
	/**
	 * The state is free text; this class neither checks it nor ties it to validDate.
	 */
	private String state;//状态

	public String getOperationAcc() {
		return operationAcc;
	}

	public void setOperationAcc(String operationAcc) {
		this.operationAcc = operationAcc;
	}

	public String getRollName() {
		return rollName;
	}

	public void setRollName(String rollName) {
		this.rollName = rollName;
	}

	public String getSendCause() {
		return sendCause;
	}

	public void setSendCause(String sendCause) {
		this.sendCause = sendCause;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getWashId() {
		return washId;
	}

	public void setWashId(String washId) {
		this.washId = washId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRollId() {
		return rollId;
	}

	public void setRollId(String rollId) {
		this.rollId = rollId;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
