/*
 * Carries one payment option as plain data. Each field has a matching getter and setter that
 * neither checks nor converts the value, and every field reads null until it is set. Every value
 * except the default flag is held as text, including the discount and the sort value.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class PaymentOptions extends DTOBase {
	/**
	 * Fixed serialization version; changing it makes Java serialization reject streams written
	 * with the old value.
	 */
	private static final long serialVersionUID = 8601210661097481905L;
	
	private String BankAccountId;
	private String BankDiscount;
	private String BankName;
	private String Code;
	/**
	 * Boxed, so an option whose flag was never set reads null rather than false; a caller unboxing
	 * it must check for null first.
	 */
	private Boolean IsDefault;
	private String MobileDescription;
	private String MobileTitle;
	private String PaymentType;
	/**
	 * Held as text, so ordering options by String comparison puts "10" before "9".
	 */
	private String Sort;
	private String Title;
	public String getBankAccountId() {
		return BankAccountId;
	}
	public String getBankDiscount() {
		return BankDiscount;
	}
	public String getBankName() {
		return BankName;
	}
	public String getCode() {
		return Code;
	}
	public Boolean getIsDefault() {
		return IsDefault;
	}
	public String getMobileDescription() {
		return MobileDescription;
	}
	public String getMobileTitle() {
		return MobileTitle;
	}
	public String getPaymentType() {
		return PaymentType;
	}
	public String getSort() {
		return Sort;
	}
	public String getTitle() {
		return Title;
	}
	/**
	 * The fields start with a capital letter and the parameters do not, so these setters can
	 * assign without a this. prefix.
	 */
	public void setBankAccountId(String bankAccountId) {
		BankAccountId = bankAccountId;
	}
	public void setBankDiscount(String bankDiscount) {
		BankDiscount = bankDiscount;
	}
	public void setBankName(String bankName) {
		BankName = bankName;
	}
	public void setCode(String code) {
		Code = code;
	}
	public void setIsDefault(Boolean isDefault) {
		IsDefault = isDefault;
	}
	public void setMobileDescription(String mobileDescription) {
		MobileDescription = mobileDescription;
	}
	public void setMobileTitle(String mobileTitle) {
		MobileTitle = mobileTitle;
	}
	public void setPaymentType(String paymentType) {
		PaymentType = paymentType;
	}
	public void setSort(String sort) {
		Sort = sort;
	}
	public void setTitle(String title) {
		Title = title;
	}

}
