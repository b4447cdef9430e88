/*
 * Pairs the code and message inherited from BaseVO with an array of CarInfo rows.
 */
package com.soltaren.vo;

import com.soltaren.model.CarInfo;

public class CarInfoListVO extends BaseVO {
	private CarInfo[] rows;

	public CarInfo[] getRows() {
		return rows;
	}

	public void setRows(CarInfo[] rows) {
		this.rows = rows;
	} 
}
