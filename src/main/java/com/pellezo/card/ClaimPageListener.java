package com.pellezo.card;

/**
 * Told by a pager page when its own buttons ask to start, or to move to the previous or next page.
 */
public interface ClaimPageListener {

    void onBegin();

    void showPrevious(int position);

    void showNext(int position);
}
