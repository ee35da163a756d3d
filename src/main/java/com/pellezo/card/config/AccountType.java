package com.pellezo.card.config;

/**
 * The kind of the signed-in account, which {@code NavigatTabActivity} sets from the stored
 * loginMode and user name: a phone number or another (e-mail) user name, for an account of the
 * app's own (loginMode "1") or one signed in through Sina Weibo (loginMode "3").
 */
public final class AccountType {

    public static final int MOBILE = 1;
    public static final int EMAIL = 2;
    public static final int SINA_MOBILE = 3;
    public static final int SINA_EMAIL = 4;

    /** Card values longer than this many GBK bytes (10 Chinese characters) open in a dialog. */
    public static final int MAX_TEXT_BYTES = 20;

    private AccountType() {
    }
}
