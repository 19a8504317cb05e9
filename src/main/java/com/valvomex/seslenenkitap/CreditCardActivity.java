/*
 * Collects card details for one book order, checks them on the device, and sends them through
 * service.CreditCardOrder. onCreate reads the member, book, amount, bank account and saved-card
 * flag from the intent extras, fills the expiry-year spinner and wires the listeners. onClick
 * validates the form when complete-order is tapped and builds the request, and onCheckedChanged
 * keeps _iyzicoSelected and the alias field in step with the check box. OnServiceResult handles
 * replies whose method name contains ShopByiyzico: it opens OrderCompleteActivity on success, or
 * shows the server's error and logs an analytics event.
 */
package com.valvomex.seslenenkitap;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker.EventData;
import app.dialog.AlertDialogs;

import com.valvomex.seslenenkitap.dto.ServiceShopResult;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreditCardActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {	
	private Spinner _monthSpinner, _yearSpinner;
	private LinearLayout _iyzicoLayout;
	private EditText _cardNameEditText ;
	private EditText _aliasEditText ;
	private EditText _cardNumberEditText ;
	private EditText _securityCodeEditText ;
	private TextView _completeOrderTextView;
	private CheckBox _preInformationCheckBox;
	private CheckBox _distanceSellingCheckBox;
	private CheckBox _iyzicoCheckBox;
	/**
	 * Mirrors the iyzico check box through onCheckedChanged, and decides in onClick whether a
	 * non-blank alias is required and sent.
	 */
	private boolean _iyzicoSelected;
	/**
	 * Used only while the year list is built, so after onCreate it holds the last year offered,
	 * the current year plus ten.
	 */
	private int _currentYear;
	private String _memberId;
	private String _bookId;
	/**
	 * Amount text from the intent, shown as-is in _amountTextView; onClick rewrites it in place
	 * into a dot-decimal number before sending.
	 */
	private String _amount;
	private TextView _amountTextView ;
	private String _bankAccountId;
	/**
	 * Boxed flag from extra param5, false when missing; onCreate unboxes it to decide whether the
	 * saved-card layout is shown.
	 */
	private Boolean _hasSavedCreditCard;
	
	/**
	 * Static, so it outlives the activity; it is written only when a reply has response code "0"
	 * and an order code other than "1".
	 */
	public static String memberName="";
	private TextView _systemRequirementsTextView;

	@Override
	public void OnServiceResult(String method, DTOBase result, boolean isSuccess) {
        // Failed calls are dropped without any message to the user.
        if (!isSuccess) { return; }
        // Replies from other methods are ignored, and the result is cast to ServiceShopResult only
        // inside this branch.
        if (method.contains("ShopByiyzico")) {
        	ServiceShopResult data = (ServiceShopResult) result;
            if (data.getResponseCode().equals("0"))
            {
            	// Only an order code of "1" passes the order details (amount, id, member name,
            	// book id and name, author, and the "CreditCard" tag) as extras. Any other value
            	// stores the member name in memberName and launches the same screen with no
            	// extras.
            	if(data.getOrderResponseCode().equals("1"))
                {
               		launchActivityWithExtras(OrderCompleteActivity.class, new Serializable[] {data.getOrderAmount(), data.getOrderId(), data.getMemberName(), data.getBookId(), data.getBookName(),data.getAuthor(), "CreditCard"}, true);
                }
            	else
            	{
            		memberName=data.getMemberName();
            		launchActivityWithExtras(OrderCompleteActivity.class, null, false);
            	}
            	
            }
            else
            {
            	// The analytics label joins the method name and the error message with " - "
            	// between them.
            	showMessage(data.getErrorMessage());
            	AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            	analyticsManager.onConfigure(new EventData.EventDataBuilder()
            	.setName("InAppPurchase")
            	.setAction("Purchase failed")
            	.setLabel(String.format("%s - %s", method, data.getErrorMessage()))
            	.build());
            	
            }
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card);
		
		// expiration years: the current year and the next ten
		SimpleDateFormat currentDate = new SimpleDateFormat("yyyy");
		Date todayDate = Calendar.getInstance().getTime(); 
		// The year is parsed from the current date formatted as "yyyy".
		_currentYear = Integer.parseInt(currentDate.format(todayDate));
		// Index 0 is the placeholder that onClick rejects, followed by the current year Y and then
		// Y+1 through Y+10, twelve entries in all.
		List<String> Years = new ArrayList<String>();
		Years.add(getResources().getString(R.string.expiration_year));
		Years.add(_currentYear+"");
		for (int i = 0; i <10; i++) {
			_currentYear = _currentYear + 1;
			Years.add(_currentYear+"");
		}

		
		// Extras are read by position: param1 member id, param2 book id, param3 display amount,
		// param4 bank account id; a missing string extra comes back null.
		_memberId = getIntent().getStringExtra("param1");
		_bookId = getIntent().getStringExtra("param2");
		_amount = getIntent().getStringExtra("param3");
		_bankAccountId = getIntent().getStringExtra("param4");
		_hasSavedCreditCard = getIntent().getBooleanExtra("param5", false);

		findImageView(R.id.credit_card_back_button).setOnClickListener(this);
		
		_completeOrderTextView = (TextView)findViewById(R.id.complete_orderTextView);
		_completeOrderTextView.setOnClickListener(this);
		
		_amountTextView = findTextView(R.id.ammountTextView);
		_cardNameEditText = findEditText(R.id.CardNameEditText);
		_cardNameEditText.setTypeface(Typeface.SANS_SERIF);
		_aliasEditText = findEditText(R.id.creditCardAlias);
		_aliasEditText.setTypeface(Typeface.SANS_SERIF);
		_cardNumberEditText = findEditText(R.id.cardnumberEditText);
		_cardNumberEditText.setTypeface(Typeface.SANS_SERIF);
		_securityCodeEditText = findEditText(R.id.cardSecurityCodeEditText);
		_securityCodeEditText.setTypeface(Typeface.SANS_SERIF);
		
		_monthSpinner = (Spinner)findViewById(R.id.cardMonthSpinner);
		_iyzicoLayout = (LinearLayout)findViewById(R.id.iyzicoLinearLayout);
		_iyzicoLayout.setOnClickListener(this);
		// The layout that opens IyzicoActivity is made visible only when the saved-card flag is
		// true; otherwise its visibility stays as the layout file sets it.
		if(_hasSavedCreditCard)
		{
			_iyzicoLayout.setVisibility(View.VISIBLE);
		}
		
		_yearSpinner = (Spinner)findViewById(R.id.cardYearSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_yearSpinner.setAdapter(adapter);
		
		_preInformationCheckBox = (CheckBox)findViewById(R.id.preinformationCheckBox);
		_distanceSellingCheckBox = (CheckBox)findViewById(R.id.dis_sellingCheckBox);	
		_iyzicoCheckBox = (CheckBox)findViewById(R.id.iyzicoCheckBox);
		_iyzicoCheckBox.setOnCheckedChangeListener(this);

		// Each link label puts its second string between ### and ## markers. The two agreement
		// URLs end with the bank account, member and book ids, so a null extra appears there as
		// the text null.
		setLinkText(R.id.disclosure_formTextView, getResources().getString(R.string.preliminary_information)+" ###"+getResources().getString(R.string.preliminary_disclosure_form)+"##", webSiteBaseUrl+"IcerikMobile/Id/12/On-Bilgilendirme-Formu/"+_bankAccountId+"/"+_memberId+"/"+_bookId);
		setLinkText(R.id.selling_agreementTextView, getResources().getString(R.string.distance_selling)+" ###"+getResources().getString(R.string.distance_selling_agreement)+"##", webSiteBaseUrl+"IcerikMobile/Id/13/Mesafeli-Satis-Sozlesmesi/"+_bankAccountId+"/"+_memberId+"/"+_bookId);
		setLinkText(R.id.iyzicoTextView, getResources().getString(R.string.save_credit_card)+" ###"+getResources().getString(R.string.iyzico_means)+"##", webSiteBaseUrl+"IcerikSade/Id/15");
		
		_systemRequirementsTextView = findTextView(R.id.system_requirementsTextView);
		_systemRequirementsTextView.setOnClickListener(this);
		// The label shows the raw intent amount, before onClick strips the currency and the comma.
		_amountTextView.setText(getResources().getString(R.string.ammount_to_be_pain) + " " + _amount);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.iyzicoCheckBox) {
			// Any other compound button that reaches this listener is ignored.
			if (true == isChecked) {
				_iyzicoSelected = true;
				// The alias field is shown only while saving the card is requested, and GONE hides
				// it without leaving its space.
				_aliasEditText.setVisibility(View.VISIBLE);
			} else {
				_iyzicoSelected= false;
				_aliasEditText.setVisibility(View.GONE);	
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.credit_card_back_button:
			finish();
			break;
			
		case R.id.complete_orderTextView:
			String cardName = _cardNameEditText.getText().toString();
			String cardNumber = _cardNumberEditText.getText().toString();
			String securityCode = _securityCodeEditText.getText().toString();
			// String.valueOf turns a null selection into the text "null", which passes the
			// placeholder checks below.
			String expirationDateMonth= String.valueOf(_monthSpinner.getSelectedItem());
			String expirationDateYear= String.valueOf(_yearSpinner.getSelectedItem());
			boolean isPreinformation = _preInformationCheckBox.isChecked();
			boolean isDistanceSelling = _distanceSellingCheckBox.isChecked();
			boolean iyzicoCheckboxStatus = _iyzicoCheckBox.isChecked();
			boolean isAllValid = false;	
			
			// The checks run in order and stop at the first failure, so each tap shows at most one
			// error message. isAllValid becomes true only when every check passes, including both
			// agreement check boxes.
			if(cardName.equals(""))
			{
				showErrorMessage(activity.getString(R.string.card_name_empty_message));
			}
			else if(cardNumber.equals(""))
			{
				showErrorMessage(activity.getString(R.string.card_number_empty_message));
			}
			else if(!AppUtils.isValidCardNumber(cardNumber))
			{
				showErrorMessage(activity.getString(R.string.card_validation_message));
			}
			else if(securityCode.equals(""))
			{
				showErrorMessage(activity.getString(R.string.security_code_empty_message));
			}
			else if(securityCode.length() != 3)
			{
				showErrorMessage(activity.getString(R.string.cvc_validation_message));
			}
			else if(expirationDateMonth.equals(getResources().getString(R.string.expiration_month)))
			{
				showErrorMessage(activity.getString(R.string.expire_date_empty_message));
			}
			else if(expirationDateYear.equals(getResources().getString(R.string.expiration_year)))
			{
				showErrorMessage(activity.getString(R.string.expire_year_empty_message));
			}
			else if( isPreinformation == false )
			{
				showErrorMessage(activity.getString(R.string.card_information_check_message));
			}
			else if( isDistanceSelling  == false )
			{
				showErrorMessage(activity.getString(R.string.card_dis_selling_message));
			}
			else
			{
				isAllValid = true;
			}
			
			// This alias check runs whatever the validation result, so a blank alias gives a toast
			// even when an error message was already shown above. The request is sent only when
			// the alias is non-blank and isAllValid is true.
			if(_iyzicoSelected)
			{
				if(_aliasEditText.getText().toString().trim().equals(""))
				{
					AlertDialogs.showToast(this, getString(R.string.alias_validation_message));
				}
				else
				{
					if(isAllValid)
					{
						try {
							if (AppUtils.isNetworkAvailable(activity)) {
								// Turns the display amount into a dot-decimal number; for example,
								// "12,50 TL" becomes "12.50". Because _amount itself is
								// overwritten, later taps and the IyzicoActivity launch use the
								// stripped form.
								_amount = _amount.replace(" TL", "");
	  							_amount = _amount.replace(",", ".");
	  							String alias = _aliasEditText.getText().toString().trim();
	  							String clientIP = AppUtils.getClientIp(getApplicationContext());
	  							// The saved-card flag is sent as the text "true" or "false", along
	  							// with the trimmed alias and the client IP.
	  							service.CreditCardOrder(_memberId, _bookId, _bankAccountId, _amount, cardName, cardNumber, securityCode, expirationDateMonth, expirationDateYear, iyzicoCheckboxStatus+"", alias, clientIP );
	  							Log.e("alias", "alias");
							} else if (!AppUtils.isNetworkAvailable(activity)) {
								showErrorMessage(activity.getString(R.string.no_internet_connection));
							}
		  				} catch (Exception e) {
		  	    			e.printStackTrace();
		  	            }
					}
				}
			}
			else
			{
				// Without the saved-card option the alias argument is an empty string, though the
				// check box status is still sent.
				if (isAllValid) {
	  				try {
	  					if (AppUtils.isNetworkAvailable(activity)) {
	  						_amount = _amount.replace(" TL", "");
	  						_amount = _amount.replace(",", ".");
	  						String clientIP = AppUtils.getClientIp(getApplicationContext());
	  						service.CreditCardOrder(_memberId, _bookId, _bankAccountId, _amount, cardName, cardNumber, securityCode, expirationDateMonth, expirationDateYear, iyzicoCheckboxStatus+"", "",clientIP);
	  					} else if (!AppUtils.isNetworkAvailable(activity)) {
		   					showErrorMessage(activity.getString(R.string.no_internet_connection));
		   				}
	                } catch (Exception e) {
	    			e.printStackTrace();
	                } 
	   			}
				
			}
			
			break;
			
		case R.id.iyzicoLinearLayout:
			// Passes the amount as currently held, so after a submit attempt it no longer carries
			// the " TL" suffix or the comma.
			launchActivityWithExtras(IyzicoActivity.class, new Serializable[] {_memberId, _bookId, _amount, _bankAccountId}, false);
			break;
		
		case R.id.system_requirementsTextView:
			openUrl("https://members.shop.example/Gereksinimler");
			break;

		default:
			break;
		}
	}
}
