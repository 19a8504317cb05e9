/*
 * Wraps the reply that carries a member's books, together with an error message that starts empty
 * and a response code. The book list starts empty rather than null. The rc constants give names to
 * response code values.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

import java.util.ArrayList;

public final class GetBookListResult extends DTOBase {

    private static final long serialVersionUID = -6386260234848816605L;
    private String ErrorMessage = "";
    /**
     * An Integer with no default, so it stays null until set.
     */
    private Integer ResponseCode;
    private ArrayList<Book> MemberBooks = new ArrayList<Book>();

    public String getErrorMessage() {
        return this.ErrorMessage;
    }

    public ArrayList<Book> getMemberBooks() {
        return this.MemberBooks;
    }

    public Integer getResponseCode() {
        return this.ResponseCode;
    }

    public void setErrorMessage(final String errorMessage) {
        this.ErrorMessage = errorMessage;
    }

    public void setMemberBooks(final ArrayList<Book> memberBooks) {
        this.MemberBooks = memberBooks;
    }

    public void setResponseCode(final Integer responseCode) {
        this.ResponseCode = responseCode;
    }

    /* Constants	*/
    public static final Integer rcSuccess = 0;
    public static final Integer rcForwardToLogin = 1;
    public static final Integer rcException = 90;

    private String Type;
    /**
     * Type can be set but has no getter in this class.
     */
    public void set__type(final String type) { this.Type = type; }

}
