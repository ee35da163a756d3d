package com.pellezo.card.ui.card;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pellezo.card.R;
import com.yn.framework.review.YNTextWatcher;

/**
 * The form of the main fields of the user's own card (name, company, title, mobile). It tells its
 * listener whether the form is complete enough to go on: a name and a mobile.
 */
public class PrefectInformationView extends LinearLayout {

	public interface OnButtonIsClickListener {
		void OnButtonStatus(boolean buttonSattus);
	}

	private final EditText nameEdit;
	private final EditText companyEdit;
	private final EditText positionEdit;
	private final EditText phoneEdit;
	private PrefectInformationModel model;
	private OnButtonIsClickListener listener;

	public PrefectInformationView(Context context) {
		this(context, null);
	}

	public PrefectInformationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		nameEdit = field(R.string.prefect_info_name, InputType.TYPE_CLASS_TEXT);
		companyEdit = field(R.string.prefect_info_company, InputType.TYPE_CLASS_TEXT);
		positionEdit = field(R.string.prefect_info_position, InputType.TYPE_CLASS_TEXT);
		phoneEdit = field(R.string.prefect_info_mobile, InputType.TYPE_CLASS_PHONE);
	}

	private EditText field(int hint, int inputType) {
		EditText edit = new EditText(getContext());
		edit.setHint(hint);
		edit.setInputType(inputType);
		edit.setSingleLine(true);
		edit.addTextChangedListener(new YNTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				notifyStatus();
			}
		});
		addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return edit;
	}

	public void setOnButtonIsClickListener(OnButtonIsClickListener listener) {
		this.listener = listener;
		notifyStatus();
	}

	/** Shows the model's fields; a bound phone is shown and cannot be changed here. */
	public void setPrefectInformationModel(PrefectInformationModel model) {
		this.model = model;
		nameEdit.setText(model.getName());
		companyEdit.setText(model.getCompany());
		positionEdit.setText(model.getPosition());
		phoneEdit.setText(model.getMobile());
		phoneEdit.setEnabled(!model.isBinding());
		notifyStatus();
	}

	private boolean isComplete() {
		return text(nameEdit).length() > 0 && text(phoneEdit).length() > 0;
	}

	private void notifyStatus() {
		if (listener != null) {
			listener.OnButtonStatus(isComplete());
		}
	}

	/** The model with the typed fields, or null while the name or the mobile is missing. */
	public PrefectInformationModel getPrefectInformationModel() {
		if (!isComplete()) {
			return null;
		}
		if (model == null) {
			model = new PrefectInformationModel();
		}
		model.setName(text(nameEdit));
		model.setCompany(text(companyEdit));
		model.setPosition(text(positionEdit));
		if (!model.isBinding()) {
			model.setPhoneEdit(text(phoneEdit));
		}
		return model;
	}

	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}
}
