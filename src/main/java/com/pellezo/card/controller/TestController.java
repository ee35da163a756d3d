/*
 * Runs a one-time diagnostic dump for each user. On the first call for the current user id, a
 * background thread reads every row of _pellezo_image into column-name-to-value maps and logs them
 * as JSON. It then looks up two fixed card ids and logs each result. The key
 * test_data_get_<userId> is written before the rows are read, so later calls for that user return
 * without starting a thread, even if the dump failed.
 */
package com.pellezo.card.controller;

import android.database.Cursor;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.util.manager.LogManager;
import com.yn.framework.data.MyGson;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestController {

    public static void getInfo() {
        // Any non-empty stored value counts as done; the "12" written below matters only in being
        // non-empty.
        if (StringUtil.isEmpty(UserSharePreferences.get("test_data_get_" + UserSharePreferences.getId()))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cards card = new Cards();
                    Cursor cursor = card.rawQuery("select * from _pellezo_image");
                    UserSharePreferences.set("test_data_get_" + UserSharePreferences.getId(), "12");
                    List<Map<String, String>> datas = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Map<String, String> map = new HashMap<>();
                        // Every column is read with getString and keyed by its column name, so
                        // each row becomes a map of text values.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        datas.add(map);
                    }
                    cursor.close();
                    LogManager.addLog(new MyGson().toJSON(datas));
                    int card_id = 83605599;
                    Card card1 = Cards.returnCardByCardId(ContextManager.getContext(), UserSharePreferences.getId(), card_id + "");
                    // The lookup result is logged on the next line even when it is null; this line
                    // only adds an explicit null marker first.
                    if (card1 == null) {
                        LogManager.addLog("card id " + " = " + card_id + " null");
                    }
                    LogManager.addLog("card id = " + card_id + "   " + new MyGson().toJSON(card1));

                    card_id = 83613622;
                    card1 = Cards.returnCardByCardId(ContextManager.getContext(), UserSharePreferences.getId(), card_id + "");
                    if (card1 == null) {
                        LogManager.addLog("card id " + " = " + card_id + " null");
                    }
                    LogManager.addLog("card id = " + card_id + "   " + new MyGson().toJSON(card1));
                }
            }).start();
        }
    }
}
