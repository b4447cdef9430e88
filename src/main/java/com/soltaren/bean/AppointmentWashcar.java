/*
 * Holds a car-wash appointment's coupon entries and employee groups as two arrays, each stored and
 * returned by reference with no copying or null checks.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class AppointmentWashcar extends DataPacket {
	private static final long serialVersionUID = -8706376968182192085L;
	/**
	 * 优惠卷
	 */
	private WashCoupons[] favorableRoll;
	public WashCoupons[] getFavorableRoll() {
		return favorableRoll;
	}

	public void setFavorableRoll(WashCoupons[] favorableRoll) {
		this.favorableRoll = favorableRoll;
	}

	public EmpGroup[] getEmpGroup() {
		return empGroup;
	}

	public void setEmpGroup(EmpGroup[] empGroup) {
		this.empGroup = empGroup;
	}

	private EmpGroup[] empGroup;
}
