/*
 * Carries a single Login on top of whatever BaseVO holds, through a plain getter and setter.
 */
package com.soltaren.vo;

import com.soltaren.bean.Login;

/**
 * rows holds the single Login of the signed-in user; it is null until set.
 */
public class LoginVO extends BaseVO {
	private Login rows;

	public Login getRows() {
		return rows;
	}

	public void setRows(Login rows) {
		this.rows = rows;
	}

}
