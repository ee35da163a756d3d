/*
 * Checks the static parser in plain JUnit, with no Android runtime. Chinese numbers are accepted
 * bare, with +86 and separators, or with a 0086 prefix, and each gives code "86" and the 11
 * digits. Numbers whose second digit is 2, landlines and 10-digit numbers give null. For other
 * countries, separators are dropped and the country code is split off from the number; null is
 * returned for too short a number, a code starting with 0, or too long a number.
 */
package com.pellezo.mobile.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pellezo.mobile.parser.InternationalMobileParser.MobileNumber;
import org.junit.Test;

public class InternationalMobileParserTest {

    @Test
    public void readsChineseMobilesWithOrWithoutTheCountryCode() {
        for (String text : new String[] {"13800138000", "+86 138-0013-8000", "0086 13800138000"}) {
            MobileNumber n = InternationalMobileParser.parser(text);
            // Each input text is the assertion message, so a failure names the form that broke.
            assertEquals(text, "86", n.countryCode);
            assertEquals(text, "13800138000", n.number);
        }
        assertNull(InternationalMobileParser.parser("+86 12800138000"));
        assertNull(InternationalMobileParser.parser("010-62345678"));
        assertNull(InternationalMobileParser.parser("1380013800"));
    }

    @Test
    public void splitsOtherCountriesByTheLengthOfTheirCode() {
        MobileNumber us = InternationalMobileParser.parser("+1 (415) 555-2671");
        assertEquals("1", us.countryCode);
        assertEquals("4155552671", us.number);
        assertEquals("44", InternationalMobileParser.parser("0044 7911 123456").countryCode);
        assertEquals("852", InternationalMobileParser.parser("+852 9123 4567").countryCode);
        // A two-digit number after a valid code is rejected as too short.
        assertNull(InternationalMobileParser.parser("+44 12"));
        assertNull(InternationalMobileParser.parser("+0 123456789"));
        // Adding five digits to a valid Chinese mobile makes it too long, and null is expected.
        assertNull(InternationalMobileParser.parser("+86 1380013800012345"));
    }
}
