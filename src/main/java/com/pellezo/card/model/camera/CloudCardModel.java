package com.pellezo.card.model.camera;

/** The front and back pictures of one card sent to cloud recognition. */
public class CloudCardModel {
    public String frontUrl;
    public String backUrl;
}
