/*
 * Shows the outcome of a purchase from the intent extras "param1" to "param7", and a null price in
 * "param1" means the order failed. On success it fills the order message with the order id and
 * price and logs purchase and payment-type analytics events. On failure it paints the screen red
 * and takes the member name from CreditCardActivity.memberName. The button returns to
 * BookListActivity with CLEAR_TOP and picks the tab from the same price test; back also returns
 * there, with an order flag.
 */
package com.valvomex.seslenenkitap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;

public class OrderCompleteActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private TextView orderCompleteTextView, orderCompleteMessageTextView, mybookTextView, customerNameTextView, mybookGoScreenTextView;
    private Context context;
    private String customerName;
    /**
     * Set from "param1" in onCreate; onCreate and onClick both read null as the failed-order case.
     */
    private String priceText = null;
    private String orderId;
    private String bookId;
    private String bookName;
    private String bookAuthor;
    private String paymentType;

    /**
     * Opens BookListActivity with CLEAR_TOP and an order flag extra, then finishes this screen
     * before the base back handling runs.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(getApplicationContext(), BookListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("KEY_IS_ORDER ", true);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.mybook_go_screenTextView) {

            Bundle b = new Bundle();

            // No price means the order failed, so go back to the shop list
            if (priceText == null) {

                b.putString("ShopBookList", "YES");
                // Tab index 2 on failure and 0 on success; the static field is set before the
                // launch so the list screen finds it.
                BookListActivity.selectedTab = 2;
            } else {

                b.putString("ShopBookList", "NO");
                BookListActivity.selectedTab = 0;
            }

            Intent i = new Intent(context, BookListActivity.class);
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(0, 0);
            // The zero transitions set just above make the switch to the list screen happen
            // without animation.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);

        context = this;
        customerName = getResources().getString(R.string.customer_name_prefix);

        priceText = getIntent().getStringExtra("param1");
        orderId = getIntent().getStringExtra("param2");
        customerName = getIntent().getStringExtra("param3");

        bookId = getIntent().getStringExtra("param4");
        bookName = getIntent().getStringExtra("param5");
        bookAuthor = getIntent().getStringExtra("param6");
        paymentType = getIntent().getStringExtra("param7");

        rootLayout = (RelativeLayout) findViewById(R.id.rootRelativeLayout);
        customerNameTextView = (TextView) findViewById(R.id.customer_nameTextView);
        orderCompleteMessageTextView = (TextView) findViewById(R.id.order_complete_message_TextView);
        orderCompleteTextView = (TextView) findViewById(R.id.order_completeTextView);
        mybookTextView = (TextView) findViewById(R.id.mybookTextView);
        mybookGoScreenTextView = (TextView) findViewById(R.id.mybook_go_screenTextView);
        mybookGoScreenTextView.setOnClickListener(this);

        if (priceText == null) {

            rootLayout.setBackgroundColor(Color.RED);
            orderCompleteTextView.setText(R.string.order_not_complete);

            // The failure path takes the name from CreditCardActivity's static field, not from the
            // extras.
            customerNameTextView.setText(getResources().getString(R.string.customer_name_prefix) + " " + CreditCardActivity.memberName + ";");
            orderCompleteMessageTextView.setText(R.string.order_not_complete_information);
            mybookTextView.setText(R.string.order_not_mybook_message);
            mybookGoScreenTextView.setText(R.string.shopbook_go_screen);

        } else {

            orderCompleteTextView.setText(R.string.order_complete);
            customerNameTextView.setText(getResources().getString(R.string.customer_name_prefix) + " " + customerName + ";");

            String orderCompleteInfo = getResources().getString(R.string.order_complete_information);
            // The placeholders in the resource text are replaced literally; for example, order id
            // "123" and price "19,90 TL" appear in the message exactly as given.
            orderCompleteInfo = orderCompleteInfo.replace("REPLACEMENT_ID", orderId);
            orderCompleteInfo = orderCompleteInfo.replace("REPLACEMENT_PRICE", priceText);
            orderCompleteMessageTextView.setText(orderCompleteInfo);

            mybookTextView.setText(R.string.order_mybook_message);
            mybookGoScreenTextView.setText(R.string.mybook_go_screen);

            Bundle params = new Bundle();
            params.putString("bookId", bookId);
            params.putString("bookName", bookName);
            params.putString("bookAuthor", bookAuthor);
            params.putString("paymentType", paymentType);

            params.putString("orderId", orderId);
            // Turns the display price into a number: "19,90 TL" loses "TL" to give "19,90 ", the
            // comma becomes a dot, and parseDouble, which ignores surrounding spaces, returns
            // 19.9. A thousands separator, as in "1.234,50 TL", leaves two dots, and parseDouble
            // throws NumberFormatException.
            params.putDouble("bookPrice", Double.parseDouble(priceText.replace("TL", "").replace(",", ".")));

            // The purchase event carries book id, name, author, payment type, order id and numeric
            // price as params, with the book name as label.
            AnalyticsManager.getInstance().onPurchase(
                    new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
                            .setName("Purchase")
                            .setAction("Completed")
                            .setLabel(bookName)
                            .setParams(params)
                            .build());

            AnalyticsManager.getInstance().onPaymentType(
                    new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
                            .setName("PaymentType")
                            .setAction(paymentType)
                            .setLabel(bookName)
                            .build());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker returned by getTracker is not stored.
        SeslenenKitapApplication application = (SeslenenKitapApplication) getApplication();
        application.getTracker();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
