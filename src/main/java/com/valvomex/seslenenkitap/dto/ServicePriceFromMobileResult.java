/*
 * Holds a price reply as text: the product price text, an error message and a response code.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class ServicePriceFromMobileResult extends DTOBase {

	private static final long serialVersionUID = -5808784456512244104L;

	public static final Integer rcSuccess = 0;
	public static final Integer rcInvalidSecurityKey = 10;
	public static final Integer rcException = 90;
	public static final Integer rcNotFound = 100;
	
    private String productPriceText;
    /**
     * Has no initializer, so it reads null until set, unlike the empty-string default in most of
     * the other result classes.
     */
    private String errorMessage;
    /**
     * Held as a String while the rc constants are Integer, so a check needs conversion first; for
     * example, Integer.valueOf("0") equals rcSuccess.
     */
    private String responseCode;
	
    
    public String getErrorMessage() {
		return errorMessage;
	}
	
    public String getProductPriceText() {
		return productPriceText;
	}
	public String getResponseCode() {
		return responseCode;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void setProductPriceText(String productPriceText) {
		this.productPriceText = productPriceText;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

}
