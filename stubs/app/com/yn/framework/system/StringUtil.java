// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PHONE_86 = Pattern.compile("^(\\+?86)[+ -]?1\\d{10}$");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#].[^\\s]*$", Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** null becomes "". */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNum(String str) {
        return str != null && PHONE.matcher(str.trim()).matches();
    }

    /** A mobile number with the 86 country code in front, e.g. "86+13800000000" or "+8613800000000". */
    public static boolean isPhoneNum86(String str) {
        return str != null && PHONE_86.matcher(str.trim()).matches();
    }

    public static boolean isURL(String str) {
        return str != null && URL.matcher(str.trim()).matches();
    }

    /** A path on this device rather than a remote address. */
    public static boolean isLocalFile(String str) {
        if (isEmpty(str)) {
            return false;
        }
        return str.startsWith("/") || str.startsWith("file://");
    }

    /** The number in the text, 0 when it is not one. */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String removeLastChar(String str) {
        if (isEmpty(str)) {
            return "";
        }
        return str.substring(0, str.length() - 1);
    }

    /** The items joined with the separator, empty items left out. */
    public static String getArraySeparate(String separator, List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (isEmpty(s)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /** The strings without repeats, in first-seen order. */
    public static List<String> toRepeatString(String[] strings) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        if (strings != null) {
            for (String s : strings) {
                set.add(s);
            }
        }
        return new ArrayList<>(set);
    }
}
