/*
 * Holds the reply to a registration: a response code, an error message, and the new member's id,
 * name, security key, email and password. Text fields start as empty strings and the id as 0, so
 * only the response code reads null before it is set. The email and error-message setters override
 * DTOBase.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class ServiceRegisterResult extends DTOBase {
	private static final long serialVersionUID = -5808784456512244104L;

	/**
	 * Codes 11 to 15 each name a different rejected input. Codes 10, 21 and 90 carry the same
	 * numbers as in ServiceLoginResult, but 11 and 12 mean different things in the two classes.
	 */
	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcInvalidEmail = 11;
	public static final Integer rcInvalidPassword = 12;
	public static final Integer rcDublicateEmail = 13;
	public static final Integer rcInvalidName = 14;
	public static final Integer rcInvalidAddressLine = 15;

	public static final Integer rcInvalidClientCode = 21;
	public static final Integer rcException = 90;

	private Integer ResponseCode;
	private String ErrorMessage = "";
	private Integer MemberId = 0;
	private String MemberName = "";
	private String MemberSecurityKey = "";
	private String MemberEmail = "";
	private String MemberPassword = "";

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public String getMemberEmail() {
		return MemberEmail;
	}

	public Integer getMemberId() {
		return MemberId;
	}

	public String getMemberName() {
		return MemberName;
	}

	public String getMemberPassword() {
		return MemberPassword;
	}

	public String getMemberSecurityKey() {
		return MemberSecurityKey;
	}

	public Integer getResponseCode() {
		return ResponseCode;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	@Override
	public void setMemberEmail(String memberEmail) {
		MemberEmail = memberEmail;
	}

	public void setMemberId(Integer memberId) {
		MemberId = memberId;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}

	public void setMemberPassword(String memberPassword) {
		MemberPassword = memberPassword;
	}

	public void setMemberSecurityKey(String memberSecurityKey) {
		MemberSecurityKey = memberSecurityKey;
	}

	public void setResponseCode(Integer responseCode) {
		ResponseCode = responseCode;
	}

}
