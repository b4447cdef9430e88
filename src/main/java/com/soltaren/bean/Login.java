/*
 * Carries a user's avatar, nickname and latest code together with an array of User entries, where
 * each User holds one vehicle's details.
 */
package com.soltaren.bean;

import com.soltaren.model.DataPacket;

public class Login extends DataPacket {
	private static final long serialVersionUID = 2936075866096098477L;
	/**
	 * 用户头像
	 */
	private String userFavicon;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 用户车辆信息
	 */
	private User[] list;
	/**
	 * 最近一次有效服务单“邀请码”
	 */
	private String prefere_code;

	public String getPrefere_code() {
		return prefere_code;
	}

	public void setPrefere_code(String prefere_code) {
		this.prefere_code = prefere_code;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the stored User array itself, not a copy, so changes to its slots are visible
	 * through this object; it is null until setList is called.
	 */
	public User[] getList() {
		return list;
	}

	public void setList(User[] list) {
		this.list = list;
	}

	public String getUserFavicon() {
		return userFavicon;
	}

	public void setUserFavicon(String userFavicon) {
		this.userFavicon = userFavicon;
	}

}
