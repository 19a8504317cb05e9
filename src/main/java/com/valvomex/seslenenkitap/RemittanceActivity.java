/*
 * Wire-transfer payment screen for one book. It takes memberId, bookId, amount and bankAccountId
 * from the "param1" to "param4" extras, builds two agreement links that embed those ids, and asks
 * the service for the transfer bank accounts. When that list arrives, it fills the spinner after a
 * "select account" placeholder. Completing the order needs both agreement boxes, a real spinner
 * choice and a network; the amount is then normalized and ShopByMoneyTransfer is sent. Both
 * replies come through OnServiceResult by caller action, and a failure response shows its message
 * and logs an InAppPurchase analytics event.
 */
package com.valvomex.seslenenkitap;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker.EventData;

import com.valvomex.seslenenkitap.dto.Remittance;
import com.valvomex.seslenenkitap.dto.ServiceRemittanceResult;
import com.valvomex.seslenenkitap.dto.ServiceShopResult;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemittanceActivity extends BaseActivity implements View.OnClickListener
{

    private TextView requirementsTextView, completeOrderTextView, amountTextView;
    private CheckBox preinformationCheckBox, disSellingCheckBox;
    /**
     * amount holds the display text from the intent until an order is sent, when it is normalized
     * in place; moneyTransferBankAccountId is set only from the spinner choice.
     */
    private String memberId, bookId, amount, bankAccountId, moneyTransferBankAccountId;

    private Spinner bankSpinner;
    /**
     * Stays null until the account list reply arrives; spinner position p maps to item p-1 of its
     * list.
     */
    private ServiceRemittanceResult bankAccountResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance);

        memberId = getIntent().getStringExtra("param1");
        bookId = getIntent().getStringExtra("param2");
        amount = getIntent().getStringExtra("param3");
        bankAccountId = getIntent().getStringExtra("param4");

        findImageView(R.id.credit_card_back_button).setOnClickListener(this);
        completeOrderTextView = (TextView) findViewById(R.id.complete_orderTextView);
        completeOrderTextView.setOnClickListener(this);

        bankSpinner = (Spinner) findViewById(R.id.bankNameSpinner);
        preinformationCheckBox = (CheckBox) findViewById(R.id.preinformationCheckBox);
        disSellingCheckBox = (CheckBox) findViewById(R.id.dis_sellingCheckBox);

        // The ids are joined into the link path as strings, so a missing extra appears in the URL
        // as "null".
        setLinkText(R.id.disclosure_formTextView, getResources().getString(R.string.preliminary_information) + " ###" + getResources().getString(R.string.preliminary_disclosure_form) + "##", webSiteBaseUrl + "IcerikMobile/Id/12/On-Bilgilendirme-Formu/" + bankAccountId + "/" + memberId + "/" + bookId);
        setLinkText(R.id.selling_agreementTextView, getResources().getString(R.string.distance_selling) + " ###" + getResources().getString(R.string.distance_selling_agreement) + "##", webSiteBaseUrl + "IcerikMobile/Id/13/Mesafeli-Satis-Sozlesmesi/" + bankAccountId + "/" + memberId + "/" + bookId);


        requirementsTextView = findTextView(R.id.system_requirementsTextView);
        requirementsTextView.setOnClickListener(this);

        amountTextView = findTextView(R.id.ammountTextView);
        amountTextView.setText(getResources().getString(R.string.ammount_to_be_pain) + " " + amount);

        try
        {
            if (AppUtils.isNetworkAvailable(activity))
            {
                // The account list reply returns through OnServiceResult and fills bankSpinner.
                service.GetMoneyTransferBankAccountList(bankAccountId);
            }
            else if (!AppUtils.isNetworkAvailable(activity))
            {
                showErrorMessage(activity.getString(R.string.no_internet_connection));
            }
        }
        catch (Exception ex)
        {
            // Exceptions here are only printed; the spinner then stays empty.
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.credit_card_back_button:
                finish();
                break;
            case R.id.complete_orderTextView:
                boolean preinformationFlag = preinformationCheckBox.isChecked();
                boolean disSellingFlag = disSellingCheckBox.isChecked();
                boolean isValid = true;

                // The pre-information box is checked first, so with both boxes clear only its
                // message is shown.
                if (!preinformationFlag)
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.card_information_check_message));
                }
                else if (!disSellingFlag)
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.card_dis_selling_message));
                }

                if (isValid)
                {
                    try
                    {
                        if (AppUtils.isNetworkAvailable(activity))
                        {
                            // Position 0 is the placeholder, and the list index is position minus
                            // one: the third row (p=2) selects item 1. Before the list arrives,
                            // the spinner has no adapter and reports INVALID_POSITION (-1), so the
                            // empty-account message is shown.
                            if (bankSpinner.getSelectedItemPosition() > 0)
                            {
                                moneyTransferBankAccountId = bankAccountResult.getMoneyTransferBankAccountList().get(bankSpinner.getSelectedItemPosition() - 1).getMoneyTransferBankAccountId();
                                // Turns display text such as "12,50 TL" into "12.50". The field
                                // itself is overwritten, so a second tap runs the replacements on
                                // the already-normalized value and changes nothing.
                                amount = amount.replace(" TL", "");
                                amount = amount.replace(",", ".");

                                service.ShopByMoneyTransfer(memberId, bookId, bankAccountId, amount, moneyTransferBankAccountId);
                            }
                            else
                            {
                                showErrorMessage(activity.getString(R.string.empty_bankaccount_message));
                            }

                        }
                        else if (!AppUtils.isNetworkAvailable(activity))
                        {
                            showErrorMessage(activity.getString(R.string.no_internet_connection));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }
                break;
            case R.id.system_requirementsTextView:
                openUrl("https://uye.bookstore.example/Gereksinimler");
                break;
        }
    }

    @Override
    public void OnServiceResult(String callerAction, DTOBase result, boolean success)
    {
        // Replies with success false are ignored, with no message.
        if (success)
        {
            if (callerAction.contains("GetMoneyTransferBankAccountList"))
            {
                bankAccountResult = (ServiceRemittanceResult) result;
                if (bankAccountResult.getResponseCode() == ServiceRemittanceResult.rcSuccess)
                {
                    // The placeholder is added first so spinner positions line up with the list
                    // offset used in onClick.
                    List bankNames = new ArrayList<>();
                    bankNames.add(getResources().getString(R.string.select_account));

                    for (Remittance item : bankAccountResult.getMoneyTransferBankAccountList())
                    {
                        bankNames.add(item.getName());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, bankNames);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bankSpinner.setAdapter(dataAdapter);
                }
                else
                {
                    showMessage(bankAccountResult.getErrorMessage());
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    EventData.EventDataBuilder eventBuilder = new EventData.EventDataBuilder();
                    eventBuilder.setName("InAppPurchase");
                    eventBuilder.setAction("Purchase failed");
                    // The label has the form "<callerAction> - <error message>".
                    eventBuilder.setLabel(String.format("%s - %s", callerAction, bankAccountResult.getErrorMessage()));
                    analyticsManager.onConfigure(eventBuilder.build());
                }
            }
            else if (callerAction.contains("ShopByMoneyTransfer"))
            {
                ServiceShopResult shopResult = (ServiceShopResult) result;
                // Here success is the string "0"; an order code of "1" sends seven values to
                // OrderCompleteActivity (amount, order id, member name, book id, book name,
                // author, "Wire"), and any other code opens it with no extras.
                if (shopResult.getResponseCode().equals("0"))
                {
                    if (shopResult.getOrderResponseCode().equals("1"))
                    {
                        Serializable[] values = {shopResult.getOrderAmount(), shopResult.getOrderId(), shopResult.getMemberName(), shopResult.getBookId(), shopResult.getBookName(), shopResult.getAuthor(), "Wire"};
                        launchActivityWithExtras(OrderCompleteActivity.class, values, true);
                    }
                    else
                        launchActivityWithExtras(OrderCompleteActivity.class, null, true);
                }
                else
                {
                    showMessage(shopResult.getErrorMessage());
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    EventData.EventDataBuilder eventBuilder = new EventData.EventDataBuilder();
                    eventBuilder.setName("InAppPurchase");
                    eventBuilder.setAction("Purchase failed");
                    eventBuilder.setLabel(String.format("%s - %s", callerAction, shopResult.getErrorMessage()));
                    analyticsManager.onConfigure(eventBuilder.build());
                }
            }
        }
    }
}
