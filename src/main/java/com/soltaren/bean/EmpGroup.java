/*
 * Serializable record of one wash group. It is a DataPacket, so screens can hand it on through
 * startToNextActivity; GroupList extends it unchanged, and SubBlock holds one as the subject of a
 * group's page. All values are kept as strings, so callers parse score, distance and the
 * coordinates themselves.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

/**
 * One wash group. Numbers are text as received (score a whole number, distance in metres); orderId and userPhone are not sent by the server but set by the screens that pass the group on for an order.
 */
public class EmpGroup extends DataPacket {
	/**
	 * Fixed so that a serialized group passed in an intent extra still matches this class.
	 */
	private static final long serialVersionUID = 2590473468916200346L;
	/**
	 * 洗车组id
	 */
	private String groupId;
	/**
	 * 评分
	 */
	private String score;
	/**
	 * 距离（米）
	 */
	private String distance;
	/**
	 * 组长电话
	 */
	private String captainPhone;
	/**
	 * 纬度
	 */
	private String latitude;
	/**
	 * 经度
	 */
	private String longitude;
	/**
	 * 状态 1001可接单
	 */
	private String state;
	/**
	 * 城市编码
	 */
	private String cityCode;
	/**
	 * 小组承接
	 */
	private String receiveBusName;
	/**
	 * 订单id
	 */
	private String orderId;
	/**
	 * 用户手机
	 */
	private String userPhone;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Distance is text in metres, such as "1500", so showing kilometres means parsing it and
	 * dividing by 1000.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCaptainPhone() {
		return captainPhone;
	}

	public void setCaptainPhone(String captainPhone) {
		this.captainPhone = captainPhone;
	}

	/**
	 * Coordinates are text, such as "39.9", and have to be parsed with Double.parseDouble before
	 * use on a map.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getReceiveBusName() {
		return receiveBusName;
	}

	public void setReceiveBusName(String receiveBusName) {
		this.receiveBusName = receiveBusName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

}
