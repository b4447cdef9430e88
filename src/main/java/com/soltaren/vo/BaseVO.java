/*
 * Stores a status code and message; isOk and isRegister compare the code with fixed strings.
 */
package com.soltaren.vo;

public class BaseVO {
	/**
	 * 消息代码
	 */
	private String errorCode;
	
	/**
	 * 错误信息
	 */
	private String errorMsg;
	
	
	public boolean isOk(){
		return errorCode != null && 
			"551001".equals(errorCode);
	}
	
	public boolean isRegister(){
		return errorCode != null && 
			"552104".equals(errorCode);
	}
	
	/**
	 * Accessors use the names message and code, not the field names.
	 */
	public String getMessage() {
		return errorMsg;
	}

	public void setMessage(String message) {
		this.errorMsg = message;
	}

	public String getCode() {
		return errorCode;
	}

	public void setCode(String code) {
		this.errorCode = code;
	}
}
