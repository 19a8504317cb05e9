/*
 * Wraps the reply holding a shop's book list, together with an error message that starts empty and
 * a response code. The book list starts empty rather than null. Its rc constants name three
 * response codes, and the success and exception values match those of GetBookListResult.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

import java.util.ArrayList;

public class GetShopBookListResult extends DTOBase {

	private static final long serialVersionUID = -6386260234848916605L;
    private String ErrorMessage = ""; public String getErrorMessage() { return ErrorMessage; } public void setErrorMessage(String errorMessage) { ErrorMessage = errorMessage; }
	/**
	 * An Integer with no default, so it stays null until set.
	 */
	private Integer ResponseCode;public Integer getResponseCode() { return ResponseCode; } public void setResponseCode(Integer responseCode) { ResponseCode = responseCode; }
    private ArrayList<Book> BookList = new ArrayList<Book>();
        public ArrayList<Book> getBookList() { return BookList; }
        public void setBookList(ArrayList<Book> bookList) { BookList = bookList; }
    
    /* Constants */
    public static final Integer rcSuccess = 0;
    public static final Integer rcInvalidSecurityKey = 10;
    public static final Integer rcException = 90;

    private String Type;
    /**
     * Type can be set but has no getter in this class.
     */
    public void set__type(String type) { Type = type; }
    
}
