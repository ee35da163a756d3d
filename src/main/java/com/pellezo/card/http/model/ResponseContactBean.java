/*
 * Turns each JSON object of a nearby-page array into one bean and collects them in array order.
 * The getters and the few setters then serve the list screen, which can change name, img and type
 * in place on a row.
 */
package com.pellezo.card.http.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the nearby list. type: 1 not a contact, 2 request sent, 3 already a contact, 6 request
 * in progress (set locally).
 */
public class ResponseContactBean implements Serializable {

    private String uid;
    private String name;
    private String company;
    private String title;
    private String img;
    private int type;
    private String meters;
    private String distance;

    /** The rows of a nearby page reply's array. */
    public static List<ResponseContactBean> parseList(JSONArray array) {
        List<ResponseContactBean> list = new ArrayList<ResponseContactBean>();
        // A null array yields an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (o == null) {
                continue;
            }
            ResponseContactBean bean = new ResponseContactBean();
            bean.uid = o.optString("uid");
            bean.name = o.optString("name");
            bean.company = o.optString("company");
            bean.title = o.optString("title");
            bean.img = o.optString("img");
            // A row without a usable "type" counts as 1. Missing text fields come back as empty
            // strings from optString, not null.
            bean.type = o.optInt("type", 1);
            bean.meters = o.optString("meters");
            bean.distance = o.optString("distance");
            list.add(bean);
        }
        return list;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMeters() {
        return meters;
    }

    public String getDistance() {
        return distance;
    }
}
