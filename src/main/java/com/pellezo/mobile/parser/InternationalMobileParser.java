package com.pellezo.mobile.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads a mobile number written with or without its country code: "13800138000",
 * "+86 138-0013-8000", "0086 13800138000", "+1 (415) 555-2671". A number without a code is a
 * Chinese mobile number (11 digits, "1" then 3-9); a Chinese number after a code must be one
 * too; another country's number has 4 to 14 digits after its code, 15 digits at most in all.
 */
public class InternationalMobileParser {

    private static final Pattern CN_MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern SEPARATORS = Pattern.compile("[\\s\\-().]");
    /** Country codes of two digits; codes starting 1 or 7 have one digit, all others three. */
    private static final Set<String> TWO_DIGIT_CODES = new HashSet<String>(Arrays.asList(
            "20", "27", "30", "31", "32", "33", "34", "36", "39", "40", "41", "43", "44", "45", "46",
            "47", "48", "49", "51", "52", "53", "54", "55", "56", "57", "58", "60", "61", "62", "63",
            "64", "65", "66", "81", "82", "84", "86", "90", "91", "92", "93", "94", "95", "98"));

    /** A mobile number split into country code and national number. */
    public static class MobileNumber {
        public final String countryCode;
        public final String number;

        MobileNumber(String countryCode, String number) {
            this.countryCode = countryCode;
            this.number = number;
        }
    }

    /** The number, or null when the text is no mobile number. */
    public static MobileNumber parser(String text) {
        if (text == null) {
            return null;
        }
        String s = SEPARATORS.matcher(text.trim()).replaceAll("");
        String digits;
        if (s.startsWith("+")) {
            digits = s.substring(1);
        } else if (s.startsWith("00")) {
            digits = s.substring(2);
        } else if (CN_MOBILE.matcher(s).matches()) {
            return new MobileNumber("86", s);
        } else {
            return null;
        }
        if (!digits.matches("[1-9]\\d{4,14}")) {
            return null;
        }
        String code = countryCode(digits);
        String national = digits.substring(code.length());
        if ("86".equals(code)) {
            return CN_MOBILE.matcher(national).matches() ? new MobileNumber(code, national) : null;
        }
        return national.length() >= 4 ? new MobileNumber(code, national) : null;
    }

    private static String countryCode(String digits) {
        char first = digits.charAt(0);
        if (first == '1' || first == '7') {
            return digits.substring(0, 1);
        }
        String two = digits.substring(0, 2);
        return TWO_DIGIT_CODES.contains(two) ? two : digits.substring(0, 3);
    }
}
