package com.pellezo.card.view;

/**
 * The shake-for-money prompt: whether it is to be shown again (set when the user logs out).
 */
public final class ShakeMoneyDialog {

	public static boolean isNeedShowYaoqianshu;

	private ShakeMoneyDialog() {
	}
}
