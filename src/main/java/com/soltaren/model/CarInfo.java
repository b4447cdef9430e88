/*
 * Serializable record of one car's details and its owner's phone number, with every value held as
 * a String. Each field has a plain getter and setter, and nothing is parsed, checked or derived
 * from another field. It extends DataPacket, so an instance can be serialized wherever that base
 * type is accepted.
 */
package com.soltaren.model;

public class CarInfo extends DataPacket {
	/**
	 * Pins the serialized form's version, so changing it makes previously serialized CarInfo
	 * objects unreadable.
	 */
	private static final long serialVersionUID = 2499147911076343912L;
	//车牌号
	private String carPlateNo; 
	//车辆型号
	private String carModels;
	//车身备注
	private String carRemark;	
	//排量
	private String carDisplacement;
	//车辆版本
	private String carVersion;
	//年份
	private String carYear;
	//车辆照片
	private String carPhoto;
	//添加车辆时间
	private String addDate;
	//车身颜色
	private String carColor;
	//电话
	private String phone;
	/**
	 * Year, displacement and add date are kept as raw strings, so any formatting is up to the
	 * callers.
	 */
	public String getCarPlateNo() {
		return carPlateNo;
	}
	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}
	
	public String getCarPhoto() {
		return carPhoto;
	}
	public void setCarPhoto(String carPhoto) {
		this.carPhoto = carPhoto;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCarModels() {
		return carModels;
	}
	public void setCarModels(String carModels) {
		this.carModels = carModels;
	}
	public String getCarRemark() {
		return carRemark;
	}
	public void setCarRemark(String carRemark) {
		this.carRemark = carRemark;
	}
	public String getCarDisplacement() {
		return carDisplacement;
	}
	public void setCarDisplacement(String carDisplacement) {
		this.carDisplacement = carDisplacement;
	}
	public String getCarVersion() {
		return carVersion;
	}
	public void setCarVersion(String carVersion) {
		this.carVersion = carVersion;
	}
	public String getCarYear() {
		return carYear;
	}
	public void setCarYear(String carYear) {
		this.carYear = carYear;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
}
