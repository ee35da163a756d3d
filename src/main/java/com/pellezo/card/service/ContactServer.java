package com.pellezo.card.service;

import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.NewPeople;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.network.NetworkCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server where the user stands with each new person (0 add, 1 waiting, 2 added, 6 their
 * request waits), stores each status where the list reloads it from (NewPeople, so that a row's
 * reply updates it there too) and tells the screen when one differs from the models shown.
 */
public class ContactServer {

    public interface OnGuiListener {
        void change(boolean is);
    }

    private OnGuiListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setOnGuiListener(OnGuiListener listener) {
        mListener = listener;
    }

    /** Stores the statuses of the models' people; background: on a worker thread. */
    public void getNewPeopleStatus(boolean background, final List<NewPeopleModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        final List<NewPeopleModel> copy = new ArrayList<NewPeopleModel>(models);
        Runnable work = new Runnable() {
            @Override
            public void run() {
                final boolean changed = update(copy);
                if (changed && mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.change(true);
                        }
                    });
                }
            }
        };
        if (background) {
            new Thread(work, "ContactServer").start();
        } else {
            work.run();
        }
    }

    private boolean update(List<NewPeopleModel> models) {
        StringBuilder ids = new StringBuilder();
        for (NewPeopleModel m : models) {
            if (m.getTargetId() != null && m.getTargetId().length() > 0) {
                ids.append(ids.length() > 0 ? "," : "").append(m.getTargetId());
            }
        }
        if (ids.length() == 0) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", PreferenceWrapper.getUserId());
        params.put("targetIds", ids.toString());
        NetworkCenter request = new NetworkCenter("/newpeople/status", params, "POST", "JSON");
        if (request.getError() != null || request.getStatusCode() != 200 || !"0".equals(request.getResponseStatus())) {
            return false;
        }
        JSONArray data = request.getDataJSONObject().optJSONArray("data");
        boolean changed = false;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            for (NewPeopleModel m : models) {
                if (o != null && o.optString("targetId").equals(m.getTargetId())) {
                    NewPeopleModel stored = new NewPeopleModel();
                    stored.setLocalId(m.getLocalId());
                    stored.setTel(m.getTel());
                    stored.setStatus(o.optString("status"));
                    new NewPeople().save(stored);
                    changed |= !stored.getStatus().equals(m.getStatus());
                }
            }
        }
        return changed;
    }
}
