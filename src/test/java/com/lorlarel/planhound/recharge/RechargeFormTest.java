package com.lorlarel.planhound.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lorlarel.planhound.R;
import com.lorlarel.planhound.data.OperatorRepository;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeFormTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** Idles the main looper until the value is non-null (Volley and the backend run on their own threads). */
    static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Signed out, a recharge goes through sign-in, which stores the token and opens the payment screen with the order. */
    @Test
    public void signInWithRechargeDetailsGoesOnToThePaymentScreen() throws Exception {
        Store.Account a = Store.signUp("r@example.com", "secret", "R", "9810012345");
        Intent order = new Intent(RuntimeEnvironment.getApplication(), RechargeSignupActivity.class)
                .putExtra("operator", "Airtel").putExtra("number", "9810012345").putExtra("value", "149")
                .putExtra("type", "mobile").putExtra("atype", "R").putExtra("opcode", "1")
                .putExtra("pack_id", "-1").putExtra("connectionType", "true").putExtra("letitgothrough", 0);
        final RechargeSignupActivity signup = Robolectric.buildActivity(RechargeSignupActivity.class, order).setup().get();
        signup.findViewById(R.id.signup_switch).performClick();
        ((EditText) signup.findViewById(R.id.signup_email)).setText("r@example.com");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("wrong");
        signup.findViewById(R.id.signup_button).performClick();
        await(() -> signup.messageView.getText().length() > 0 ? true : null);
        assertFalse(signup.isFinishing());

        ((EditText) signup.findViewById(R.id.signup_password)).setText("secret");
        signup.findViewById(R.id.signup_button).performClick();
        Intent payment = await(() -> shadowOf(signup).getNextStartedActivity());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(signup);
        assertEquals(a.token, prefs.getString("token", ""));
        assertEquals("r@example.com", prefs.getString("email", ""));
        assertEquals("com.lorlarel.planhound.recharge.RechargePaymentActivity", payment.getComponent().getClassName());
        assertEquals("9810012345", payment.getStringExtra("number"));
        assertEquals("149", payment.getStringExtra("value"));
        assertEquals("1", payment.getStringExtra("opcode"));
        assertEquals("true", payment.getStringExtra("connectionType"));
        assertTrue(signup.isFinishing());
    }

    /** The operator catalogue comes from the backend's recharge options through op.txt. */
    @Test
    public void operatorCatalogueIsFetchedCachedAndLoaded() throws Exception {
        OperatorRepository repository = new OperatorRepository(RuntimeEnvironment.getApplication());
        repository.optionsUrl = backend.url + "/recharge/options.json";
        repository.fetchRemote();
        OperatorRepository cached = new OperatorRepository(RuntimeEnvironment.getApplication());
        cached.loadLocal();
        assertEquals("mobile", cached.typeNames.get(0));
        assertEquals(cached.typeNames.size(), cached.operatorTypes.size());
        assertNotNull(cached.findType("electricity"));
        assertEquals("Airtel", cached.findType("mobile").operators.get(0).name);
        assertEquals(3, cached.findType("movies").operators.get(0).amounts.length);
    }
}
