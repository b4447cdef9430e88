/*
 * Holds a single SubBlock, not an array, as rows, plus the inherited code and message.
 */
package com.soltaren.vo;

import com.soltaren.bean.SubBlock;

public class SubBlockVO extends BaseVO {

	private SubBlock rows;

	public com.soltaren.bean.SubBlock getRows() {
		return rows;
	}

	public void setRows(com.soltaren.bean.SubBlock rows) {
		this.rows = rows;
	}

	 
}
