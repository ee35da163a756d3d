package com.pellezo.card.entity;

/** The last recognition state of a card's image, kept while the app runs. */
public class RecognizeState {
    public String cardId;
    public String imageId;
    /** 4 recognised, 5 recognition failed (as the service reports them). */
    public int status;
    /** "1" when the image is the back of the card. */
    public String isBack;

    public RecognizeState(String cardId, String imageId, int status, String isBack) {
        this.cardId = cardId;
        this.imageId = imageId;
        this.status = status;
        this.isBack = isBack;
    }
}
