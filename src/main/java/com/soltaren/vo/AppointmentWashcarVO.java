/*
 * Holds one AppointmentWashcar as rows, plus the code and message inherited from BaseVO.
 */
package com.soltaren.vo;

import com.soltaren.bean.AppointmentWashcar;

public class AppointmentWashcarVO extends BaseVO {
	private AppointmentWashcar rows;

	public AppointmentWashcar getRows() {
		return rows;
	}

	public void setRows(AppointmentWashcar rows) {
		this.rows = rows;
	}
	

}
