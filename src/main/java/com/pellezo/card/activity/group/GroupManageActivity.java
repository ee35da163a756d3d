/*
 * Lists the user's groups from the local store and lets the user add, rename, delete or open a
 * group; opened through startSelect it becomes a picker that ticks groups and assigns the passed
 * cards to them. Add, rename and delete each call the server off the main thread, change the
 * content provider only when the reply status is "0", and report back to GroupManageHandler with
 * code 1, 2 or 3 and an error text or null. The handler dismisses the matching progress dialog,
 * shows a toast and, on success, reloads the groups. Rename and delete start from the row menu of
 * GroupItemMenuListener. SELECT_GROUP_ID is shared with the card screens and is reset when the
 * group it names is deleted.
 */
package com.pellezo.card.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.dialog.GroupEditCallback;
import com.pellezo.card.dialog.GroupEditDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.GroupInfo;
import com.pellezo.card.entity.dao.GroupDao;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.task.GroupLoadTask;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManageActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        GroupEditCallback {

    /** The group whose cards the card screens show; empty for all cards. */
    public static String SELECT_GROUP_ID = "";

    /**
     * The cards to assign in picker mode, taken from the "cardids" extra.
     */
    private String[] cardIds;
    private Button addButton;
    private RelativeLayout buttonLayout;
    private Button confirmButton;
    private ListView groupList;

    Context context = this;
    GroupListAdapter adapter;
    /**
     * Read directly by GroupListAdapter; reloads replace the list rather than change it, so
     * notifyDataSetChanged has to follow each assignment.
     */
    List<GroupInfo> groups;
    boolean selectMode;
    String userId;

    GroupLoadTask loadTask;
    /**
     * addDialog belongs to code 1 (add) and reviewDialog to codes 2 and 3 (rename, delete); the
     * handler chooses between them by msg.what.
     */
    ProgressDialog addDialog;
    ProgressDialog reviewDialog;
    /**
     * The row last clicked; the menu, the rename callback and modifyGroup all read it.
     */
    GroupInfo selectedGroup;
    private GroupLoadTask modifyTask;
    private GroupConfirmTask confirmTask;

    /**
     * Keys are group ids parsed as int, and a key present with true means ticked. Unticking
     * deletes the key instead of storing false, so size() equals the number of ticked groups.
     */
    SparseBooleanArray selectedIds = new SparseBooleanArray();
    String groupName;
    /**
     * Handed to the edit dialog in onPrepareDialog, so it has to be set before showDialog is
     * called.
     */
    Bundle dialogArgs;
    /**
     * The preset group in picker mode (-1 when the extra is absent) and 0 otherwise; onClick
     * compares the ticks against it.
     */
    private int groupId = 0;
    Handler handler = new GroupManageHandler(this);


    /** Back to all cards (as after logging out). */
    public static void initGroup() {
        SELECT_GROUP_ID = "";
    }

    /** Opens the group management; group is the group to show ticked, -1 for none. */
    public static void open(Activity activity, int group) {
        Intent intent = new Intent(activity, GroupManageActivity.class);
        intent.putExtra("group", group);
        activity.startActivity(intent);
    }

    /**
     * preSetId becomes the group ticked at the start, and the result comes back under request code
     * 352.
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
        groupId = 0;
        if (selectMode) {
            cardIds = getIntent().getStringArrayExtra("cardids");
            groupId = getIntent().getIntExtra("group", -1);
            // The preset is ticked from the start; a -1 preset is ticked as well, but
            // GroupConfirmTask keeps only keys above 0.
            selectedIds.put(groupId, true);
            // The confirm button appears only when there are cards to assign.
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
        // The groups are reloaded on every resume, so changes made on other screens show up.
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
        // Id 1 is the add dialog with this activity as its callback; id 2 is the rename dialog,
        // handled by GroupEditDismissListener.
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
            // This runs before the task can report back: onPostExecute is posted to this same main
            // thread, which is still busy in this method, so addDialog is set before message 1 can
            // look for it.
            addDialog = ProgressDialog.show(this, "", getString(R.string.adding), true, true);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Each task that is neither cancelled nor finished is cancelled with interruption, so its
        // result does not reach a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() != Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (modifyTask != null && !modifyTask.isCancelled() && modifyTask.getStatus() != Status.FINISHED) {
            modifyTask.cancel(true);
        }
        if (confirmTask != null && !confirmTask.isCancelled() && confirmTask.getStatus() != Status.FINISHED) {
            confirmTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedGroup = (GroupInfo) parent.getAdapter().getItem(position);
        if (selectMode) {
            // Group ids must be numeric text, because Integer.parseInt throws a
            // NumberFormatException otherwise.
            int groupId = Integer.parseInt(((GroupInfo) parent.getAdapter().getItem(position)).getId());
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

    /**
     * Records the group as SELECT_GROUP_ID before opening its card list, so the card screens
     * filter by it.
     */
    static void showGroupDetail(GroupManageActivity activity, String groupId, String groupName) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        SELECT_GROUP_ID = groupId;
        GroupCardActivity.start(activity, bundle);
    }

    /**
     * Cancels a running load task, then builds the rename request; the ModifyGroupTask constructor
     * shows reviewDialog, and the request thread later sends message 2 to dismiss it.
     */
    static void modifyGroup(GroupManageActivity activity, String newName) {
        String groupId = activity.selectedGroup.getId();
        String oldName = activity.selectedGroup.getName();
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
        // reviewDialog is shown first, and the thread's message 3 dismisses it.
        activity.reviewDialog = ProgressDialog.show(activity.context, "", activity.getString(R.string.rev_handle), true, true);
        new DeleteGroupThread(activity, groupId, groupName).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back simply finishes, with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
                // Adding is allowed while the store holds 200 groups or fewer, so at exactly 200
                // one more can still be added. The analytics event is logged whether or not the
                // add dialog opens.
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
                // When only the preset group is ticked, nothing changed, so the screen returns
                // RESULT_OK without writing anything; for example, preset 5 ticked alone finishes
                // at once, while ticking 8 as well makes size() 2 and runs the task.
                if (selectedIds.get(groupId) && selectedIds.size() <= 1) {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                confirmTask = new GroupConfirmTask(this, userId, selectedIds, cardIds, groups);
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

    /** Reloads the list of groups. */
    final void reloadGroups() {
        groups = GroupDao.getGroups(context, userId);
        adapter.notifyDataSetChanged();
    }

    /** Sends a request to the server; the reply, or null when none came. */
    static NetworkCenter post(String url, Map<String, String> params) {
        NetworkCenter request = new NetworkCenter(url, params, "POST", "JSON");
        // A reply carrying an error becomes null, which callers treat as a network failure.
        return request.getError() == null ? request : null;
    }

    /** The server's message of a failed reply, or the network error text. */
    static String failText(Context context, NetworkCenter reply) {
        // A null reply or an empty server message both fall back to the network_isslow text.
        if (reply == null || TextUtils.isEmpty(reply.getMessage())) {
            return context.getString(R.string.network_isslow);
        }
        return reply.getMessage();
    }

    /** Results of the group tasks: 1 added, 2 renamed, 3 deleted; obj is null on success, else the error. */
    static class GroupManageHandler extends Handler {
        private final GroupManageActivity activity;

        GroupManageHandler(GroupManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped without touching
            // dialogs or views.
            if (activity.isFinishing()) {
                return;
            }
            ProgressDialog dialog = msg.what == 1 ? activity.addDialog : activity.reviewDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A non-null obj is an error text: it is shown and the list is not reloaded.
            if (msg.obj != null) {
                ToastUtils.show(activity, (String) msg.obj);
                return;
            }
            switch (msg.what) {
                case 1:
                    ToastUtils.show(activity, activity.getString(R.string.addgroupsuccess));
                    break;
                case 2:
                    ToastUtils.show(activity, activity.getString(R.string.modifygroupsuccess));
                    break;
                case 3:
                    ToastUtils.show(activity, activity.getString(R.string.deletegroupsuccess));
                    break;
            }
            // The list is reloaded only after a success, so the change shows at once.
            activity.reloadGroups();
        }
    }

    /** Creates the group on the server (params: userId, name), then stores it with the server's id. */
    static class AddGroupTask extends AsyncTask<String, Void, String> {
        private final GroupManageActivity activity;

        AddGroupTask(GroupManageActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> p = new HashMap<String, String>();
            p.put("userId", params[0]);
            p.put("groupName", params[1]);
            NetworkCenter reply = post("/group/add", p);
            // Only response status "0" counts as success; anything else, or no reply, returns the
            // error text.
            if (reply == null || !"0".equals(reply.getResponseStatus())) {
                return failText(activity, reply);
            }
            ContentValues values = new ContentValues();
            // The server's result becomes the local group id; the new group starts with 0 cards
            // and sync "0", and dateline holds the current time in milliseconds.
            values.put("groupid", reply.getResult());
            values.put("userid", params[0]);
            values.put("groupname", params[1]);
            values.put("cardnum", 0);
            values.put("sync", "0");
            values.put("dateline", String.valueOf(System.currentTimeMillis()));
            activity.getContentResolver().insert(JwProvider.GROUP_CONTENT_URI, values);
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the main thread and sends code 1 with null on success or with the error
            // text.
            activity.handler.obtainMessage(1, error).sendToTarget();
        }
    }

    /** Renames the group on the server (modifygroup), then in the local store. */
    static class ModifyGroupTask {
        private final GroupManageActivity activity;
        private final String groupId;
        private final String newName;

        /**
         * The progress dialog is shown on the creating thread, which is the main thread when
         * modifyGroup calls this.
         */
        ModifyGroupTask(GroupManageActivity activity, Context context, boolean showDialog, String groupId,
                        String oldName, String newName) {
            this.activity = activity;
            this.groupId = groupId;
            this.newName = newName;
            if (showDialog) {
                activity.reviewDialog = ProgressDialog.show(context, "", context.getString(R.string.rev_handle), true, true);
            }
        }

        /**
         * Posts params to url on a new thread; on success it renames the local row matched by
         * group id and user, then sends code 2 with the error or null.
         */
        void sendRequest(final String url, String method, final Map<String, String> params, String format) {
            new Thread() {
                @Override
                public void run() {
                    NetworkCenter reply = post(url, params);
                    String error = null;
                    if (reply == null || !"0".equals(reply.getResponseStatus())) {
                        error = failText(activity, reply);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("groupname", newName);
                        activity.getContentResolver().update(JwProvider.GROUP_CONTENT_URI, values,
                                "groupid=? AND userid=?", new String[]{groupId, activity.userId});
                    }
                    activity.handler.obtainMessage(2, error).sendToTarget();
                }
            }.start();
        }
    }

    /** Deletes the group on the server, then locally, taking it off the cards that were in it. */
    static class DeleteGroupThread extends Thread {
        private final GroupManageActivity activity;
        private final String groupId;

        DeleteGroupThread(GroupManageActivity activity, String groupId, String groupName) {
            this.activity = activity;
            this.groupId = groupId;
        }

        @Override
        public void run() {
            Map<String, String> p = new HashMap<String, String>();
            p.put("userId", activity.userId);
            p.put("groupId", groupId);
            NetworkCenter reply = post("/group/delete", p);
            String error = null;
            if (reply == null || !"0".equals(reply.getResponseStatus())) {
                error = failText(activity, reply);
            } else {
                activity.getContentResolver().delete(JwProvider.GROUP_CONTENT_URI, "groupid=? AND userid=?",
                        new String[]{groupId, activity.userId});
                // Wrapping both the stored list and the id in commas matches the id only as a
                // whole item; for example, groupId 12 matches ",3,12," and groupId 2 does not.
                Cursor c = activity.getContentResolver().query(JwProvider.CARD_CONTENT_URI,
                        new String[]{"cardid", "groupid"}, "userid=? AND (','||groupid||',') LIKE ?",
                        new String[]{activity.userId, "%," + groupId + ",%"}, null);
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            // Removes one occurrence of the group from the card's list, so "3,12"
                            // without 12 becomes "3", and the card's group names are rewritten to
                            // match.
                            List<String> ids = new ArrayList<String>(Arrays.asList(c.getString(1).split(",")));
                            ids.remove(groupId);
                            setCardGroups(activity, activity.userId, c.getString(0), TextUtils.join(",", ids));
                        }
                    } finally {
                        c.close();
                    }
                }
                // If the deleted group was the one the card screens filter by, they go back to
                // showing all cards.
                if (groupId.equals(SELECT_GROUP_ID)) {
                    initGroup();
                }
            }
            activity.handler.obtainMessage(3, error).sendToTarget();
        }
    }

    /** Writes a card's groups (ids and names) and marks the card changed, so the next sync sends it. */
    static void setCardGroups(Context context, String userId, String cardId, String groupIds) {
        // Names come from the current groups whose id appears as a whole item in groupIds, in
        // GroupDao order rather than in the order of groupIds. An empty groupIds yields no names.
        List<String> names = new ArrayList<String>();
        for (GroupInfo group : GroupDao.getGroups(context, userId)) {
            if (("," + groupIds + ",").contains("," + group.getId() + ",")) {
                names.add(group.getName());
            }
        }
        ContentValues values = new ContentValues();
        values.put("groupid", groupIds);
        values.put("groupname", TextUtils.join(",", names));
        // Marks the row with Card.SYNC_UPDATE so that the change is sent on the next sync.
        values.put("sync", String.valueOf(Card.SYNC_UPDATE));
        context.getContentResolver().update(JwProvider.CARD_CONTENT_URI, values, "userid=? AND cardid=?",
                new String[]{userId, cardId});
    }

    /** Picker: puts the passed cards into the ticked groups and returns RESULT_OK. */
    static class GroupConfirmTask extends AsyncTask<Integer, Void, String> {
        private final GroupManageActivity activity;
        private final String userId;
        private final SparseBooleanArray selected;
        private final String[] cardIds;

        GroupConfirmTask(GroupManageActivity activity, String userId, SparseBooleanArray selected, String[] cardIds,
                         List<GroupInfo> groups) {
            this.activity = activity;
            this.userId = userId;
            this.selected = selected;
            this.cardIds = cardIds;
        }

        @Override
        protected String doInBackground(Integer... preset) {
            // Collects ticked keys above 0, so a -1 or 0 preset drops out; the keys come out in
            // ascending order, so {-1, 4, 9} gives "4,9". Each card's groups are replaced by this
            // list, not merged with its old ones.
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < selected.size(); i++) {
                if (selected.valueAt(i) && selected.keyAt(i) > 0) {
                    ids.add(String.valueOf(selected.keyAt(i)));
                }
            }
            String groupIds = TextUtils.join(",", ids);
            for (String cardId : cardIds) {
                setCardGroups(activity, userId, cardId, groupIds);
            }
            return groupIds;
        }

        @Override
        protected void onPostExecute(String groupIds) {
            Intent data = new Intent();
            data.putExtra("groupIds", groupIds);
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }

    /** The rows of the group list: name and number of cards, ticked in the picker. */
    static class GroupListAdapter extends BaseAdapter {
        private final GroupManageActivity activity;

        GroupListAdapter(Context context, GroupManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // A null list counts as no rows.
            return activity.groups == null ? 0 : activity.groups.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.group_item, parent, false);
            }
            GroupInfo group = activity.groups.get(position);
            ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.getName());
            ((TextView) convertView.findViewById(R.id.tv_group_count)).setText(String.valueOf(group.getCount()));
            View tick = convertView.findViewById(R.id.iv_group_check);
            // A group counts as ticked when its numeric id is a key in selectedIds; the tick is
            // shown only in picker mode.
            boolean ticked = activity.selectedIds.get(Integer.parseInt(group.getId()));
            tick.setVisibility(activity.selectMode && ticked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /** Group menu: 0 view its cards, 1 rename, 2 delete, 3 cancel. */
    static class GroupItemMenuListener implements DialogInterface.OnClickListener {
        private final GroupManageActivity activity;

        GroupItemMenuListener(GroupManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            GroupInfo group = activity.selectedGroup;
            // Choice 3 (cancel) matches no case and only dismisses the menu.
            switch (which) {
                case 0:
                    showGroupDetail(activity, group.getId(), group.getName());
                    break;
                case 1:
                    Bundle args = new Bundle();
                    args.putInt("mode", 2);
                    args.putString("name", group.getName());
                    activity.dialogArgs = args;
                    // The rename dialog gets mode 2 and the current name through dialogArgs, which
                    // onPrepareDialog passes on.
                    activity.showDialog(2);
                    break;
                case 2:
                    deleteGroup(activity, group.getId(), group.getName());
                    break;
            }
            dialog.dismiss();
        }
    }

    /** Rename dialog: a new name that differs from the old one goes to modifyGroup. */
    static class GroupEditDismissListener implements GroupEditCallback {
        private final GroupManageActivity activity;

        GroupEditDismissListener(GroupManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onNameEntered(GroupEditDialog dialog, String name) {
            if (name == null || name.length() == 0) {
                ToastUtils.show(activity, activity.getString(R.string.groupisnull));
                return false;
            }
            if (!name.matches(CommonUtils.GROUP_NAME_REGEX)) {
                ToastUtils.show(activity, activity.getString(R.string.str_group_name_illegal));
                dialog.clearInput();
                return false;
            }
            // An unchanged name is accepted without any request and without the duplicate check,
            // which would otherwise find the group itself.
            if (name.equals(activity.selectedGroup.getName())) {
                return true;
            }
            if (GroupDao.findGroupId(activity, activity.userId, name) != 0) {
                ToastUtils.show(activity, activity.getString(R.string.groupexisted));
                return false;
            }
            // Only a valid, changed, unused name reaches the server rename.
            modifyGroup(activity, name);
            return true;
        }
    }
}
