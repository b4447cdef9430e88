/*
 * Pairs the inherited code and message with an array of Message rows.
 */
package com.soltaren.vo;

import com.soltaren.bean.Message;

public class MessageVO extends BaseVO {
	private Message[] rows;

	public Message[] getRows() {
		return rows;
	}

	public void setRows(Message[] rows) {
		this.rows = rows;
	}
}
