/*
 * Serializable page record for one wash group: the group, the finished order count as text, and
 * the evaluation array.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

/**
 * A wash group's page: the group itself, how many orders it has finished, and its evaluations.
 * orderEvaluate stays null until set, and its getter returns the same array.
 */
public class SubBlock extends DataPacket {
	private static final long serialVersionUID = -4471956530231856028L;
	/**
	 * 洗车组
	 */
	private EmpGroup empgroup;
	/**
	 * 已服务的订单数
	 */
	private String totalCount;
	/**
	 * 用户评价
	 */
	private OrderEvaluate[] orderEvaluate;

	public EmpGroup getEmpgroup() {
		return empgroup;
	}

	public void setEmpgroup(EmpGroup empgroup) {
		this.empgroup = empgroup;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Returned as stored. EvaluateAdapter takes a List, so wrap the array with Arrays.asList, and
	 * treat null as no evaluations.
	 */
	public OrderEvaluate[] getOrderEvaluate() {
		return orderEvaluate;
	}

	public void setOrderEvaluate(OrderEvaluate[] orderEvaluate) {
		this.orderEvaluate = orderEvaluate;
	}

}
