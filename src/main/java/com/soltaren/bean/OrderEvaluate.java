/*
 * Serializable record of one evaluation, passed as a DataPacket and shown row by row by
 * EvaluateAdapter.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

/**
 * One evaluation of a wash group: the score and the text the user gave, and the phone of that user.
 */
public class OrderEvaluate extends DataPacket {
	private static final long serialVersionUID = 7723412964281937560L;
	/**
	 * 评价用户手机
	 */
	private String userPhone;
	/**
	 * 评分
	 */
	private String score;
	/**
	 * 评价内容
	 */
	private String evaContent;

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * EvaluateAdapter parses this with Float.parseFloat for its RatingBar, so it must be number
	 * text such as "4".
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getEvaContent() {
		return evaContent;
	}

	public void setEvaContent(String evaContent) {
		this.evaContent = evaContent;
	}

}
