/*
 * Wraps a reply holding a member's saved cards: a response code, an error message, a flag for
 * whether the member has a saved card, and a list of SaveCreditCard entries. The list starts empty
 * and the message starts as an empty string, so neither reads null unless a setter stores null.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

import java.util.ArrayList;

public class ServiceGetSaveCreditCardResult extends DTOBase {

	private static final long serialVersionUID = -5808784456512244104L;

	/**
	 * Possible response codes; they are boxed Integer values, so compare them with equals rather
	 * than ==.
	 */
	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcException = 90;
	public static final Integer rcNotFound = 100;

	private ArrayList<SaveCreditCard> saveCreditCards = new ArrayList<SaveCreditCard>();
	private Boolean doesMemberHasSavedCreditCard;
	private String ErrorMessage = "";
	private Integer ResponseCode;

	/**
	 * Under JavaBeans naming this list is the cardList property; the stored list itself is
	 * returned, so changes to it change this result.
	 */
	public ArrayList<SaveCreditCard> getCardList() {
		return saveCreditCards;
	}

	public Boolean getDoesMemberHasSavedCreditCard() {
		return doesMemberHasSavedCreditCard;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public Integer getResponseCode() {
		return ResponseCode;
	}

	public void setCardList(ArrayList<SaveCreditCard> saveCreditCards) {
		this.saveCreditCards = saveCreditCards;
	}

	public void setDoesMemberHasSavedCreditCard(Boolean doesMemberHasSavedCreditCard) {
		this.doesMemberHasSavedCreditCard = doesMemberHasSavedCreditCard;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public void setResponseCode(Integer responseCode) {
		ResponseCode = responseCode;
	}

}
