package com.pellezo.card.interfaces;

/** Receives the result of a network operation. */
public interface OnNetworkOperationListener {
    void onCallBack(Object... object);
}
