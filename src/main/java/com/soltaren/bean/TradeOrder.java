/*
 * Wraps a list of TradeRecord entries together with a total record count held as text.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

/**
 * 交易列表
 */
public class TradeOrder extends DataPacket {

	private static final long serialVersionUID = 8347940577756700878L;
	/**
	 * 总记录数
	 */
	private String totalCount;

	/**
	 * totalCount is a String and nothing ties it to the array length; callers parse it themselves.
	 */
	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public TradeRecord[] getTradeRecord() {
		return tradeRecord;
	}

	public void setTradeRecord(TradeRecord[] tradeRecord) {
		this.tradeRecord = tradeRecord;
	}

	/**
	 * 交易列表
	 */
	private TradeRecord[] tradeRecord;

}
