package com.pellezo.card;

/**
 * Base of the screens shown as a tab's content inside the main tab host.
 */
public class BaseTabSubActivity extends BaseActivity {
}
