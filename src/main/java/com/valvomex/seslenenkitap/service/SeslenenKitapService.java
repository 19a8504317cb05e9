/*
 * Builds requests for the audiobook backend: login and registration, book and shop lists,
 * payments, member data and push device registration. Each public method joins a form-encoded body
 * and passes it, with a method name and an empty result DTO, to BaseService.doPostCall.
 * BaseService performs the call and hands results to the listener given at construction. Almost
 * every body begins with the security code, and many add Channel=Android and the device id as
 * ClientCode. Overloads differ only in extra fields, or in the trailing boolean passed to
 * doPostCall. That boolean is false for most calls and true for the "Updated" list calls and
 * device registration; a few calls omit it.
 */
package com.valvomex.seslenenkitap.service;

import android.content.Context;

import app.AppUtils;

import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.dto.GetShopBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceGetSaveCreditCardResult;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.dto.ServicePaymentOptionResult;
import com.valvomex.seslenenkitap.dto.ServicePriceFromMobileResult;
import com.valvomex.seslenenkitap.dto.ServiceRegisterResult;
import com.valvomex.seslenenkitap.dto.ServiceRemittanceResult;
import com.valvomex.seslenenkitap.dto.ServiceShopResult;
import com.valvomex.seslenenkitap.dto.UpdateMemberAddressResult;
import com.valvomex.utility.service.BaseService;
import com.valvomex.utility.service.DTOBase;
import com.valvomex.utility.service.IServiceResultListener;

public final class SeslenenKitapService extends BaseService {

	private String GetClientCode() {
		// The global device id serves as the client code; callers encode it where it is placed in
		// a body.
		return AppGlobal.DeviceId;
	}  
	
	public void Login(String Email, String Password) {
		// Defaults retry to true; retry travels to the server as a "true"/"false" field.
		Login(Email, Password, true);   
	}
	
