/*
 * Holds the reply to a login: a response code, an error message, the member's identity and
 * credentials, an allowed-device count, and two flags. Text fields default to empty strings and
 * the id to 0. The email, error-message and type setters override DTOBase, so code holding the
 * base type can fill these fields.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class ServiceLoginResult extends DTOBase {
	private static final long serialVersionUID = -5808784456512244103L;
	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcInvalidEmailOrPassword = 11;
	public static final Integer rcMemberAccountBlocked = 12;

	public static final Integer newMember = 19;
	public static final Integer successAndMerged = 20;
	public static final Integer accountNotValilated = 23;
	
	/**
	 * Defined as successAndMerged, so it holds 20, and a response code of 20 equals both
	 * constants.
	 */
	public static final Integer rcClientCountLimitExceed = ServiceLoginResult.successAndMerged;	
	public static final Integer rcInvalidClientCode = 21;
	public static final Integer rcException = 90;
	public static final Integer invalidFacebookId = 24;
	public static final Integer invalidActivationKey = 28;
	
	public static final Integer DuplicateFBAccount = 25;
	public static final Integer SuccessAndValidationRequired = 26;
	public static final Integer ForwardToLoginAndMerge = 27;

	private Integer ResponseCode;
	private String ErrorMessage = "";
	/**
	 * Starts at 0, so a result whose id was never set reads 0 rather than null.
	 */
	private Integer MemberId = 0;
	private String MemberName = "";
	private String MemberEmail = "";
	private String MemberPassword = "";
	private String MemberSecurityKey = "";
	/**
	 * Has no initializer, so unlike the other member fields it reads null until set.
	 */
	private Integer MemberAllowedDevice;
	/**
	 * Both flags default to true, so a reply that never sets them reads as having an address and
	 * as wanting the book list.
	 */
	private Boolean HaveAddress = true;
	private Boolean GetBookList = true;
    private String  Type;
	public String getErrorMessage() {
		return ErrorMessage;
	}

	public Boolean getGetBookList() {
		return GetBookList;
	}

	public Boolean getHaveAddress() {
		return HaveAddress;
	}

	public Integer getMemberAllowedDevice() {
		return MemberAllowedDevice;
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

	public void setGetBookList(Boolean getBookList) {
		GetBookList = getBookList;
	}

	public void setHaveAddress(Boolean haveAddress) {
		HaveAddress = haveAddress;
	}

	public void setMemberAllowedDevice(Integer memberAllowedDevice) {
		MemberAllowedDevice = memberAllowedDevice;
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

	/**
	 * Overrides the DTOBase setter and keeps the value in Type.
	 */
	@Override
	public  void set__type(String type) {
    	Type=type;
    }
}
