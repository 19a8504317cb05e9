/*
 * Lists the payment methods for one book; when the user picks one, it asks the server for that
 * method's price and opens the matching payment screen. onCreate reads the Book and member id from
 * the extras, fills the header and requests the options. OnServiceResult builds the displayed and
 * full lists. After the price reply it launches CreditCardActivity for type "0" or
 * RemittanceActivity for type "2". A missing or unreadable book sends the user to BookListActivity
 * and no service call is made.
 */
package com.valvomex.seslenenkitap;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.AppUtils;

import app.dialog.Action;
import app.dialog.AlertDialogs;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.PaymentOptions;
import com.valvomex.seslenenkitap.dto.ServicePaymentOptionResult;
import com.valvomex.seslenenkitap.dto.ServicePriceFromMobileResult;
import com.valvomex.utility.service.DTOBase;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public final class PaymentOptionsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout paymentTopLayout;
    private TextView bookTitleTextView, bookAuthorTextView, narratorTextView, durationValueTextView, priceValueTextView;
    private ImageView bookCoverImageView;
    private EditText passwordEditText;
    private ListView paymentOptionListView;
    private Bundle intentExtras = null;
    /**
     * priceText starts as the book's price text and is replaced by the server's price for the
     * chosen method before it is passed on.
     */
    private String priceText, memberId, bookId, bankAccountId;
    /**
     * Payment type of the last tapped row; the price reply reads it to choose the next screen.
     */
    private String selectedPaymentType = null;
    private Book book = null;

    private ServicePaymentOptionResult paymentOptionResult;

    /**
     * Only isBookValid gets an initial value; hasSavedCreditCard stays null until a row is tapped.
     */
    private Boolean hasSavedCreditCard, isBookValid = true;

    private PaymentOptionAdapter paymentOptionsAdapter;

    /**
     * Counts taps on the top layout; at 5 or more, row taps read from allPaymentOptions instead of
     * displayedPaymentOptions.
     */
    private int tapCount = 0;
    /**
     * Both lists are rebuilt on each successful options reply; only allPaymentOptions also holds
     * type "2" rows.
     */
    private ArrayList<PaymentOptions> displayedPaymentOptions = new ArrayList<>();
    private ArrayList<PaymentOptions> allPaymentOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);

        paymentTopLayout = (LinearLayout) findViewById(R.id.paymenttopLinearLayout);
        paymentTopLayout.setOnClickListener(this);

        bookTitleTextView = findTextView(R.id.list_book_title);
        bookAuthorTextView = findTextView(R.id.list_book_author);
        bookCoverImageView = findImageView(R.id.list_book_cover);
        narratorTextView = findTextView(R.id.list_book_narrator_value);
        durationValueTextView = findTextView(R.id.list_book_duration_value);
        priceValueTextView = findTextView(R.id.list_book_price_value);

        findImageView(R.id.payment_options_back_button).setOnClickListener(this);

        paymentOptionListView = (ListView) findViewById(R.id.paymentOptionListView);

        intentExtras = getIntent().getExtras();

        if (intentExtras != null) {

            try {

                // A missing or wrongly typed "BOOK" extra makes the cast or book.getId throw, and
                // the catch sends the user to the book list.
                book = (Book) intentExtras.getSerializable("BOOK");
                memberId = intentExtras.getString("MemberId");

                bookId = book.getId();
                priceText = book.getPriceAsText();

                bookTitleTextView.setText(book.getName());
                bookAuthorTextView.setText(book.getAuthor());

                Picasso.get().load(book.getListImageURL()).placeholder(R.drawable.default_book_cover_list).into(bookCoverImageView);

                narratorTextView.setText(book.getNarrator());
                durationValueTextView.setText(book.getTotalDurationAsHourText());
                priceValueTextView.setText(book.getPriceAsText());

            } catch (Exception ex) {

                ex.printStackTrace();
                launchActivity(BookListActivity.class);
                // Keeping isBookValid false stops the options request below.
                isBookValid = false;
            }
        } else {
            launchActivity(BookListActivity.class);
            isBookValid = false;
        }

        if (isBookValid) {
            if (AppUtils.isNetworkAvailable(activity))
                service.GetPaymentOptions(memberId);
            else if (!AppUtils.isNetworkAvailable(activity))
                showErrorMessage(activity.getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void OnServiceResult(String serviceCall, DTOBase result, boolean success) {
        if (success) {
            // Call names are matched with contains, and a reply with a false success flag is
            // dropped without a message.
            if (serviceCall.contains("GetMobilePaymentOptions")) {

                paymentOptionResult = (ServicePaymentOptionResult) result;

                if (paymentOptionResult.getResponseCode() == ServicePaymentOptionResult.rcSuccess) {

                    displayedPaymentOptions = new ArrayList<>();
                    allPaymentOptions = new ArrayList<>();

                    for (PaymentOptions option : paymentOptionResult.getMobileBankAccountList()) {

                        // Types "4" and "5" go into neither list, "2" goes only into the full
                        // list, and every other type goes into both.
                        if (!option.getPaymentType().equals("4") && !option.getPaymentType().equals("5")) {

                            // Type "2" is kept only in the full list
                            if (option.getPaymentType().equals("2")) {
                                allPaymentOptions.add(option);
                            } else if (option.getPaymentType().equals("5") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                continue;
                            } else {
                                allPaymentOptions.add(option);
                                displayedPaymentOptions.add(option);
                            }
                        }
                    }

                    // The adapter starts on the displayed list; a correct passphrase later swaps
                    // in allPaymentOptions through setOptions.
                    paymentOptionsAdapter = new PaymentOptionAdapter(activity, displayedPaymentOptions);

                    LinearLayout l = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.list_header, null);
                    paymentOptionListView.addHeaderView(l);

                    paymentOptionListView.setAdapter(paymentOptionsAdapter);
                    paymentOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Positions are shifted by one because of the list header
                            if (tapCount >= 5) {

                                // Example: with the header at position 0, a tap on position 3
                                // reads index 2; only this branch can select a type "2" row.
                                bankAccountId = allPaymentOptions.get(i - 1).getBankAccountId();
                                service.GetProductPriceFromMobile(bankAccountId, bookId);

                                // The payment type and saved-card flag are set right after the
                                // price request; the price reply reads both.
                                selectedPaymentType = "-1";
                                selectedPaymentType = allPaymentOptions.get(i - 1).getPaymentType();
                                hasSavedCreditCard = paymentOptionResult.getDoesMemberHasSavedCreditCard();
                            } else {

                                try {
                                    bankAccountId = displayedPaymentOptions.get(i - 1).getBankAccountId();

                                    service.GetProductPriceFromMobile(bankAccountId, bookId);

                                    selectedPaymentType = "-1";

                                    selectedPaymentType = displayedPaymentOptions.get(i - 1).getPaymentType();

                                    hasSavedCreditCard = paymentOptionResult.getDoesMemberHasSavedCreditCard();
                                } catch (Exception ex) {
                                    // Failures here, such as a tap on the header, which gives
                                    // index -1, are only logged.
                                    Log.d("Error", "Error : " + ex.toString());
                                }
                            }
                        }
                    });
                }

            } else if (serviceCall.contains("GetProductPriceFromMobile")) {

                ServicePriceFromMobileResult priceResult = (ServicePriceFromMobileResult) result;
                // Only response code "0" moves on; any other code leaves the screen without a
                // message.
                if (priceResult.getResponseCode().equals("0")) {

                    priceText = priceResult.getProductPriceText();

                    // Type "0" opens card payment with the saved-card flag and "2" opens
                    // remittance without it; "4", "5" and any other type open nothing.
                    if (selectedPaymentType.equals("0"))
                        launchActivityWithExtras(CreditCardActivity.class, new Serializable[]{memberId, bookId, priceText, bankAccountId, hasSavedCreditCard}, false);
                    else if (selectedPaymentType.equals("2"))
                        launchActivityWithExtras(RemittanceActivity.class, new Serializable[]{memberId, bookId, priceText, bankAccountId}, false);
                    else if (selectedPaymentType.equals("5")) {
                    } else if (selectedPaymentType.equals("4")) {
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payment_options_back_button:

                finish();
                break;
            case R.id.paymenttopLinearLayout:

                // The count keeps rising past 5, so the dialog opens only on exactly the fifth
                // tap; a wrong answer resets it to 0 so the dialog can be reached again.
                tapCount++;

                // The fifth tap asks for a passphrase that unlocks all payment options
                if (tapCount == 5) {
                    passwordEditText = new EditText(activity);

                    AlertDialogs.showInputDialog(activity, activity.getString(R.string.launch_missiles), new Action() {
                        @Override
                        public void Do() {

                            // Reads the EditText that is handed to the dialog as its last
                            // argument.
                            String answer = passwordEditText.getText().toString();

                            if (answer.equals("tomato")) {
                                // A match shows every kept option, including type "2" rows; the
                                // cancel action does nothing and leaves tapCount at 5.
                                paymentOptionsAdapter.setOptions(allPaymentOptions);
                            } else {
                                tapCount = 0;
                                showMessage(activity.getString(R.string.launch_cancel));
                            }
                        }
                    }, new Action() {
                        @Override
                        public void Do() {
                        }
                    }, passwordEditText);
                }
                break;
        }
    }
}
