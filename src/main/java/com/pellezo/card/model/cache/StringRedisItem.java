package com.pellezo.card.model.cache;

/** A raw server reply kept in the local cache. */
public class StringRedisItem {
    public String data;

    public StringRedisItem(String data) {
        this.data = data;
    }
}
