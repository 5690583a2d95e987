package in.dortarix.ec.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.CheckoutRoutes;

import in.dortarix.ec.sdk.api.Environment;
import in.dortarix.ec.sdk.api.ExpressCheckoutService;
import in.dortarix.ec.sdk.api.PaymentInstrument;
import in.dortarix.ec.sdk.api.core.AbstractPayment;
import in.dortarix.ec.sdk.api.core.CardPayment;
import in.dortarix.ec.sdk.api.core.NetBankingPayment;
import in.dortarix.ec.sdk.api.core.UpiPayment;
import in.dortarix.ec.sdk.checkout.MobileWebCheckout;
import in.dortarix.ec.sdk.exceptions.DortarixInvalidFieldException;
import in.dortarix.ec.sdk.exceptions.DortarixMissingFieldException;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static in.dortarix.ec.sdk.api.core.CardPayment.Validations.getCardBrand;
import static in.dortarix.ec.sdk.api.core.CardPayment.Validations.isCardValid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments of the checkout library against the gateway stand-in, which never marks one paid. The
 * library needs no part of the app, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressCheckoutTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private Activity activity;

    /** Hears the transaction's creation and the browser's end. */
    static class Outcome implements ExpressCheckoutService.TxnInitListener, BrowserCallback {
        boolean started, done;
        ExpressCheckoutService.ExpressCheckoutResponse response;
        Exception error;
        JSONObject page;

        public void beforeInit() { started = true; }
        public void onTxnInitResponse(ExpressCheckoutService.ExpressCheckoutResponse r) { response = r; }
        public void initError(Exception e, ExpressCheckoutService.ExpressCheckoutResponse r) { error = e; done = true; }
        public void onTransactionAborted(JSONObject data) { page = data; done = true; }

        Outcome await() throws Exception {
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(10))
                shadowOf(Looper.getMainLooper()).idle();
            assertTrue(done);
            assertNull(error);
            return this;
        }
    }

    @Before
    public void setUp() {
        Environment.MERCHANT_ID = "planhound";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Pays and returns the fields the gateway created the transaction from. */
    private Map<String, String> pay(AbstractPayment payment) throws Exception {
        Outcome outcome = new Outcome();
        payment.setEndUrlRegexes(new String[]{".*/payment/return.*"});
        payment.startPayment(activity, new BrowserParams(), outcome, outcome);
        assertTrue(outcome.started);
        outcome.await();
        assertEquals("PENDING_VBV", outcome.page.getString("status"));
        Map<String, String> txn = CheckoutRoutes.txn(outcome.page.getString("txn_id"));
        assertEquals("PENDING_VBV", txn.get("status"));
        assertEquals("planhound", txn.get("merchant_id"));
        return txn;
    }

    @Test
    public void cardNetBankingAndUpiPaymentsReachGatewayAndComeBackUnpaid() throws Exception {
        Map<String, String> card = pay(new CardPayment().setOrderId("order-card").setCardNumber("4111111111111111")
                .setCardExpDate("7", "2031").setCardSecurityCode("123"));
        assertEquals("order-card", card.get("order_id"));
        assertEquals("CARD", card.get("payment_method_type"));
        assertEquals("4111111111111111", card.get("card_number"));
        assertEquals("07", card.get("card_exp_month"));
        assertEquals("31", card.get("card_exp_year"));
        assertEquals("123", card.get("card_security_code"));
        assertEquals("json", card.get("format"));

        Map<String, String> netBanking = pay(new NetBankingPayment().setOrderId("order-nb").setBank("NB_SBI")
                .setAuthMethod(AbstractPayment.AUTH_USING_POST));
        assertEquals("NB", netBanking.get("payment_method_type"));
        assertEquals("NB_SBI", netBanking.get("payment_method"));
        assertEquals("POST", netBanking.get("authentication_method"));

        Map<String, String> upi = pay(new UpiPayment().setOrderId("order-upi").setVpa("someone@bank"));
        assertEquals("UPI", upi.get("payment_method_type"));
        assertEquals("UPI_COLLECT", upi.get("txn_type"));
        assertEquals("someone@bank", upi.get("upi_vpa"));
    }

    @Test
    public void hostedCheckoutOpensGatewayPageAndComesBackUnpaid() throws Exception {
        Outcome outcome = new Outcome();
        new MobileWebCheckout("order-web", new String[]{".*/payment/return.*"},
                new PaymentInstrument[]{PaymentInstrument.CARD, PaymentInstrument.NB}).startPayment(activity, null, outcome);
        outcome.await();
        assertEquals("order-web", outcome.page.getString("order_id"));
        assertEquals("[\"card\",\"nb\"]", outcome.page.getJSONArray("payment_options").toString());
        assertEquals("NEW", outcome.page.getString("status"));
    }

    @Test
    public void paymentMissingFieldsThrowsNamingThem() {
        Outcome outcome = new Outcome();
        try {
            new CardPayment().setEndUrlRegexes(new String[]{".*"}).startPayment(activity, new BrowserParams(), outcome, outcome);
            fail();
        } catch (DortarixMissingFieldException e) {
            assertTrue(e.getMessage().contains("order_id"));
            assertTrue(e.getMessage().contains("card_number"));
        }
        assertFalse(outcome.started);
    }

    @Test
    public void cardBrandAndLengthRules() {
        assertEquals("MASTERCARD", getCardBrand("5105105105105100"));
        assertEquals("VISA", getCardBrand("4111111111111111"));
        assertEquals("AMEX", getCardBrand("378282246310005"));
        assertEquals("MAESTRO", getCardBrand("6759649826438453"));
        assertEquals("DINERS", getCardBrand("30569309025904"));
        assertEquals("DISCOVER", getCardBrand("6011111111111117"));
        assertEquals("RUPAY", getCardBrand("6070001234567890"));
        assertEquals("RUPAY", getCardBrand("6521501234567890"));
        assertEquals("JCB", getCardBrand("3530111333300000"));

        assertTrue(isCardValid("4111111111111111"));
        assertFalse(isCardValid("411111111111111"));
        assertTrue(isCardValid("378282246310005"));
        assertFalse(isCardValid("3782822463100050"));
        assertTrue(isCardValid("6759649826438453123"));
        assertFalse(isCardValid("67596498264384531"));
        assertTrue(isCardValid("30569309025904"));
        assertTrue(isCardValid("652150123456"));
        assertFalse(isCardValid("12345678901"));
        assertFalse(isCardValid("12345"));
        assertFalse(isCardValid("1"));

        try {
            new CardPayment().setOrderId("order-short").setCardNumber("411111111111111").validate();
            fail();
        } catch (DortarixInvalidFieldException e) {
            assertEquals("Invalid card number", e.getMessage());
        }
    }
}
