package com.pellezo.card;

/**
 * A new picture of a card whose recognition failed (extra "cardid"), queued for upload and
 * recognition in place of the failed one. RESULT_OK once queued.
 */
public class ReShootFailCloudCardActivity extends AddBackImageActivity {

	@Override
	boolean isBackImage() {
		return false;
	}
}
