package com.velnorel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text checks that forms run before sending a value. */
@RunWith(RobolectricTestRunner.class)
public class StringUtils2Test {

    @Test
    public void flagsTextWithCharactersXmlCannotHold() {
        assertTrue(StringUtils2.containsValidChar("ab\u0001c"));
        assertFalse(StringUtils2.containsValidChar("客户 A\n"));
        assertTrue(StringUtils2.isEmpty("  "));
        assertEquals("a,b", StringUtils2.removeEdges(",a,b,", ","));
    }
}
