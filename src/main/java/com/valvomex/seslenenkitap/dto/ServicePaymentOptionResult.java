/*
 * Holds a reply with payment options: a response code, an error message, a saved-card flag and a
 * list of PaymentOptions. The list starts empty and the message starts as an empty string.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

import java.util.ArrayList;

public class ServicePaymentOptionResult extends DTOBase {

	private static final long serialVersionUID = -5808784456512244104L;

	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcException = 90;
	public static final Integer rcNotFound = 100;
	
	private ArrayList<PaymentOptions> paymentOptions = new ArrayList<PaymentOptions>();
	private Boolean doesMemberHasSavedCreditCard;
	private String ErrorMessage = "";
	private Integer ResponseCode;
	
	
	public Boolean getDoesMemberHasSavedCreditCard() {
		return doesMemberHasSavedCreditCard;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	/**
	 * Under JavaBeans naming this is the mobileBankAccountList property, not paymentOptions, and
	 * the stored list itself is returned, not a copy.
	 */
	public ArrayList<PaymentOptions> getMobileBankAccountList() {
		return paymentOptions;
	}

	public Integer getResponseCode() {
		return ResponseCode;
	}

	
	public void setDoesMemberHasSavedCreditCard(Boolean doesMemberHasSavedCreditCard) {
		this.doesMemberHasSavedCreditCard = doesMemberHasSavedCreditCard;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	/**
	 * Replaces the list reference, so a null argument makes the getter return null afterwards.
	 */
	public void setMobileBankAccountList(ArrayList<PaymentOptions> paymentOptions) {
		this.paymentOptions = paymentOptions;
	}

	public void setResponseCode(Integer responseCode) {
		ResponseCode = responseCode;
	}

}
