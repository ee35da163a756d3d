package com.pellezo.card.ocr;

import com.pellezo.card.CardEditActivity;

/**
 * A card photo picked from the gallery, read on the phone: the photo beside the card form
 * (extras cardType, localpath, from), to be filled in and saved, or sent to cloud recognition.
 * The phone has no recognition engine, so the form starts empty.
 */
public class CardLocalOcrActivity extends CardEditActivity {
}
