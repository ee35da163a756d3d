package com.pellezo.card.util;

/**
 * An id as the rows store it: trimmed, and a number that came through JSON as a decimal
 * ("12345.0") back as its integer digits ("12345").
 */
public final class IdFormatter {

    private IdFormatter() {
    }

    public static String format(String id) {
        if (id == null) {
            return "";
        }
        String s = id.trim();
        if (s.matches("\\d+\\.0+")) {
            s = s.substring(0, s.indexOf('.'));
        }
        return s;
    }
}
