package com.pellezo.card.finals;

import java.net.URI;

/**
 * The server setting and the request endpoints. The server address is read here only:
 * Java system property {@code pellezo.server}, default the app's own API host.
 */
public final class SysConstants {

    public static final String SERVER = trimSlash(System.getProperty("pellezo.server", "http://mobile.cards.example"));

    public static final String REQUEST_MSGC = SERVER + "/message/count";
    public static final String REQUEST_MSG_LIST_NEW = SERVER + "/message/list";
    public static final String REQUEST_REQUIRE = SERVER + "/card/require";
    public static final String REQUEST_EXCHANGE = SERVER + "/card/require/reply";
    public static final String REQUEST_SWAPCARD = SERVER + "/card/swap";
    public static final String REQUEST_SWAPCARD_RESP = SERVER + "/card/swap/reply";
    public static final String REQUEST_SWAPCARD_INVITE = SERVER + "/card/swap/invite";
    public static final String REQUEST_SHORT_URL = SERVER + "/shorturl";
    public static final String REQUEST_REF = SERVER + "/card/ref";
    public static final String REQUEST_SHARE_CARD = SERVER + "/card/share";

    private SysConstants() {
    }

    /** A path ("/a/b?c=d") or an absolute http(s) URL mapped onto {@link #SERVER}, path and query kept. */
    public static String toServer(String pathOrUrl) {
        if (pathOrUrl == null) {
            return SERVER;
        }
        String s = pathOrUrl.trim();
        if (s.startsWith("http://") || s.startsWith("https://")) {
            try {
                URI u = new URI(s);
                String path = u.getRawPath() == null ? "" : u.getRawPath();
                String query = u.getRawQuery() == null ? "" : "?" + u.getRawQuery();
                return SERVER + path + query;
            } catch (Exception e) {
                int i = s.indexOf('/', s.indexOf("://") + 3);
                return i < 0 ? SERVER : SERVER + s.substring(i);
            }
        }
        return SERVER + (s.startsWith("/") ? s : "/" + s);
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
