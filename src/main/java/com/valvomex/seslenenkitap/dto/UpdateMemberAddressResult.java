/*
 * Carries only a response code for an address update, using the same constant values as
 * ServiceLoginResult for the codes the two classes share.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class UpdateMemberAddressResult extends DTOBase {
	private static final long serialVersionUID = -5808784456512244103L;
	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcInvalidEmailOrPassword = 11;
	public static final Integer rcMemberAccountBlocked = 12;

	public static final Integer newMember = 19;
	public static final Integer successAndMerged = 20;
	public static final Integer accountNotValilated = 23;
	
	/**
	 * Defined as successAndMerged, so it also equals 20.
	 */
	public static final Integer rcClientCountLimitExceed = UpdateMemberAddressResult.successAndMerged;	
	public static final Integer rcInvalidClientCode = 21;
	public static final Integer rcException = 90;
	public static final Integer invalidFacebookId = 24;
	public static final Integer invalidActivationKey = 28;
	
	/**
	 * Boxed and uninitialized, so it reads null until set; comparing it with a constant through
	 * equals avoids unboxing a null.
	 */
	private Integer ResponseCode;
	
	
	public Integer getResponseCode() {
		return ResponseCode;
	}

	

	public void setResponseCode(Integer responseCode) {
		ResponseCode = responseCode;
	}

	
}
