package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The usage engine's rules: local / STD / ISD and network split for the user's circle and operator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageRulesTest {

    @Test
    public void splitsByCircleOperatorAndLine() {
        // user in circle 5 on operator 1 (series 9810 = operator 1 circle 5, 9811 = 9/5, 9820 = 9/11, 9821 = 1/11)
        CleanupHelper rules = new CleanupHelper(RuntimeEnvironment.getApplication(), 5, 1);
        assertEquals(CleanupHelper.LOCAL_ON_NET, rules.classify("+91 98100 12345"));
        assertEquals(CleanupHelper.LOCAL_OFF_NET, rules.classify("09811012345"));
        assertEquals(CleanupHelper.STD_OFF_NET, rules.classify("919820012345"));
        assertEquals(CleanupHelper.STD_ON_NET, rules.classify("9821012345"));
        assertEquals(CleanupHelper.LOCAL_LANDLINE, rules.classify("01123456789"));
        assertEquals(CleanupHelper.STD_LANDLINE, rules.classify("02223456789"));
        assertEquals(CleanupHelper.LOCAL_LANDLINE, rules.classify("23456789"));
        assertEquals(CleanupHelper.ISD, rules.classify("+14155550100"));
        assertEquals(CleanupHelper.ISD, rules.classify("00442071234567"));
        // the operator set before a load changes the split
        rules.setOperator(9);
        assertEquals(CleanupHelper.LOCAL_ON_NET, rules.classify("9811012345"));
        rules.close();
    }

    @Test
    public void periodCoversWholeDaysFromStartToEnd() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        long start = UsageLoadTest.daysAgo(2, 0), end = UsageLoadTest.daysAgo(0, 23) + 59 * 60 * 1000 + 59 * 1000;
        UsageLoadTask load = new UsageLoadTask(context, null, new UsageQuery(true, start, end, context), null, start, end, null, null);
        java.util.ArrayList<Long> days = load.dayStarts();
        assertEquals(3, days.size());
        assertEquals(start, (long) days.get(0));
        assertEquals(UsageLoadTest.daysAgo(0, 0), (long) days.get(2));
        // one day: today only
        load = new UsageLoadTask(context, null, new UsageQuery(true, end - 1000, end, context), null, end - 1000, end, null, null);
        assertEquals(1, load.dayStarts().size());
    }
}
