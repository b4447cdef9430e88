/*
 * Pairs the inherited code and message with an array of CarItemType rows.
 */
package com.soltaren.vo;

import com.soltaren.bean.CarItemType;

public class CarItemTypeVO extends BaseVO {
	private CarItemType[] rows;

	public CarItemType[] getRows() {
		return rows;
	}

	public void setRows(CarItemType[] rows) {
		this.rows = rows;
	}
	
	
}
