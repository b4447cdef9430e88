/*
 * Pairs the inherited code and message with an array of WashCoupons rows.
 */
package com.soltaren.vo;

import com.soltaren.bean.WashCoupons;

public class WashCouponsVO extends BaseVO{
	private WashCoupons[] rows;

	public WashCoupons[] getRows() {
		return rows;
	}

	public void setRows(WashCoupons[] rows) {
		this.rows = rows;
	}
	
}
