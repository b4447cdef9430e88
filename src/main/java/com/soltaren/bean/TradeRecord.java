/*
 * Holds one trade transaction's amounts, ids, times, phone, state and type, all as Strings with
 * plain getters and setters that do no parsing or checks.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class TradeRecord extends DataPacket {
	private static final long serialVersionUID = -9034638556182636477L;
	/**
	 * 真实充值
	 */
	private String real_money;
	/**
	 * 联合订单号受理支付订单号
	 */
	private String union_orderId;
	/**
	 * 创建时间
	 */
	private String ceate_time;
	/**
	 * 交易id
	 */
	private String tradeId;
	/**
	 * 交易金额
	 */
	private String trade_money;
	/**
	 * 交易状态
	 */
	private String state;
	/**
	 * 交易手机
	 */
	private String trade_phone;
	/**
	 * 付款时间
	 */
	private String pay_time;
	/**
	 * 交易方式
	 */
	private String trade_type;

	/**
	 * real_money and trade_money are separate text values; this class neither computes one from
	 * the other nor compares them.
	 */
	public String getReal_money() {
		return real_money;
	}

	public void setReal_money(String real_money) {
		this.real_money = real_money;
	}

	/**
	 * union_orderId is stored as given, with no format check.
	 */
	public String getUnion_orderId() {
		return union_orderId;
	}

	public void setUnion_orderId(String union_orderId) {
		this.union_orderId = union_orderId;
	}

	/**
	 * The accessor keeps the field spelling ceate_time, so any mapping by property name uses that
	 * spelling.
	 */
	public String getCeate_time() {
		return ceate_time;
	}

	public void setCeate_time(String ceate_time) {
		this.ceate_time = ceate_time;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getTrade_money() {
		return trade_money;
	}

	public void setTrade_money(String trade_money) {
		this.trade_money = trade_money;
	}

	/**
	 * The state and trade type are free text; no allowed values are enforced here.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTrade_phone() {
		return trade_phone;
	}

	public void setTrade_phone(String trade_phone) {
		this.trade_phone = trade_phone;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

}
