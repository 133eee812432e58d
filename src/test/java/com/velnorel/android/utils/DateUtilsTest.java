package com.velnorel.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seven-day check that the login screen makes on the saved device time. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    @Test
    public void overdueOnlyAfterTheGivenDays() {
        assertTrue(DateUtils.isOverdue(daysAgo(8), 7));
        assertFalse(DateUtils.isOverdue(daysAgo(6), 7));
    }
}
