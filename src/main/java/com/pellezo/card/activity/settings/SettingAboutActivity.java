/*
 * The About page of the settings. initData finds the rows and sets up the version and privacy
 * texts, and setViewData attaches this activity as their click listener. onClick sends each row to
 * its own action: rating the app, FocusUsActivity, a contact dialog, the inherited share(), or
 * PrivacyActivity.
 */
package com.pellezo.card.activity.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.PreActivity;
import com.pellezo.card.PrivacyActivity;
import com.pellezo.card.R;
import com.yn.framework.system.SystemUtil;

public class SettingAboutActivity extends PreActivity {

    TextView mVersionNane;

    TextView mPrivacyNote;

    RelativeLayout mAboutCount;

    RelativeLayout mAboutMycard;

    RelativeLayout mAboutDownload;

    RelativeLayout mFocusUs;

    /**
     * mItems takes mEmail's value when the field initializers run, so the dialog's single item is
     * this line. Reassigning mEmail later would not change mItems.
     */
    String mEmail = "邮箱:  contact@company.example";
    final String[] mItems = { mEmail };
    
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settingabout,R.string.setting_about);
    }
    
    @Override
	protected void initData() {
    	super.initData();
    	// The views are looked up in initData, not initView; setViewData attaches listeners to
    	// them, so it must run after this.
    	mAboutCount = (RelativeLayout) findViewById(R.id.about_count);
        mAboutMycard = (RelativeLayout) findViewById(R.id.about_mycard);
        mAboutDownload = (RelativeLayout) findViewById(R.id.about_download);
        mFocusUs = (RelativeLayout) findViewById(R.id.focus_us);
        mVersionNane = (TextView) findViewById(R.id.app_version_name);
        // The version label is fixed text and is not read from the build.
        mVersionNane.setText("经纬名片通5.3.1");

        mPrivacyNote = (TextView) findViewById(R.id.app_private);
        // setFlags replaces every paint flag with the underline flag, which is why anti-aliasing
        // is switched back on in the next line.
        mPrivacyNote.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyNote.getPaint().setAntiAlias(true);
	}
    
    @Override
    protected void setViewData() {
    	super.setViewData();
        mAboutCount.setOnClickListener(this);
        mAboutMycard.setOnClickListener(this);
        mAboutDownload.setOnClickListener(this);
        // The version text gets a listener, but onClick has no case for its id, so a tap falls to
        // default.
        mVersionNane.setOnClickListener(this);
        mPrivacyNote.setOnClickListener(this);
        mFocusUs.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.about_count:
                SystemUtil.startEvaluationApplication(this);
                break;
            case R.id.focus_us:
                FocusUsActivity.open(this);
                break;
            case R.id.about_mycard: 
                AddContactDialog();
                break;
            case R.id.about_download: 
                share();
                break;
            case R.id.app_private:
                Intent intent = new Intent(this,PrivacyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void AddContactDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("联系我们");
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into mItems; it holds one entry, so only index 0 starts an
                // email.
                switch (which) {
                    case 0:
                        SystemUtil.startEmail(getContext(),"联系我们","");
                        break;

                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

}
