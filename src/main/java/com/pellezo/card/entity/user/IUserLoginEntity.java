package com.pellezo.card.entity.user;

/** The logged-in user as stored on the phone; toString() is its JSON. */
public interface IUserLoginEntity {
    /** How the user logged in; 4 when nobody is logged in. */
    int getLoginType();

    String getMobile();

    /** Stores the changes made through the setters. */
    void commit();
}
