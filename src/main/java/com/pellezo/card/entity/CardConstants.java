package com.pellezo.card.entity;

/** Where an exchange or contact request comes from (the "source" sent to the server). */
public class CardConstants {
    public static final String EXCHANGE_SOURCE = "1";
    public static final String SOURCE_NEARBY = "2";
    public static final String SOURCE_NEW_PEOPLE = "3";
    public static final String SOURCE_RECOMMEND = "4";
    public static final String SOURCE_RECOMMEND_DETAIL = "5";
    public static final String RECOMMEND_EXCHANGE_SOURCE = SOURCE_RECOMMEND;
    public static final String RECOMMEND_DETAIL_SOURCE = SOURCE_RECOMMEND_DETAIL;
}
