/*
 * Pairs the inherited code and message with an array of TradeRecord rows.
 */
package com.soltaren.vo;

import com.soltaren.bean.TradeRecord;

public class TradeOrderVO extends BaseVO  {
	private TradeRecord[] rows;

	public TradeRecord[] getRows() {
		return rows;
	}

	public void setRows(TradeRecord[] rows) {
		this.rows = rows;
	}
	 
}
