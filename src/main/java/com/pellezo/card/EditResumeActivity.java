/*
 * Edits one work-history entry, either a new one or one passed in, and saves or deletes it through
 * WorkHttpService. onCreate reads the intent extras and fills the form. The finish button checks
 * the required fields, copies the form into the shared resume object and starts an add or update
 * request. The delete button asks for confirmation and then starts a delete request. The request
 * callbacks return the result to the caller with setResult and close the screen, so a caller
 * started for a result gets the saved entry or the id of the deleted one.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Resume;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.view.AlertDialogBuilder;

import java.util.Calendar;

/**
 * The date pickers, the delete confirmation and the request callbacks are static nested classes
 * that hold this activity. They read and write its package-visible fields workBeginView,
 * workEndView, resume and userId.
 */
public class EditResumeActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Decides whether finish sends an add request or an update request. It also decides whether a
	 * passed-in resume fills the form.
	 */
	private Boolean createResume;

	private Button deleteButton;

	private EditText companyInput;

	private EditText titleInput;

	private EditText departmentInput;

	private LinearLayout endTimeLayout;

	/**
	 * Null when the intent had no "resume" extra; finish creates one in that case. The same object
	 * is filled from the form and sent in the request extra, and the save callback returns it to
	 * the caller.
	 */
	Resume resume;

	Context context;
	private String userId;
	/**
	 * Only used together with createResume: when both are true, the title, company and dep extras
	 * prefill a new entry.
	 */
	private Boolean firstNew;
	
	private CheckBox currentJobCheck;

	TextView workBeginView;

	TextView workEndView;

	/**
	 * The title, company and department fields hold the prefill extras. They are separate from the
	 * same-named locals that onClick reads from the inputs.
	 */
	private String title;

	private String company;

	private String department;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume);

		context = this;
		resume = (Resume) getIntent().getSerializableExtra("resume");
		
		if (getIntent().getBooleanExtra("createResume", false)) {
			createResume = true;
		}else {
			createResume = false;
		}
		if(getIntent().getBooleanExtra("firstNew", false)){
			firstNew = true;
		}else {
			firstNew = false;
		}
		
		title = getIntent().getStringExtra("title");
		company = getIntent().getStringExtra("company");
		department = getIntent().getStringExtra("dep");
		
		// "0" is the fallback when no user id is stored. It becomes both the user id and the owner
		// id of the saved entry.
		userId = AppPreferences.getString("userID", "0");

		companyInput = (EditText) findViewById(R.id.et_company);
		titleInput = (EditText) findViewById(R.id.et_title);
		departmentInput = (EditText) findViewById(R.id.et_dep);

		currentJobCheck = (CheckBox) findViewById(R.id.resume_check);
		currentJobCheck.setOnCheckedChangeListener(this);

		workBeginView = (TextView) findViewById(R.id.et_work_begin);
		workBeginView.setOnClickListener(this);
		endTimeLayout = (LinearLayout) findViewById(R.id.layout_endtime);
		
		workEndView = (TextView) findViewById(R.id.et_work_end);
		workEndView.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.btn_delete);

		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);

		// The form is filled only when editing an existing entry. The delete button gets its click
		// listener only here, so it stays inert while creating. The entry's current-job value must
		// be non-null for the equals call.
		if (resume != null&&!createResume) {
			companyInput.setText(resume.getCompany());
			titleInput.setText(resume.getTitle());
			departmentInput.setText(resume.getDepartment());
			currentJobCheck.setChecked(resume.getCurrentJob().equals("1"));
			// Begin and end are shown as "year-month" with no zero padding, for example 2015 and 3
			// give "2015-3". Finish and onPrepareDialog split this format back on "-".
			workBeginView.setText(resume.getBeginYear() + "-"
					+ resume.getBeginMonth());
			workEndView.setText(resume.getEndYear() + "-"
					+ resume.getEndMonth());
			deleteButton.setOnClickListener(this);
			deleteButton.setVisibility(Button.VISIBLE);
			if(currentJobCheck.isChecked()){
				// 8 is View.GONE and 0 is View.VISIBLE. A current job has no end date to edit, and
				// onCheckedChanged keeps the same rule as the box changes.
				endTimeLayout.setVisibility(8);
			}else {
				endTimeLayout.setVisibility(0);
			}
		}
		// This runs after the edit block, but the edit block is skipped whenever createResume is
		// true. So a prefilled value never overwrites a loaded entry.
		if(firstNew&&createResume){
			if(company!=null){
				companyInput.setText(company);
			}
			if(title!=null){
				titleInput.setText(title);
			}
			if(department!=null){
				departmentInput.setText(department);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Closes the soft keyboard before validating, so a toast or the closing screen isn't
			// hidden behind it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			String company = companyInput.getEditableText().toString();
			String title = titleInput.getEditableText().toString();
			String department = departmentInput.getEditableText().toString();
			String current_job;
			if(currentJobCheck.isChecked()){
				current_job = "1";
			}else {
				current_job = "0";
			}
			String work_begin = workBeginView.getText().toString();
			String work_end = workEndView.getText().toString();
			// A current job always gets this month as its end, for example "2024-5", so the
			// end-date check below can't fail for it. That value is not written to the entry; see
			// the end-date block.
			if(current_job.equals("1")){
				Calendar calendar = Calendar.getInstance();
				int nowYear = calendar.get(Calendar.YEAR);
				int nowMonth = calendar.get(Calendar.MONTH) + 1;
				work_end = String.valueOf(nowYear) + "-" + String.valueOf(nowMonth);
			}
			// Each empty required field adds its label and a "、" separator; department is
			// optional. If company and title are empty, the text becomes "<Company>、<Title>、". The
			// last character is then cut off, giving "<Company>、<Title>", which fills the
			// empty_field_notify format.
			StringBuffer sb = new StringBuffer();

			if (TextUtils.isEmpty(company)) {
				sb.append(getString(R.string.Company));
				sb.append("、");
			}

			if (TextUtils.isEmpty(title)) {
				sb.append(getString(R.string.Title));
				sb.append("、");
			}

			if (TextUtils.isEmpty(work_begin)) {
				sb.append(getString(R.string.work_begin));
				sb.append("、");
			}

			if (TextUtils.isEmpty(work_end)) {
				sb.append(getString(R.string.work_end));
				sb.append("、");
			}
			String result = "";
			if (sb.length() > 0) {
				result = sb.substring(0, sb.length() - 1);
			}
			if (!result.equals("")) {
				ToastUtils.show(context, String.format(
						(getString(R.string.empty_field_notify)), result));
				return;
			}

			// When editing, the passed-in object is changed in place, so its workId and any fields
			// not set below are kept.
			if (this.resume == null) {
				this.resume = new Resume();
			}
			this.resume.setUserId(userId);
			this.resume.setOwnerId(userId);
			this.resume.setCompany(company);
			this.resume.setTitle(title);
			this.resume.setDepartment(department);
			this.resume.setCurrentJob(current_job);
			
			// "2015-03" splits to {"2015", "03"}. A leading "0" is stripped before parsing, giving
			// month 3. Text that doesn't split into two parts only logs and leaves the entry's
			// begin values unchanged.
			String[] begin = work_begin.split("-");
			if (begin != null && begin.length == 2) {
				this.resume.setBeginYear(Integer.parseInt(begin[0]));
		   		   if(begin[1].indexOf("0") == 0){
		   			   begin[1] =  begin[1].replace("0", "");
		   		   }
		   		this.resume.setBeginMonth(Integer.parseInt(begin[1]));
			} else {
				Logger.d("test", "异常1！！");
			}
			
			// For a current job, the end year and month on the entry are not touched. They keep
			// whatever the entry already had.
			if(!current_job.equals("1")){
				String[] end = work_end.split("-");
				if (end != null && end.length == 2) {
					this.resume.setEndYear(Integer.parseInt(end[0]));
					if(end[1].indexOf("0") == 0){
						end[1] = end[1].replace("0", "");
					}
					this.resume.setEndMonth(Integer.parseInt(end[1]));
				} else {
					Logger.d("test", "异常2！！");
				}
			}

			
				HttpRequestCallBack addWorkCallBack ;
			// Both branches send the same intent shape to WorkHttpService: an action, the
			// callback's receiver under the receiver extra, and the resume. Only the action string
			// and the callback class differ. The activity stays open until the callback finishes
			// it.
			if (createResume) {
				addWorkCallBack = new AddWorkCallBack(this, this, true, true,
						this.resume);
				
				Intent intent = new Intent(this, WorkHttpService.class);
				intent.setAction("com.pellezo.card.http.action.addWorkInfo");
				intent.putExtra("com.pellezo.card.extras.receiver",
						addWorkCallBack == null ? null : addWorkCallBack.getReceiver());
				intent.putExtra("resume", this.resume);
				
				startService(intent);
			} else {
				HttpRequestCallBack updateWorkCallBack = new UpdateWorkCallBack(
						this, context, true, true, this.resume);
				
				Intent intent = new Intent(this, WorkHttpService.class);
				intent.setAction("com.pellezo.card.http.action.updateWorkInfo");
				intent.putExtra("com.pellezo.card.extras.receiver",
						updateWorkCallBack == null ? null : updateWorkCallBack
								.getReceiver());
				intent.putExtra("resume", this.resume);
				
				startService(intent);
			}

			break;
		case R.id.btn_return:
			finish();
			break;
		case R.id.et_work_begin:
			// The numbers 1, 2 and 1110 are the dialog ids that onCreateDialog and onPrepareDialog
			// switch on. showDialog builds each dialog once and prepares it before every show.
			showDialog(1);
			break;
		case R.id.et_work_end:
			showDialog(2);
			break;
		case R.id.btn_delete:
			showDialog(1110);
			break;
		default:
			break;
		}
	}

	// Sends the request that deletes a work entry of the given user
	static void deleteWorkInfo(EditResumeActivity activity, String userId,
			String extra, String workId) {
		HttpRequestCallBack deleteWorkCallBack = new DeleteWorkCallBack(
				activity, activity, true, true, workId, userId, extra);

		Intent intent = new Intent(activity, WorkHttpService.class);
		intent.setAction("com.pellezo.card.http.action.delWorkInfo");
		intent.putExtra("com.pellezo.card.extras.receiver",
				deleteWorkCallBack == null ? null : deleteWorkCallBack
						.getReceiver());
		// Only the user id and work id go to the service. The extra string stays in the callback
		// and is returned to the caller on success.
		intent.putExtra("userId", userId);
		intent.putExtra("workId", workId);

		activity.startService(intent);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// The preset date passed here is replaced by onPrepareDialog before the dialog
			// appears.
			dialog = new DatePickerDialog(this, new BeginDateListener(this),
					2012, 1, 1);
			break;
		case 2:
			dialog = new DatePickerDialog(this, new EndDateListener(this),
					2012, 1, 1);
			break;
		// The delete confirmation. Its positive button sends the delete request for the entry
		// being edited; see ConfirmDeleteListener.
		case 1110:
			dialog = new AlertDialogBuilder(context)
					.setTitle(R.string.delete_resume)
					.setMessage(R.string.notify_delete_resume)
					.setPositiveButton(getString(R.string.sure),
							new ConfirmDeleteListener(this))
					.setNegativeButton(R.string.cancel, new CancelDeleteListener(this)).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Each time a picker opens, it is moved to the date shown in the matching field. Empty or
	 * malformed text falls back to today.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			if (workBeginView != null) {
				String work_time_begin = workBeginView.getText().toString();
				int year;
				int month;
				int day;
				if (work_time_begin != null) {
					String[] begin = work_time_begin.split("-");
					// Text "2015-3" gives year 2015 and month 2, because the picker counts months
					// from 0. The day is always today's, since the field stores no day.
					if (begin != null && begin.length == 2) {
						year = Integer.parseInt(begin[0]);
						month = Integer.parseInt(begin[1]) - 1;
						day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					} else {
						Calendar calendar = Calendar.getInstance();
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);
					}
					((DatePickerDialog) dialog).updateDate(year, month, day);
				}

			}
			break;
		case 2:
			if (workEndView != null) {
				String work_time_end = workEndView.getText().toString();
				int year;
				int month;
				int day;
				if (work_time_end != null) {
					String[] begin = work_time_end.split("-");
					if (begin != null && begin.length == 2) {
						year = Integer.parseInt(begin[0]);
						month = Integer.parseInt(begin[1]) - 1;
						day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					} else {
						Calendar calendar = Calendar.getInstance();
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);
					}
					((DatePickerDialog) dialog).updateDate(year, month, day);
				}

			}break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// Hides the end-date row while the current-job box is checked. Finish then ignores the
			// end text and uses the current month instead.
			endTimeLayout.setVisibility(8);
		}
		else{
			endTimeLayout.setVisibility(0);
		}
			
	}

	/** Hands the saved entry back to the caller and closes, or tells why it was not saved. */
	static class SaveWorkCallBack extends ToastErrorCallBack {
		final EditResumeActivity activity;
		final Resume resume;

		SaveWorkCallBack(EditResumeActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable, Resume resume) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
			this.resume = resume;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// A non-empty "result" in the response is taken as the entry's id, which a new entry
			// needs. When it is missing or empty, the entry keeps the id it already had.
			String workId = resultData.getJson().optString("result");
			if (!TextUtils.isEmpty(workId)) {
				resume.setWorkId(workId);
			}
			Intent data = new Intent();
			data.putExtra("resume", resume);
			// The caller gets the whole entry under "resume", the same key this screen reads it
			// from.
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/**
	 * Used for new entries. It returns the entry, now carrying the id taken from the response.
	 */
	static final class AddWorkCallBack extends SaveWorkCallBack {
		AddWorkCallBack(EditResumeActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable, Resume resume) {
			super(activity, context, isCreateDialog, isCancellable, resume);
		}
	}

	/**
	 * Used when editing. It behaves the same as the add callback but is sent with the update
	 * action.
	 */
	static final class UpdateWorkCallBack extends SaveWorkCallBack {
		UpdateWorkCallBack(EditResumeActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable, Resume resume) {
			super(activity, context, isCreateDialog, isCancellable, resume);
		}
	}

	/** The entry is gone on the server: the caller learns which one, and the screen closes. */
	static final class DeleteWorkCallBack extends HttpRequestCallBack {
		private final EditResumeActivity activity;
		private final String workId;
		private final String extra;

		DeleteWorkCallBack(EditResumeActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable, String workId, String userId, String extra) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
			this.workId = workId;
			this.extra = extra;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			Intent data = new Intent();
			// "delete" set to true tells the caller that the entry under workId was removed rather
			// than saved.
			data.putExtra("workId", workId);
			data.putExtra("delete", true);
			data.putExtra("extra", extra);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// On a failure response the screen stays open and shows the server's message. An I/O
			// error shows the generic network toast.
			ToastUtils.show(mContext, resultData.getMessage());
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtils.showNetworkError(mContext);
		}
	}

	/** The chosen month, shown as "year-month". */
	static final class BeginDateListener implements DatePickerDialog.OnDateSetListener {
		private final EditResumeActivity activity;

		BeginDateListener(EditResumeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// The picker's month counts from 0, so it is shifted by one, for example March arrives
			// as 2 and is shown as "2015-3". The day is dropped.
			activity.workBeginView.setText(year + "-" + (month + 1));
		}
	}

	static final class EndDateListener implements DatePickerDialog.OnDateSetListener {
		private final EditResumeActivity activity;

		EndDateListener(EditResumeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// Same format as the begin field. It is only read by finish when the current-job box
			// is unchecked.
			activity.workEndView.setText(year + "-" + (month + 1));
		}
	}

	/** Deletes the entry shown. */
	static final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
		private final EditResumeActivity activity;

		ConfirmDeleteListener(EditResumeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The dialog is closed first, then the delete is sent with an empty extra. The delete
			// button is only wired up when editing an entry, so the entry and its work id come
			// from the passed-in resume.
			deleteWorkInfo(activity, activity.userId, "", activity.resume.getWorkId());
		}
	}

	/**
	 * Built for the negative button of the delete confirmation.
	 */
	static final class CancelDeleteListener extends CloseDialogListener {
		CancelDeleteListener(EditResumeActivity activity) {
		}
	}
}
