/*
 * Holds the reply to an order as text: the order's id, amount, date text and response code; the
 * book's id, name, author and narrator; the member's name; and a general response code and error
 * message. No field has an initializer, so each reads null until set. The error-message setter
 * overrides DTOBase.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class ServiceShopResult extends DTOBase {

	private static final long serialVersionUID = -5808784456512244104L;

	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcException = 90;
	public static final Integer rcNotFound = 100;

	private String orderDateText;
	private String errorMessage;
	/**
	 * The amount is held as text, so any arithmetic on it needs parsing first.
	 */
	private String orderAmount;
	/**
	 * Held as text while the rc constants are Integer. Integer.valueOf("0").equals(rcSuccess) is
	 * true, but check for null first, because Integer.valueOf throws NumberFormatException on
	 * null.
	 */
	private String responseCode;

	private String orderId;
	/**
	 * Separate from responseCode; setting one leaves the other unchanged.
	 */
	private String orderResponseCode;
	private String Author;
	private String BookId;
	private String BookName;
	private String MemberName;
	private String Narrator;

	public String getAuthor() {
		return Author;
	}

	public String getBookId() {
		return BookId;
	}

	public String getBookName() {
		return BookName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getMemberName() {
		return MemberName;
	}

	public String getNarrator() {
		return Narrator;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getOrderDateText() {
		return orderDateText;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderResponseCode() {
		return orderResponseCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public void setBookId(String bookId) {
		BookId = bookId;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}

	public void setNarrator(String narrator) {
		Narrator = narrator;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setOrderDateText(String orderDateText) {
		this.orderDateText = orderDateText;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderResponseCode(String orderResponseCode) {
		this.orderResponseCode = orderResponseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

}
