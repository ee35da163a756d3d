package com.pellezo.card.interfaces;

/** Hands values back to the caller when a background step ends. */
public interface OnBackListener<T> {
    void onBack(T[] values);
}
