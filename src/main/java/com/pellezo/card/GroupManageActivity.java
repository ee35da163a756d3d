package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.dialog.GroupEditCallback;
import com.pellezo.card.dialog.GroupEditDialog;
import com.pellezo.card.entity.GroupInfo;
import com.pellezo.card.entity.dao.GroupDao;
import com.pellezo.card.task.GroupLoadTask;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's groups. Opened through startSelect it becomes a picker that toggles groups for
 * the passed cards. Otherwise a tap opens a per-group menu to check, modify or delete the group.
 */
public class GroupManageActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        GroupEditCallback {

    private String[] cardIds;
    private Button addButton;
    private RelativeLayout buttonLayout;
    private Button confirmButton;
    private ListView groupList;

    Context context = this;
    GroupListAdapter adapter;
    List<GroupInfo> groups;
    boolean selectMode;
    String userId;

    GroupLoadTask loadTask;
    ProgressDialog addDialog;
    ProgressDialog reviewDialog;
    GroupInfo selectedGroup;
    private GroupLoadTask modifyTask;
    private GroupConfirmTask confirmTask;

    /**
     * Keys are group ids parsed to int. A true entry means the group is ticked. In select mode
     * this starts with the preset group.
     */
    SparseBooleanArray selectedIds = new SparseBooleanArray();
    String groupName;
    Bundle dialogArgs;
    private int groupId = 0;
    Handler handler = new GroupManageHandler(this);


