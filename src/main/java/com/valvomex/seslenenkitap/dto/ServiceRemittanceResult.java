/*
 * Holds the reply listing money-transfer bank accounts: a response code, an error message, and a
 * list of Remittance entries that starts empty.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

import java.util.ArrayList;

public class ServiceRemittanceResult extends DTOBase {

	private static final long serialVersionUID = -5808784456512244104L;

	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcException = 90;
	public static final Integer rcNotFound = 100;

	/**
	 * Starts empty, so the getter returns an empty list rather than null when no accounts were
	 * set; the setter swaps in the caller's list by reference.
	 */
	private ArrayList<Remittance> moneyTransferBankAccountList = new ArrayList<Remittance>();
	private String ErrorMessage = "";
	/**
	 * Boxed and uninitialized, so it reads null until set; compare it with rcSuccess using equals.
	 */
	private Integer ResponseCode;

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public ArrayList<Remittance> getMoneyTransferBankAccountList() {
		return moneyTransferBankAccountList;
	}

	public Integer getResponseCode() {
		return ResponseCode;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public void setMoneyTransferBankAccountList(ArrayList<Remittance> moneyTransferBankAccountList) {
		this.moneyTransferBankAccountList = moneyTransferBankAccountList;
	}

	public void setResponseCode(Integer responseCode) {
		ResponseCode = responseCode;
	}

}
