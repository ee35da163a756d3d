package com.pellezo.card.dialog;

/**
 * Receives the group name typed into a {@link GroupEditDialog}; true when it was taken and the
 * dialog may close.
 */
public interface GroupEditCallback {
	boolean onNameEntered(GroupEditDialog dialog, String name);
}
