package com.pellezo.card.adapter;

import com.pellezo.card.EditDetailActivity.FormEntry;

import java.util.List;

/**
 * Counts and reads the rows of an edit form, with or without the rows left out of it.
 */
public final class EntryStore {

	private EntryStore() {
	}

	public static int getCount(List<FormEntry> entries, boolean withIgnored) {
		int count = 0;
		for (FormEntry entry : entries) {
			if (withIgnored || !entry.ignored) {
				count++;
			}
		}
		return count;
	}

	/** The index-th row, counting only the rows kept unless {@code withIgnored}; null past the end. */
	public static FormEntry getEntry(List<FormEntry> entries, int index, boolean withIgnored) {
		int i = 0;
		for (FormEntry entry : entries) {
			if (withIgnored || !entry.ignored) {
				if (i == index) {
					return entry;
				}
				i++;
			}
		}
		return null;
	}
}
