/*
 * Edits a greeting text of at most 70 characters, then either returns it to the caller or sends it
 * by SMS. The intent supplies titlecall, mobileNum, tailRegard, the edit flag and a position. In
 * edit mode, the finish button returns the trimmed text, the position and the original tailRegard.
 * Otherwise it appends tailRegard to the text and opens the SMS composer for mobileNum when the
 * parser accepts that number. The save-mode link returns the trimmed text and position in every
 * mode. afterTextChanged keeps the character counter current and shows the save-mode link only
 * while the text is non-empty and differs from tailRegard.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.mobile.parser.InternationalMobileParser;

public class EditRegardActivity extends BaseActivity implements TextWatcher,OnClickListener{
	private EditText contentEdit;
	private TextView wordCountView;
	private String tailRegard;
	private ProgressDialog progressDialog;
	private TextView saveModeView,titleView;
	private Button finishButton;
	private boolean editMode = false;
	private int position;
	private String titleCall;
	private String mobileNum;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_regard);
		titleCall = getIntent().getStringExtra("titlecall");
		mobileNum = getIntent().getStringExtra("mobileNum");
		tailRegard = this.getIntent().getStringExtra("tailRegard");
		
		contentEdit = (EditText) findViewById(R.id.et_regard);
		// Input past 70 characters is cut off, so the counter never exceeds 70.
		contentEdit.setFilters( new InputFilter[]{new InputFilter.LengthFilter(70)});
		contentEdit.addTextChangedListener(this);
		wordCountView = (TextView) findViewById(R.id.tv_word_count);
		if(titleCall != null){
			wordCountView.setText(String.format(getString(R.string.word_count),0));
		}

		findViewById(R.id.btn_return).setOnClickListener(this);
		finishButton = (Button) findViewById(R.id.btn_finish);
		saveModeView = (TextView) findViewById(R.id.tv_save_mode);
		titleView = (TextView) findViewById(R.id.topAddGroupTV);
		
		saveModeView.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.waiting));

		editMode = getIntent().getBooleanExtra("edit",false);
		if(editMode){
			// Defaults to -1 when absent; it is sent back in both kinds of result.
			position = getIntent().getIntExtra("position",-1);
			// setText fires afterTextChanged, which sets the counter and the save-mode link in
			// both branches.
			contentEdit.setText(tailRegard);
			titleView.setText(R.string.editmessage);
		}else{
			contentEdit.setText("");
			finishButton.setText(R.string.sendtext);
			finishButton.setBackgroundResource(getResources().getColor(R.color.transparent));
		}
		
		Editable etext = contentEdit.getText();
		if(etext instanceof Spannable){
			// Puts the cursor after the last character.
			Selection.setSelection((Spannable)etext, etext.length());
		}
	}

	//监听输入的字数事件
	@Override
	public void afterTextChanged(Editable s) {
		String content = contentEdit.getText().toString();
		int num = content.length();
		try {
			wordCountView.setText(String.format(getString(R.string.word_count),num));
			// && binds tighter than ||: the link hides when the text is empty, or when tailRegard
			// is non-empty and equal after trimming. With tailRegard "Hi " and the text "Hi", it
			// hides.
			if(!TextUtils.isEmpty(tailRegard) && tailRegard.trim().equals(content.trim()) || num ==0){
				saveModeView.setVisibility(View.GONE);
			}else{
				saveModeView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.tv_save_mode:
			if(!TextUtils.isEmpty(contentEdit.getText().toString().trim())){
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("content", contentEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				CommonUtils.hideSoftInput(this);
				ToastUtils.showSuccess(this, getString(R.string.savemodesuccess));
				finish();
				// The event is still tracked, because finish() does not end this method.
				Analytics.trackEvent("2012", this);
			}else{
				ToastUtils.show(this, getString(R.string.regard_is_empty));
			}
			break;
		case R.id.btn_finish:
			String content = contentEdit.getText().toString().trim();
			if(!TextUtils.isEmpty(content)){
				//修改签名时
				if(editMode){
					editMode = false;
					Intent data = new Intent();
					data.putExtra("content", content);
					data.putExtra("position", position);
					data.putExtra("rawcontent", tailRegard);
					setResult(RESULT_OK, data);
					CommonUtils.hideSoftInput(this);
					ToastUtils.showSuccess(this, getString(R.string.modesavesuccess));
					finish();
				}else{
					CommonUtils.hideSoftInput(this);
					// The body is the text with tailRegard appended and no separator: "Hello" and
					// "!!" give "Hello!!".
					StringBuffer sb = new StringBuffer(content);
					if(!TextUtils.isEmpty(tailRegard)){
						sb.append(tailRegard);
					}
					String str = sb.toString();
					// The SMS is opened only when the number is non-empty and the parser returns a
					// non-null result.
					if(!TextUtils.isEmpty(mobileNum) && InternationalMobileParser.parser(mobileNum)!=null){
						try {
							// The smsto URI with an sms_body extra opens a composer. If starting
							// it throws, the user gets a toast instead.
							Uri smsToUri = Uri.parse("smsto:"+mobileNum);  
							Intent  smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
							smsIntent.putExtra("sms_body", sb.toString());
							startActivity(smsIntent); 	
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(this, getString(R.string.noSmSFunc));
						}

					}else{
						ToastUtils.show(this, getString(R.string.illegal_mobile_num));
					}
								
					
					// Tracked whether or not the composer opened, and this screen stays open.
					Analytics.trackEvent("2014", this);
				}
			}else{
				ToastUtils.show(this, getString(R.string.regard_is_empty));
			}
			break;
		case R.id.btn_return:
			CommonUtils.hideSoftInput(this);
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Hides the keyboard before the screen closes.
		CommonUtils.hideSoftInput(this);
		finish();
		super.onBackPressed();
	}
	
}
