package com.lorlarel.planhound;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The AppUtils number, billing-cycle and share/sign-up rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset);
        return c.getTime();
    }

    private static String ymd(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(offset));
    }

    @Test
    public void mobileNumbersLoseFormattingCountryCodeAndTrunkZero() {
        assertEquals("9876543210", AppUtils.normalizeMobileNumber("+91 98765-43210"));
        assertEquals("9876543210", AppUtils.normalizeMobileNumber("919876543210"));
        assertEquals("9876543210", AppUtils.normalizeMobileNumber("09876543210"));
        assertEquals("9876543210", AppUtils.normalizeMobileNumber("(98765) 43210"));
        // a ten-digit number that starts with 91 or 0 is a number, not a prefix
        assertEquals("9198765432", AppUtils.normalizeMobileNumber("9198765432"));
        assertEquals("", AppUtils.normalizeMobileNumber(null));
    }

    @Test
    public void billingPeriodHoldsTodayAndCountsDaysToItsEnd() throws Exception {
        assertTrue(AppUtils.isValidBillingPeriod(day(-10), day(20)));
        assertTrue("its last day still counts", AppUtils.isValidBillingPeriod(day(-30), day(0)));
        assertFalse("ended", AppUtils.isValidBillingPeriod(day(-40), day(-1)));
        assertFalse("not begun", AppUtils.isValidBillingPeriod(day(1), day(30)));
        assertFalse("backwards", AppUtils.isValidBillingPeriod(day(20), day(-10)));

        assertEquals(5, AppUtils.getDaysRemaining(ymd(5)));
        assertEquals(0, AppUtils.getDaysRemaining(ymd(0)));
        assertEquals(0, AppUtils.getDaysRemaining(ymd(-3)));

        assertTrue(AppUtils.isHotBillActive(ymd(0)));
        assertTrue(AppUtils.isHotBillActive(ymd(2)));
        assertFalse(AppUtils.isHotBillActive(ymd(-1)));
    }

    @Test
    public void shareAsksForSignUpUntilALoginTokenIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(AppUtils.shouldShowRechargeSignup(app));
        prefs.edit().putString("token", " ").commit();
        assertTrue(AppUtils.shouldShowRechargeSignup(app));
        prefs.edit().putString("token", "abc123").commit();
        assertFalse(AppUtils.shouldShowRechargeSignup(app));
        assertFalse(com.pelviria.rechargesdk.AppUtils.isShareBlocked(app));
    }
}
