/*
 * Describes one money-transfer bank account as an id, a name and a title, all text with unchecked
 * accessors; ServiceRemittanceResult carries a list of these.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class Remittance extends DTOBase {
	private static final long serialVersionUID = 8601210661097481905L;
	
	private String moneyTransferBankAccountId;
	
	private String name;
	
	private String title;

	public String getMoneyTransferBankAccountId() {
		return moneyTransferBankAccountId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
	 * field.
	 */
	public void setMoneyTransferBankAccountId(String moneyTransferBankAccountId) {
		this.moneyTransferBankAccountId = moneyTransferBankAccountId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
