package com.pellezo.card.event;

/** Events about the signed-in account. */
public class AccountEvent extends AppEvent {

    /** A user has signed in or finished registering. */
    public static class LoginEvent extends AccountEvent {
    }
}
