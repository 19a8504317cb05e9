/*
 * Describes one saved credit card as plain data: an alias, the card number as text, a numeric card
 * type with a separate text form, and an id. Both id accessors override DTOBase, so code that
 * holds the base type reads and writes this class's own id field.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class SaveCreditCard extends DTOBase {

	private static final long serialVersionUID = 8601210661097481905L;

	private String CardAlias;
	private String CardNumberInText;
	/**
	 * Boxed, so an unset type reads null; the text form is a separate field, and setting one does
	 * not update the other.
	 */
	private Integer CardType;
	private String CardTypeInText;
	private String id;

	public String getCardAlias() {
		return CardAlias;
	}

	public String getCardNumberInText() {
		return CardNumberInText;
	}

	public Integer getCardType() {
		return CardType;
	}

	public String getCardTypeInText() {
		return CardTypeInText;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setCardAlias(String cardAlias) {
		CardAlias = cardAlias;
	}

	public void setCardNumberInText(String cardNumberInText) {
		CardNumberInText = cardNumberInText;
	}

	public void setCardType(Integer cardType) {
		CardType = cardType;
	}

	public void setCardTypeInText(String cardTypeInText) {
		CardTypeInText = cardTypeInText;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

}