	public void Login(String Email, String Password, boolean retry) {
		// Each user value goes through AppUtils.encode, so characters such as & or = in an email
		// or password cannot split the form body.
		doPostCall("Login", "SecurityCode=YOUR_SECURITY_CODE&Email=" + AppUtils.encode(Email) + "&Password=" + AppUtils.encode(Password) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&retry="+retry, new ServiceLoginResult(), false);
	}
	
	public void Register(String fullname, String email, String password, String address, boolean isApprovedNewsfeed) {
		// The password is sent twice, under both "Password" and "password".
		doPostCall("Register", "SecurityCode=YOUR_SECURITY_CODE&fullname=" + AppUtils.encode(fullname) + "&email=" + AppUtils.encode(email) + "&Password=" + AppUtils.encode(password) + "&password=" + AppUtils.encode(password) + "&address=" + AppUtils.encode(address) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&IsApprovedNewsfeed=" + isApprovedNewsfeed, new ServiceRegisterResult(), false);
	}

	public void FBRegister(String fbId, Boolean emailFromFB, String fullname, String email, boolean isApprovedNewsfeed) {
		// emailFromFB is a boxed Boolean; string concatenation turns a null into the text "null"
		// instead of throwing.
		doPostCall("FBRegister", "SecurityCode=YOUR_SECURITY_CODE&Fullname=" + AppUtils.encode(fullname) + "&Email=" + AppUtils.encode(email) + "&FacebookId=" + AppUtils.encode(fbId) + "&GotEmailFromFB=" + emailFromFB + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&IsApprovedNewsfeed=" + isApprovedNewsfeed , new ServiceRegisterResult(), false);
	}

	public void FBLogin(String memberEmail, String fbId) {
		// Facebook login always sends retry=false, whatever the caller's situation.
		doPostCall("FBLogin", "SecurityCode=YOUR_SECURITY_CODE&EmailFromFB=" + AppUtils.encode(memberEmail) + "&FacebookID=" + AppUtils.encode(fbId) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) +"&retry=false" ,new ServiceLoginResult(), false);
	}

	public void FBLoginAndMerge(String memberEmail, String memberPass, String fbId) {
		doPostCall("FBLoginAndMerge", "SecurityCode=YOUR_SECURITY_CODE&Email=" + AppUtils.encode(memberEmail) + "&Password=" + AppUtils.encode(memberPass) + "&FacebookId=" + AppUtils.encode(fbId) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&retry=false", new ServiceLoginResult(), false);
	}

	public void GetBookList(String email, String password) {
		// Same default as Login: retry is true unless the three-argument form is used.
		GetBookList(email, password, true);
	}
	public void GetBookList(String email, String password, boolean retry) {  
		// Sends the window size from AppGlobal along with the credentials and uses the
		// three-argument doPostCall.
		doPostCall("GetBookList", "SecurityCode=YOUR_SECURITY_CODE&Email=" + AppUtils.encode(email) + "&Password=" + AppUtils.encode(password) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&screenWidth=" + AppGlobal.WindowWidth + "&screenHeight=" + AppGlobal.WindowHeight + "&retry=" + retry, new GetBookListResult());
	}

	public void GetSavedCreditCardList(String memberId) {
		// memberId is inserted without encoding, so it must already be form-safe (a numeric id,
		// for example).
		doPostCall("GetSavedCreditCardList", "SecurityCode=YOUR_SECURITY_CODE&MemberId=" + memberId + "&retry=true", new ServiceGetSaveCreditCardResult(), false);
	}

	public void GetPaymentOptions(String memberId) {
		// The Java name differs from the endpoint, which is GetMobilePaymentOptions.
		doPostCall("GetMobilePaymentOptions", "SecurityCode=YOUR_SECURITY_CODE&MemberId=" + memberId + "&retry=true", new ServicePaymentOptionResult(), false);
	}

	public void GetMoneyTransferBankAccountList(String bankAccountId) {
		// bankAccountId is also unencoded here, and retry is fixed at true.
		doPostCall("GetMoneyTransferBankAccountList", "SecurityCode=YOUR_SECURITY_CODE&BankAccountId="+ bankAccountId + "&retry=true", new ServiceRemittanceResult(), false);
	}

	public void GetProductPriceFromMobile(String bankAccountId, String BookId) {
		// This request carries no Channel, ClientCode or retry field.
		doPostCall("GetProductPriceFromMobile", "SecurityCode=YOUR_SECURITY_CODE&BankAccountId="+ AppUtils.encode(bankAccountId) + "&ProductId="+ AppUtils.encode(BookId), new ServicePriceFromMobileResult(), false);
	}

	public void CreditCardOrder(String memberId, String bookId, String bankAccountId, String payPrice, String cardOwner, String cardNo, String cardCVV, String cardMonth, String cardYear, String doSaveAsIyzico) {
		// Card data is posted as separate encoded fields. doSaveAsIyzico is a string, so the
		// caller supplies its exact text.
		doPostCall("ShopByiyzico", "SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(memberId) + "&ProductId=" + AppUtils.encode(bookId) + "&BankAccountId=" + AppUtils.encode(bankAccountId) + "&TotalPrice=" + AppUtils.encode(payPrice) + "&CardOwner=" + AppUtils.encode(cardOwner) + "&CardNumber=" + AppUtils.encode(cardNo) + "&CardCVV=" + AppUtils.encode(cardCVV) + "&CardMonth=" + AppUtils.encode(cardMonth) + "&Cardyear=" + AppUtils.encode(cardYear) + "&Channel=Android&DoSaveAtiyzico=" + AppUtils.encode(doSaveAsIyzico), new ServiceShopResult(), false);
	}

	public void CreditCardOrder(String memberId, String bookId, String bankAccountId, String payPrice, String cardOwner, String cardNo, String cardCVV, String cardMonth, String cardYear, String doSaveAsIyzico, String saveCardAlias, String ClientIP) {
		// Identical to the ten-argument form plus CardAlias and Ip.
		doPostCall("ShopByiyzico", "SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(memberId) + "&ProductId=" + AppUtils.encode(bookId) + "&BankAccountId=" + AppUtils.encode(bankAccountId) + "&TotalPrice=" + AppUtils.encode(payPrice) + "&CardOwner=" + AppUtils.encode(cardOwner) + "&CardNumber=" + AppUtils.encode(cardNo) + "&CardCVV=" + AppUtils.encode(cardCVV) + "&CardMonth=" + AppUtils.encode(cardMonth) + "&Cardyear=" + AppUtils.encode(cardYear) + "&Channel=Android&DoSaveAtiyzico=" + AppUtils.encode(doSaveAsIyzico) + "&CardAlias=" + AppUtils.encode(saveCardAlias) + "&Ip=" + AppUtils.encode(ClientIP), new ServiceShopResult(), false);
	}

	public void ShopByMoneyTransfer(String userId, String bookId, String bankAccountId, String payPrice, String MoneyTransferBankAccountId) {
		// Posts a bank-transfer order; MoneyTransferBankAccountId selects the receiving account.
		doPostCall("ShopByMoneyTransfer", "SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(userId) + "&ProductId=" + AppUtils.encode(bookId) + "&BankAccountId=" + AppUtils.encode(bankAccountId) + "&TotalPrice=" + AppUtils.encode(payPrice) + "&MoneyTransferBankAccountId=" + AppUtils.encode(MoneyTransferBankAccountId) + "&Channel=Android", new ServiceShopResult(), false);
    }

	public void ShopByIyzico(String userId, String bookId, String bankAccountId, String payPrice, String cardOwner, String cardNo, String cardCVV, String cardMonth, String cardYear) {
		// Despite the method name, this posts to the ShopByCreditCard endpoint, not ShopByiyzico.
		doPostCall("ShopByCreditCard", "SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(userId) + "&ProductId=" + AppUtils.encode(bookId) + "&BankAccountId=" + AppUtils.encode(bankAccountId) + "&TotalPrice=" + AppUtils.encode(payPrice) + "&CardOwner=" + AppUtils.encode(cardOwner) + "&CardNumber=" + AppUtils.encode(cardNo) + "&CardCVV=" + AppUtils.encode(cardCVV) + "&CardMonth=" + AppUtils.encode(cardMonth) + "&Cardyear=" + AppUtils.encode(cardYear) + "&Channel=Android", new ServiceShopResult(), false);
    }

	public void ShopByIyzicoSavedCreditCard(String memberId, String bookId, String payPrice, String iyzicoCreditCardId) {
		// Pays with a stored card identified by iyzicoCreditCardId, so no BankAccountId or card
		// fields are sent.
		doPostCall("ShopByIyzicoSavedCreditCard", "SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(memberId) + "&ProductId=" + AppUtils.encode(bookId) + "&iyzicoCreditCardId=" + AppUtils.encode(iyzicoCreditCardId) + "&TotalPrice=" + AppUtils.encode(payPrice) + "&Channel=Android", new ServiceShopResult(), false);
    }

	public void ShopByIyzicoSavedCreditCard(String memberId, String bookId, String payPrice, String iyzicoCreditCardId, String ip) {
		// Same as the four-argument form plus the client Ip.
		doPostCall("ShopByIyzicoSavedCreditCard", "SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(memberId) + "&ProductId=" + AppUtils.encode(bookId) + "&iyzicoCreditCardId=" + AppUtils.encode(iyzicoCreditCardId) + "&TotalPrice=" + AppUtils.encode(payPrice) + "&Ip=" + AppUtils.encode(ip) + "&Channel=Android", new ServiceShopResult(), false);
	}

	public void GetShopBookList(boolean retry) {
		// Uses the three-argument doPostCall, unlike GetUpdatedShopBookList.
		doPostCall("GetShopBookList", "SecurityCode=YOUR_SECURITY_CODE&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&screenWidth=" + AppGlobal.WindowWidth + "&screenHeight=" + AppGlobal.WindowHeight + "&retry=" + retry, new GetShopBookListResult());
    }
    
    public void GetUpdatedShopBookList(boolean retry) {
		// Same endpoint and body as GetShopBookList; the only difference is the true passed to
		// doPostCall.
		doPostCall("GetShopBookList", "SecurityCode=YOUR_SECURITY_CODE&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&screenWidth=" + AppGlobal.WindowWidth + "&screenHeight=" + AppGlobal.WindowHeight + "&retry=" + retry, new GetShopBookListResult(), true);
		
	}
	
	public void GetUpdatedBookList(String email, String password, boolean retry) {  
		// Same endpoint and body as GetBookList's three-argument form, with true passed to
		// doPostCall.
		doPostCall("GetBookList", "SecurityCode=YOUR_SECURITY_CODE&Email=" + AppUtils.encode(email) + "&Password=" + AppUtils.encode(password) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&screenWidth=" + AppGlobal.WindowWidth + "&screenHeight=" + AppGlobal.WindowHeight + "&retry=" + retry, new GetBookListResult(), true);
	}
	
	public void MemberInfo(String email) {
		 // MemberId is always 0, so the lookup rests on the email alone; the result is parsed into
		 // a plain DTOBase.
		 doPostCall("MemberInfo", "SecurityCode=YOUR_SECURITY_CODE&MemberId=0" + "&Email=" + AppUtils.encode(email) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode()) + "&retry=true", new DTOBase());
    }

	public void UpdateMemberAddress(String memberId, String adresss) {
		 // Encodes the address so multi-line or punctuated text stays within one form field.
		 doPostCall("UpdateMemberAddress","SecurityCode=YOUR_SECURITY_CODE&MemberId="+ AppUtils.encode(memberId) + "&AddressLine=" + AppUtils.encode(adresss) + "&Channel=Android&ClientCode=" + AppUtils.encode(GetClientCode())+"&retry=true", new UpdateMemberAddressResult(), false);
	}
	
	public void setPushNotification(Context context, String deviceId, int memberId) {

        // A positive memberId registers the device against the member. Zero or a negative id uses
        // the anonymous client endpoint, which sends no member field. deviceId is inserted
        // unencoded in both branches.
        if (memberId > 0) {
            // if user logged in
			doPostCall("SaveOrUpdateMemberDeviceId", "SecurityCode=YOUR_SECURITY_CODE&deviceType=Android&deviceID=" + deviceId + "&memberId=" + memberId, new ServiceRegisterResult(), true);
        } else {
            // user havent logged in yet
			doPostCall("SaveOrUpdateClientDeviceId", "SecurityCode=YOUR_SECURITY_CODE&deviceType=Android&deviceID=" + deviceId, new ServiceRegisterResult(), true);
		}
		 
		
		
	}
	
	@Override
	protected boolean OnGlobalServiceErrorHanler(int ErrorCode, String InfoMessage, DTOBase Result) {
	      // Burada global olarak service gelen hatayı handle edecek
		return true;
	}

	/**
	 * Results of every call made through this instance go to onServiceResultListener via
	 * BaseService.
	 */
	public SeslenenKitapService(Context context, IServiceResultListener onServiceResultListener) {
		super(context, onServiceResultListener);
	}
	/**
	 * Creates the service without a result listener.
	 */
	public SeslenenKitapService(Context context) {
		super(context);
	}
}
