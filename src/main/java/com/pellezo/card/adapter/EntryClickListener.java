package com.pellezo.card.adapter;

/**
 * Told which row of a card's detail list was tapped. Screens implement the form they use;
 * {@link CardDetailAdapter} calls both.
 */
public interface EntryClickListener {

	default void onEntryClick(int position) {
	}

	default void onItemClick(int position) {
	}

	/** The row's value was changed to {@code object}. */
	default void onItemChanged(int position, Object object) {
	}
}
