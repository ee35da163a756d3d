package com.pellezo.card.activity.home;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.model.socket.SocketModel;
import com.yn.framework.activity.YNCommonActivity;

/**
 * Base of the screens that, when {@link #isSocket()} says so, take the messages the app's socket
 * delivers while they are shown (for example a QR code scanned on another device): each arrives at
 * {@link #onSocketMessage}.
 */
public class BaseFirstActivity extends YNCommonActivity implements SocketController.OnSocketMessageBackCallMessage {

	/** Whether this screen takes the socket's messages; false unless a subclass says so. */
	public boolean isSocket() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isSocket()) {
			((JwApplication) getApplication()).getSocket().setOnSocketMessageBackCallMessage(this);
		}
	}

	@Override
	protected void onPause() {
		if (isSocket()) {
			((JwApplication) getApplication()).getSocket().setOnSocketMessageBackCallMessage(null);
		}
		super.onPause();
	}

	@Override
	public void onMessage(SocketModel message) {
		onSocketMessage(message);
	}

	/** A message from the socket, on the main thread. */
	protected void onSocketMessage(SocketModel message) {
	}
}
