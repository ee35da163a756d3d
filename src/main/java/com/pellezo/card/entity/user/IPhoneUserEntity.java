package com.pellezo.card.entity.user;

/** A user logged in with a phone number (or e-mail) and password. */
public interface IPhoneUserEntity extends IUserLoginEntity {
    IPhoneUserEntity setUsername(String username);

    IPhoneUserEntity setUserId(String userId);

    IPhoneUserEntity setToken(String token);

    IPhoneUserEntity setPassword(CharSequence password);

    IPhoneUserEntity setTimestamp(Long timestamp);

    /** -1 when the account is an e-mail. */
    IPhoneUserEntity setCountryCode(int countryCode);
}
