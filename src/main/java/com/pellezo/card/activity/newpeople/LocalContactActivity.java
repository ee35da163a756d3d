/*
 * Shows the phone's contacts from getNotJWUser, filtered by the search box, as one list grouped
 * under letter headers, with a side letter bar for jumping to a group. Each text change calls
 * startThreadRun with the query. doBackground then loads, sorts and inserts header rows, filling
 * mAllModels, mAllLetterModel and mIndexMap, and handlerMessage pushes those into the list and the
 * letter bar. Touching a letter looks up its header position in mIndexMap. The back button and the
 * back key both close the soft keyboard before leaving.
 */
package com.pellezo.card.activity.newpeople;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.LetterListView;
import com.pellezo.card.R;
import com.pellezo.card.controller.newpeople.NewPeopleController;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.ui.newpeople.LocalContactListView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactActivity extends YNCommonActivity{

	private NewPeopleController mController;
	private List<NewPeopleModel> mAllModels;
	private LocalContactListView mListView;
	private EditText mEditText;
	private LetterListView mLetterListView;
	private ArrayList<String> mAllLetterModel;
	/**
	 * Maps a header letter to its row position in mAllModels after headers are inserted; each
	 * background load replaces it with a fresh map.
	 */
	private Map<String, Integer> mIndexMap = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_local_contact,
				R.string.js_phone_contact);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	@Override
	protected void initData() {
		super.initData();
		mController = new NewPeopleController(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (LocalContactListView) findViewById(R.id.list);
		mEditText = (EditText) findViewById(R.id.editText);
		mLetterListView = (LetterListView) findViewById(R.id.letter);
	}

	@Override
	protected void setViewData(){
		super.setViewData();
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts a new load, and the query reaches doBackground as
				// params[0].
				startThreadRun(s.toString());	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mLetterListView.setOnTouchingLetterChangedListener(
			new LetterListView.OnTouchingLetterChangedListener() {
			
				@Override
				public void onTouchingLetterChanged(String s) {
					// Letters with no header in the current result are not in the map, so touching
					// them leaves the list where it is.
					Integer index = mIndexMap.get(s);
					if (index != null) {  
		                mListView.setSelection(index); 
		            }
				}
		});
	}
	
	@Override
	protected Object doBackground(Object... params) {
		// Without exactly one parameter the search stays empty.
		String search = "";
		if(params != null && params.length == 1){
			search = params[0].toString();
		}
		
		mAllModels = mController.getNotJWUser(search);
		// Sorting must come before header insertion so each letter's contacts are contiguous and
		// get a single header.
		sortList();
		mIndexMap = new HashMap<String, Integer>();
		mAllLetterModel = new ArrayList<String>();
		// Starts at '1', which can never equal a computed group letter (always A–Z or '#'), so the
		// first contact always gets a header.
		char leter = '1';
		for(int i = 0; mAllModels != null && i < mAllModels.size(); i++){
			
			String name = mAllModels.get(i).getIndexName();
			// Contacts without an index name are grouped by the first character of their phone
			// number; a digit there puts them under '#'.
			if(StringUtil.isEmpty(name)){
				name = mAllModels.get(i).getTel();
			}
			char nextLeter;
			if(!StringUtil.isEmpty(name)){
				nextLeter = name.charAt(0);
			}else{
				nextLeter = '#'; 
			}
			// Only lowercase a–z is mapped to its uppercase letter; every other first character,
			// including uppercase letters and digits, goes to '#'.
			if(nextLeter >= 'a' && nextLeter <= 'z'){
				nextLeter = (char) (nextLeter - 'a' + 'A');
			}else{
				nextLeter = '#';
			}
			// insert a letter header before the first contact of each group
			if(leter != nextLeter){
				leter = nextLeter;
				mAllLetterModel.add(leter + "");
				// For sorted names anna, bob, ben the list becomes [A, anna, B, bob, ben] with A→0
				// and B→2: the header takes position i, and the extra i++ steps past the shifted
				// contact so it is not read twice.
				mAllModels.add(i, getLetterNewPeopleModel(leter + ""));
				mIndexMap.put(leter + "", i++);
			}
		}
		return mAllModels;
	}
	
	private void sortList(){
		Collections.sort(mAllModels, new Comparator<NewPeopleModel>() {

			@Override
			public int compare(NewPeopleModel lhs, NewPeopleModel rhs) {
				// Plain String.compareTo, so the order is case-sensitive and by UTF-16 code unit.
				return lhs.getIndexName().compareTo(rhs.getIndexName());
			}
		});
	}
	
	/**
	 * Builds a header row, a model whose name and index name are both just the letter.
	 */
	private NewPeopleModel getLetterNewPeopleModel(String name){
		NewPeopleModel model = new NewPeopleModel();
		model.setName(name);
		model.setIndexName(name);
		return model;
	}
	
	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		// Both lists stay null until a load finishes; setMyLetters hands the bar its letters, and
		// invalidate redraws it.
		if(mAllModels != null){
			mListView.setAdapter(mAllModels);
		}
		if(mAllLetterModel != null){
			mLetterListView.setMyLetters(mAllLetterModel);
			mLetterListView.invalidate();
		}
	}
	
	@Override
	public void onLeftButtonClick(View v){
		// The letter bar serves only as a view handle for hiding the soft keyboard that the search
		// box may have opened.
		SystemUtil.closeInputMethodManager(mLetterListView);
		super.onLeftButtonClick(v);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 SystemUtil.closeInputMethodManager(mLetterListView);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * On each change, reads the most recently sent SMS and passes its body to the list's
	 * setInvited.
	 */
	class SmsObserver extends ContentObserver {  
	    private Activity context;  
	public SmsObserver(Handler handler, Activity context) {  
	        super(handler);  
	        this.context=context;  
	    } 
	    @Override  
	    public void onChange(boolean selfChange) {  
	        Cursor cursor = context.managedQuery(Uri.parse("content://sms/sent"),  
	                null, null, null, "date desc");  
	        if (cursor != null && cursor.getCount() > 0) {  
	            ContentValues values = new ContentValues();  
	            if(Build.VERSION.SDK_INT < 21)
	            	values.put("type", 1);
	            // The query is ordered date desc, so moving from before the first row lands on the
	            // newest sent message.
	            cursor.moveToNext();  
	            int smsbodyColumn = cursor.getColumnIndex("body");  
	            String smsbody = cursor.getString(smsbodyColumn);
	            mListView.setInvited(smsbody);
	        } 
	        if(Build.VERSION.SDK_INT < 14)
	        	cursor.close();
	        super.onChange(selfChange);  
	    }  
	}
}
