package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * Asks for the code shown in a picture (an image captcha). OK hands the typed code to the
 * listener and closes; an empty code keeps the dialog open.
 */
public class ImageCodeDiaglog extends Dialog {

	public interface OnCodeListener {
		void onCodeEntered(String code);
	}

	private final ImageView codeImage;
	private final EditText input;
	private OnCodeListener listener;

	public ImageCodeDiaglog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(context);
		title.setText(R.string.image_code_title);
		root.addView(title);
		codeImage = new ImageView(context);
		root.addView(codeImage);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint(R.string.image_code_hint);
		root.addView(input);
		Button ok = new Button(context);
		ok.setText(R.string.image_code_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = input.getText().toString().trim();
				if (code.length() == 0) {
					return;
				}
				dismiss();
				if (listener != null) {
					listener.onCodeEntered(code);
				}
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	public void setOnCodeListener(OnCodeListener listener) {
		this.listener = listener;
	}

	/** Shows a newly loaded code picture and clears the code typed for the previous one. */
	public void setCodeImage(Bitmap bitmap) {
		codeImage.setImageBitmap(bitmap);
		input.setText("");
	}
}
