/*
 * Represents one wash order with its timing, amount, parking location, plate, customer, assigned
 * employee and group, wash site and state, each kept as a String. Getters and setters store and
 * return values unchanged with no validation, so amounts and times need parsing by the caller and
 * any field may be null.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class OrderItem extends DataPacket {
	private static final long serialVersionUID = 6540121301278422892L;

	private String createTime;
	private String nickname;
	/**
	 * The order amount is text; no decimal parsing or rounding happens here.
	 */
	private String orderAmount;
	private String parkLocal;
	private String empId;
	private String orderId;
	private String appointTime;
	/**
	 * The evaluation flag is held as a String, so callers compare it textually.
	 */
	private String isEval;
	private String washName;
	private String userPhone;
	/**
	 * The order state is an unconstrained String; this class checks no transitions between states.
	 */
	private String orderState;
	private String washId;
	private String carPlateNo;
	private String payTime;
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getIsEval() {
		return isEval;
	}

	public void setIsEval(String isEval) {
		this.isEval = isEval;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	private String groupId;
	private String captainPhone;

	public String getCaptainPhone() {
		return captainPhone;
	}

	public void setCaptainPhone(String captainPhone) {
		this.captainPhone = captainPhone;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * The accessors for introdce follow the field name as spelled, so the bean property is
	 * introdce.
	 */
	public String getIntrodce() {
		return introdce;
	}

	public void setIntrodce(String introdce) {
		this.introdce = introdce;
	}

	private String introdce;

	/**
	 * The appointment, creation and payment times are separate text fields; nothing here orders or
	 * compares them.
	 */
	public String getAppointTime() {
		return appointTime;
	}

	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getWashId() {
		return washId;
	}

	public void setWashId(String washId) {
		this.washId = washId;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getParkLocal() {
		return parkLocal;
	}

	public void setParkLocal(String parkLocal) {
		this.parkLocal = parkLocal;
	}

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getWashName() {
		return washName;
	}

	public void setWashName(String washName) {
		this.washName = washName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
