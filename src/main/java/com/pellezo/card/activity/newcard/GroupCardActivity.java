/*
 * Lists the current user's cards in one group by name, falling back to the company when a card has
 * no name, and opens the detail screen for a tapped row. open and start build the launching
 * intent, and onCreate sets the title and listeners. onResume queries again on every return,
 * filling mCardIds in the same order as the shown names so that a row position maps to its card
 * id. Group "-101" is read through GroupCardController, and any other group through the card
 * content provider.
 */
package com.pellezo.card.activity.newcard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.CardDetailActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.controller.newcard.GroupCardController;
import com.pellezo.card.dao.JwProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of one group (extra "groupId"; "-101" the new cards), by name; a tap opens the card.
 */
public class GroupCardActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Parallel to the adapter's names: index i holds the card id of row i, so it is cleared and
     * refilled together with them in onResume.
     */
    private final List<String> mCardIds = new ArrayList<String>();
    /**
     * Read once in onCreate from preferences, "0" when unset; it is used both in the query and in
     * the extra passed to the detail screen.
     */
    private String mUserId;

    /** The cards of the group selected on the home screen. */
    public static void open(Activity activity) {
        Bundle bundle = new Bundle();
        // The group id is read from a static field of GroupManageActivity, so it is whatever that
        // field holds at the moment of the call.
        bundle.putString("groupId", GroupManageActivity.SELECT_GROUP_ID);
        start(activity, bundle);
    }

    /** The cards of the group in bundle ("groupId", "groupName"). */
    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, GroupCardActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_card);
        mUserId = AppPreferences.getString("userID", "0");
        String name = getIntent().getStringExtra("groupName");
        ((TextView) findViewById(R.id.tv_group_title)).setText(TextUtils.isEmpty(name) ? getString(R.string.group_cards) : name);
        ((ListView) findViewById(R.id.lv_group_cards)).setOnItemClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String groupId = getIntent().getStringExtra("groupId");
        Cursor c;
        // The constant comes first, so a missing "groupId" extra (null) takes the provider branch
        // instead of throwing.
        if ("-101".equals(groupId)) {
            c = new GroupCardController(this).getNewCards();
        } else {
            // groupid holds comma-separated ids; wrapping it in commas and matching "%,id,%" finds
            // whole ids only, e.g. id 3 matches ",3,12," but not ",13,". Cards of type 1 and rows
            // with sync state 4 are left out.
            c = getContentResolver().query(JwProvider.CARD_CONTENT_URI, null,
                    "userid=? AND cardtype<>'1' AND sync!='4' AND (','||groupid||',') LIKE ?",
                    new String[]{mUserId, "%," + groupId + ",%"}, null);
        }
        List<String> names = new ArrayList<String>();
        mCardIds.clear();
        // The cursor may be null; then the list stays empty and the empty-state view is shown.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    mCardIds.add(c.getString(c.getColumnIndex("cardid")));
                    String cardName = c.getString(c.getColumnIndex("name"));
                    names.add(TextUtils.isEmpty(cardName) ? c.getString(c.getColumnIndex("company")) : cardName);
                }
            } finally {
                // Closed in finally, so a missing column or a read error still releases the
                // cursor.
                c.close();
            }
        }
        ((ListView) findViewById(R.id.lv_group_cards)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.tv_group_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CardDetailActivity.class);
        // position indexes mCardIds directly, which relies on it matching the adapter built in
        // onResume.
        intent.putExtra("cardId", mCardIds.get(position));
        intent.putExtra("userId", mUserId);
        intent.putExtra("actType", "1");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
