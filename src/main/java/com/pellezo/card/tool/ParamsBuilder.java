package com.pellezo.card.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The query parameters the finance web pages are opened with. */
public final class ParamsBuilder {

    private ParamsBuilder() {
    }

    /**
     * "source=..&userId=..&userName=..&loginMode=..": the page's source, the user id (0 for a
     * guest), the account name and the mode (0 guest, 1 logged in).
     */
    public static String build(int source, int userId, String userName, int mode) {
        String name;
        try {
            name = URLEncoder.encode(userName == null ? "" : userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = "";
        }
        return "source=" + source + "&userId=" + userId + "&userName=" + name + "&loginMode=" + mode;
    }
}
