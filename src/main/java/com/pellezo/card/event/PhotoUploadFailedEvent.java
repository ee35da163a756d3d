package com.pellezo.card.event;

/** The upload of the own card's photo has failed. */
public class PhotoUploadFailedEvent extends AppEvent {
}
