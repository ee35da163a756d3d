/*
 * Receives the item the user picked from an ActionMenu.
 */
package com.pellezo.card.menu;

public interface OnActionMenuListener {
    void onMenuItemSelected(ActionMenuItem item);
}
