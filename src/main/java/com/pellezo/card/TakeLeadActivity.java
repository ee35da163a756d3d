package com.pellezo.card;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.app.AppPreferences;

/**
 * The shooting guide shown before the first card photo: how to hold the card. "Start shooting"
 * marks the guide as seen (pref take "1") and returns OK to the caller, which opens the camera.
 */
public class TakeLeadActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_lead);
        findViewById(R.id.btn_start_take).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppPreferences.putString("take", "1");
        AppPreferences.commit();
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
