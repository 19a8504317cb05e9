/*
 * Lets a member pay for a book with a card saved earlier. onCreate reads the member id, book id,
 * display amount and account id from the launching intent, wires the views, builds the two
 * agreement links and requests the saved-card list. OnServiceResult fills the list from that
 * reply, and the list's click listener records the tapped card in selectedCardId. onClick checks
 * that a card is chosen and both agreement boxes are ticked before sending the purchase request.
 * The purchase reply comes back through OnServiceResult, which opens OrderCompleteActivity or
 * shows the server error and logs an analytics event.
 */
package com.valvomex.seslenenkitap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;

import com.valvomex.seslenenkitap.dto.ServiceGetSaveCreditCardResult;
import com.valvomex.seslenenkitap.dto.ServiceShopResult;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;

public class IyzicoActivity extends BaseActivity implements View.OnClickListener {
   //Properties
    private ListView cardListView;
    private CheckBox preInformationCheckBox;
    private CheckBox distanceSellingCheckBox;
    private TextView systemRequirementsTextView;
    private TextView amountTextView;
    private TextView completeOrderTextView;
    private String memberId;
    private String bookId;
    private String amount;
    /**
     * "-1" means no card is chosen yet; onClick refuses to submit while it holds this value, and
     * it is reset each time a new card list arrives.
     */
    private String selectedCardId = "-1";
    private String bankAccountId;
    private SaveCreditCardAdapter cardAdapter;

