package com.pellezo.card.entity.user;

/** A user logged in through a third-party account (Weibo...). */
public interface IThirdUserEntity extends IUserLoginEntity {
    /** The Weibo account name. */
    String getSinawb();

    /** 1 once the user has set a password of his own. */
    IThirdUserEntity setSetPassword(int setPassword);
}
