/*
 * Holds the custom permission name for receiving push messages.
 */
package com.pellezo.card;

public final class Manifest {

	public static final class permission {
		/**
		 * 申请小米推送权限
		 */
		public static final String MIPUSH_RECEIVE = "com.pellezo.card.permission.MIPUSH_RECEIVE";
	}

}
