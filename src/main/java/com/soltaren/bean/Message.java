/*
 * Describes one message record as seven String fields, each stored and returned unchanged by its
 * setter and getter.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class Message extends DataPacket {
	private static final long serialVersionUID = 5209260615067699740L;
	/**
	 * 消息id
	 */
	private String message_Id;
	/**
	 * 消息标题
	 */
	private String message_title;
	/**
	 * 消息类型
	 */
	private String message_type;
	/**
	 * 消息内容
	 */
	private String message_content;
	/**
	 * 创建时间
	 */
	private String create_time;
	/**
	 * 接受者手机
	 */
	private String receive_phone;
	/**
	 * 是否已读
	 */
	private String is_read;

	public String getMessage_Id() {
		return message_Id;
	}

	public void setMessage_Id(String message_Id) {
		this.message_Id = message_Id;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	/**
	 * The creation time is text in whatever format it arrived in; nothing here parses it, so
	 * sorting by this value is lexical unless the caller converts it.
	 */
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getReceive_phone() {
		return receive_phone;
	}

	public void setReceive_phone(String receive_phone) {
		this.receive_phone = receive_phone;
	}

	/**
	 * The read flag is a String, not a boolean, so any test against it needs String equality and
	 * must allow for null.
	 */
	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	/**
	 * The message type is free text; no set of allowed values is enforced here.
	 */
	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}
}
