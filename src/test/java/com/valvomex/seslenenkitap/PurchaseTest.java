/*
 * Robolectric tests of the purchase screens: address, payment options, card, saved card, money
 * transfer and order result, against the rule's web service. Each test first registers a member
 * and fetches the shop through the app's own service with login. It then starts a screen with the
 * extras that screen expects, acts on its views and checks toasts and the next started activity.
 * Whether billing reports a payment is decided per request by the paid field. Because paid is read
 * by the server override, a test sets it before the purchase it should affect. next consumes
 * started activities in order, so each call returns the one started after the last.
 */
package com.valvomex.seslenenkitap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.GetShopBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceRegisterResult;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;
import com.valvomex.stub.WebService;
import com.valvomex.utility.service.DTOBase;
import com.valvomex.utility.service.ServiceCommunicationMgr;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchases against the web service stand-in; billing answers unpaid unless a test sets paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Read by the server's isPaid on each billing request; false by default, so orders come back
     * unpaid unless a test sets it.
     */
    private boolean paid;

    /**
     * An anonymous subclass, so the server this rule creates asks this test instance's paid field
     * whether an order was paid.
     */
    @Rule
    public WebServiceRule web = new WebServiceRule() {
        @Override
        protected WebService create(int port) throws IOException {
            return new WebService(port) {
                @Override
                protected boolean isPaid(String method, Map<String, String> request) {
                    return paid;
                }
            };
        }
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private String memberId;
    private Book book;

    /**
     * Registers a member through the app's service, stores the login as RegisterActivity does and fetches book 101 of
     * the shop.
     */
    private void login(String address) throws Exception {
        // The service base URL is static and is set from the app's resource, so the calls go to
        // the address that resource holds.
        ServiceCommunicationMgr.ServiceBaseURL = app.getString(R.string.ServiceBaseURL);
        Map<String, DTOBase> results = new HashMap<>();
        // The callback files each answer under its method path; await waits until both Register
        // and GetShopBookList have answered.
        SeslenenKitapService service = new SeslenenKitapService(app, (path, dto, ok) -> results.put(path, dto));
        service.Register("Ayşe Yılmaz", "ayse@example.com", "secret1", address, false);
        service.GetShopBookList(false);
        WebServiceRule.await(() -> results.size() == 2);
        ServiceRegisterResult member = (ServiceRegisterResult) results.get("Register");
        // The last argument is true only when an address was given, and that becomes
        // AppPreferences.HaveAddress when the login is read back. If the shop has no book 101,
        // book stays null.
        new AppPreferences(app).SaveLoginInfoToLocal("ayse@example.com", "secret1", member.getMemberSecurityKey(), member.getMemberId(), !address.isEmpty());
        memberId = member.getMemberId().toString();
        for (Book b : ((GetShopBookListResult) results.get("GetShopBookList")).getBookList())
            if (b.getBookId() == 101)
                book = b;
    }

    /** Starts a screen with its data as extras param1, param2, ... the way the screens hand them on. */
    private <T extends Activity> T start(Class<T> cls, Object... params) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i < params.length; i++)
            if (params[i] instanceof Boolean)
                intent.putExtra("param" + (i + 1), (boolean) params[i]);
            else
                intent.putExtra("param" + (i + 1), (String) params[i]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls step through started
     * activities in order. The await retries until one appears.
     */
    private Intent next() throws Exception {
        Intent[] next = new Intent[1];
        WebServiceRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void awaitToast(String text) throws Exception {
        WebServiceRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void check(Activity a, int... ids) {
        for (int id : ids)
            ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the card form validly but for the number, optionally asks to save the card, and completes the order. */
    private static void payByCard(CreditCardActivity a, String number, String alias) {
        ((EditText) a.findViewById(R.id.CardNameEditText)).setText("AYSE YILMAZ");
        ((EditText) a.findViewById(R.id.cardnumberEditText)).setText(number);
        ((EditText) a.findViewById(R.id.cardSecurityCodeEditText)).setText("123");
        ((Spinner) a.findViewById(R.id.cardMonthSpinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.cardYearSpinner)).setSelection(2);
        check(a, R.id.preinformationCheckBox, R.id.dis_sellingCheckBox);
        if (alias != null) {
            check(a, R.id.iyzicoCheckBox);
            ((EditText) a.findViewById(R.id.creditCardAlias)).setText(alias);
        }
        click(a, R.id.complete_orderTextView);
    }

    @Test
    public void addressIsRequiredThenStoredAndPaymentOptionsOpen() throws Exception {
        login("");
        Intent intent = new Intent(app, AddedAddressActivity.class).putExtra("MemberId", memberId).putExtra("BOOK", book);
        AddedAddressActivity a = Robolectric.buildActivity(AddedAddressActivity.class, intent).setup().get();

        // An empty address stops with a toast and starts nothing.
        click(a, R.id.continuoueTextView);
        assertEquals(app.getString(R.string.register_empty_address), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.addressEditText)).setText("Deniz Sk. 3, İzmir");
        click(a, R.id.continuoueTextView);
        // A filled address is saved, then PaymentOptionsActivity opens with the member id and the
        // book passed on. The stored login afterwards reports an address.
        Intent options = next();
        assertEquals(PaymentOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(memberId, options.getStringExtra("MemberId"));
        assertEquals(book.getId(), ((Book) options.getSerializableExtra("BOOK")).getId());
        assertEquals(app.getString(R.string.update_member), ShadowToast.getTextOfLatestToast());
        new AppPreferences(app).ReadLoginInfoFromLocal();
        assertTrue(AppPreferences.HaveAddress);
    }

    @Test
    public void optionsOpenCardPaymentAndPassphraseShowsMoneyTransfer() throws Exception {
        login("Deniz Sk. 3");
        Intent intent = new Intent(app, PaymentOptionsActivity.class).putExtra("MemberId", memberId).putExtra("BOOK", book);
        PaymentOptionsActivity a = Robolectric.buildActivity(PaymentOptionsActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.paymentOptionListView);
        WebServiceRule.await(() -> list.getAdapter() != null);
        // The list has one header, so two payment options follow it, and money transfer is not yet
        // among them.
        shadowOf(list).populateItems();
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("Havale / EFT"));

        shadowOf(list).clickFirstItemContainingText("Örnek Bank");
        // The card option passes member id, book id "101", the price text, option id "2" and
        // param5 false on to the card screen.
        Intent card = next();
        assertEquals(CreditCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(memberId, card.getStringExtra("param1"));
        assertEquals("101", card.getStringExtra("param2"));
        assertEquals("11,25 TL", card.getStringExtra("param3"));
        assertEquals("2", card.getStringExtra("param4"));
        assertFalse(card.getBooleanExtra("param5", true));

        // A wrong passphrase only shows the cancel toast. The right one adds money transfer, which
        // opens RemittanceActivity with its own price "12,50 TL" and option "3".
        unlock(a, "potato");
        assertEquals(app.getString(R.string.launch_cancel), ShadowToast.getTextOfLatestToast());
        unlock(a, "tomato");
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("Havale / EFT");
        Intent transfer = next();
        assertEquals(RemittanceActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("12,50 TL", transfer.getStringExtra("param3"));
        assertEquals("3", transfer.getStringExtra("param4"));
    }

    private static void unlock(Activity a, String passphrase) {
        // Five taps on the top layout open the passphrase dialog, whose view is the EditText. The
        // final idle runs what the OK button posted.
        for (int i = 0; i < 5; i++)
            click(a, R.id.paymenttopLinearLayout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(passphrase);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardNumberIsCheckedThenOrderGoesToResult() throws Exception {
        login("Deniz Sk. 3");
        CreditCardActivity a = start(CreditCardActivity.class, memberId, "101", "12,50 TL", "1");
        assertEquals(app.getString(R.string.ammount_to_be_pain) + " 12,50 TL", text(a, R.id.ammountTextView));

        // The first number differs from the accepted one only in its last digit and is refused
        // with the card validation toast.
        payByCard(a, "4111111111111112", null);
        assertEquals(app.getString(R.string.card_validation_message), ShadowToast.getTextOfLatestToast());
        payByCard(a, "4111111111111111", null);
        // The accepted number reaches OrderCompleteActivity. With paid false the result carries no
        // param1.
        Intent result = next();
        assertEquals(OrderCompleteActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.hasExtra("param1"));
    }

    @Test
    public void savedCardIsChosenAndPays() throws Exception {
        // The first paid order saves the card under the alias "İş kartım"; the next card screen is
        // started with param5 true, which shows the saved-card entry.
        paid = true;
        login("Deniz Sk. 3");
        payByCard(start(CreditCardActivity.class, memberId, "101", "12,50 TL", "1"), "5555555555554444", "İş kartım");
        next();

        CreditCardActivity card = start(CreditCardActivity.class, memberId, "102", "18,00 TL", "1", true);
        assertEquals(View.VISIBLE, card.findViewById(R.id.iyzicoLinearLayout).getVisibility());
        click(card, R.id.iyzicoLinearLayout);
        IyzicoActivity a = Robolectric.buildActivity(IyzicoActivity.class, next()).setup().get();
        ListView list = a.findViewById(R.id.iyzicoListView);
        WebServiceRule.await(() -> list.getAdapter() != null);
        check(a, R.id.preinformationCheckBox, R.id.dis_sellingCheckBox);
        // Completing before a saved card is chosen only shows the save_credit_card_id toast.
        click(a, R.id.complete_orderTextView);
        assertEquals(app.getString(R.string.save_credit_card_id), ShadowToast.getTextOfLatestToast());

        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("İş kartım");
        // With the card chosen, the result carries the price "18,00 TL" as "18.00" in param1 and
        // the payment kind in param7.
        click(a, R.id.complete_orderTextView);
        Intent result = next();
        assertEquals(OrderCompleteActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("18.00", result.getStringExtra("param1"));
        assertEquals("SavedCreditCard", result.getStringExtra("param7"));
    }

    @Test
    public void moneyTransferNeedsAgreementsAndBankThenOrders() throws Exception {
        login("Deniz Sk. 3");
        RemittanceActivity a = start(RemittanceActivity.class, memberId, "101", "12,50 TL", "3");
        Spinner banks = a.findViewById(R.id.bankNameSpinner);
        // The bank spinner holds three entries once loaded, and the first is not a bank.
        WebServiceRule.await(() -> banks.getCount() == 3);
        assertEquals("Örnek Bank", banks.getItemAtPosition(1));

        // The checks run in order: agreements first, then a chosen bank. Each failure shows its
        // own toast, and only the third click orders.
        click(a, R.id.complete_orderTextView);
        assertEquals(app.getString(R.string.card_information_check_message), ShadowToast.getTextOfLatestToast());
        check(a, R.id.preinformationCheckBox, R.id.dis_sellingCheckBox);
        click(a, R.id.complete_orderTextView);
        assertEquals(app.getString(R.string.empty_bankaccount_message), ShadowToast.getTextOfLatestToast());

        banks.setSelection(2);
        click(a, R.id.complete_orderTextView);
        assertEquals(OrderCompleteActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void unpaidResultGoesBackToShopPaidShowsOrderAndGoesToMyBooks() throws Exception {
        // memberName is static and would otherwise carry over from an earlier test; cleared, the
        // greeting shows the name given at registration.
        CreditCardActivity.memberName = "";
        login("Deniz Sk. 3");
        payByCard(start(CreditCardActivity.class, memberId, "101", "12,50 TL", "1"), "4111111111111111", null);
        OrderCompleteActivity unpaid = Robolectric.buildActivity(OrderCompleteActivity.class, next()).setup().get();
        assertEquals(app.getString(R.string.order_not_complete), text(unpaid, R.id.order_completeTextView));
        assertEquals("Sayın Ayşe Yılmaz;", text(unpaid, R.id.customer_nameTextView));
        // From an unpaid result the button leads back to the shop: ShopBookList YES and tab 2.
        click(unpaid, R.id.mybook_go_screenTextView);
        assertEquals("YES", next().getStringExtra("ShopBookList"));
        assertEquals(2, BookListActivity.selectedTab);

        paid = true;
        payByCard(start(CreditCardActivity.class, memberId, "101", "12,50 TL", "1"), "4111111111111111", null);
        OrderCompleteActivity done = Robolectric.buildActivity(OrderCompleteActivity.class, next()).setup().get();
        // A paid result names order 5001 and the amount 12.50. The tracker records a
        // Purchase/Completed hit and a PaymentType/CreditCard hit as event category and action,
        // and the button goes to My Books (ShopBookList NO, tab 0).
        assertEquals(app.getString(R.string.order_complete), text(done, R.id.order_completeTextView));
        assertEquals("5001 numaralı siparişiniz için 12.50 tutarındaki ödemeniz alınmıştır.", text(done, R.id.order_complete_message_TextView));
        List<Map<String, String>> hits = ((SeslenenKitapApplication) app).getTracker().hits;
        assertTrue(hits.stream().anyMatch(h -> "Purchase".equals(h.get("&ec")) && "Completed".equals(h.get("&ea"))));
        assertTrue(hits.stream().anyMatch(h -> "PaymentType".equals(h.get("&ec")) && "CreditCard".equals(h.get("&ea"))));
        click(done, R.id.mybook_go_screenTextView);
        assertEquals("NO", next().getStringExtra("ShopBookList"));
        assertEquals(0, BookListActivity.selectedTab);
    }

    /** A server refusal reaches the message of the address, card, saved-card and money-transfer screens. */
    @Test
    public void refusalsReachEachScreensMessage() throws Exception {
        String refused = "Üye, ürün veya kayıtlı kart bulunamadı.";
        paid = true;
        login("Deniz Sk. 3");
        payByCard(start(CreditCardActivity.class, memberId, "101", "12,50 TL", "1"), "5555555555554444", "İş kartım");
        next();

        // Member id 999 is unknown, so each screen gets the server's refusal and shows it as a
        // toast.
        payByCard(start(CreditCardActivity.class, "999", "101", "12,50 TL", "1"), "4111111111111111", null);
        awaitToast(refused);

        IyzicoActivity saved = start(IyzicoActivity.class, memberId, "999", "18,00 TL", "1");
        ListView list = saved.findViewById(R.id.iyzicoListView);
        WebServiceRule.await(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("İş kartım");
        check(saved, R.id.preinformationCheckBox, R.id.dis_sellingCheckBox);
        // The toast record is cleared before each click, so awaitToast cannot match the refusal
        // left by the previous screen.
        ShadowToast.reset();
        click(saved, R.id.complete_orderTextView);
        awaitToast(refused);

        RemittanceActivity transfer = start(RemittanceActivity.class, "999", "101", "12,50 TL", "3");
        Spinner banks = transfer.findViewById(R.id.bankNameSpinner);
        WebServiceRule.await(() -> banks.getCount() == 3);
        banks.setSelection(1);
        check(transfer, R.id.preinformationCheckBox, R.id.dis_sellingCheckBox);
        ShadowToast.reset();
        click(transfer, R.id.complete_orderTextView);
        awaitToast(refused);

        // The address screen reads the stored login, so member 999 is stored here. The update
        // fails with update_member_fail and no screen is started.
        new AppPreferences(app).SaveLoginInfoToLocal("x@example.com", "secret1", "key", 999, false);
        AddedAddressActivity address = start(AddedAddressActivity.class);
        ((EditText) address.findViewById(R.id.addressEditText)).setText("Deniz Sk. 3");
        click(address, R.id.continuoueTextView);
        awaitToast(app.getString(R.string.update_member_fail));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
