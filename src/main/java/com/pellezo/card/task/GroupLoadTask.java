package com.pellezo.card.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pellezo.card.entity.GroupInfo;
import com.pellezo.card.entity.dao.GroupDao;

import java.util.List;

/** Loads the groups of a user (the argument) off the main thread. */
public class GroupLoadTask extends AsyncTask<String, Void, List<GroupInfo>> {
    private final Context context;

    public GroupLoadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<GroupInfo> doInBackground(String... userId) {
        return GroupDao.getGroups(context, userId[0]);
    }
}
