package com.pellezo.card.entity;

/** Kind of a chat message (column mediatype holds the ordinal). */
public enum MediaType {
    MEDIA_TEXT, MEDIA_IMAGE, MEDIA_CARD, MEDIA_GREET, MEDIA_GREET_REPLY, MEDIA_UNSAVE_CARD,
    MEDIA_SAME_CARD
}