    /**
     * Kept as a field so the item-click listener can map a tapped position back to the card id in
     * the same list the adapter shows.
     */
    ServiceGetSaveCreditCardResult savedCardResult;
    @Override
    public void OnServiceResult(String serviceMethod, DTOBase result, boolean isSuccess) {
        //Getting Saved Credit Card List***********************************************************
        if (serviceMethod.contains("GetSavedCreditCardList")) {
            savedCardResult = (ServiceGetSaveCreditCardResult) result;
            if (savedCardResult.getResponseCode() == ServiceGetSaveCreditCardResult.rcSuccess) {
                 cardAdapter = new SaveCreditCardAdapter(activity, savedCardResult.getCardList());
                 cardListView.setAdapter(cardAdapter);
                 // Reset because the new adapter starts with no row highlighted; otherwise an id
                 // picked before could be submitted for a card no longer on screen.
                 selectedCardId = "-1";
                 cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // Position indexes the same list given to the adapter, so position 2 yields
                     // the id of the third card; the adapter is told as well so it can highlight
                     // that row.
                     selectedCardId = savedCardResult.getCardList().get(position).getId();
                     cardAdapter.setSelectedPosition(position);
                 }
           }); }
        }
        //Saved Credit Card ile Ödeme
        else if (serviceMethod.contains("ShopByIyzicoSavedCreditCard")){
            ServiceShopResult serviceShopResult = (ServiceShopResult) result;
            // Response code "0" means the server handled the request, and the order response code
            // then decides between a completed and a declined payment; any other response code
            // goes to the error branch.
            if (serviceShopResult != null && serviceShopResult.getResponseCode() != null && serviceShopResult.getResponseCode().equals("0")) {
                //ödeme olumlu
                if (serviceShopResult.getOrderResponseCode().equals("1")) {
                    // The extras are passed as an ordered array: amount, order id, member name,
                    // book id, book name, author, then the payment type tag.
                    launchActivityWithExtras(OrderCompleteActivity.class,new Serializable[]{serviceShopResult.getOrderAmount(), serviceShopResult.getOrderId(), serviceShopResult.getMemberName(), serviceShopResult.getBookId(), serviceShopResult.getBookName(), serviceShopResult.getAuthor(), "SavedCreditCard"}, true);
                }
                //ödeme olumsuz
                else{
                    // A declined payment still opens the completion screen, but with no extras.
                    launchActivityWithExtras(OrderCompleteActivity.class, null, true);
                }
            }
            //system error
            else {
                showMessage(serviceShopResult.getErrorMessage());
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                AnalyticsTracker.EventData.EventDataBuilder builder = new AnalyticsTracker.EventData.EventDataBuilder();
                builder.setName("InAppPurchase");
                builder.setAction("Purchase failed");
                // The label joins the service method name and the server's error text with " - ",
                // so failed purchases can be grouped by call and reason.
                builder.setLabel(String.format("%s - %s", serviceMethod, serviceShopResult.getErrorMessage()));
                analyticsManager.onConfigure(builder.build());
            }
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.credit_card_back_button) {
            finish();
        }
        else if (id == R.id.complete_orderTextView) {
            // Checks run in a fixed order (card, pre-information box, distance-selling box), and
            // only the first failure is reported.
            boolean isValid = true;
            boolean isPreinformLoad = preInformationCheckBox.isChecked();
            boolean isDistanceSulesLoad = distanceSellingCheckBox.isChecked();
                if (selectedCardId.equals("-1")) {
                    showMessage(activity.getString(R.string.save_credit_card_id));
                    isValid = false;
                } else if (isPreinformLoad == false) {
                    showErrorMessage(activity.getString(R.string.card_information_check_message));
                    isValid = false;
                } else if (isDistanceSulesLoad == false) {
                    showErrorMessage(activity.getString(R.string.card_dis_selling_message));
                    isValid = false;
                }
                    if (isValid) {
                        try {
                            if (AppUtils.isNetworkAvailable(activity)) {
                                // The amount arrives formatted for display, e.g. "12,50 TL", and
                                // becomes "12.50" before it is sent. Because the field itself is
                                // overwritten, a second tap replaces nothing further.
                                amount = amount.replace(" TL", "");
                                amount = amount.replace(",", ".");
                                service.ShopByIyzicoSavedCreditCard(memberId, bookId, amount, selectedCardId, AppUtils.getDeviceId(getApplicationContext()));
                            } else if (!AppUtils.isNetworkAvailable(activity)) {
                                showErrorMessage(activity.getString(R.string.no_internet_connection));
                            }
                    }catch (Exception e) {
                            e.printStackTrace();
                            showErrorMessage(activity.getString(R.string.login_message_connection_error));
                    
                }
            }
        }
        else if (id == R.id.system_requirementsTextView) {
            openUrl("https://members.bookstore.example/Gereksinimler");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iyzico);

        // The extras are read by position: param1 is the member id, param2 the book id, param3 the
        // display amount, param4 the bank account id. All four also feed the agreement link
        // targets below.
        memberId = getIntent().getStringExtra("param1");
        bookId = getIntent().getStringExtra("param2");
        amount = getIntent().getStringExtra("param3");
        bankAccountId =  getIntent().getStringExtra("param4");
        findButton(R.id.credit_card_back_button).setOnClickListener(this);
        completeOrderTextView = (TextView) findViewById(R.id.complete_orderTextView);
        completeOrderTextView.setOnClickListener(this);
        amountTextView = findTextView(R.id.ammountTextView);
        cardListView = (ListView) findViewById(R.id.iyzicoListView);
        preInformationCheckBox = (CheckBox) findViewById(R.id.preinformationCheckBox);
        distanceSellingCheckBox =(CheckBox) findViewById(R.id.dis_sellingCheckBox);

        // Each link target ends with the account, member and book ids joined by slashes, so the
        // form it opens is specific to this purchase.
        setLinkText(R.id.disclosure_formTextView,getResources().getString(R.string.preliminary_information)
                + " ###" + getResources().getString(R.string.preliminary_disclosure_form) + "##"
                ,webSiteBaseUrl + "IcerikMobile/Id/12/On-Bilgilendirme-Formu/" + bankAccountId + "/"+ memberId + "/" + bookId);

        setLinkText(R.id.selling_agreementTextView,getResources().getString(R.string.distance_selling)
                 + " ###" + getResources().getString(R.string.distance_selling_agreement) + "##"
                ,webSiteBaseUrl + "IcerikMobile/Id/13/Mesafeli-Satis-Sozlesmesi/"
                + bankAccountId + "/" + memberId + "/" + bookId);

        systemRequirementsTextView = findTextView(R.id.system_requirementsTextView);
        systemRequirementsTextView.setOnClickListener(this);
        amountTextView.setText(getResources().getString(R.string.ammount_to_be_pain)+ " " + amount);

        // The card list is requested only when a network is available. Until its reply reaches
        // OnServiceResult, the list has no adapter and selectedCardId stays "-1".
        if (AppUtils.isNetworkAvailable(activity)) {
            service.GetSavedCreditCardList(memberId);
        } else if (!AppUtils.isNetworkAvailable(activity)) {
            showErrorMessage(activity.getString(R.string.no_internet_connection));
        }
    }
}
