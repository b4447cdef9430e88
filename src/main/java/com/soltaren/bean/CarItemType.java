/*
 * Carries the identifiers and name of one car series entry linked to a brand; each setter stores
 * its argument as given, so any field may be null.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class CarItemType extends DataPacket {
	private static final long serialVersionUID = -1027770763211664915L;
	/**
	 * 车系id
	 */
	private String car_typeId;
	/**
	 * 品牌id
	 */
	private String brandId;
	/**
	 * 车系名称
	 */
	private String car_type_name;
	
	/**
	 * The accessor names keep the field's underscore, so the bean property reads as car_typeId.
	 */
	public String getCar_typeId() {
		return car_typeId;
	}

	public void setCar_typeId(String car_typeId) {
		this.car_typeId = car_typeId;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getCar_type_name() {
		return car_type_name;
	}

	public void setCar_type_name(String car_type_name) {
		this.car_type_name = car_type_name;
	}
}
