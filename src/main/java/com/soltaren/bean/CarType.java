/*
 * Serializable record of one car brand. It is passed between screens as a DataPacket and shown by
 * CarAdapter through its name.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

/**
 * One car brand of the brand list. brandId is what the brand's car types are looked up by.
 */
public class CarType extends DataPacket {
	/**
	 * Fixed so that a serialized CarType in an intent extra still matches this class.
	 */
	private static final long serialVersionUID = -3618320479853021187L;
	/**
	 * 品牌id
	 */
	private String brandId;
	/**
	 * 品牌名称
	 */
	private String brandName;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

}