    /**
     * preSetId becomes the first ticked group. The result comes back to the caller under request
     * code 352.
     */
    public static void startSelect(Activity activity, int preSetId, String[] cardids, int _currentGroup) {
        Intent intent = new Intent(activity, GroupManageActivity.class);
        intent.putExtra("is_select_mode", true);
        intent.putExtra("cardids", cardids);
        intent.putExtra("group", preSetId);
        activity.startActivityForResult(intent, 352);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group);
        addButton = (Button) findViewById(R.id.btn_add);
        buttonLayout = (RelativeLayout) findViewById(R.id.layout_button);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        addButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectMode = this.getIntent().getBooleanExtra("is_select_mode", false);
        // Reset first so a normal launch always uses 0. In select mode a missing "group" extra
        // yields -1, and that -1 is still put into selectedIds.
        groupId = 0;
        if (selectMode) {
            cardIds = getIntent().getStringArrayExtra("cardids");
            groupId = getIntent().getIntExtra("group", -1);
            selectedIds.put(groupId, true);
            // The confirm bar only appears when there are cards to assign. A null or empty cardids
            // array leaves it hidden.
            if (cardIds != null && cardIds.length > 0) {
                buttonLayout.setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.title)).setText(R.string.select_group);
        }
        userId = AppPreferences.getString("userID", "0");
        adapter = new GroupListAdapter(this, this);
        groups = new ArrayList<GroupInfo>();
        groupList = (ListView) findViewById(R.id.group_LV);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so edits made on other screens show up. Assignment
        // replaces the list object, and anything still holding the old list keeps the old content.
        groups = GroupDao.getGroups(context, userId);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
            case 2:
                dialog = new GroupEditDialog(this);
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.later));
                dialog = progress;
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        GroupEditDialog editDialog;
        switch (id) {
            case 1:
                editDialog = (GroupEditDialog) dialog;
                editDialog.setArguments(dialogArgs);
                editDialog.setCallback(this);
                break;
            case 2:
                editDialog = (GroupEditDialog) dialog;
                editDialog.setArguments(dialogArgs);
                editDialog.setCallback(new GroupEditDismissListener(this));
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onNameEntered(GroupEditDialog dialog, String name) {
        if (name == null || name.length() == 0) {
            ToastUtils.show(this, getString(R.string.groupisnull));
            return false;
        } else if (!name.matches(CommonUtils.GROUP_NAME_REGEX)) {
            ToastUtils.show(this, getString(R.string.str_group_name_illegal));
            dialog.clearInput();
            return false;
        } else if (GroupDao.findGroupId(this, userId, name) != 0) {
            ToastUtils.show(this, getString(R.string.groupexisted));
            return false;
        } else {
            groupName = name;
            new AddGroupTask(this).execute(new String[]{userId, groupName});
            // The progress dialog is indeterminate and cancelable, so the user can dismiss it
            // while AddGroupTask is still running.
            addDialog = ProgressDialog.show(this, "", getString(R.string.adding), true, true);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() != Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (modifyTask != null && !modifyTask.isCancelled() && modifyTask.getStatus() != Status.FINISHED) {
            modifyTask.cancel(true);
        }
        if (confirmTask != null && !confirmTask.isCancelled() && confirmTask.getStatus() != Status.RUNNING) {
            confirmTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before branching because the menu actions and modifyGroup read selectedGroup
        // afterwards.
        selectedGroup = (GroupInfo) parent.getAdapter().getItem(position);
        if (selectMode) {
            // This local shadows the groupId field. Ids are kept as strings and parsed here, so a
            // non-numeric id throws NumberFormatException.
            int groupId = Integer.parseInt(((GroupInfo) parent.getAdapter().getItem(position)).getId());
            // Tapping a row toggles it. Several groups can be ticked at once.
            if (selectedIds.get(groupId)) {
                selectedIds.delete(groupId);
            } else {
                selectedIds.put(groupId, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            String[] menu = new String[]{
                    getString(R.string.checkgroup), getString(R.string.modifygroup),
                    getString(R.string.deletegroup), getString(R.string.cancel)};
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(selectedGroup.getName());
            builder.setItems(menu,
                    new GroupItemMenuListener(this)).create()
                    .show();
        }
    }

    static void showGroupDetail(GroupManageActivity activity, String groupId, String groupName) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        GroupDetailActivity.start(activity, bundle);
    }

    static void modifyGroup(GroupManageActivity activity, String newName) {
        String groupId = activity.selectedGroup.getId();
        String oldName = activity.selectedGroup.getName();
        // A load still in progress is cancelled before the rename request is sent.
        if (activity.loadTask != null && !activity.loadTask.isCancelled()
                && activity.loadTask.getStatus() != Status.FINISHED) {
            activity.loadTask.cancel(true);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", activity.userId);
        params.put("groupId", groupId);
        params.put("oldName", oldName);
        params.put("newName", newName);
        new ModifyGroupTask(activity, activity, true, groupId, oldName, newName)
                .sendRequest("http://mobile.cardapp.example/modifygroup", "POST", params, "JSON");
    }

    static void deleteGroup(GroupManageActivity activity, String groupId, String groupName) {
        // The dialog is shown before the thread starts and can be cancelled by the user.
        activity.reviewDialog = ProgressDialog.show(activity.context, "", activity.getString(R.string.rev_handle), true, true);
        new DeleteGroupThread(activity, groupId, groupName).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing without setResult hands the caller RESULT_CANCELED, unless a result was
            // set earlier.
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        Bundle args;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                // The limit is inclusive. With 200 groups the add dialog still opens, so a 201st
                // can be created. At 201 the maxgroup toast appears instead.
                if (GroupDao.getGroupCount(context, userId) <= 200) {
                    args = new Bundle();
                    args.putInt("mode", 1);
                    dialogArgs = args;
                    showDialog(1);
                } else {
                    ToastUtils.show(this, getString(R.string.maxgroup));
                }
                Analytics.onEvent("6004", this);
                break;
            case R.id.btnConfirm:
                // Only the preset group is ticked, so nothing changed. Return RESULT_OK straight
                // away and skip the confirm task.
                if (selectedIds.get(groupId) && selectedIds.size() <= 1) {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                confirmTask = new GroupConfirmTask(this, userId, selectedIds, cardIds, groups);
                // The preset group id goes to the task so it can be compared with the new
                // selection.
                confirmTask.execute(new Integer[]{groupId});
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                groups = GroupDao.getGroups(context, userId);
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
