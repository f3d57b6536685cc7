package com.drarolia.metroshare.entity.web.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable ranking entry with a nickname, account, avatar and total sign days as a string.
 * Unlike UserTaskDto, its list of entries is an instance field, so it is reached through the
 * shared object from getInstance rather than statically.
 */
public class SigninRankDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private static SigninRankDto signinRankDto;
	private ArrayList<SigninRankDto> signinRankDtoList;
	private String nickName;
	private String account;
	private String avatar;
	private String totalSignDay;

	/**
	 * Creates the shared object on the first call and returns it afterwards. Its list stays null
	 * until setSigninRankDtoList is called.
	 */
	public static SigninRankDto getInstance() {
		if (signinRankDto == null) {
			signinRankDto = new SigninRankDto();
		}
		return signinRankDto;
	}

	public ArrayList<SigninRankDto> getSigninRankDtoList() {
		return signinRankDtoList;
	}

	public void setSigninRankDtoList(ArrayList<SigninRankDto> signinRankDtoList) {
		this.signinRankDtoList = signinRankDtoList;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTotalSignDay() {
		return totalSignDay;
	}

	public void setTotalSignDay(String totalSignDay) {
		this.totalSignDay = totalSignDay;
	}
}
