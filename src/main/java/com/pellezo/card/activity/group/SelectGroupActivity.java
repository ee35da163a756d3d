package com.pellezo.card.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Groups;
import com.yn.framework.activity.YNCommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose the group for the selected cards among the user's groups; the one they are in now is
 * ticked. The choice goes back to the caller (result 22, extras groupId and groupName).
 */
public class SelectGroupActivity extends YNCommonActivity implements AdapterView.OnItemClickListener {

    /** The request the chooser is opened with, and its result code once a group is chosen. */
    public static final int REQUEST_SELECT_GROUP = 21;
    public static final int RESULT_GROUP_SELECTED = 22;

    private ListView mListView;
    private List<Group> mGroups = new ArrayList<Group>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_group, R.string.select_group_title);
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.groupList);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        return Groups.returnGroups(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handlerMessage(Object obj) {
        mGroups = new ArrayList<Group>();
        ArrayList<String> exclude = getIntent().getStringArrayListExtra("exclude");
        for (Group group : (List<Group>) obj) {
            if (exclude == null || !exclude.contains(group.getGroupID())) {
                mGroups.add(group);
            }
        }
        List<String> names = new ArrayList<String>();
        String current = getIntentString("groupId");
        int checked = -1;
        for (int i = 0; i < mGroups.size(); i++) {
            names.add(mGroups.get(i).getGroupName());
            if (mGroups.get(i).getGroupID().equals(current)) {
                checked = i;
            }
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            mListView.setItemChecked(checked, true);
        }
        findViewById(R.id.noGroup).setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Group group = mGroups.get(position);
        Intent data = new Intent();
        data.putExtra("groupId", group.getGroupID());
        data.putExtra("groupName", group.getGroupName());
        setResult(RESULT_GROUP_SELECTED, data);
        finish();
    }

    /**
     * Opens the chooser for the caller's selected cards: their group now (name and id, "" when
     * several cards are chosen) and the ids of groups to leave out.
     */
    public static void open(Activity activity, String groupName, String groupId, ArrayList<String> excludeGroupIds) {
        Intent intent = new Intent(activity, SelectGroupActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupId", groupId);
        intent.putStringArrayListExtra("exclude", excludeGroupIds);
        activity.startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }
}
