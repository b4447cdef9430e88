/*
 * Serializable order record that the order form fills and the confirmation screen reads, passed
 * between them as a DataPacket. It only stores values: nothing here checks that they are present
 * or well formed, so the reader must handle nulls and parse numbers itself.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

/**
 * The order being made, handed from the order form to the order confirmation. Every value is text as the form shows it; amonut is the price in yuan, and rollId and rollMoney stay null when no coupon is used.
 */
public class OrderDetail extends DataPacket {
	/**
	 * Fixed so that the serialized order in an intent extra still matches this class.
	 */
	private static final long serialVersionUID = 5297480926634126302L;
	/**
	 * 联系人
	 */
	private String userName;
	/**
	 * 联系电话
	 */
	private String userPhone;
	/**
	 * 车牌号
	 */
	private String carInfo;
	/**
	 * 车辆颜色
	 */
	private String carColor;
	/**
	 * 车型
	 */
	private String carType;
	/**
	 * 组长电话
	 */
	private String captainPhone;
	/**
	 * 车辆位置
	 */
	private String carLocation;
	/**
	 * 预约时间
	 */
	private String orderTime;
	/**
	 * 订单金额（元）
	 */
	private String amonut;
	/**
	 * 服务项目
	 */
	private String service;
	/**
	 * 洗车组id
	 */
	private String groupId;
	/**
	 * 城市编码
	 */
	private String cityCode;
	/**
	 * 纬度
	 */
	private String latitude;
	/**
	 * 经度
	 */
	private String longitude;
	/**
	 * 洗车券id
	 */
	private String rollId;
	/**
	 * 洗车券金额
	 */
	private String rollMoney;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * carInfo holds the plate number and carType the model text, both exactly as the form shows
	 * them.
	 */
	public String getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(String carInfo) {
		this.carInfo = carInfo;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCaptainPhone() {
		return captainPhone;
	}

	public void setCaptainPhone(String captainPhone) {
		this.captainPhone = captainPhone;
	}

	public String getCarLocation() {
		return carLocation;
	}

	public void setCarLocation(String carLocation) {
		this.carLocation = carLocation;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * The price is yuan text, such as "25" or "25.50". Parse it as a decimal, since "25.50" fails
	 * Integer.parseInt.
	 */
	public String getAmonut() {
		return amonut;
	}

	public void setAmonut(String amonut) {
		this.amonut = amonut;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/**
	 * Coordinates are text in the same form as the "lati" and "longti" strings MapActivity
	 * returns, where the double 39.9 appended to "" gives "39.9".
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

	public String getRollId() {
		return rollId;
	}

	public void setRollId(String rollId) {
		this.rollId = rollId;
	}

	public String getRollMoney() {
		return rollMoney;
	}

	public void setRollMoney(String rollMoney) {
		this.rollMoney = rollMoney;
	}

}
