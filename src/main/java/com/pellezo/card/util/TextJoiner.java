package com.pellezo.card.util;

/** Joins the non-empty parts with a separator: ("a", "", "b") with " | " gives "a | b". */
public final class TextJoiner {

    private TextJoiner() {
    }

    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null && p.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }
}
