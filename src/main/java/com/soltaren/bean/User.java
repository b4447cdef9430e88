/*
 * Holds one vehicle's plate, model, colour, photo, year and related details, plus a phone and a
 * code, all as Strings returned unchanged. Login carries an array of these, so each entry stands
 * for one car rather than one person.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class User extends DataPacket {

	private static final long serialVersionUID = -7562903980991620179L;
	private String carModels;
	private String carRemark;
	private String carDisplacement;
	private String carVersion;
	private String carPlateNo;
	/**
	 * carYear and addDate are text, so comparing them as dates requires parsing first.
	 */
	private String carYear;
	private String addDate;
	private String carColor;
	/**
	 * carPhoto is stored as an opaque string; nothing here loads or checks it.
	 */
	private String carPhoto;
	/**
	 * rollCount is a count kept as text; callers must parse it and handle null or non-numeric
	 * values.
	 */
	private String rollCount;
	/**
	 * This prefere_code belongs to the vehicle entry and is separate from the prefere_code held on
	 * Login.
	 */
	private String prefere_code;
	
	public String getPrefere_code() {
		return prefere_code;
	}

	public void setPrefere_code(String prefere_code) {
		this.prefere_code = prefere_code;
	}

	public String getRollCount() {
		return rollCount;
	}

	public void setRollCount(String rollCount) {
		this.rollCount = rollCount;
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

	private String phone;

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

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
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
