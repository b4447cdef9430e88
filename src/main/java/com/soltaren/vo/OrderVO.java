/*
 * Pairs the inherited code and message with an array of OrderItem rows.
 */
package com.soltaren.vo;

import com.soltaren.bean.OrderItem;

public class OrderVO extends BaseVO {
	private OrderItem[] rows;

	public OrderItem[] getRows() {
		return rows;
	}

	public void setRows(OrderItem[] rows) {
		this.rows = rows;
	}
	
}
