package com.pellezo.card;

import android.content.DialogInterface;

/** A dialog button that only closes its dialog; the screens' OK and cancel buttons share it. */
class CloseDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
