package com.pellezo.card.interfaces;

/** Progress of saving cards into the phone's contacts. */
public interface OnSaveContactListener {
    /** @param progress the number of cards handled so far */
    void onContactProgress(int progress);
}
