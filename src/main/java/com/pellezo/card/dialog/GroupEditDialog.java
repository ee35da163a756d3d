package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * Asks for a group name: a new group (argument "mode" 1) or a new name for a group (mode 2, the
 * current name in "name"). OK hands the trimmed name to the callback and closes when it is taken.
 */
public class GroupEditDialog extends Dialog {

	private final TextView titleView;
	private final EditText input;
	private GroupEditCallback callback;

	public GroupEditDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		root.addView(titleView);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint(R.string.group_edit_hint);
		root.addView(input);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(R.string.group_edit_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText(R.string.group_edit_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = input.getText().toString().trim();
				if (callback == null || callback.onNameEntered(GroupEditDialog.this, name)) {
					dismiss();
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/** "mode" 1 adds a group; 2 renames the group named "name". */
	public void setArguments(Bundle args) {
		boolean rename = args != null && args.getInt("mode", 1) == 2;
		titleView.setText(rename ? R.string.group_edit_rename : R.string.group_edit_add);
		input.setText(rename ? args.getString("name", "") : "");
		input.setSelection(input.getText().length());
	}

	public void setCallback(GroupEditCallback callback) {
		this.callback = callback;
	}

	public void clearInput() {
		input.setText("");
	}
}
