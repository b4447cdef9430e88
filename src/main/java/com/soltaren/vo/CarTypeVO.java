/*
 * Pairs the inherited code and message with an array of CarType rows.
 */
package com.soltaren.vo;

import com.soltaren.bean.CarType;

public class CarTypeVO extends BaseVO {
	private CarType[] rows;

	public CarType[] getRows() {
		return rows;
	}

	public void setRows(CarType[] rows) {
		this.rows = rows;
	}
	
}
