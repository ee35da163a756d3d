package com.pellezo.card.entity;

/** The card picked in the list of cards being recognised. */
public class CardEntity {
}
