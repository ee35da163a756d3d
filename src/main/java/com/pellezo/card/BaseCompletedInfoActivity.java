package com.pellezo.card;

/**
 * Base of list screens whose actions need the user's own card to be complete:
 * {@link #completeUserInfo()} takes the user to finish it.
 */
public class BaseCompletedInfoActivity extends BaseListActivity {

	/**
	 * Lets the main tab host check my card: it opens my card's editor, or prompts while the card
	 * is still being uploaded or recognised.
	 */
	public void completeUserInfo() {
		NavigatTabActivity.checkMycardState();
	}
}
